package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of a password change: the current password and the new one.
 */
public class PasswordUpdate implements Serializable {

    @SerializedName("currentPassword")
    @Expose
    public String currentPassword;
    @SerializedName("newPassword")
    @Expose
    public String newPassword;

    public PasswordUpdate(String currentPassword, String newPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
}
