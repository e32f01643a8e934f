/*
 * Gson model of a user profile. It holds identity, contact and location data, activity counters, a
 * rating average and Stripe identifiers, each under an @Expose key equal to its field name. Four
 * bank-account fields carry no annotations and are filled locally through their setters.
 * isUserBlocked derives the blocked state from a stored list that Utilities returns, matched
 * against this profile's user id as text.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import talrinia.talrinia.com.talrinia.util.Utilities;

public class Profile implements Serializable {

    /**
     * Boxed and nullable; isUserBlocked turns this id into text, so the value here decides which
     * block-list entry matches.
     */
    @SerializedName("userId")
    @Expose
    public Long userId;
    @SerializedName("firstName")
    @Expose
    public String firstName;
    @SerializedName("lastName")
    @Expose
    public String lastName;
    @SerializedName("email")
    @Expose
    public String email;
    /**
     * Stored as the raw JSON string; this class neither parses nor checks its format, and the same
     * holds for createdDate.
     */
    @SerializedName("birthday")
    @Expose
    public String birthday;
    @SerializedName("visualName")
    @Expose
    public String visualName;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("avatarUrl")
    @Expose
    public String avatarUrl;
    @SerializedName("createdDate")
    @Expose
    public String createdDate;
    @SerializedName("closetProducts")
    @Expose
    public Long closetProducts;
    /**
     * Latitude and longitude are boxed and each can be null on its own, so a caller needs both
     * non-null before treating them as a position.
     */
    @SerializedName("latitude")
    @Expose
    public Double latitude;
    @SerializedName("longitude")
    @Expose
    public Double longitude;
    /**
     * Counters such as ratings, favorites and closetProducts arrive as boxed Long values and stay
     * null when absent.
     */
    @SerializedName("ratings")
    @Expose
    public Long ratings;
    @SerializedName("favorites")
    @Expose
    public Long favorites;
    @SerializedName("responseTime")
    @Expose
    public Long responseTime;
    /**
     * Float average that is null when the JSON omits it, so unboxing it without a check throws.
     */
    @SerializedName("assessmentAvg")
    @Expose
    public Float assessmentAvg;
    @SerializedName("unreadMessages")
    @Expose
    public Long unreadMessages;

    /**
     * The Stripe customer and account identifiers are opaque strings, stored exactly as received.
     */
    @SerializedName("stripeCustomerId")
    @Expose
    public String stripeCustomerId;

    @SerializedName("stripeAccountId")
    @Expose
    public String stripeAccountId;

    @SerializedName("gender")
    @Expose
    public String gender;

    @SerializedName("isUserBlocked")
    @Expose
    public Boolean isUserBlocked;

    public String firstNameForAccountBank;
    public String lastNameForAccountBank;
    public String telephoneForAccountBank;
    /**
     * Stays null until setAddressForAccountBank runs.
     */
    public Address addressForAccountBank;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getVisualName() {
        return visualName;
    }

    public void setVisualName(String visualName) {
        this.visualName = visualName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Long getClosetProducts() {
        return closetProducts;
    }

    public void setClosetProducts(Long closetProducts) {
        this.closetProducts = closetProducts;
    }

    public Long getRatings() {
        return ratings;
    }

    public void setRatings(Long ratings) {
        this.ratings = ratings;
    }

    public Long getFavorites() {
        return favorites;
    }

    public void setFavorites(Long favorites) {
        this.favorites = favorites;
    }

    public Long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(Long responseTime) {
        this.responseTime = responseTime;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public Float getAssessmentAvg() {
        return assessmentAvg;
    }

    public void setAssessmentAvg(Float assessmentAvg) {
        this.assessmentAvg = assessmentAvg;
    }

    public Long getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(Long unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }

    public String getStripeAccountId() {
        return stripeAccountId;
    }

    public void setStripeAccountId(String stripeAccountId) {
        this.stripeAccountId = stripeAccountId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFirstNameForAccountBank() {
        return firstNameForAccountBank;
    }

    public void setFirstNameForAccountBank(String firstNameForAccountBank) {
        this.firstNameForAccountBank = firstNameForAccountBank;
    }

    public String getLastNameForAccountBank() {
        return lastNameForAccountBank;
    }

    public void setLastNameForAccountBank(String lastNameForAccountBank) {
        this.lastNameForAccountBank = lastNameForAccountBank;
    }

    public String getTelephoneForAccountBank() {
        return telephoneForAccountBank;
    }

    public void setTelephoneForAccountBank(String telephoneForAccountBank) {
        this.telephoneForAccountBank = telephoneForAccountBank;
    }

    public Address getAddressForAccountBank() {
        return addressForAccountBank;
    }

    public void setAddressForAccountBank(Address addressForAccountBank) {
        this.addressForAccountBank = addressForAccountBank;
    }

    // The blocked state comes from the locally stored block list, not from the server field
    public Boolean isUserBlocked() {
        // String.valueOf on the boxed id means id 42 is looked up as "42", and a null id becomes
        // "null". The result is whatever contains() on the returned collection gives, autoboxed to
        // Boolean.
        return Utilities.getUsersBlocked().contains(String.valueOf(this.getUserId()));
    }

    public void setUserBlocked(Boolean userBlocked) {
        this.isUserBlocked = userBlocked;
    }
}
