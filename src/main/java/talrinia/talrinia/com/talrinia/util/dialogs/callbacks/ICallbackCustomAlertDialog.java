/*
 * Receives negative and positive button clicks, each run before the alert dialog dismisses.
 */
package talrinia.talrinia.com.talrinia.util.dialogs.callbacks;

public interface ICallbackCustomAlertDialog {
    void onClickNegativeButton();
    void onClickPositiveButton();
}
