package talrinia.talrinia.com.talrinia.ui.chat.callbacks;

import talrinia.talrinia.com.talrinia.ui.chat.model.Chat;

/**
 * Clicks from a chat list row; each receives the clicked chat.
 */
public interface ICallBackChat {

    //Product
    void callBackProductClicked(Chat chat);

    //Chat
    void callBackChatClicked(Chat chat);

    //Only for Rent
    //Rent Request Rent
    void callBackRentRequestRentClicked(Chat chat);

    void callBackRentNextActionClicked(Chat chat);
}
