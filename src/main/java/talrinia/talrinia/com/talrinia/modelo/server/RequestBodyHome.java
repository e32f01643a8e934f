package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the home request: the user's last known coordinates, both null when unknown.
 */
public class RequestBodyHome implements Serializable {

    @SerializedName("latitude")
    @Expose
    public Double latitude;
    @SerializedName("longitude")
    @Expose
    public Double longitude;

    public RequestBodyHome(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
