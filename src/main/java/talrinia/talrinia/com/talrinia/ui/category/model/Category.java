package talrinia.talrinia.com.talrinia.ui.category.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.modelo.server.Field;

/**
 * A product category and the fields (characteristics) its products must fill in.
 */
public class Category implements Serializable {

    @SerializedName("id")
    @Expose
    public Long id;
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * Starts empty, so a category built by the app (id and name only) has no fields.
     */
    @SerializedName("fields")
    @Expose
    public List<Field> fields = new ArrayList<>();
    /**
     * True for categories that only group products in searches; a product is not published in them.
     */
    @SerializedName("filterableOnly")
    @Expose
    public boolean filterableOnly;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Field> getFields() {
        return fields;
    }

    public boolean isFilterableOnly() {
        return filterableOnly;
    }

    /**
     * Categories are the same when their ids match, so the one picked before still matches after
     * the list is reloaded.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;
        return Objects.equals(id, ((Category) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
