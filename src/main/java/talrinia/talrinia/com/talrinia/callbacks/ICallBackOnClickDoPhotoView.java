/*
 * Listener that receives an int id when a photo view is clicked.
 */
package talrinia.talrinia.com.talrinia.callbacks;

public interface ICallBackOnClickDoPhotoView {

    void onClickDoPhotoView(int id);
}
