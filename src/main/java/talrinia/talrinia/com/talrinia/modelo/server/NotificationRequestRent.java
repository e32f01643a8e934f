/*
 * Serializable holder for one rent-request notification: the rent id, the status as text, the
 * product name and image URL, and two usernames. It has no Gson annotations, so values come from
 * the all-argument constructor, the setters, or direct writes to the public fields.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import java.io.Serializable;

public class NotificationRequestRent implements Serializable {
    public Long rentId;
    /**
     * Kept as free text rather than a StatusRent value, so nothing here checks it against that
     * enum's constant names.
     */
    public String rentStatus;
    public String productName;
    public String lesserUsername;
    public String urlImageProduct;
    public String ownerUserName;

    /**
     * Takes all six values by position. The five String parameters share one type, so swapping any
     * two of them still compiles and silently stores the wrong values.
     */
    public NotificationRequestRent(Long rentId, String rentStatus, String productName, String lesserUsername, String urlImageProduct, String ownerUserName) {
        this.rentId = rentId;
        this.rentStatus = rentStatus;
        this.productName = productName;
        this.lesserUsername = lesserUsername;
        this.urlImageProduct = urlImageProduct;
        this.ownerUserName = ownerUserName;
    }


    public Long getRentId() {
        return rentId;
    }

    public void setRentId(Long rentId) {
        this.rentId = rentId;
    }

    public String getRentStatus() {
        return rentStatus;
    }

    public void setRentStatus(String rentStatus) {
        this.rentStatus = rentStatus;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getLesserUsername() {
        return lesserUsername;
    }

    public void setLesserUsername(String lesserUsername) {
        this.lesserUsername = lesserUsername;
    }

    public String getUrlImageProduct() {
        return urlImageProduct;
    }

    public void setUrlImageProduct(String urlImageProduct) {
        this.urlImageProduct = urlImageProduct;
    }

    public String getOwnerUserName() {
        return ownerUserName;
    }

    public void setOwnerUserName(String ownerUserName) {
        this.ownerUserName = ownerUserName;
    }
}
