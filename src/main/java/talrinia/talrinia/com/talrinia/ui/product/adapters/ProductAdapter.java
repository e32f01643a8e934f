/*
 * Feeds a RecyclerView with product rows, optionally preceded by a header row holding the total
 * count and followed by a footer row that shows loading or a no-connection retry. getItemCount
 * adds one row each for the header and the footer. getItemViewType maps position 0 and the last
 * position to those rows, and onBindViewHolder subtracts one from the position before reading
 * listProduct when there is a header. The footer flags are changed by showLoading, showSinConexion
 * and hideLoadingAndSinConexion, which also notify the RecyclerView of the matching insert, change
 * or removal. Taps on a product or on its like icon are passed to the ICallBackProduct.
 */
package talrinia.talrinia.com.talrinia.ui.product.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackProduct;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.search.views.OrderFilterProductActivity;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.VariablePhotoSizeImageView;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Codes returned by getItemViewType and checked in onCreateViewHolder; any code other than
     * header or product inflates the footer layout.
     */
    public static final int VIEW_HEADER = 1;
    public static final int VIEW_PRODUCT = 2;
    public static final int VIEW_FOOTER = 3;

    /**
     * Kept as passed in, not copied, so the caller's changes to it must be followed by a notify
     * call.
     */
    public final List<Product> listProduct;
    public final ICallBackProduct iCallBackProduct;
    public boolean header = false;
    /**
     * Total shown in the header; null hides the text, while 0 shows "0 PRODUCTOS".
     */
    public Integer numTotalProducts;

    /**
     * footer adds the last row; loading and sinConexion choose what it shows, and loading is
     * checked first.
     */
    public boolean footer = false;
    public boolean loading = false;
    public boolean sinConexion = false;
    public String mensajeSinConexion = "";

    /**
     * Used only by the footer refresh, which does something only when this is an
     * OrderFilterProductActivity; the short constructor leaves it null.
     */
    public Activity activity;

    /**
     * Plain list: no header, no footer and no activity, so every position is a product.
     */
    public ProductAdapter(List<Product> listProduct, ICallBackProduct iCallBackProduct) {
        this.listProduct = listProduct;
        this.iCallBackProduct = iCallBackProduct;
    }

    public ProductAdapter(List<Product> listProduct, ICallBackProduct iCallBackProduct, boolean header, boolean footer, Integer numTotalProducts, Activity activity) {
        this.listProduct = listProduct;
        this.iCallBackProduct = iCallBackProduct;
        this.header = header;
        this.footer = footer;
        this.numTotalProducts = numTotalProducts;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_HEADER) {
            //Inflamos el layout del header
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_recyclerview_numproducts, parent, false);
            return new ViewHolderHeader(v);
        } else if (viewType == VIEW_PRODUCT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_product, parent, false);
            return new ViewHolderProduct(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_footer_product_adapter, parent, false);
            return new ViewHolderFooter(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_HEADER) {  //HEADER
            ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;

            if (numTotalProducts == null) {
                viewHolderHeader.textViewNumProducts.setVisibility(View.GONE);
            } else {
                viewHolderHeader.textViewNumProducts.setVisibility(View.VISIBLE);
                viewHolderHeader.textViewNumProducts.setText(numTotalProducts + " PRODUCTOS");
            }
        } else if (getItemViewType(position) == VIEW_PRODUCT) {  //PRODUCT

            // The header takes position 0, so with a header, position 1 reads index 0.
            Product product = listProduct.get(header ? position - 1 : position);

            ViewHolderProduct viewHolderProduct = (ViewHolderProduct) holder;
            //set de imagenProduct
            if (product.getMainImageUrl() != null && !product.getMainImageUrl().equals("")) {
                Glide.with(MyApplication.getAppContext())
                        .load(Utilities.getImageToLoad(product.getMainImageUrl()))
                        .placeholder(R.drawable.ic_avatar_vacio)
                        .error(R.drawable.ic_avatar_vacio).into(viewHolderProduct.imageViewImage);
            } else {
                Glide.with(MyApplication.getAppContext())
                        .load(R.drawable.ic_avatar_vacio).into(viewHolderProduct.imageViewImage);
            }

            //set de marca
            if (product.getBrand() != null) {
                // Shows the brand when present, otherwise the product name.
                viewHolderProduct.textViewBrand.setText(product.getBrand());
            } else {
                viewHolderProduct.textViewBrand.setText(product.getName());
            }

            //Price
            viewHolderProduct.textViewPrice.setText(Utilities.formatDouble(product.getPriceDay()) + "€ / 7 días");

            // While a like request is pending, a spinner replaces the heart; own products never
            // show the heart.
            if (product.isLoadingSwapLikeProduct()) {
                viewHolderProduct.progressBarLike.setVisibility(View.VISIBLE);
                viewHolderProduct.imageViewLike.setVisibility(View.GONE);
            } else {
                viewHolderProduct.progressBarLike.setVisibility(View.GONE);
                viewHolderProduct.imageViewLike.setVisibility(View.VISIBLE);

                //si es mi producto no puedo darle like
                if (product.getMine()) {
                    viewHolderProduct.imageViewLike.setVisibility(View.GONE);
                } else {
                    viewHolderProduct.imageViewLike.setVisibility(View.VISIBLE);
                    //Like
                    if (product.getFavorite()) {
                        viewHolderProduct.imageViewLike.setImageDrawable(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.ic_like_ficha_on));
                    } else {
                        viewHolderProduct.imageViewLike.setImageDrawable(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.ic_like_ficha));
                    }
                }
            }

            //onClick
            viewHolderProduct.imageViewLike.setOnClickListener(view -> {
                // The flag is set first and the row is rebound so the spinner shows at once. The
                // spinner stays until something clears the flag and rebinds this row. position is
                // the value captured at bind time and includes the header offset.
                product.setLoadingSwapLikeProduct(true);

                notifyItemChanged(position);

                iCallBackProduct.callBackProductLikeClicked(product, position);
            });

            viewHolderProduct.linearLayoutRootView.setOnClickListener(view -> {
                iCallBackProduct.callBackProductClicked(product);
            });
        } else if (getItemViewType(position) == VIEW_FOOTER) {  //FOOTER
            ViewHolderFooter viewHolderFooter = (ViewHolderFooter) holder;
            //estado loading
            if (loading) {
                // Loading wins over the no-connection state when both flags are set.
                viewHolderFooter.withoutConexionView.showLoading();
            }

            //estado sin conexión
            else if (sinConexion) {
                viewHolderFooter.withoutConexionView.showWithoutConexion(mensajeSinConexion);
            }

            //oculto el withoutConexionView
            else {
                viewHolderFooter.withoutConexionView.setVisibility(View.GONE);
            }

            //onClick
            viewHolderFooter.withoutConexionView.setiCallBackRefresh(() -> {
                // The retry tap reloads the search page only in OrderFilterProductActivity and is
                // ignored in other activities.
                if (activity instanceof OrderFilterProductActivity) {
                    ((OrderFilterProductActivity) activity).refreshSearchProductPage();
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {

        // Example with a header, a footer and 3 products: the count is 5, position 0 is the
        // header, position 4 is the footer and positions 1 to 3 are products.
        if (header && position == 0) return VIEW_HEADER;

        else if (footer && position >= (getItemCount() - 1)) return VIEW_FOOTER;

        return VIEW_PRODUCT;
    }


    @Override
    public int getItemCount() {
        // One extra row for each of the header and the footer, so an empty list with both gives 2
        // rows.
        if (header && footer) {
            return listProduct.size() + 1 + 1;
        } else if (header || footer) {
            return listProduct.size() + 1;
        } else {
            return listProduct.size();
        }
    }


    /**
     * Holds the views of one product row so binding does not search the layout again.
     */
    public static class ViewHolderProduct extends RecyclerView.ViewHolder {

        public LinearLayout linearLayoutRootView;
        public VariablePhotoSizeImageView imageViewImage;
        public TextView textViewBrand;
        public TextView textViewPrice;
        public ImageView imageViewLike;
        public ProgressBar progressBarLike;

        public ViewHolderProduct(View view) {
            super(view);

            linearLayoutRootView = view.findViewById(R.id.linearLayout_RootView);
            imageViewImage = view.findViewById(R.id.imageView_Image);
            textViewBrand = view.findViewById(R.id.textView_Brand);
            textViewPrice = view.findViewById(R.id.textView_Price);
            imageViewLike = view.findViewById(R.id.imageView_Like);
            progressBarLike = view.findViewById(R.id.progressBar_Like);
        }
    }


    /**
     * Holds the count text of the header row.
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder {

        public TextView textViewNumProducts;

        public ViewHolderHeader(View view) {
            super(view);

            textViewNumProducts = view.findViewById(R.id.textView_NumProducts);
        }
    }


    /**
     * Holds the loading or retry view shown in the footer row.
     */
    public static class ViewHolderFooter extends RecyclerView.ViewHolder {

        public WithoutConexionView withoutConexionView;

        public ViewHolderFooter(View view) {
            super(view);

            withoutConexionView = view.findViewById(R.id.withoutConexionView);
        }
    }


    /**
     * Does not notify the RecyclerView; the header text changes on its next bind.
     */
    public void setNumTotalProducts(int numTotalProducts) {
        this.numTotalProducts = numTotalProducts;
    }

    public void showLoading() {
        // footer is set before the post, so getItemCount already counts the footer row: with 3
        // products and no header the count becomes 4, and position 3 is inserted, or changed if
        // the footer already existed. The notification runs later, on the looper of the calling
        // thread.
        boolean hadFooter = footer;
        footer = true;
        loading = true;
        sinConexion = false;
        new Handler().post(() -> {
            if (hadFooter) notifyItemChanged(getItemCount() - 1);
            else notifyItemRangeInserted(getItemCount() - 1, 1);
        });
    }

    public void showSinConexion(String mensajeSinConexion) {
        footer = true;
        loading = false;
        sinConexion = true;
        // The message is stored so that each later rebind of the footer shows it.
        this.mensajeSinConexion = mensajeSinConexion;
        notifyItemChanged(getItemCount() - 1);
    }

    public void hideLoadingAndSinConexion() {
        footer = false;
        loading = false;
        sinConexion = false;
        // After footer is cleared, getItemCount equals the old footer position: with 3 products
        // and no header, the count drops from 4 to 3 and position 3 is removed.
        notifyItemRangeRemoved(getItemCount(), 1);
    }

    public boolean isHeader() {
        return header;
    }
}
