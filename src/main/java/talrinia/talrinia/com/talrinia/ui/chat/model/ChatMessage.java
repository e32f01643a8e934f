/*
 * Models one chat message mapped to JSON through Gson annotations: text, image URL or Base64 data,
 * read flag, chat and author ids, and the author's image URL. The two-argument constructor builds
 * a message marked as the current user's and as loading, stamped with the current time. The
 * creation date is kept as a string and turned into java.util.Date through Utilities when asked.
 * getId and getText expose the id and commentary under other names and types.
 */
package talrinia.talrinia.com.talrinia.ui.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import talrinia.talrinia.com.talrinia.util.Utilities;

public class ChatMessage implements Serializable {

    @Expose
    @SerializedName("id")
    public Long id;

    @Expose
    @SerializedName("createdDate")
    public String createdDate;

    @Expose
    @SerializedName("commentary")
    public String commentary;

    @Expose
    @SerializedName("imageUrl")
    public String imageUrl;

    @Expose
    @SerializedName("itHasBeenRead")
    public boolean itHasBeenRead;

    @Expose
    @SerializedName("chatId")
    public Long chatId;

    @Expose
    @SerializedName("userId")
    public Long userId;

    @Expose
    @SerializedName("mine")
    public Boolean mine;

    @Expose
    @SerializedName("imageBase64")
    public String imageBase64;

    @Expose
    @SerializedName("userImageUrl")
    public String userImageUrl;

    /**
     * These two fields have no Gson annotations, unlike those above. They are set only through
     * their setters or the two-argument constructor.
     */
    public String systemMessage;
    public boolean isLoading;

    /**
     * Leaves every field at its default: null for the references, false for the primitives.
     */
    public ChatMessage(){

    }

    /**
     * Sets id to a fixed constant, stores photoPath in imageBase64, and marks the message as mine
     * and loading. createdDate is taken from the current time as formatted by Utilities, so
     * getCreatedAt can parse it back.
     */
    public ChatMessage(String commentary, String photoPath) {
        this.id = 999999L;
        this.commentary = commentary;
        this.imageBase64 = photoPath;
        this.mine = true;
        this.isLoading = true;
        this.createdDate = Utilities.getCurrentDateFormattedZonedDateTime();
    }

    /**
     * Returns the id as text. A null id yields the string "null" through String.valueOf.
     */
    public String getId(){
        return String.valueOf(id);
    }

    public String getText(){
        return commentary;
    }

    /**
     * Parses the stored createdDate string through Utilities. getCreatedDateAsDate performs the
     * same conversion.
     */
    public Date getCreatedAt(){
        return Utilities.convertZonedDateTimeWSToDate(createdDate);
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isItHasBeenRead() {
        return itHasBeenRead;
    }

    public void setItHasBeenRead(boolean itHasBeenRead) {
        this.itHasBeenRead = itHasBeenRead;
    }

    public Long getChatId() {
        return chatId;
    }

    public void setChatId(Long chatId) {
        this.chatId = chatId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Boolean getMine() {
        return mine;
    }

    public void setMine(Boolean mine) {
        this.mine = mine;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(String systemMessage) {
        this.systemMessage = systemMessage;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * Gives the same result as getCreatedAt. Both depend on createdDate being in the form
     * Utilities expects.
     */
    public Date getCreatedDateAsDate(){
        return Utilities.convertZonedDateTimeWSToDate(this.createdDate);
    }
}
