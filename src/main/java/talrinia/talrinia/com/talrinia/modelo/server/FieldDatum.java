package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One value of a product field (a size, a colour, a brand...). Talla, Color and Marca only narrow
 * the type; the server sends the same keys for all of them.
 */
public class FieldDatum implements Serializable {

    @SerializedName("id")
    @Expose
    public Long id;
    /**
     * Id of the Field this value belongs to; compared with Field.getId() as a primitive.
     */
    @SerializedName("fieldId")
    @Expose
    public long fieldId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("value")
    @Expose
    public String value;
    /**
     * Name of the field, set by the picker when the value is selected (for example "Talla").
     */
    @SerializedName("type")
    @Expose
    public String type;

    /**
     * List-only rows: a letter header and the "add another brand" entry.
     */
    public boolean capitalLetter;
    public boolean addBrand;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCapitalLetter() {
        return capitalLetter;
    }

    public void setCapitalLetter(boolean capitalLetter) {
        this.capitalLetter = capitalLetter;
    }

    public boolean isAddBrand() {
        return addBrand;
    }

    public void setAddBrand(boolean addBrand) {
        this.addBrand = addBrand;
    }

    /**
     * Two values are the same when their ids match, whatever their subtype, so a Marca kept in a
     * product matches the FieldDatum the server lists for the picker. Values without an id (letter
     * headers, rows built locally) are only equal to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldDatum)) return false;
        FieldDatum other = (FieldDatum) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
