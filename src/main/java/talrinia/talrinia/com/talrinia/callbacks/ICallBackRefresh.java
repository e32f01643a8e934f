/*
 * Single-method listener with no arguments, called to signal a refresh action.
 */
package talrinia.talrinia.com.talrinia.callbacks;

public interface ICallBackRefresh {

    void callBackRefreshClicked();
}
