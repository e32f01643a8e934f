package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A Stripe ephemeral key. It is written back to JSON with Gson and handed to the Stripe SDK as the
 * raw key, so it is written with Stripe's own key names; "associatedObjects" is also read.
 */
public class StripeEphemeralKey implements Serializable {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("object")
    @Expose
    public String object;
    @SerializedName(value = "associated_objects", alternate = {"associatedObjects"})
    @Expose
    public List<StripeEphemeralKeyAssociatedObjects> associatedObjects;
    @SerializedName("created")
    @Expose
    public Long created;
    @SerializedName("expires")
    @Expose
    public Long expires;
    @SerializedName("livemode")
    @Expose
    public Boolean livemode;
    @SerializedName("secret")
    @Expose
    public String secret;
}
