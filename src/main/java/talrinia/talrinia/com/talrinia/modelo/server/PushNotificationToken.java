package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body that registers this device's Firebase messaging token for the signed-in user.
 */
public class PushNotificationToken implements Serializable {

    @SerializedName("token")
    @Expose
    public String token;

    public PushNotificationToken(String token) {
        this.token = token;
    }
}
