/*
 * Collects the search criteria chosen on the search screens. It keeps whole objects such as the
 * Address and Category, where ProductSearch keeps only ids and coordinates. getListFiltersActive
 * turns whatever is set into display labels keyed by filter kind, and unset fields produce no
 * entry. Coordinates can be set directly or taken from an address through setAddress; whichever
 * call comes last wins.
 */
package talrinia.talrinia.com.talrinia.ui.search.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import talrinia.talrinia.com.talrinia.modelo.server.Address;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.modelo.server.Sort;
import talrinia.talrinia.com.talrinia.ui.category.model.Category;

public class ProductSearchTO implements Serializable {

    public String likeNameOrDescription;
    public Address address;
    public Integer distanceMax;
    public Category category;
    public Integer priceMax;
    public Integer priceMin;
    public ArrayList<FieldDatum> listFieldDatum;
    public Long userId;
    public Sort sort;
    public Double latitude;
    public Double longitude;
    public ArrayList<Long> listExcludeIds;

    /**
     * listExcludeIds starts as an empty list so ids can be added without a null check; every other
     * field starts null.
     */
    public ProductSearchTO (){
        listExcludeIds = new ArrayList<>();
    }

    public String getLikeNameOrDescription() {
        return likeNameOrDescription;
    }

    public void setLikeNameOrDescription(String likeNameOrDescription) {
        this.likeNameOrDescription = likeNameOrDescription;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * address must not be null, or the coordinate reads below throw NullPointerException. Its
     * latitude and longitude replace any values set earlier through setLatitude or setLongitude.
     */
    public void setAddress(Address address) {
        this.address = address;
        this.latitude = address.getLatitude();
        this.longitude = address.getLongitude();
    }

    public Integer getDistanceMax() {
        return distanceMax;
    }

    public void setDistanceMax(Integer distanceMax) {
        this.distanceMax = distanceMax;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Integer getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(Integer priceMax) {
        this.priceMax = priceMax;
    }

    public Integer getPriceMin() {
        return priceMin;
    }

    public void setPriceMin(Integer priceMin) {
        this.priceMin = priceMin;
    }

    public ArrayList<FieldDatum> getListFieldDatum() {
        return listFieldDatum;
    }

    public void setListFieldDatum(ArrayList<FieldDatum> listFieldDatum) {
        this.listFieldDatum = listFieldDatum;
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

    public ArrayList<Long> getListExcludeIds() {
        return listExcludeIds;
    }

    public void setListExcludeIds(ArrayList<Long> listExcludeIds) {
        this.listExcludeIds = listExcludeIds;
    }

    /**
     * Puts labels in a fixed sequence, so a later put replaces an earlier entry with the same key.
     * HashMap keeps no insertion order, so callers cannot rely on the order of the entries.
     */
    public HashMap<String, String> getListFiltersActive(){

        HashMap<String, String> mapString = new HashMap<>();

        if (likeNameOrDescription != null)
            mapString.put("LIKE_NAME_DESCRIPTION", likeNameOrDescription);

        if (category != null)
            mapString.put("CATEGORY", category.getName());

        // Groups field data by upper-cased type and joins their names with a dash: types "color"
        // and "Color" named "Red" and "Blue" give COLOR mapped to "Red-Blue". Each type must be
        // non-null, or toUpperCase throws. A type that upper-cases to PRICE, DISTANCE or ORDER is
        // overwritten below, and one equal to CATEGORY is appended to the category name.
        if (listFieldDatum != null && listFieldDatum.size() > 0)
            for (FieldDatum field: listFieldDatum) {
                if (mapString.containsKey(field.getType().toUpperCase())){
                    mapString.put(field.getType().toUpperCase(), mapString.get(field.getType().toUpperCase()) + "-" + field.getName());
                }else{
                    mapString.put(field.getType().toUpperCase(), field.getName());
                }
            }

        // Shown only when both bounds are set; a minimum of 10 and a maximum of 50 give "Entre 10
        // - 50€". One bound alone adds nothing.
        if (priceMax != null && priceMin != null)
            mapString.put("PRICE", "Entre " + priceMin + " - " + priceMax +"€");

        // Needs both the address, for its formatted text, and the distance; setting only latitude
        // and longitude directly does not produce this label.
        if (address != null && distanceMax != null)
            mapString.put("DISTANCE", "A menos de " + distanceMax + " km de " + address.getFormatDirection());

        // The first matching rule wins, in this sequence: created date descending, distance
        // ascending, price ascending, price descending. Any other sort adds no ORDER entry.
        if (sort != null) {
            if (sort.getCreatedDate() != null && this.sort.getCreatedDate().equals("DESC"))
                mapString.put("ORDER", "Más recientes");
            else if (sort.getDistance() != null && this.sort.getDistance().equals("ASC"))
                mapString.put("ORDER", "Más cercanos");
            else if (sort.getPriceDay() != null && this.sort.getPriceDay().equals("ASC"))
                mapString.put("ORDER", "Menor precio");
            else if (sort.getPriceDay() != null && this.sort.getPriceDay().equals("DESC"))
                mapString.put("ORDER", "Mayor precio");
        }

        return mapString;

    }

    @Override
    public @NonNull String toString() {
        return "ProductSearchTO{" +
                "likeNameOrDescription='" + likeNameOrDescription + '\'' +
                ", address=" + address +
                ", distanceMax=" + distanceMax +
                ", category=" + category +
                ", priceMax=" + priceMax +
                ", priceMin=" + priceMin +
                ", listFieldDatum=" + listFieldDatum +
                ", userId=" + userId +
                ", sort=" + sort +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", listExcludeIds=" + listExcludeIds +
                '}';
    }
}
