/*
 * Holds one rent as Gson reads it from JSON, with each field bound to its key through
 * @SerializedName and @Expose, plus plain getters and setters. The status string is compared
 * against StatusRent constant names. Together with the mine flag, it decides how a list row looks
 * and which date getLastModifiedDate reports. Only id is required and set by the constructor;
 * every other field stays null or false until Gson or a setter fills it. Implementing Serializable
 * lets a Rent travel as an extra in Intents or Bundles.
 */
package talrinia.talrinia.com.talrinia.ui.rent.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.List;

import talrinia.talrinia.com.talrinia.modelo.enumeration.StatusRent;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.modelo.server.FieldsWithDatas;
import talrinia.talrinia.com.talrinia.modelo.server.Owner;

public class Rent implements Serializable {

    @Expose
    @SerializedName("id")
    @NonNull public Long id;

    @Expose
    @SerializedName("status")
    @Nullable public String status;

    @Expose
    @SerializedName("totalPriceXNumDays")
    @Nullable public Double totalPriceXNumDays;

    @Expose
    @SerializedName("priceBail")
    @Nullable public Double priceBail;

    @Expose
    @SerializedName("productId")
    @Nullable public Long productId;


    @Expose
    @SerializedName("lesseeUserId")
    @Nullable public Long lesseeUserId;

    @Expose
    @SerializedName("serviceCost")
    @Nullable public Double serviceCost;

    @Expose
    @SerializedName("rentBenefit")
    @Nullable public Double rentBenefit;

    @Expose
    @SerializedName("productName")
    @Nullable public String productName;

    @Expose
    @SerializedName("brand")
    @Nullable public Object brand;

    @Expose
    @SerializedName("productDescription")
    @Nullable public String productDescription;

    @Expose
    @SerializedName("fields")
    @Nullable public List<FieldDatum> fields = null;

    @Expose
    @SerializedName("lesseeUserName")
    @Nullable public String lesseeUserName;

    @Expose
    @SerializedName("stars")
    @Nullable public Double stars;

    @Expose
    @SerializedName("responseTime")
    @Nullable public Object responseTime;

    @Expose
    @SerializedName("userImage")
    @Nullable public String userImage;

    @Expose
    @SerializedName("productImage")
    @Nullable public String productImage;

    @Expose
    @SerializedName("mine")
    public boolean mine;

    @Expose
    @SerializedName("owner")
    @Nullable public Owner owner;

    @Expose
    @SerializedName("lesseeUser")
    @Nullable public Owner lesseeUser;

    @Expose
    @SerializedName("returnCode")
    @Nullable public String returnCode;

    @Expose
    @SerializedName("fieldsWithDatas")
    @Nullable public FieldsWithDatas fieldsWithDatas;

    @Expose
    @SerializedName("hasBeenValued")
    public boolean hasBeenValued;

    @Expose
    @SerializedName("requestDate")
    @Nullable public ZonedDateTime requestDate;

    @Expose
    @SerializedName("cancellationDate")
    @Nullable public ZonedDateTime cancellationDate;

    @Expose
    @SerializedName("rejectionDate")
    @Nullable public ZonedDateTime rejectionDate;

    @Expose
    @SerializedName("acceptedDate")
    @Nullable public ZonedDateTime acceptedDate;

    @Expose
    @SerializedName("dateDeliveryCodeInserted")
    @Nullable public ZonedDateTime dateDeliveryCodeInserted;

    @Expose
    @SerializedName("dateReturnCodeInserted")
    @Nullable public ZonedDateTime dateReturnCodeInserted;

    @Expose
    @SerializedName("lastModifiedDate")
    @Nullable public ZonedDateTime lastModifiedDate;

    @Expose
    @SerializedName("secretStripeIdBail")
    @Nullable public String secretStripeIdBail;

    @Expose
    @SerializedName("secretStripeIdRent")
    @Nullable public String secretStripeIdRent;

    @Expose
    @SerializedName("chatId")
    @Nullable public Long chatId;

    @Expose
    @SerializedName("ownerBankAccountReady")
    @Nullable public Boolean ownerBankAccountReady;

