/*
 * Listener that hands one ImageAndroid object back to the implementing caller.
 */
package talrinia.talrinia.com.talrinia.callbacks;

import talrinia.talrinia.com.talrinia.modelo.server.ImageAndroid;

public interface ICallBackImageAndroid {

    void callBack(ImageAndroid object);
}
