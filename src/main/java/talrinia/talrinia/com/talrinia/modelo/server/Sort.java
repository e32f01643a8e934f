/*
 * Three string fields, createdDate, distance and priceDay, that Gson maps by their annotated keys.
 * There is no constructor, so each starts as null until it is set or deserialized.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Sort implements Serializable {
    /**
     * With default Gson settings, fields left null are omitted when serialized, so only the keys a
     * caller sets are sent.
     */
    @Expose
    @SerializedName("createdDate")
    public String createdDate;
    @Expose
    @SerializedName("distance")
    public String distance;
    @Expose
    @SerializedName("priceDay")
    public String priceDay;

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getPriceDay() {
        return priceDay;
    }

    public void setPriceDay(String priceDay) {
        this.priceDay = priceDay;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
