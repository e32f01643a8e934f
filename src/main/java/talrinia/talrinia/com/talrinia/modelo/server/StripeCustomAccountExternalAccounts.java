package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The list of bank accounts of a StripeCustomAccount; empty or null until one is added.
 */
public class StripeCustomAccountExternalAccounts implements Serializable {

    @SerializedName("data")
    @Expose
    public List<StripeCustomAccountBankAccount> data;

    public List<StripeCustomAccountBankAccount> getData() {
        return data;
    }
}
