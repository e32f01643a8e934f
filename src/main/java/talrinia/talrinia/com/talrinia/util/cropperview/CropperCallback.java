package talrinia.talrinia.com.talrinia.util.cropperview;

import android.graphics.Bitmap;

/**
 * Receives the result of CropperView.getCroppedBitmapAsync, always on the main thread.
 */
public interface CropperCallback {

    /**
     * @param cropped the area inside the crop frame, or null when there was nothing to crop or the
     *                crop failed (for example out of memory)
     */
    void onCropped(Bitmap cropped);
}
