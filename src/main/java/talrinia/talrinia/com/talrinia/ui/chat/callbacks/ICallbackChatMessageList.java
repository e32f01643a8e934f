/*
 * Click hooks the message adapter calls, passing the tapped row's bound message.
 */
package talrinia.talrinia.com.talrinia.ui.chat.callbacks;

import talrinia.talrinia.com.talrinia.ui.chat.model.ChatMessage;

public interface ICallbackChatMessageList {
    void onClickMessage(ChatMessage chatMessage);

    void onClickUserAvatar(ChatMessage chatMessage);
}
