/*
 * Each field is written under its own JSON key, and the constructor copies every argument without
 * checks. The login and the e-mail are sent as separate keys, so both must be passed in.
 */
package talrinia.talrinia.com.talrinia.ui.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Registration body. notificationToken and versionCodeAndroid may be null when they could not be
 * obtained.
 */
public class RequestBodyRegisterTalrinia implements Serializable {

    @Expose
    @SerializedName("login")
    public String login;

    @Expose
    @SerializedName("password")
    public String password;

    @Expose
    @SerializedName("firstName")
    public String firstName;

    @Expose
    @SerializedName("lastName")
    public String lastName;

    @Expose
    @SerializedName("email")
    public String email;

    /**
     * A primitive, so it is always written, as false when the box is not ticked.
     */
    @Expose
    @SerializedName("acceptNewsletter")
    public boolean acceptNewsletter;

    @Expose
    @SerializedName("notificationToken")
    public String notificationToken;

    /**
     * Boxed so it can be null; with Gson's default settings a null field is left out of the JSON.
     */
    @Expose
    @SerializedName("versionCodeAndroid")
    public Integer versionCodeAndroid;

    /**
     * Arguments follow the order of the fields above.
     */
    public RequestBodyRegisterTalrinia(String login, String password, String firstName, String lastName, String email,
                                       boolean acceptNewsletter, String notificationToken, Integer versionCodeAndroid) {
        this.login = login;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.acceptNewsletter = acceptNewsletter;
        this.notificationToken = notificationToken;
        this.versionCodeAndroid = versionCodeAndroid;
    }
}
