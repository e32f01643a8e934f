package talrinia.talrinia.com.talrinia.ui.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.modelo.server.FieldsWithDatas;
import talrinia.talrinia.com.talrinia.modelo.server.Marca;
import talrinia.talrinia.com.talrinia.modelo.server.Product;

/**
 * En esta clase esta la imagen de portada y
 * la lista de CategoryHomeList que almacenará cada modelo
 * y cada moelo a su vez su propia lista de productos.
 */
public class Home implements Serializable {

    @SerializedName("imagePreviewHome")
    @Expose
    public List<HomeImagePreview> imagePreviewHome = null;

    @SerializedName("category")
    @Expose
    public List<HomeCategory> categoryHomeList = null;

    public List<HomeImagePreview> getImagePreviewHome() {
        return imagePreviewHome;
    }

    public void setImagePreviewHome(List<HomeImagePreview> Home) {
        this.imagePreviewHome = Home;
    }

    public List<HomeCategory> getCategoryHomeList() {
        return categoryHomeList;
    }

    public void setCategoryHomeList(List<HomeCategory> categoryHomeList) {
        this.categoryHomeList = categoryHomeList;
    }

    /**
     * El servidor devuelve la marca en un string; para cada producto se crea
     * un objeto Marca con ese valor y se guarda en sus FieldsWithDatas.
     */
    public void putMarcaInFieldsWithData() {

        // Requires categoryHomeList and each category's products to be non-null. They stay null
        // when the JSON lacks them, and this loop then throws NullPointerException.
        for (HomeCategory categoria : getCategoryHomeList()) {
            for(Product product : categoria.getProducts()){

                //Instanciamos nuestro objeto de filtros
                FieldsWithDatas fieldsWithDatas = new FieldsWithDatas();
                Marca marca = new Marca();

                marca.setName(product.getBrand());
                marca.setValue(product.getBrand());
                List<Marca> marcas = new ArrayList<>();
                marcas.add(marca);
                fieldsWithDatas.setMarca(marcas);
                product.setFieldsWithDatas(fieldsWithDatas);
            }
        }
    }
}
