/*
 * Bundles a product id, a price and the rental start and end as four strings, set together by the
 * constructor, for Gson to write under the annotated keys.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestBodyRent implements Serializable {
    @Expose
    @SerializedName("productId")
    public String productId;
    /**
     * Price and both dates are plain strings: nothing here parses or checks them, so the server
     * receives exactly the text the caller passed, in whatever format it chose.
     */
    @Expose
    @SerializedName("price")
    public String price;
    @Expose
    @SerializedName("startRentDay")
    public String startRentDay;
    @Expose
    @SerializedName("endRentDay")
    public String endRentDay;

    /**
     * Argument order is productId, price, start, end; swapping the two date strings still
     * compiles, because all four share one type.
     */
    public RequestBodyRent(String productId, String price, String startRentDay, String endRentDay){
        this.productId = productId;
        this.price = price;
        this.startRentDay = startRentDay;
        this.endRentDay = endRentDay;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStartRentDay() {
        return startRentDay;
    }

    public void setStartRentDay(String startRentDay) {
        this.startRentDay = startRentDay;
    }

    public String getEndRentDay() {
        return endRentDay;
    }

    public void setEndRentDay(String endRentDay) {
        this.endRentDay = endRentDay;
    }
}
