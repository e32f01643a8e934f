package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body for creating the user's payout account: the IBAN, in plain form without spaces.
 */
public class StripeBodyCreateCustomAccount implements Serializable {

    @SerializedName("iban")
    @Expose
    public String iban;

    public StripeBodyCreateCustomAccount(String iban) {
        this.iban = iban;
    }
}
