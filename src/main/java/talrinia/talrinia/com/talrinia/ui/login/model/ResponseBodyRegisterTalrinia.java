/*
 * Gson model for the registration reply, holding only the id the server assigns to the new user;
 * the register screen reads it to log the sign-up event.
 */
package talrinia.talrinia.com.talrinia.ui.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseBodyRegisterTalrinia implements Serializable {
    // region VARIABLES

    @Expose
    @SerializedName("userIdRegistered")
    public String userIdRegistered;


    // endregion

    // region GETTERS / SETTERS

    public String getUserIdRegistered() {
        return userIdRegistered;
    }

    public void setUserIdRegistered(String userIdRegistered) {
        this.userIdRegistered = userIdRegistered;
    }



    // endregion
}
