package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Link to the hosted form where the user completes the bank account data, and the address that
 * form returns to when done.
 */
public class StripeValidateCustomAccount implements Serializable {

    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("returnUrl")
    @Expose
    public String returnUrl;

    public String getUrl() {
        return url;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
