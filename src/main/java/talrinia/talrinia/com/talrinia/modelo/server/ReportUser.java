/*
 * Holds a user report as three values that Gson maps to the JSON keys idUser, idReason and
 * descriptionDetail. The constructor fills all three at once, and the setters replace them one by
 * one afterwards.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportUser implements Serializable {
    @Expose
    @SerializedName("idUser")
    public Long idUser;
    /**
     * Boxed Integer, so null is allowed; with default Gson settings a null field is left out of
     * the serialized JSON.
     */
    @Expose
    @SerializedName("idReason")
    public Integer idReason;
    @Expose
    @SerializedName("descriptionDetail")
    public String descriptionDetail;

    public ReportUser(Long idUser, Integer idReason, String descriptionDetail){
        this.idUser = idUser;
        this.idReason = idReason;
        this.descriptionDetail = descriptionDetail;
    }

    public Long getIdUser() {
        return idUser;
    }

    public void setIdUser(Long idUser) {
        this.idUser = idUser;
    }

    public Integer getIdReason() {
        return idReason;
    }

    public void setIdReason(Integer idReason) {
        this.idReason = idReason;
    }

    public String getDescriptionDetail() {
        return descriptionDetail;
    }

    public void setDescriptionDetail(String descriptionDetail) {
        this.descriptionDetail = descriptionDetail;
    }
}
