package talrinia.talrinia.com.talrinia.ui.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body asking for a password reset mail to the given e-mail.
 */
public class RequestBodyResetPassword implements Serializable {

    @Expose
    @SerializedName("email")
    public String email;

    public RequestBodyResetPassword(String email) {
        this.email = email;
    }
}
