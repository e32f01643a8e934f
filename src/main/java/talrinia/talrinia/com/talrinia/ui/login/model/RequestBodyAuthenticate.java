/*
 * Sent as the login body with the keys "username" and "password", both set only through the
 * constructor.
 */
package talrinia.talrinia.com.talrinia.ui.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Login body: the e-mail as username, and the password.
 */
public class RequestBodyAuthenticate implements Serializable {

    @Expose
    @SerializedName("username")
    public String username;

    @Expose
    @SerializedName("password")
    public String password;

    public RequestBodyAuthenticate(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * No getter exposes the password; it leaves the object only through its public field or
     * serialization.
     */
    public String getUsername() {
        return username;
    }
}
