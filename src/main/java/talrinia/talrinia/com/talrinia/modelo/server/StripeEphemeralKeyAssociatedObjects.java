/*
 * Three string fields, id, lastResponse and type, that Gson maps one-to-one to JSON keys of the
 * same names. There are plain getters and setters and no constructor, so every field starts null,
 * and a getter returns null for any key the JSON lacked.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StripeEphemeralKeyAssociatedObjects implements Serializable {
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("lastResponse")
    public String lastResponse;
    @Expose
    @SerializedName("type")
    public String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastResponse() {
        return lastResponse;
    }

    public void setLastResponse(String lastResponse) {
        this.lastResponse = lastResponse;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
