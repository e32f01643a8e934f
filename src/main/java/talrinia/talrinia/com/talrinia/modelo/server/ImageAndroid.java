package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An image file on the device, known by its absolute path.
 */
public class ImageAndroid implements Serializable {

    @SerializedName("absolutePath")
    @Expose
    public String absolutePath;

    public String getAbsolutePath() {
        return absolutePath;
    }
}
