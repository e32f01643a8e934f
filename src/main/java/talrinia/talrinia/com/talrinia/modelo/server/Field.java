package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * A characteristic a category asks for (size, colour, brand). fieldType holds a FieldType name and
 * decides how the picker shows its values.
 */
public class Field implements Serializable {

    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("fieldType")
    @Expose
    public String fieldType;
    /**
     * Text shown for the field when no value is chosen in a search (for example "Todas las tallas").
     */
    @SerializedName("nameAllSelected")
    @Expose
    public String nameAllSelected;

    /**
     * Builds a field that only carries its name, to look a field up by name with indexOf.
     */
    public Field(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getNameAllSelected() {
        return nameAllSelected;
    }

    /**
     * Fields are identified by their name, which is all the option rows keep of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Field)) return false;
        return Objects.equals(name, ((Field) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
