package talrinia.talrinia.com.talrinia.util.dialogs.callbacks;

/**
 * Receives the WhatsApp and email choices; each call runs before the dialog dismisses itself.
 */
public interface ICallbackManageProblemDialog {
    void onClickWhatsapp();
    void onClickEmail();
}
