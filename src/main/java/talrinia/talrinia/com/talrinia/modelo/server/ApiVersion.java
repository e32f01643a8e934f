package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the ephemeral key request: the Stripe API version the SDK asks the key for.
 */
public class ApiVersion implements Serializable {

    @SerializedName("apiVersion")
    @Expose
    public String apiVersion;

    public ApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }
}
