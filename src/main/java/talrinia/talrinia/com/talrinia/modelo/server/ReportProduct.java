/*
 * Gson payload that reports one product: the product id, a numeric reason id and a free-text
 * detail, all set through the single constructor.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportProduct implements Serializable {

    @SerializedName("idProduct")
    @Expose
    public Long idProduct;
    /**
     * A numeric reason code whose meaning this class does not define; any value, including null,
     * is accepted.
     */
    @SerializedName("idReason")
    @Expose
    public Integer idReason;
    @SerializedName("descriptionDetail")
    @Expose
    public String descriptionDetail;

    public ReportProduct(Long idProduct, Integer idReason, String descriptionDetail) {
        // Explicitly calls Object's constructor, which behaves the same as leaving this line out.
        super();
        this.idProduct = idProduct;
        this.idReason = idReason;
        this.descriptionDetail = descriptionDetail;
    }

    public Long getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(Long idProduct) {
        this.idProduct = idProduct;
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
