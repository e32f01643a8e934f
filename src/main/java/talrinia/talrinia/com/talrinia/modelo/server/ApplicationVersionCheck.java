/*
 * Gson model holding two counts, one for required versions and one for recommended versions. Both
 * start at zero, so a JSON reply that omits either one still yields 0.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApplicationVersionCheck implements Serializable {

    /**
     * Primitive int, so an absent JSON key keeps the initial 0 instead of becoming null.
     */
    @SerializedName("requiredVersionsCount")
    @Expose
    public int requiredVersionsCount = 0;
    @SerializedName("recommendedVersionsCount")
    @Expose
    public int recommendedVersionsCount = 0;

    /**
     * Boxes the primitive field, so this never returns null.
     */
    public Integer getRequiredVersionsCount() {
        return requiredVersionsCount;
    }

    /**
     * Auto-unboxes the argument, so passing null throws NullPointerException before anything is
     * stored.
     */
    public void setRequiredVersionsCount(Integer requiredVersionsCount) {
        this.requiredVersionsCount = requiredVersionsCount;
    }

    public Integer getRecommendedVersionsCount() {
        return recommendedVersionsCount;
    }

    public void setRecommendedVersionsCount(Integer recommendedVersionsCount) {
        this.recommendedVersionsCount = recommendedVersionsCount;
    }
}
