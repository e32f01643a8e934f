package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.ui.category.model.Category;

/**
 * A product as the server sends it in lists, the home and the product screen. Fields are boxed
 * and stay null when the JSON omits them.
 */
public class Product implements Serializable {

    @SerializedName("id")
    @Expose
    public Long id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("description")
    @Expose
    public String description;
    /**
     * The brand as plain text; Home.putMarcaInFieldsWithData turns it into a Marca.
     */
    @SerializedName("brand")
    @Expose
    public String brand;
    @SerializedName("priceDay")
    @Expose
    public Double priceDay;
    @SerializedName("priceBail")
    @Expose
    public Double priceBail;
    @SerializedName("likes")
    @Expose
    public Long likes;
    /**
     * Whether the signed-in user has liked the product.
     */
    @SerializedName("favorite")
    @Expose
    public Boolean favorite;
    /**
     * Whether the product belongs to the signed-in user.
     */
    @SerializedName("mine")
    @Expose
    public Boolean mine;
    /**
     * Status name of the signed-in user's rent of this product, if any (for example "REQUEST").
     */
    @SerializedName("statusRent")
    @Expose
    public String statusRent;
    @SerializedName("mainImageUrl")
    @Expose
    public String mainImageUrl;
    @SerializedName("owner")
    @Expose
    public Owner owner;
    @SerializedName("location")
    @Expose
    public Address location;
    @SerializedName("images")
    @Expose
    public List<Image> images = null;
    @SerializedName("categories")
    @Expose
    public List<Category> categories = null;
    @SerializedName("fieldsWithDatas")
    @Expose
    public FieldsWithDatas fieldsWithDatas;

    /**
     * Set by the app after publishing: whether this is the user's first product.
     */
    public Boolean first;
    /**
     * True while a like request for this product is running.
     */
    public boolean loadingSwapLikeProduct;

    public Product() {
    }

    public Product(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBrand() {
        return brand;
    }

    public Double getPriceDay() {
        return priceDay;
    }

    public Double getPriceBail() {
        return priceBail;
    }

    public Long getLikes() {
        return likes;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public Boolean getMine() {
        return mine;
    }

    public String getStatusRent() {
        return statusRent;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public Owner getOwner() {
        return owner;
    }

    public Address getLocation() {
        return location;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public FieldsWithDatas getFieldsWithDatas() {
        return fieldsWithDatas;
    }

    public void setFieldsWithDatas(FieldsWithDatas fieldsWithDatas) {
        this.fieldsWithDatas = fieldsWithDatas;
    }

    public Boolean isFirst() {
        return first;
    }

    public void setFirst(Boolean first) {
        this.first = first;
    }

    public boolean isLoadingSwapLikeProduct() {
        return loadingSwapLikeProduct;
    }

    public void setLoadingSwapLikeProduct(boolean loadingSwapLikeProduct) {
        this.loadingSwapLikeProduct = loadingSwapLikeProduct;
    }

    /**
     * Products are the same when their ids match, so a copy returned by the server finds the one
     * shown in a list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Product)) return false;
        return Objects.equals(id, ((Product) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
