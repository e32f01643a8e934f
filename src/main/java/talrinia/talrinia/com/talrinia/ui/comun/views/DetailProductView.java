/*
 * A compound view that inflates view_detail_product into itself, binds its children in
 * onFinishInflate, and shows a product's brand, description, size and colour through setProduct.
 * The constructors differ in when binding happens: the code-only constructor calls onFinishInflate
 * itself, while the XML constructors leave it to the framework after inflation. setProduct hides
 * any row that has no data, so its field references must already be bound before it is called.
 */
package talrinia.talrinia.com.talrinia.ui.comun.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.util.Utilities;

public class DetailProductView extends LinearLayout {

    public TextView textViewBrand;
    public TextView textViewDescription;
    public LinearLayout linearLayoutSizeColour;
    public LinearLayout linearLayoutSize;
    public TextView textViewSize;
    public View viewSeparatorSizeColour;
    public LinearLayout linearLayoutColour;
    public TextView textViewColour;

    public DetailProductView(Context context) {
        super(context);

        initializeViews(context);
        // Binds the child fields right after inflating; without this call they stay null and
        // setProduct would throw.
        onFinishInflate();
    }

    /**
     * Used when inflated from XML; the fields are bound only once the framework calls
     * onFinishInflate.
     */
    public DetailProductView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeViews(context);
    }

    public DetailProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initializeViews(context);
    }

    /**
     * Inflates the views in the layout.
     *
     * @param context
     * the current context for the view.
     */
    public final void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.view_detail_product, this);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        textViewBrand = findViewById(R.id.textView_Brand);
        textViewDescription = findViewById(R.id.textView_Description);
        linearLayoutSizeColour = findViewById(R.id.linearLayout_SizeColour);
        linearLayoutSize = findViewById(R.id.linearLayout_Size);
        textViewSize = findViewById(R.id.textView_Size);
        viewSeparatorSizeColour = findViewById(R.id.view_SeparatorSizeColour);
        linearLayoutColour = findViewById(R.id.linearLayout_Colour);
        textViewColour = findViewById(R.id.textView_Colour);
    }

    /**
     * A null product leaves every view untouched; a non-null product must return non-null fields
     * from getFieldsWithDatas, which is called without a check.
     */
    public void setProduct(Product product) {

        if (product != null) {

            // Only the first brand's name is shown; a null or empty list hides the brand instead.
            // Views hidden here are never made visible again by a later call.
            if (!(product.getFieldsWithDatas().getMarca() == null || product.getFieldsWithDatas().getMarca().size() == 0)) {
                textViewBrand.setText(product.getFieldsWithDatas().getMarca().get(0).getName());
            } else {
                textViewBrand.setVisibility(View.GONE);
            }

            textViewDescription.setText(product.getDescription());

            boolean isAddedColor = false;
            boolean isAddedTalla = false;

            if (!(product.getFieldsWithDatas().getColor() == null || product.getFieldsWithDatas().getColor().size() <= 0)) {
                isAddedColor = true;
                textViewColour.setText(Utilities.getDataNamesListFieldDatum(product.getFieldsWithDatas().getColor()));
            }

            if (!(product.getFieldsWithDatas().getTalla() == null || product.getFieldsWithDatas().getTalla().size() <= 0)) {
                isAddedTalla = true;
                textViewSize.setText(Utilities.getDataNamesListFieldDatum(product.getFieldsWithDatas().getTalla()));
            }

            // Picks what to hide from the two flags: neither hides the whole size-and-colour row;
            // size only hides the separator and colour block; colour only hides the separator and
            // size block; both leaves everything visible. The third branch is reached only when
            // colour is present.
            if (!isAddedTalla && !isAddedColor) {
                linearLayoutSizeColour.setVisibility(View.GONE);
            } else if (isAddedTalla && !isAddedColor) {
                viewSeparatorSizeColour.setVisibility(View.GONE);
                linearLayoutColour.setVisibility(View.GONE);
            } else if (!isAddedTalla) {
                viewSeparatorSizeColour.setVisibility(View.GONE);
                linearLayoutSize.setVisibility(View.GONE);
            }
        }
    }

}
