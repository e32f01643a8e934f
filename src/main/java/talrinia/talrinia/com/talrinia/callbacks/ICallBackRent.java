/*
 * Listener with two entry points, each receiving the Rent that the click concerns.
 */
package talrinia.talrinia.com.talrinia.callbacks;

import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;

public interface ICallBackRent {

    void callBackProductClicked(Rent rent);
    void callBackRentClicked(Rent rent);
}
