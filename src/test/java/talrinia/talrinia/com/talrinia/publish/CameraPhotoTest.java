/*
 * Takes a product photo through the camera tab of the photo picker and checks that the saved file
 * is cropped at 3:4. Robolectric has no real surface or camera, so the test calls the preview
 * surface callbacks itself and reads the camera through reflection. It then hands one zeroed
 * preview frame to the snapshot callback, and the YuvImage shadow turns that frame into a JPEG.
 * The picker's result intent names the slot and the saved file, and only the file's bounds are
 * decoded.
 */
package talrinia.talrinia.com.talrinia.publish;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.views.AddProductActivity;
import talrinia.talrinia.com.talrinia.ui.comun.SelectPhotoActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The camera tab: a shot from the preview comes back cropped at the product PhotoSize (3:4). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraPhotoTest.ShadowJpegYuvImage.class)
public class CameraPhotoTest {

    /** The phone's JPEG encoder for preview frames (Robolectric has none): a JPEG of the asked rectangle. */
    @Implements(YuvImage.class)
    public static class ShadowJpegYuvImage {
        /**
         * Writes a black JPEG the size of the requested rectangle, ignoring the quality and the
         * frame bytes. The return value is ImageIO's, which is false when no JPEG writer is found.
         */
        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws IOException {
            return ImageIO.write(new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB), "jpg", stream);
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.start();
        PublishFlow.device();
    }

    @Test
    public void takesAPhotoWithTheCameraCroppedAtThreeByFour() throws Exception {
        PublishFlow.signIn("camara@example.com");
        AddProductActivity add = PublishProductTest.openFromDrawer();
        // The third photo slot is tapped, which the result's numPhoto of 3 later confirms.
        add.doPhotoView3.imageViewPhoto.performClick();
        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, PublishFlow.started(SelectPhotoActivity.class)).setup().get();
        // The screen gives the preview its surface, as the phone's window does.
        SurfaceView surface = surfaceIn(select.cameraView);
        SurfaceHolder holder = surface.getHolder();
        // Each registered callback gets surfaceCreated and then surfaceChanged at 1080 by 1440,
        // which is itself a 3:4 size.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1080, 1440);
        }
        Host.waitFor(() -> camera(select) != null && shadowOf(camera(select)).isPreviewing());

        select.imageViewCameraDoPhoto.performClick();
        Camera camera = camera(select);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 preview frame takes one and a half bytes per pixel, so a 640 by 480 preview
        // would need 460800 bytes. All zeros is enough because the shadow ignores the content.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The shutter asks the camera for one preview frame; the camera hands it over.
        Host.waitFor(() -> String.valueOf((Object) ReflectionHelpers.getField(shadowOf(camera), "previewCallback")).contains("Snapshot"));
        shadowOf(camera).invokePreviewCallback(frame);
        Host.waitFor(() -> select.cropperViewCamera.bitmap != null);
        select.imageViewToolbarSelect.performClick();
        Host.waitFor(select::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(3, shadowOf(select).getResultIntent().getIntExtra("numPhoto", -1));
        BitmapFactory.Options photo = new BitmapFactory.Options();
        photo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shadowOf(select).getResultIntent().getStringExtra("filePathSelected"), photo);
        // 3:4 (PHOTO_SIZE_3_4), to the pixel the crop frame rounds to; a square cut would fail.
        assertEquals(photo.outWidth * 4 / 3.0, photo.outHeight, 1.5);
    }

    /**
     * Reaches the camera view's private engine and its camera by field name, so the helper depends
     * on those field names. The wait in the test treats a null result as a camera not yet opened.
     */
    private static Camera camera(SelectPhotoActivity select) {
        Object engine = ReflectionHelpers.getField(select.cameraView, "mCameraEngine");
        return ReflectionHelpers.getField(engine, "mCamera");
    }

    /**
     * Depth-first search in child order, the view itself included, returning the first SurfaceView
     * or null.
     */
    private static SurfaceView surfaceIn(View view) {
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = surfaceIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
