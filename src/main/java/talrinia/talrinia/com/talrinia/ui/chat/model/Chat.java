/*
 * Models one chat conversation mapped to JSON through Gson annotations. It carries the ids, names
 * and image URLs of the interested user and the owner, the product, the rent state, the last
 * message and an unread count. Most methods are plain getters and setters. Two methods derive
 * values: isUserBlocked picks the other party from myProduct and checks the shared blocked list in
 * Utilities, and the minute helper picks the smaller of two elapsed-minute counts. Equality and
 * hashing use only id, so a chat can be matched in sets or lists by id alone.
 */
package talrinia.talrinia.com.talrinia.ui.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.util.Utilities;

/**
 * Implements Serializable, and every field type used here (Long, String, Integer, Boolean,
 * boolean, ZonedDateTime) is itself serializable.
 */
public class Chat implements Serializable {

    @Expose
    @SerializedName("id")
    public Long id ;

    @Expose
    @SerializedName("interestedUserId")
    public Long interestedUserId ;

    @Expose
    @SerializedName("interestedUsername")
    public String interestedUsername ;

    @Expose
    @SerializedName("interestedUserImageUrl")
    public String interestedUserImageUrl ;

    @Expose
    @SerializedName("ownerUserId")
    public Long ownerUserId ;

    @Expose
    @SerializedName("ownerUsername")
    public String ownerUsername ;

    @Expose
    @SerializedName("ownerUserImageUrl")
    public String ownerUserImageUrl ;

    @Expose
    @SerializedName("productId")
    public Long productId ;

    @Expose
    @SerializedName("username")
    public String username ;

    @Expose
    @SerializedName("unreadMessages")
    public Integer unreadMessages ;

    @Expose
    @SerializedName("productName")
    public String productName ;

    @Expose
    @SerializedName("productImageUrl")
    public String productImageUrl ;

    @Expose
    @SerializedName("lastMessage")
    public String lastMessage ;

    @Expose
    @SerializedName("minuteLastMessage")
    public Long minuteLastMessage ;

    /**
     * Primitive, so it reads false rather than null when unset. It decides which user counts as
     * the other party in isUserBlocked().
     */
    @Expose
    @SerializedName("myProduct")
    public boolean myProduct ;

    /**
     * Written by setUserBlocked but never read by isUserBlocked(), which computes its answer
     * afresh each call.
     */
    @Expose
    @SerializedName("isUserBlocked")
    public Boolean isUserBlocked ;

    @Expose
    @SerializedName("rentId")
    public Long rentId ;

    @Expose
    @SerializedName("rentStatus")
    public String rentStatus ;

    @Expose
    @SerializedName("rentLastChangeStatusDate")
    public ZonedDateTime rentLastChangeStatusDate;

    @Expose
    @SerializedName("rentHasBeenValuedByMe")
    public boolean rentHasBeenValuedByMe ;

    @Expose
    @SerializedName("lastMessageDate")
    public ZonedDateTime lastMessageDate;

    /**
     * Combined with minuteLastMessage in
     * getMostRecentMinuteBetweenLastMessageAndLastChangeStatusRent. Either of the two may be null.
     */
    @Expose
    @SerializedName("minuteSinceRentStatusChange")
    public Long minuteSinceRentStatusChange ;

    /**
     * Only id is set here. Every other reference field starts null and the boolean fields start
     * false. Equality depends only on id, so a Chat built this way equals a fully filled Chat with
     * the same id.
     */
    public Chat (Long id){
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getInterestedUserId() {
        return interestedUserId;
    }

    public void setInterestedUserId(Long interestedUserId) {
        this.interestedUserId = interestedUserId;
    }

    public String getInterestedUsername() {
        return interestedUsername;
    }

    public void setInterestedUsername(String interestedUsername) {
        this.interestedUsername = interestedUsername;
    }

    public String getInterestedUserImageUrl() {
        return interestedUserImageUrl;
    }

    public void setInterestedUserImageUrl(String interestedUserImageUrl) {
        this.interestedUserImageUrl = interestedUserImageUrl;
    }

    public Long getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(Long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getOwnerUsername() {
        return ownerUsername;
    }

    public void setOwnerUsername(String ownerUsername) {
        this.ownerUsername = ownerUsername;
    }

    public String getOwnerUserImageUrl() {
        return ownerUserImageUrl;
    }

    public void setOwnerUserImageUrl(String ownerUserImageUrl) {
        this.ownerUserImageUrl = ownerUserImageUrl;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Long getMinuteLastMessage() {
        return minuteLastMessage;
    }

    public void setMinuteLastMessage(Long minuteLastMessage) {
        this.minuteLastMessage = minuteLastMessage;
    }

    public boolean isMyProduct() {
        return myProduct;
    }

    public void setMyProduct(boolean myProduct) {
        this.myProduct = myProduct;
    }

    public Integer getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(Integer unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    /**
     * When myProduct is true the other party is the interested user, otherwise the owner. That id
     * is turned into text and looked up in the blocked-users collection from Utilities. A null id
     * becomes the text "null". Example: myProduct false and ownerUserId 42 checks for "42".
     */
    public Boolean isUserBlocked(){
        return Utilities.getUsersBlocked().contains(String.valueOf(this.isMyProduct() ? this.interestedUserId : this.ownerUserId));
    }

    public void setUserBlocked(Boolean userBlocked) {
        isUserBlocked = userBlocked;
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

    public ZonedDateTime getRentLastChangeStatusDate() {
        return rentLastChangeStatusDate;
    }

    public void setRentLastChangeStatusDate(ZonedDateTime rentLastChangeStatusDate) {
        this.rentLastChangeStatusDate = rentLastChangeStatusDate;
    }

    public boolean isRentHasBeenValuedByMe() {
        return rentHasBeenValuedByMe;
    }

    public void setRentHasBeenValuedByMe(boolean rentHasBeenValuedByMe) {
        this.rentHasBeenValuedByMe = rentHasBeenValuedByMe;
    }

    public ZonedDateTime getLastMessageDate(){
        return lastMessageDate;
    }

    public void setLastMessageDate(ZonedDateTime lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    /**
     * Returns the smaller of the two minute counts, falling back to whichever one is present.
     * Examples: 5 and 30 give 5; only minuteLastMessage at 12 gives 12; both null gives null.
     */
    public Long getMostRecentMinuteBetweenLastMessageAndLastChangeStatusRent(){
        if(minuteSinceRentStatusChange == null) return minuteLastMessage;
        if(minuteLastMessage == null) return minuteSinceRentStatusChange;
        // Both values are non-null by this point, so unboxing them for the < comparison cannot
        // throw. On a tie, minuteLastMessage is returned, which has the same value.
        return minuteSinceRentStatusChange < minuteLastMessage ? minuteSinceRentStatusChange : minuteLastMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Chat)) return false;
        Chat chat = (Chat) o;
        // Compares only id, matching hashCode. Two chats whose ids are both null count as equal,
        // because Objects.equals treats two nulls as equal.
        return Objects.equals(getId(), chat.getId());
    }

    @Override
    public int hashCode() {
        // Hashes id alone so that equal chats share a hash code, as HashSet and HashMap require.
        return Objects.hash(getId());
    }
}
