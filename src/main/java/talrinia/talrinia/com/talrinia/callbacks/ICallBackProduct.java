/*
 * Listener for product clicks; the like variant also passes the item's position in its list.
 */
package talrinia.talrinia.com.talrinia.callbacks;

import talrinia.talrinia.com.talrinia.modelo.server.Product;

public interface ICallBackProduct {


    void callBackProductClicked(Product relatedProduct);
    void callBackProductLikeClicked(Product relatedProduct, int position);

}
