package talrinia.talrinia.com.talrinia.ui.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import talrinia.talrinia.com.talrinia.modelo.server.Product;

/**
 * listProductsShow holds the first numProductsShowInHome items of products and grows only through
 * sumNumProductsShowInHome.
 */
public class HomeCategory implements Serializable {

    @SerializedName("categoryId")
    @Expose
    public long categoryId;

    @SerializedName("categoryName")
    @Expose
    public String categoryName;

    @SerializedName("products")
    @Expose
    public List<Product> products = null;

    /**
     * Variable llena de objetos para enseñar en la home.
     * @see #setListProductsShow
     * @see #getListProductsShow
     */
    public List<Product> listProductsShow;

    public int numProductsShowInHome ;

    /**
     * Indicador si en la UI se esta solicitando Ver mas.
     * Me indicará si mostrar el boton o no
     */
    public boolean seeAll;
    /**
     * Indicador si ya no se debe mostrar el boton para solicitar mas productos
     */
    public boolean hydeShowMoreAndShowAll;

    /**
     * Gson builds instances through this no-arg constructor, so these display fields also start
     * here after parsing.
     */
    public HomeCategory() {
        this.numProductsShowInHome = 0;
        this.listProductsShow = new ArrayList<>();
        this.seeAll = false;
        this.hydeShowMoreAndShowAll = false;
    }


    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<Product> getListProductsShow() {
        return listProductsShow;
    }

    public void setListProductsShow(List<Product> listProductsShow) {
        this.listProductsShow = listProductsShow;
    }

    public int getNumProductsShowInHome() {
        return numProductsShowInHome;
    }


    /**
     * Se utiliza para mostrar más productos: añade a la lista a mostrar
     * los siguientes productos descargados, hasta un máximo de 12.
     *
     * @param incremento Valor entero de incremento
     */
    public void sumNumProductsShowInHome(int incremento) {

        // The limit is checked before adding, so the count can pass 12. From 10, with incremento 6
        // and 30 products, it reaches 16. At 12 or more, nothing is added.
        if(this.numProductsShowInHome>=12){
            seeAll = true;
        }else{
            //Si quedan más productos de los que se van a mostrar
            if(products.size()>(this.numProductsShowInHome+incremento)){
                this.numProductsShowInHome+=incremento;
                // Relies on listProductsShow.size() equalling the count before this call, so only
                // the new items are appended.
                this.listProductsShow.addAll(products.subList(this.listProductsShow.size(), numProductsShowInHome));
            }else{
                this.numProductsShowInHome=this.products.size();
                this.listProductsShow.addAll(products.subList(this.listProductsShow.size(), numProductsShowInHome));
                this.hydeShowMoreAndShowAll = true;
            }

        }
    }
    /**
     * Indicador si en la UI se esta solicitando Ver mas.
     * Me indicará si mostrar el boton o no
     */
    public boolean isSeeAll() {
        return seeAll;
    }

    /**
     * Indicador si ya no se debe mostrar el boton para solicitar mas productos
     */
    public boolean isHydeShowMoreAndShowAll() {
        return hydeShowMoreAndShowAll;
    }
}
