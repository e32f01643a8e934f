/*
 * Compound row that inflates view_detail_rent into itself and shows a description label, a value
 * label and a help icon. The XML constructor reads text, colors, pixel sizes and icon visibility
 * from the DetailRent styleable into the public fields. onFinishInflate then pushes those fields
 * onto the child views, so XML attributes only reach the screen once inflation has finished. The
 * setters update both the field and the matching child view, and setiCallBackHelpClicked forwards
 * taps on the help icon to a supplied callback.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackHelpClicked;
import talrinia.talrinia.com.talrinia.util.Utilities;

public class DetailRentView extends LinearLayout {

    /**
     * Child views, looked up in initializeViews and again in onFinishInflate. They stay null when
     * no inflater is available, and every setter dereferences them.
     */
    public TextView textViewDescription;
    public TextView textViewValue;
    public ImageView imageViewHelp;

    /**
     * Last applied state. The XML constructor fills these before the children are styled so
     * onFinishInflate can apply them in one pass. Sizes hold pixels, because they are applied with
     * COMPLEX_UNIT_PX.
     */
    public String textDescription;
    public String textValue;
    public int colorTextDescription;
    public int colorTextValue;
    public float sizeTextDescription;
    public float sizeTextValue;
    public int visibilityHelpIcon;


    /**
     * Code-only constructor. It inflates the children but reads no attributes, so the fields keep
     * Java defaults: null text, and 0 for colors and sizes.
     */
    public DetailRentView(Context context) {
        super(context);
        initializeViews(context);
    }

    public DetailRentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are inflated first. Attribute values are only stored here and are applied later
        // in onFinishInflate.
        initializeViews(context);

        // Indices into R.styleable.DetailRent
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DetailRent, 0, 0);
        try {
            // The numeric indices must match the attribute order of the DetailRent styleable. A
            // shift there would silently swap text, color and size values.
            textDescription = a.getString(4);
            textValue = a.getString(5);
            // Both colors fall back to gris_757575 when the attribute is absent.
            colorTextDescription = a.getColor(0,
                    ContextCompat.getColor(context, R.color.gris_757575));
            colorTextValue = a.getColor(1,
                    ContextCompat.getColor(context, R.color.gris_757575));
            // getDimensionPixelSize turns an XML dimension such as 16sp into whole pixels. The
            // fallback 15 is taken as pixels as it stands, not as sp.
            sizeTextDescription = a.getDimensionPixelSize(2, 15);
            sizeTextValue = a.getDimensionPixelSize(3, 15);
            // Read as a raw int and handed unchanged to setVisibility in onFinishInflate.
            visibilityHelpIcon = a.getInt(6, 1);
        } finally {
            // Recycling in finally returns the TypedArray even when one of the reads throws.
            a.recycle();
        }
    }

    /**
     * Like the one-argument form, this inflates the children but leaves the attributes unread.
     */
    public DetailRentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    /**
     * Inflates the layout with this view as the parent, so the children attach directly to this
     * LinearLayout. Nothing is inflated when the inflater service is null.
     */
    public final void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.view_detail_rent, this);
            textViewDescription = findViewById(R.id.textView_Description);
            imageViewHelp = findViewById(R.id.imageView_Help);
            textViewValue = findViewById(R.id.textView_Value);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The views are looked up again before the setters below run, because each setter writes
        // to its child view.
        textViewDescription = findViewById(R.id.textView_Description);
        imageViewHelp = findViewById(R.id.imageView_Help);
        textViewValue = findViewById(R.id.textView_Value);

        setTextDescription(textDescription);
        setTextValue(textValue);
        setColorTextDescription(colorTextDescription);
        setColorTextValue(colorTextValue);
        // Sizes are applied directly in pixels rather than through setSizeTextDescription or
        // setSizeTextValue, which would treat them as sp and convert them a second time.
        textViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTextDescription);
        textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTextValue);
        setVisibilityHelpIcon(visibilityHelpIcon);
    }

    public void setiCallBackHelpClicked(final ICallBackHelpClicked iCallBackHelpClicked) {
        // Each call replaces the previous listener. Until this is called, taps on the icon do
        // nothing here.
        imageViewHelp.setOnClickListener(view -> iCallBackHelpClicked.callbackHelpClicked());
    }

    public void setTextDescription(String textDescription) {
        this.textDescription = textDescription;
        textViewDescription.setText(textDescription);
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
        textViewValue.setText(textValue);
    }

    public void setColorTextDescription(int colorTextDescription) {
        this.colorTextDescription = colorTextDescription;
        textViewDescription.setTextColor(colorTextDescription);
    }

    public void setColorTextValue(int colorTextValue) {
        this.colorTextValue = colorTextValue;
        textViewValue.setTextColor(colorTextValue);
    }

    public void setSizeTextDescription(float sizeTextDescription) {
        // Takes an sp value, converts it with Utilities.spToPx and stores the result, so the field
        // stays in pixels like the values read from XML.
        this.sizeTextDescription = Utilities.spToPx(getContext(), sizeTextDescription);
        textViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sizeTextDescription);
    }

    public void setSizeTextValue(float sizeTextValue) {
        this.sizeTextValue = Utilities.spToPx(getContext(), sizeTextValue);
        textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sizeTextValue);
    }

    public void setVisibilityHelpIcon(int visibilityHelpIcon) {
        this.visibilityHelpIcon = visibilityHelpIcon;
        // Expects one of View's visibility constants, passed through unchanged.
        imageViewHelp.setVisibility(visibilityHelpIcon);
    }
}
