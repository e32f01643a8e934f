/*
 * Gson model grouping three lists of FieldDatum subtypes, read from the JSON keys Talla, Marca and
 * Color. getFieldsDatums merges whichever lists are present into one list of the common supertype.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FieldsWithDatas implements Serializable{

    /**
     * Stays null when the JSON lacks this key; getFieldsDatums checks for that before reading it.
     */
    @SerializedName("Talla")
    @Expose
    public List<Talla> talla = null;
    @SerializedName("Marca")
    @Expose
    public List<Marca> marca = null;
    @SerializedName("Color")
    @Expose
    public List<Color> color = null;

    public List<Talla> getTalla() {
        return talla;
    }

    public void setTalla(List<Talla> talla) {
        this.talla = talla;
    }

    public List<Marca> getMarca() {
        return marca;
    }

    public void setMarca(List<Marca> marca) {
        this.marca = marca;
    }

    public List<Color> getColor() {
        return color;
    }

    public void setColor(List<Color> color) {
        this.color = color;
    }

    /**
     * Builds a new list on each call in a fixed order, talla then color then marca, which differs
     * from the field order. Null or empty lists are skipped, so three absent lists give an empty
     * list, not null. Example: 2 tallas, 0 colors and 3 marcas give 5 entries with the two tallas
     * first.
     */
    public ArrayList<FieldDatum> getFieldsDatums(){
        ArrayList<FieldDatum> fieldDatums = new ArrayList<>();

        if (this.talla != null && this.talla.size()>0){
            fieldDatums.addAll(this.talla);
        }

        if (this.color !=null && this.color.size()>0){

            fieldDatums.addAll(this.color);
        }

        if (this.marca != null && this.marca.size()>0){
            fieldDatums.addAll(this.marca);
        }

        return fieldDatums;
    }
}
