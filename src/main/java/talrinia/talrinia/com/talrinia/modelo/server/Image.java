package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * A product photo. The server sends id, imageUrl and position; a new photo goes up with its name,
 * position and the JPEG in base64. filePath is the photo's file on the device.
 */
public class Image implements Serializable {

    @SerializedName("id")
    @Expose
    public Long id;
    @SerializedName("imageUrl")
    @Expose
    public String imageUrl;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("base64")
    @Expose
    public String base64;
    @SerializedName("productId")
    @Expose
    public Long productId;
    /**
     * Slot of the photo in the product, 0 to 5.
     */
    @SerializedName("position")
    @Expose
    public Integer position;

    public String filePath;

    /**
     * An image that only carries its slot, to look a product's image up by position.
     */
    public Image(int position) {
        this.position = position;
    }

    /**
     * A reference to an image the server already has.
     */
    public Image(Long id) {
        this.id = id;
    }

    public Image(Long id, String imageUrl, String name, String base64, Long productId, Integer position, String filePath) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.name = name;
        this.base64 = base64;
        this.productId = productId;
        this.position = position;
        this.filePath = filePath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public Integer getPosition() {
        return position;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Images are compared by position: each slot of a product holds one image.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Image)) return false;
        return Objects.equals(position, ((Image) o).position);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(position);
    }
}
