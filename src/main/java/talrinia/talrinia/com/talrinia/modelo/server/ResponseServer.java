package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Error body that names the kind of problem in type (for example one containing "product-deleted").
 */
public class ResponseServer implements Serializable {

    @SerializedName("type")
    @Expose
    public String type;

    public String getType() {
        return type;
    }
}
