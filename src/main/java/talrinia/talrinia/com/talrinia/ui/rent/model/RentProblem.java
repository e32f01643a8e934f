/*
 * Gson payload describing a problem with a rent: a reason id, free description text and a process
 * string, all set together by the constructor.
 */
package talrinia.talrinia.com.talrinia.ui.rent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RentProblem  implements Serializable {

    @Expose
    @SerializedName("rentProblemReason")
    public Integer idRentProblemReason;

    @Expose
    @SerializedName("descriptionDetail")
    public String descriptionDetail;

    @Expose
    @SerializedName("process")
    public String process;

    public RentProblem(Integer idRentProblemReason, String descriptionDetail, String process) {
        this.idRentProblemReason = idRentProblemReason;
        this.descriptionDetail = descriptionDetail;
        this.process = process;
    }

    public Integer getIdRentProblemReason() {
        return idRentProblemReason;
    }

    public void setIdRentProblemReason(Integer idRentProblemReason) {
        this.idRentProblemReason = idRentProblemReason;
    }

    public String getDescriptionDetail() {
        return descriptionDetail;
    }

    public void setDescriptionDetail(String descriptionDetail) {
        this.descriptionDetail = descriptionDetail;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }
}
