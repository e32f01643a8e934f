/*
 * Carries a user's profile, notification preferences, billing data, payment account ids and client
 * details as one object that Gson maps to JSON through the annotated keys. Each field has a
 * matching getter and setter, and no constructor sets them, so every field starts null except
 * clientSource. Both the home and billing addresses use the Address type. Because every field is
 * public, code may also read or write the fields directly, bypassing the accessors.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserExtra implements Serializable {

    @SerializedName("firstName")
    @Expose
    public String firstName;
    @SerializedName("lastName")
    @Expose
    public String lastName;
    @SerializedName("birthday")
    @Expose
    public String birthday;
    @SerializedName("gender")
    @Expose
    public String gender;
    /**
     * address and billingAddress are separate references: setting one does not fill the other, so
     * billing details stay null unless set explicitly.
     */
    @SerializedName("address")
    @Expose
    public Address address;
    /**
     * The five notification flags are boxed Booleans with three states: true, false, or null when
     * never set or absent from the JSON. Unboxing a null flag into a boolean throws
     * NullPointerException. With default Gson settings a null flag is left out of the serialized
     * output, so the server sees no value rather than false.
     */
    @SerializedName("notificationAvailabilityChange")
    @Expose
    public Boolean notificationAvailabilityChange;
    @SerializedName("notificationFavoritesChangePrice")
    @Expose
    public Boolean notificationFavoritesChangePrice;
    @SerializedName("notificationTalriniaRecommendations")
    @Expose
    public Boolean notificationTalriniaRecommendations;
    @SerializedName("notificationTalriniaPromotions")
    @Expose
    public Boolean notificationTalriniaPromotions;
    @SerializedName("notificationChatMessage")
    @Expose
    public Boolean notificationChatMessage;
    @SerializedName("billingCIF")
    @Expose
    public String billingCIF;
    @SerializedName("billingName")
    @Expose
    public String billingName;
    @SerializedName("billingAddress")
    @Expose
    public Address billingAddress;
    @Expose
    @SerializedName("registrationMode")
    public String registrationMode;
    /**
     * Set to ANDROID when the object is created, so outgoing data carries that value unless
     * setClientSource replaces it. When Gson deserializes JSON without this key, it goes through
     * the implicit no-arg constructor, so the initializer also leaves ANDROID in place.
     */
    @Expose
    @SerializedName("clientSource")
    public String clientSource = "ANDROID";
    /**
     * Long, not long, so an unset response time is null rather than zero.
     */
    @Expose
    @SerializedName("responseTime")
    public Long responseTime;
    /**
     * stripeAccountId and stripeCustomerId are independent strings; having one set says nothing
     * about the other.
     */
    @Expose
    @SerializedName("stripeAccountId")
    public String stripeAccountId;
    @Expose
    @SerializedName("stripeCustomerId")
    public String stripeCustomerId;
    /**
     * Held as one String; no encoding or decoding happens in this class, so the caller supplies
     * the text exactly as it should be sent.
     */
    @Expose
    @SerializedName("profilebase64")
    public String profilebase64;
    /**
     * Separate Integer fields hold the version codes for the two platforms. Either may be null,
     * and nothing here keeps them consistent with clientSource.
     */
    @Expose
    @SerializedName("versionCodeAndroid")
    public Integer versionCodeAndroid;
    @Expose
    @SerializedName("versionCodeIOS")
    public Integer versionCodeIOS;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingCIF() {
        return billingCIF;
    }

    public void setBillingCIF(String billingCIF) {
        this.billingCIF = billingCIF;
    }

    public String getBillingName() {
        return billingName;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Boolean getNotificationAvailabilityChange() {
        return notificationAvailabilityChange;
    }

    public void setNotificationAvailabilityChange(Boolean notificationAvailabilityChange) {
        this.notificationAvailabilityChange = notificationAvailabilityChange;
    }

    public Boolean getNotificationChatMessage() {
        return notificationChatMessage;
    }

    public void setNotificationChatMessage(Boolean notificationChatMessage) {
        this.notificationChatMessage = notificationChatMessage;
    }

    public Boolean getNotificationFavoritesChangePrice() {
        return notificationFavoritesChangePrice;
    }

    public void setNotificationFavoritesChangePrice(Boolean notificationFavoritesChangePrice) {
        this.notificationFavoritesChangePrice = notificationFavoritesChangePrice;
    }

    public Boolean getNotificationTalriniaPromotions() {
        return notificationTalriniaPromotions;
    }

    public void setNotificationTalriniaPromotions(Boolean notificationTalriniaPromotions) {
        this.notificationTalriniaPromotions = notificationTalriniaPromotions;
    }

    public Boolean getNotificationTalriniaRecommendations() {
        return notificationTalriniaRecommendations;
    }

    public void setNotificationTalriniaRecommendations(Boolean notificationTalriniaRecommendations) {
        this.notificationTalriniaRecommendations = notificationTalriniaRecommendations;
    }
    public String getRegistrationMode() {
        return registrationMode;
    }

    public void setRegistrationMode(String registrationMode) {
        this.registrationMode = registrationMode;
    }

    public Long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(Long responseTime) {
        this.responseTime = responseTime;
    }

    public String getClientSource() {
        return clientSource;
    }

    /**
     * Overrides the ANDROID default. Passing null removes the value, and with default Gson
     * settings the key is then omitted.
     */
    public void setClientSource(String clientSource) {
        this.clientSource = clientSource;
    }

    public String getStripeAccountId() {
        return stripeAccountId;
    }

    public void setStripeAccountId(String stripeAccountId) {
        this.stripeAccountId = stripeAccountId;
    }

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }

    public String getProfilebase64() {
        return profilebase64;
    }

    public void setProfilebase64(String profilebase64) {
        this.profilebase64 = profilebase64;
    }

    public Integer getVersionCodeAndroid() {
        return versionCodeAndroid;
    }

    public void setVersionCodeAndroid(Integer versionCodeAndroid) {
        this.versionCodeAndroid = versionCodeAndroid;
    }

    public Integer getVersionCodeIOS() {
        return versionCodeIOS;
    }

    public void setVersionCodeIOS(Integer versionCodeIOS) {
        this.versionCodeIOS = versionCodeIOS;
    }
}
