/*
 * Carries one rating of a rent as Gson maps it to and from JSON: a numeric rating and commentary
 * between an evaluator and an evaluated user, plus a separate appRating and appCommentary, all
 * linked by rentId. All fields are public and also reachable through getters and setters. The
 * evaluator's name and image URL travel with the record next to the evaluator id.
 */
package talrinia.talrinia.com.talrinia.ui.rent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RentAssessment implements Serializable {

    @Expose
    @SerializedName("id")
    public Long id;

    @Expose
    @SerializedName("rating")
    public int rating;

    @Expose
    @SerializedName("createdDate")
    public String createdDate;

    @Expose
    @SerializedName("commentary")
    public String commentary;

    @Expose
    @SerializedName("userEvaluatorId")
    public Long userEvaluatorId;

    @Expose
    @SerializedName("userEvaluatedId")
    public Long userEvaluatedId;

    @Expose
    @SerializedName("rentId")
    public Long rentId;

    @Expose
    @SerializedName("userEvaluatorName")
    public String userEvaluatorName;

    @Expose
    @SerializedName("userEvaluatorImageUrl")
    public String userEvaluatorImageUrl;

    @Expose
    @SerializedName("appRating")
    public int appRating;

    @Expose
    @SerializedName("appCommentary")
    public String appCommentary;

    /**
     * Converts between the boxed id field and a primitive long; setId boxes its argument back into
     * id.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCommentary() {
        return commentary;
    }

    public void setCommentary(String commentary) {
        this.commentary = commentary;
    }

    public Long getUserEvaluatorId() {
        return userEvaluatorId;
    }

    public void setUserEvaluatorId(Long userEvaluatorId) {
        this.userEvaluatorId = userEvaluatorId;
    }

    public Long getUserEvaluatedId() {
        return userEvaluatedId;
    }

    public void setUserEvaluatedId(Long userEvaluatedId) {
        this.userEvaluatedId = userEvaluatedId;
    }

    public Long getRentId() {
        return rentId;
    }

    public void setRentId(Long rentId) {
        this.rentId = rentId;
    }

    public String getUserEvaluatorName() {
        return userEvaluatorName;
    }

    public void setUserEvaluatorName(String userEvaluatorName) {
        this.userEvaluatorName = userEvaluatorName;
    }

    public String getUserEvaluatorImageUrl() {
        return userEvaluatorImageUrl;
    }

    public void setUserEvaluatorImageUrl(String userEvaluatorImageUrl) {
        this.userEvaluatorImageUrl = userEvaluatorImageUrl;
    }

    public int getAppRating() {
        return appRating;
    }

    public void setAppRating(int appRating) {
        this.appRating = appRating;
    }

    public String getAppCommentary() {
        return appCommentary;
    }

    public void setAppCommentary(String appCommentary) {
        this.appCommentary = appCommentary;
    }
}
