/*
 * Product record whose fields map one to one onto JSON keys of the same name through Gson's
 * SerializedName and Expose annotations. It is Serializable, so it can travel in an Intent or
 * Bundle. The getters and setters wrap the public fields, so direct access and accessors reach the
 * same state.
 */
package talrinia.talrinia.com.talrinia.ui.addEditProduct.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.modelo.server.Image;

public class ProductNew implements Serializable
{

    /**
     * Boxed, so it stays null until set. With default settings Gson leaves null fields out of the
     * JSON it writes, while the primitive long fields below are always written, as 0 when never
     * set.
     */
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
     * Holds a list of category ids despite the singular key; null until set.
     */
    @SerializedName("categoryId")
    @Expose
    public List<Long> categoryId = null;

    @SerializedName("fieldData")
    @Expose
    public List<FieldDatum> fieldData = null;

    @SerializedName("images")
    @Expose
    public List<Image> images = null;

    @SerializedName("minDaysRent")
    @Expose
    public long minDaysRent;

    @SerializedName("ownerId")
    @Expose
    public long ownerId;

    @SerializedName("priceBail")
    @Expose
    public long priceBail;

    @SerializedName("priceDay")
    @Expose
    public long priceDay;

    /**
     * Three states: null, which default Gson settings omit from the JSON, true or false.
     */
    @SerializedName("deleted")
    @Expose
    public Boolean deleted = null;

    /**
     * Returns the boxed id; assigning it to a long while it is null throws NullPointerException.
     */
    public Long isId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public List<Long> getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(List<Long> categoryId)
    {
        this.categoryId = categoryId;
    }

    public List<FieldDatum> getFieldData()
    {
        return fieldData;
    }

    public void setFieldData(List<FieldDatum> fieldData)
    {
        this.fieldData = fieldData;
    }

    public List<Image> getImages()
    {
        return images;
    }

    public void setImages(List<Image> images)
    {
        this.images = images;
    }

    public long getMinDaysRent()
    {
        return minDaysRent;
    }

    public void setMinDaysRent(long minDaysRent)
    {
        this.minDaysRent = minDaysRent;
    }

    public long getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(long ownerId)
    {
        this.ownerId = ownerId;
    }

    public long getPriceBail()
    {
        return priceBail;
    }

    public void setPriceBail(long priceBail)
    {
        this.priceBail = priceBail;
    }

    public long getPriceDay()
    {
        return priceDay;
    }

    public void setPriceDay(long priceDay)
    {
        this.priceDay = priceDay;
    }

    public Boolean getDeleted()
    {
        return deleted;
    }

    public void setDeleted(Boolean deleted)
    {
        this.deleted = deleted;
    }
}
