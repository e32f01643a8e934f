/*
 * Gson request body for Google authentication, carrying the app version code and the push token
 * along with a fixed language key and client type. The constructor sets langKey to "es" and
 * clientType to "ANDROID". Both fields are final, and their getters return the same literals
 * directly, so getter and field values always agree.
 */
package talrinia.talrinia.com.talrinia.ui.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestBodyAutheticateGoogle implements Serializable {

    @Expose
    @SerializedName("langKey")
    public final String langKey;

    @Expose
    @SerializedName("versionCodeAndroid")
    public Integer versionCodeAndroid;

    @Expose
    @SerializedName("notificationToken")
    public String notificationToken;

    @Expose
    @SerializedName("clientType")
    public final String clientType;

    // region CONSTRUCTOR

    public RequestBodyAutheticateGoogle(Integer versionCodeAndroid, String notificationToken) {
        this.langKey = "es";
        this.clientType = "ANDROID";
        this.versionCodeAndroid = versionCodeAndroid;
        this.notificationToken = notificationToken;

    }

    // endregion

    // region GETTERS / SETTERS

    public Integer getVersionCodeAndroid() {
        return versionCodeAndroid;
    }

    public void setVersionCodeAndroid(Integer versionCodeAndroid) {
        this.versionCodeAndroid = versionCodeAndroid;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public String getClientType() {
        return "ANDROID";
    }

    public String getLangKey() {
        return "es";
    }

    // endregion
}
