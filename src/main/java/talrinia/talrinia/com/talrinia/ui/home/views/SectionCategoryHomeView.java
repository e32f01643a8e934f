/*
 * Builds one home-screen section: a category title, a "see all" link and a two-column product grid
 * fed by the category's list of shown products. All wiring happens once in initializeViews. It
 * inflates the layout into this LinearLayout, looks up the child views, fills them from
 * categoryHome and attaches the click handler. The hosting context must be a HomeActivity, because
 * it is cast and then used for analytics and navigation. After construction,
 * updateRecyclerViewProducts refreshes a single grid cell.
 */
package talrinia.talrinia.com.talrinia.ui.home.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackProduct;
import talrinia.talrinia.com.talrinia.ui.home.model.HomeCategory;
import talrinia.talrinia.com.talrinia.ui.product.adapters.ProductAdapter;

public class SectionCategoryHomeView extends LinearLayout {

    /** The i call back product. */
    public ICallBackProduct iCallBackProduct;

    /** The category home. */
    public HomeCategory categoryHome;

    /** The home activity. */
    public HomeActivity homeActivity;

    /** The text view name home category. */
    public TextView textViewNameHomeCategory;

    /** The text view see all. */
    public TextView textViewSeeAll;

    /** The recycler view products. */
    public RecyclerView recyclerViewProducts;

    public SectionCategoryHomeView(Context context) {
        super(context);
        initializeViews(context);
    }

    public SectionCategoryHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public SectionCategoryHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    /**
     * Assigns categoryHome and iCallBackProduct before calling initializeViews, because that
     * method reads both to set the title and build the adapter.
     */
    public SectionCategoryHomeView(Context context, HomeCategory categoryHome, ICallBackProduct iCallBackProduct) {
        super(context);
        this.categoryHome = categoryHome;
        this.iCallBackProduct = iCallBackProduct;
        initializeViews(context);
    }

    public final void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.view_section_category_home, this);
        }

        // Throws ClassCastException if the view is created with any context other than a
        // HomeActivity.
        homeActivity = (HomeActivity) context;

        this.textViewNameHomeCategory = this.findViewById(R.id.textView_NameHomeCategory);
        this.textViewSeeAll = this.findViewById(R.id.textView_SeeAll);
        this.recyclerViewProducts = this.findViewById(R.id.recyclerView_Products);

        this.textViewNameHomeCategory.setText(this.categoryHome.getCategoryName());

        // A span count of 2 lays products out in two columns; for example, five products fill rows
        // of 2, 2 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(homeActivity, 2);
        this.recyclerViewProducts.setLayoutManager(gridLayoutManager);
        ProductAdapter productAdapter = new ProductAdapter(this.categoryHome.getListProductsShow(), this.iCallBackProduct);
        this.recyclerViewProducts.setAdapter(productAdapter);

        this.eventos();
    }

    /**
     * The argument goes straight to notifyItemChanged, so it is used as an adapter position in the
     * list given to ProductAdapter. The method does nothing while no adapter is set.
     */
    public void updateRecyclerViewProducts(int idProduct) {
        if (this.recyclerViewProducts.getAdapter() != null) {
            this.recyclerViewProducts.getAdapter().notifyItemChanged(idProduct);
        }
    }

    /**
     * On tap, logs the click to analytics first, then asks HomeActivity to show every product of
     * this section's category.
     */
    public final void eventos() {
        this.textViewSeeAll.setOnClickListener(v -> {
            homeActivity.registerFirebaseEventClick(HomeActivity.class.getSimpleName(), "texto ver todo", categoryHome, "search");
            homeActivity.mostrarTodosLosProductosDeUnaCategoria(categoryHome);
        });
    }

    public HomeCategory getCategoryHome() {
        return categoryHome;
    }
}
