package talrinia.talrinia.com.talrinia.ui.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Tokens returned by a login or a token refresh. userIdRegistered is only set when the login has
 * just created the account (Google sign-in).
 */
public class ResponseBodyAuthenticate implements Serializable {

    @Expose
    @SerializedName("accessToken")
    public String accessToken;

    @Expose
    @SerializedName("refreshToken")
    public String refreshToken;

    @Expose
    @SerializedName("userIdRegistered")
    public String userIdRegistered;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserIdRegistered() {
        return userIdRegistered;
    }
}
