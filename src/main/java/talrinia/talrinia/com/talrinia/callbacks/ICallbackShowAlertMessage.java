/*
 * Listener called when the positive button of an alert is pressed.
 */
package talrinia.talrinia.com.talrinia.callbacks;

public interface ICallbackShowAlertMessage {
    void onClickPossitiveButton();
}
