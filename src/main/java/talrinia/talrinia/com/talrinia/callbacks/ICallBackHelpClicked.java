/*
 * Single-method listener with no arguments, called to signal a help action.
 */
package talrinia.talrinia.com.talrinia.callbacks;

public interface ICallBackHelpClicked {

    void callbackHelpClicked();
}
