package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Status of the account's card payments: "active", "pending", "inactive", "pending_verification",
 * "restricted" or "deactivated".
 */
public class StripeCustomAccountCapabilities implements Serializable {

    @SerializedName("card_payments")
    @Expose
    public String cardPayments;

    public String getCardPayments() {
        return cardPayments;
    }
}
