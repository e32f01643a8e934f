package talrinia.talrinia.com.talrinia.util.cropperview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Image view for cropping a photo. It keeps the bitmap, a scale and the offset of the bitmap's
 * top-left corner in view coordinates; one finger moves the photo and two fingers zoom it.
 * <p>
 * The crop frame is the centered square of the view while makeSquare is true (the default, for
 * PHOTO_SIZE_1_1), and the whole view otherwise, which SelectPhotoActivity sizes to 3 wide by 4
 * tall for PHOTO_SIZE_3_4. The cropped bitmap has the frame's proportions, at the bitmap's own
 * resolution; parts of the frame not covered by the photo come out white.
 */
public class CropperView extends AppCompatImageView {

    public static final float MAX_ZOOM = 4f;

    public Bitmap bitmap;
    public float scale = 1f;
    public float offsetX;
    public float offsetY;
    public boolean makeSquare = true;

    // True after fitToCenter: the whole photo is shown inside the frame. False: the photo covers
    // the frame. Re-applied when the view changes size.
    public boolean fitWhole;

    private final Matrix matrix = new Matrix();
    private final Paint overlayPaint = new Paint();
    private ScaleGestureDetector scaleGestureDetector;
    private float lastTouchX;
    private float lastTouchY;

    public CropperView(Context context) {
        super(context);
        init(context);
    }

    public CropperView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropperView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        overlayPaint.setColor(Color.argb(128, 0, 0, 0));
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    //region IMAGE

    /**
     * Shows bitmap covering the crop frame, centered. Null clears the view like release().
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitWhole = false;
        super.setImageBitmap(bitmap);
        placeImage();
    }

    /**
     * Scales the photo so all of it fits inside the crop frame, centered.
     */
    public void fitToCenter() {
        fitWhole = true;
        placeImage();
    }

    public void setMakeSquare(boolean makeSquare) {
        this.makeSquare = makeSquare;
        placeImage();
    }

    /**
     * Drops the bitmap; the state goes back to FAILURE_NO_IMAGE. The bitmap itself is not recycled
     * because it may still belong to whoever loaded it.
     */
    public void release() {
        bitmap = null;
        fitWhole = false;
        super.setImageBitmap(null);
    }

    //endregion IMAGE

    //region CROP

    public CropInfo getCropInfo() {
        if (bitmap == null)
            return new CropInfo(CropState.FAILURE_NO_IMAGE, 0, 0, 0, 0);
        RectF frame = getFrame();
        return new CropInfo(CropState.SUCCESS,
                (frame.left - offsetX) / scale, (frame.top - offsetY) / scale,
                frame.width() / scale, frame.height() / scale);
    }

    /**
     * Cuts the area inside the crop frame off the main thread and hands it to callback on the main
     * thread; null when there is no photo or the crop fails.
     */
    public void getCroppedBitmapAsync(CropperCallback callback) {
        // Everything the crop needs is read here, on the main thread, before the work starts.
        final CropInfo cropInfo = getCropInfo();
        final Bitmap source = bitmap;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (cropInfo.getState() != CropState.SUCCESS) {
            mainHandler.post(() -> callback.onCropped(null));
            return;
        }
        new Thread(() -> {
            Bitmap cropped;
            try {
                cropped = crop(source, cropInfo);
            } catch (OutOfMemoryError | RuntimeException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                cropped = null;
            }
            final Bitmap result = cropped;
            mainHandler.post(() -> callback.onCropped(result));
        }, "CropperView").start();
    }

    private static Bitmap crop(Bitmap source, CropInfo cropInfo) {
        int width = Math.max(1, Math.round(cropInfo.width));
        int height = Math.max(1, Math.round(cropInfo.height));
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, -cropInfo.x, -cropInfo.y, new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }

    /**
     * The crop frame in view coordinates: the centered square while makeSquare, else the view.
     */
    public RectF getFrame() {
        float width = getWidth();
        float height = getHeight();
        if (!makeSquare)
            return new RectF(0, 0, width, height);
        float side = Math.min(width, height);
        float left = (width - side) / 2f;
        float top = (height - side) / 2f;
        return new RectF(left, top, left + side, top + side);
    }

    //endregion CROP

    //region PLACEMENT

    /**
     * Puts the photo back at its starting place for the current frame: covering it, or all of it
     * inside it after fitToCenter. Waits for the view to have a size.
     */
    private void placeImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        RectF frame = getFrame();
        scale = fitWhole ? fitScale(frame) : fillScale(frame);
        offsetX = frame.centerX() - bitmap.getWidth() * scale / 2f;
        offsetY = frame.centerY() - bitmap.getHeight() * scale / 2f;
        updateMatrix();
    }

    private float fitScale(RectF frame) {
        return Math.min(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
    }

    private float fillScale(RectF frame) {
        return Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
    }

    /**
     * Zooms by factor around (focusX, focusY), between the whole photo fitting in the frame and
     * MAX_ZOOM times the frame-covering scale.
     */
    private void zoom(float factor, float focusX, float focusY) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        RectF frame = getFrame();
        float newScale = Math.max(fitScale(frame), Math.min(scale * factor, fillScale(frame) * MAX_ZOOM));
        offsetX = focusX - (focusX - offsetX) * newScale / scale;
        offsetY = focusY - (focusY - offsetY) * newScale / scale;
        scale = newScale;
        updateMatrix();
    }

    private void updateMatrix() {
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        setImageMatrix(matrix);
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeImage();
    }

    //endregion PLACEMENT

    //region DRAW AND TOUCH

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;
        // Darkens what lies outside the crop frame.
        RectF frame = getFrame();
        canvas.drawRect(0, 0, getWidth(), frame.top, overlayPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), overlayPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, overlayPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, overlayPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return super.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The screen scrolls vertically; the gesture belongs to the photo.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Restart the drag from a finger that stays down, so the photo does not jump.
                int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(index);
                lastTouchY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleGestureDetector.isInProgress() && event.getPointerCount() == 1) {
                    offsetX += event.getX() - lastTouchX;
                    offsetY += event.getY() - lastTouchY;
                    updateMatrix();
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    //endregion DRAW AND TOUCH

    /**
     * State of the view and, when it is SUCCESS, the crop frame in the bitmap's pixels (it may
     * reach outside the bitmap when the photo does not cover the frame).
     */
    public static final class CropInfo {
        private final CropState state;
        private final float x;
        private final float y;
        private final float width;
        private final float height;

        CropInfo(CropState state, float x, float y, float width, float height) {
            this.state = state;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public CropState getState() {
            return state;
        }
    }
}
