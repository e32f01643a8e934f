package talrinia.talrinia.com.talrinia.util.dialogs.callbacks;

/**
 * Receives the WhatsApp, email and in-app choices; each call runs before the dialog dismisses itself.
 */
public interface ICallbackManageProblemDialog {
    void onClickWhatsapp();
    void onClickEmail();
    void onClickApp();
}