    /**
     * A new Rent carries only its id, so status has to be set before getLastModifiedDate runs
     * without a lastModifiedDate.
     */
    public Rent(@NonNull Long id) {
        this.id = id;
    }

    // Falls back to the date matching the current status when no last modified date is set
    @Nullable
    public ZonedDateTime getLastModifiedDate() {

        // Example: with lastModifiedDate null and status "PAYMENT_REQUEST", the chain returns
        // acceptedDate. A status naming none of the listed constants falls through to the final
        // null. getStatus() is dereferenced here, so status must be set whenever lastModifiedDate
        // is null.
        if (lastModifiedDate != null) {
            return lastModifiedDate;
        }else {
            if (getStatus().equals(StatusRent.REQUEST.name())){
                return requestDate;
            }else if (getStatus().equals(StatusRent.REJECTED.name())){
                return rejectionDate;
            }else if (getStatus().equals(StatusRent.CANCELED.name())){
                return cancellationDate;
            }else if (getStatus().equals(StatusRent.ACCEPTED.name()) || getStatus().equals(StatusRent.PAYMENT_REQUEST.name())) {
                return acceptedDate;
            }else if (getStatus().equals(StatusRent.DELIVERED.name())) {
                return dateDeliveryCodeInserted;
            } else if (getStatus().equals(StatusRent.RETURNED.name()) || getStatus().equals(StatusRent.FINALIZED.name())){
                return dateReturnCodeInserted;
            }
        }

        return null;
    }

    @NonNull
    public Long getId() {
        return id;
    }

    public void setId(@NonNull Long id) {
        this.id = id;
    }

    @Nullable
    public String getStatus() {
        return status;
    }

    /**
     * Expects a StatusRent name(); any other string makes getLastModifiedDate fall back to null
     * and matches no branch in the list row.
     */
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    @Nullable
    public Double getTotalPriceXNumDays() {
        return totalPriceXNumDays;
    }

    public void setTotalPriceXNumDays(@Nullable Double totalPriceXNumDays) {
        this.totalPriceXNumDays = totalPriceXNumDays;
    }

    @Nullable
    public Double getPriceBail() {
        return priceBail;
    }

    public void setPriceBail(@Nullable Double priceBail) {
        this.priceBail = priceBail;
    }

    @Nullable
    public Long getProductId() {
        return productId;
    }

    public void setProductId(@Nullable Long productId) {
        this.productId = productId;
    }

    @Nullable
    public Long getLesseeUserId() {
        return lesseeUserId;
    }

    public void setLesseeUserId(@Nullable Long lesseeUserId) {
        this.lesseeUserId = lesseeUserId;
    }

    @Nullable
    public Double getServiceCost() {
        return serviceCost;
    }

    public void setServiceCost(@Nullable Double serviceCost) {
        this.serviceCost = serviceCost;
    }

    @Nullable
    public Double getRentBenefit() {
        return rentBenefit;
    }

    public void setRentBenefit(@Nullable Double rentBenefit) {
        this.rentBenefit = rentBenefit;
    }

    @Nullable
    public String getProductName() {
        return productName;
    }

    public void setProductName(@Nullable String productName) {
        this.productName = productName;
    }

    @Nullable
    public Object getBrand() {
        return brand;
    }

    public void setBrand(@Nullable Object brand) {
        this.brand = brand;
    }

    @Nullable
    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(@Nullable String productDescription) {
        this.productDescription = productDescription;
    }

    @Nullable
    public List<FieldDatum> getFields() {
        return fields;
    }

    public void setFields(@Nullable List<FieldDatum> fields) {
        this.fields = fields;
    }

    @Nullable
    public String getLesseeUserName() {
        return lesseeUserName;
    }

    public void setLesseeUserName(@Nullable String lesseeUserName) {
        this.lesseeUserName = lesseeUserName;
    }

    @Nullable
    public Double getStars() {
        return stars;
    }

    public void setStars(@Nullable Double stars) {
        this.stars = stars;
    }

    @Nullable
    public Object getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(@Nullable Object responseTime) {
        this.responseTime = responseTime;
    }

