/*
 * Pairs a customer id string with a nested StripeEphemeralKey object, both read from or written to
 * JSON by Gson.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StripeCustomerIdEphemeralKey implements Serializable {

    @SerializedName("stripeCustomerId")
    @Expose
    public String stripeCustomerId;
    /**
     * The JSON key is ephemeralKey while the field is stripeEphemeralKey; renaming the field keeps
     * the key, but changing the annotation does not.
     */
    @SerializedName("ephemeralKey")
    @Expose
    public StripeEphemeralKey stripeEphemeralKey;

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }

    public StripeEphemeralKey getStripeEphemeralKey() {
        return stripeEphemeralKey;
    }

    public void setStripeEphemeralKey(StripeEphemeralKey stripeEphemeralKey) {
        this.stripeEphemeralKey = stripeEphemeralKey;
    }
}
