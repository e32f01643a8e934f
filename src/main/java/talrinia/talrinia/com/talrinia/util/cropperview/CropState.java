package talrinia.talrinia.com.talrinia.util.cropperview;

/**
 * Whether a CropperView can be cropped right now.
 */
public enum CropState {

    /**
     * A bitmap is loaded and can be cropped.
     */
    SUCCESS,

    /**
     * No bitmap has been set, or it was released.
     */
    FAILURE_NO_IMAGE

}