    @Nullable
    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(@Nullable String userImage) {
        this.userImage = userImage;
    }

    @Nullable
    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(@Nullable String productImage) {
        this.productImage = productImage;
    }

    public boolean isMine() {
        return mine;
    }

    /**
     * Changes which name and amount the list row shows on its next bind.
     */
    public void setMine(boolean mine) {
        this.mine = mine;
    }

    @Nullable
    public Owner getOwner() {
        return owner;
    }

    public void setOwner(@Nullable Owner owner) {
        this.owner = owner;
    }

    @Nullable
    public Owner getLesseeUser() {
        return lesseeUser;
    }

    public void setLesseeUser(@Nullable Owner lesseeUser) {
        this.lesseeUser = lesseeUser;
    }

    @Nullable
    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(@Nullable String returnCode) {
        this.returnCode = returnCode;
    }

    @Nullable
    public FieldsWithDatas getFieldsWithDatas() {
        return fieldsWithDatas;
    }

    public void setFieldsWithDatas(@Nullable FieldsWithDatas fieldsWithDatas) {
        this.fieldsWithDatas = fieldsWithDatas;
    }

    public boolean isHasBeenValued() {
        return hasBeenValued;
    }

    /**
     * Matters only for rents in RETURNED status, where it moves the list row between the
     * pending-rating and finished badges.
     */
    public void setHasBeenValued(boolean hasBeenValued) {
        this.hasBeenValued = hasBeenValued;
    }

    @Nullable
    public ZonedDateTime getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(@Nullable ZonedDateTime requestDate) {
        this.requestDate = requestDate;
    }

    @Nullable
    public ZonedDateTime getCancellationDate() {
        return cancellationDate;
    }

    public void setCancellationDate(@Nullable ZonedDateTime cancellationDate) {
        this.cancellationDate = cancellationDate;
    }

    @Nullable
    public ZonedDateTime getRejectionDate() {
        return rejectionDate;
    }

    public void setRejectionDate(@Nullable ZonedDateTime rejectionDate) {
        this.rejectionDate = rejectionDate;
    }

    @Nullable
    public ZonedDateTime getAcceptedDate() {
        return acceptedDate;
    }

    public void setAcceptedDate(@Nullable ZonedDateTime acceptedDate) {
        this.acceptedDate = acceptedDate;
    }

    @Nullable
    public ZonedDateTime getDateDeliveryCodeInserted() {
        return dateDeliveryCodeInserted;
    }

    public void setDateDeliveryCodeInserted(@Nullable ZonedDateTime dateDeliveryCodeInserted) {
        this.dateDeliveryCodeInserted = dateDeliveryCodeInserted;
    }

    @Nullable
    public ZonedDateTime getDateReturnCodeInserted() {
        return dateReturnCodeInserted;
    }

    public void setDateReturnCodeInserted(@Nullable ZonedDateTime dateReturnCodeInserted) {
        this.dateReturnCodeInserted = dateReturnCodeInserted;
    }

    @Nullable
    public String getSecretStripeIdBail() {
        return secretStripeIdBail;
    }

    public void setSecretStripeIdBail(@Nullable String secretStripeIdBail) {
        this.secretStripeIdBail = secretStripeIdBail;
    }

    @Nullable
    public String getSecretStripeIdRent() {
        return secretStripeIdRent;
    }

    public void setSecretStripeIdRent(@Nullable String secretStripeIdRent) {
        this.secretStripeIdRent = secretStripeIdRent;
    }

    /**
     * Setting null brings back the status-based fallback in getLastModifiedDate, which is the only
     * reader of this field shown here.
     */
    public void setLastModifiedDate(@Nullable ZonedDateTime lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    @Nullable
    public Long getChatId() {
        return chatId;
    }

    public void setChatId(@Nullable Long chatId) {
        this.chatId = chatId;
    }

    /**
     * Returns the boxed value unchanged, including null when the key was absent.
     */
    public Boolean getOwnerBankAccountReady() {
        return ownerBankAccountReady;
    }

    public void setOwnerBankAccountReady(Boolean ownerBankAccountReady) {
        this.ownerBankAccountReady = ownerBankAccountReady;
    }

}
