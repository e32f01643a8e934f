/*
 * Has no setter; imageUrl is filled from the JSON key of the same name and stays null if that key
 * is absent.
 */
package talrinia.talrinia.com.talrinia.ui.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One cover image of the home carousel.
 */
public class HomeImagePreview implements Serializable {

    @SerializedName("imageUrl")
    @Expose
    public String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
