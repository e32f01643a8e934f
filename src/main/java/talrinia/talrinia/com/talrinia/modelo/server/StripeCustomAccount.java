/*
 * Gson fills this from the account response. Only the bank account list and the capabilities are
 * mapped, and any other key in the response is ignored.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's connected payout account, with Stripe's snake_case keys like its bank accounts
 * (StripeCustomAccountBankAccount).
 */
public class StripeCustomAccount implements Serializable {

    /**
     * Null when the response carries no "external_accounts" object.
     */
    @SerializedName("external_accounts")
    @Expose
    public StripeCustomAccountExternalAccounts externalAccounts;
    @SerializedName("capabilities")
    @Expose
    public StripeCustomAccountCapabilities capabilities;

    public StripeCustomAccountExternalAccounts getExternalAccounts() {
        return externalAccounts;
    }

    public StripeCustomAccountCapabilities getCapabilities() {
        return capabilities;
    }
}
