/*
 * Gson payload that ties an amount, totalBailRetrieve, and a reason text to a rent through rentId;
 * the constructor sets all three at once.
 */
package talrinia.talrinia.com.talrinia.ui.rent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RentBail implements Serializable {

    @Expose
    @SerializedName("rentId")
    public Long rentId;

    @Expose
    @SerializedName("totalBailRetrieve")
    public Double totalBailRetrieve;

    @Expose
    @SerializedName("reason")
    public String reason;

    public RentBail(Long rentId, Double totalBailRetrieve, String reason) {
        this.rentId = rentId;
        this.totalBailRetrieve = totalBailRetrieve;
        this.reason = reason;
    }

    public Long getRentId() {
        return rentId;
    }

    public void setRentId(Long rentId) {
        this.rentId = rentId;
    }

    public Double getTotalBailRetrieve() {
        return totalBailRetrieve;
    }

    public void setTotalBailRetrieve(Double totalBailRetrieve) {
        this.totalBailRetrieve = totalBailRetrieve;
    }
}
