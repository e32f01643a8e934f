/*
 * Holds a product search in the shape of its JSON form, with a Gson key name on each field. The
 * converting constructor builds it from the screen-side ProductSearchTO. It reduces the category
 * to its id, pairs the two price bounds into one PriceDay, and copies the coordinates but not the
 * address itself. Lists are shared with the source object rather than copied, so later edits to
 * the TO's lists show here too.
 */
package talrinia.talrinia.com.talrinia.ui.search.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.modelo.server.PriceDay;
import talrinia.talrinia.com.talrinia.modelo.server.Sort;

public class ProductSearch implements Serializable {

    @SerializedName("likeNameDescription")
    @Expose
    public String likeNameDescription;

    @SerializedName("categoryId")
    @Expose
    public Long categoryId;

    @SerializedName("distanceRange")
    @Expose
    public Integer distanceRange;

    /**
     * Starts null; after conversion it is the TO's own list object.
     */
    @SerializedName("fields")
    @Expose
    public ArrayList<FieldDatum> fields = null;

    @SerializedName("priceDay")
    @Expose
    public PriceDay priceDay;

    @SerializedName("userId")
    @Expose
    public Long userId;

    @SerializedName("sort")
    @Expose
    public Sort sort;

    @SerializedName("latitude")
    @Expose
    public Double latitude;

    @SerializedName("longitude")
    @Expose
    public Double longitude;

    /**
     * The converting constructor never sets this, so it stays null unless setOnlyUserFavourites is
     * called.
     */
    @SerializedName("onlyUserFavourites")
    @Expose
    public Boolean onlyUserFavourites;

    /**
     * After conversion from a TO made by its no-arg constructor, this is that TO's list, which is
     * empty rather than null unless it was replaced.
     */
    @SerializedName("listExcludeIds")
    @Expose
    public ArrayList<Long> listExcludeIds = null;

    /**
     * Leaves every field null, including both lists; Gson can use it to build instances when
     * reading JSON.
     */
    public ProductSearch() {
    }

    public ProductSearch(ProductSearchTO productSearchTO){

        // A null source yields the same all-null object as the no-arg constructor.
        if (productSearchTO != null) {

            this.likeNameDescription = productSearchTO.getLikeNameOrDescription() != null ? productSearchTO.getLikeNameOrDescription(): null;
            // Only the category's id is kept; its name, which the TO uses for its filter labels,
            // is not carried over.
            this.categoryId = productSearchTO.getCategory() != null ? productSearchTO.getCategory().getId(): null;

            this.distanceRange = productSearchTO.getDistanceMax();

            this.fields = productSearchTO.getListFieldDatum();

            // Whenever the source is non-null, priceDay is non-null too, even when both bounds are
            // null; PriceDay receives the minimum first and the maximum second.
            this.priceDay = new PriceDay(productSearchTO.getPriceMin(), productSearchTO.getPriceMax());
            this.userId = productSearchTO.getUserId();
            this.sort = productSearchTO.getSort();
            this.latitude = productSearchTO.getLatitude();
            this.longitude = productSearchTO.getLongitude();

            this.listExcludeIds = productSearchTO.getListExcludeIds();

        }

    }

    public String getLikeNameDescription() {
        return likeNameDescription;
    }

    public void setLikeNameDescription(String likeNameDescription) {
        this.likeNameDescription = likeNameDescription;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getDistanceRange() {
        return distanceRange;
    }

    public void setDistanceRange(Integer distanceRange) {
        this.distanceRange = distanceRange;
    }

    public ArrayList<FieldDatum> getFields() {
        return fields;
    }

    public void setFields(ArrayList<FieldDatum> fields) {
        this.fields = fields;
    }

    public PriceDay getPriceDay() {
        return priceDay;
    }

    public void setPriceDay(PriceDay priceDay) {
        this.priceDay = priceDay;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Sort getSort() {
        return sort;
    }

    public void setSort(Sort sort) {
        this.sort = sort;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Boolean getOnlyUserFavourites() {
        return onlyUserFavourites;
    }

    public void setOnlyUserFavourites(Boolean onlyUserFavourites) {
        this.onlyUserFavourites = onlyUserFavourites;
    }

    public ArrayList<Long> getListExcludeIds() {
        return listExcludeIds;
    }

    public void setListExcludeIds(ArrayList<Long> listExcludeIds) {
        this.listExcludeIds = listExcludeIds;
    }
}
