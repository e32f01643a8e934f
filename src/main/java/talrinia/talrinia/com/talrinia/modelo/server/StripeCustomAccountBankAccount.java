/*
 * Read-side model for a bank account record: Gson fills the public fields from JSON whose keys are
 * snake_case, such as account_holder_name and routing_number. The class has getters but no setters
 * or constructor. Java field names differ from the keys, so the @SerializedName values, not the
 * field names, must match the JSON.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StripeCustomAccountBankAccount implements Serializable {
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("object")
    public String object;
    @Expose
    @SerializedName("account")
    public String account;
    /**
     * Typed as Object, so Gson picks the runtime type from the JSON value: a string becomes
     * String, a number Double, an object a map, and JSON null stays null. Callers must check the
     * type before casting.
     */
    @Expose
    @SerializedName("account_holder_name")
    public Object accountHolderName;
    @Expose
    @SerializedName("account_holder_type")
    public Object accountHolderType;
    @Expose
    @SerializedName("account_type")
    public Object accountType;
    /**
     * Null, not an empty list, when the key is missing from the JSON, since the field has no
     * initializer.
     */
    @Expose
    @SerializedName("available_payout_methods")
    public List<String> availablePayoutMethods;
    @Expose
    @SerializedName("bank_name")
    public String bankName;
    @Expose
    @SerializedName("country")
    public String country;
    @Expose
    @SerializedName("currency")
    public String currency;
    /**
     * Boxed Boolean: null when absent, and unboxing that null into a boolean throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("default_for_currency")
    public Boolean defaultForCurrency;
    @Expose
    @SerializedName("fingerprint")
    public String fingerprint;
    @Expose
    @SerializedName("last4")
    public String last4;
    @Expose
    @SerializedName("metadata")
    public List<Object> metadata;
    @Expose
    @SerializedName("routing_number")
    public String routingNumber;
    @Expose
    @SerializedName("status")
    public String status;

    public String getId() {
        return id;
    }

    public String getObject() {
        return object;
    }

    public String getAccount() {
        return account;
    }

    public Object getAccountHolderName() {
        return accountHolderName;
    }

    public Object getAccountHolderType() {
        return accountHolderType;
    }

    public Object getAccountType() {
        return accountType;
    }

    public List<String> getAvailablePayoutMethods() {
        return availablePayoutMethods;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public Boolean getDefaultForCurrency() {
        return defaultForCurrency;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getLast4() {
        return last4;
    }

    public List<Object> getMetadata() {
        return metadata;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public String getStatus() {
        return status;
    }
}
