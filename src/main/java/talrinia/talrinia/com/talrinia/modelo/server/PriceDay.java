package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Range of the price per day in a product search; a null limit leaves that side open.
 */
public class PriceDay implements Serializable {

    @SerializedName("min")
    @Expose
    public Integer min;
    @SerializedName("max")
    @Expose
    public Integer max;

    public PriceDay(Integer min, Integer max) {
        this.min = min;
        this.max = max;
    }
}
