/*
 * Carries the data of a chat push so it can be passed around or serialized as one object. Every
 * field is boxed or a String, so a key missing from the push data just stays null. Getters exist
 * only for product name, chat id, sender name, message text and product image; the other values
 * are reachable through the public fields.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A new chat message announced by a push notification. The JSON names are the keys of the push
 * data it is built from.
 */
public class NotificationChatMessage implements Serializable {

    @SerializedName("productName")
    @Expose
    public String productName;
    @SerializedName("chatId")
    @Expose
    public Long chatId;
    /**
     * Boxed, so it is null when the push data does not say whether the message was read.
     */
    @SerializedName("itHasBeenRead")
    @Expose
    public Boolean itHasBeenRead;
    /**
     * Kept as the text the push carries; it is not parsed here.
     */
    @SerializedName("messageTime")
    @Expose
    public String messageTime;
    @SerializedName("userId")
    @Expose
    public Long userId;
    /**
     * The JSON key is "username" while the Java field is userName.
     */
    @SerializedName("username")
    @Expose
    public String userName;
    @SerializedName("lang")
    @Expose
    public String lang;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("productImage")
    @Expose
    public String productImage;

    /**
     * Copies every argument as given, with no checks, so null values pass straight into the
     * fields.
     */
    public NotificationChatMessage(String productName, Long chatId, Boolean itHasBeenRead, String messageTime, Long userId,
                                   String userName, String lang, String type, String message, String productImage) {
        this.productName = productName;
        this.chatId = chatId;
        this.itHasBeenRead = itHasBeenRead;
        this.messageTime = messageTime;
        this.userId = userId;
        this.userName = userName;
        this.lang = lang;
        this.type = type;
        this.message = message;
        this.productImage = productImage;
    }

    public String getProductName() {
        return productName;
    }

    public Long getChatId() {
        return chatId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessage() {
        return message;
    }

    public String getProductImage() {
        return productImage;
    }
}
