/*
 * Gson model of a product owner: avatar URL, id, name and rating statistics. The no-argument
 * constructor leaves every field null. The two-argument constructor builds a minimal owner with
 * only an id and a name.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Owner implements Serializable {

    @SerializedName("avatarUrl")
    @Expose
    public String avatarUrl;
    @SerializedName("ownerId")
    @Expose
    public Long ownerId;
    @SerializedName("name")
    @Expose
    public String name;


    /**
     * All numeric fields are boxed, so a value missing from the JSON stays null and must be
     * checked before unboxing.
     */
    @SerializedName("ratingAverage")
    @Expose
    public Float ratingAverage;
    @SerializedName("totalRatings")
    @Expose
    public Long totalRatings;
    /**
     * This class fixes no unit for this value; it holds whatever Long the JSON supplies.
     */
    @SerializedName("responseTime")
    @Expose
    public Long responseTime;

    public Owner() {
    }

    /**
     * Leaves avatarUrl, ratingAverage, totalRatings and responseTime null.
     */
    public Owner(Long ownerId, String name) {
        this.ownerId = ownerId;
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Float getRatingAverage() {
        return ratingAverage;
    }

    public void setRatingAverage(Float ratingAverage) {
        this.ratingAverage = ratingAverage;
    }

    public Long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(Long responseTime) {
        this.responseTime = responseTime;
    }

    public Long getTotalRatings() {
        return totalRatings;
    }

    public void setTotalRatings(Long totalRatings) {
        this.totalRatings = totalRatings;
    }
}
