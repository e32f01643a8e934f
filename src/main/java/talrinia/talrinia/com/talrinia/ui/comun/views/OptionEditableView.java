/*
 * Compound row holding an EditText between two separator views, inflated from view_option_editable
 * into this LinearLayout. The two-argument constructor copies XML attributes into the public
 * fields. onFinishInflate later looks up the children and pushes every field through its setter,
 * so each setter both records a value and applies it to a child. The setters dereference the
 * children, so they work only after onFinishInflate has assigned them.
 */
package talrinia.talrinia.com.talrinia.ui.comun.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import talrinia.talrinia.com.talrinia.R;

public class OptionEditableView extends LinearLayout {

    /*View*/
    public View viewSeparatorTop;
    public EditText editTextValue;
    public View viewSeparatorBottom;

    /*Atributes*/
    public  boolean textEnabled;
    public int visibilityViewSeparatorTop;
    public int textColor;
    public String textHint;
    public String text;
    public int visibilityViewSeparatorBottom;
    public boolean textTypePassword;

    /**
     * Inflating with this view as root attaches the layout's children directly under it; if the
     * inflater service is null nothing is added and the later findViewById lookups return null.
     */
    public final void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            inflater.inflate(R.layout.view_option_editable, this);
        }

    }

    /**
     * Constructor
     */
    public OptionEditableView(Context context) {
        super(context);
        initializeViews(context);
    }

    /**
     * Constructor
     */
    public OptionEditableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);

        // The indices are positions within R.styleable.OptionEditableView. When an attribute is
        // missing, the text stays enabled, the color comes from the resource, both separators are
        // GONE and the text is not masked; hint and text stay null.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OptionEditableView, 0, 0);
        try {
            textEnabled = typedArray.getBoolean(2, true);
            textHint = typedArray.getString(3);
            textColor = typedArray.getColor(1, getResources().getColor(R.color.negro_424242));
            text = typedArray.getString(0);
            visibilityViewSeparatorTop = typedArray.getInt(6, View.GONE);
            visibilityViewSeparatorBottom = typedArray.getInt(5, View.GONE);
            textTypePassword= typedArray.getBoolean(4, false);
        } finally {
            // Recycling in finally hands the array back even when one of the reads throws.
            typedArray.recycle();
        }


    }

    /**
     * Constructor
     * */
    public OptionEditableView(Context context, AttributeSet attrs, int defStyle) {
        // No attributes are read here, so onFinishInflate applies Java defaults: editing disabled,
        // both separators at 0 (View.VISIBLE) and text color 0.
        super(context, attrs, defStyle);
        initializeViews(context);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The children must be found before the setters below, which call methods on them.
        this.viewSeparatorTop = this.findViewById(R.id.view_SeparatorTop);
        this.editTextValue =  this.findViewById(R.id.editText_Value);
        this.viewSeparatorBottom = this.findViewById(R.id.view_SeparatorBottom);

        setTextEnabled(textEnabled);
        setVisibilityViewSeparatorTop(visibilityViewSeparatorTop);
        setTextColor(textColor);
        setTextHint(textHint);
        setText(text);
        setVisibilityViewSeparatorBottom(visibilityViewSeparatorBottom);
        setTypePassword(textTypePassword);

    }

    public EditText getEditText() {
        return editTextValue;
    }

    public void setTextEnabled(boolean enabled){
        this.textEnabled =  enabled;
        this.editTextValue.setEnabled(enabled);
    }

    public void setVisibilityViewSeparatorTop(int visibility){
        this.visibilityViewSeparatorTop = visibility;
        this.viewSeparatorTop.setVisibility(visibility);
    }

    private void setTextColor(int color){
        this.textColor = color;
        this.editTextValue.setTextColor(color);
    }

    public void setTextHint(String text){
        this.textHint = text;
        this.editTextValue.setHint(text);
    }

    public void setText(String text){
        this.text = text;
        this.editTextValue.setText(text);
    }

    /**
     * The password variation masks the typed characters; the other branch resets to plain text,
     * replacing any input type set in the layout.
     */
    public void setTypePassword(boolean typePassword){
        this.textTypePassword = typePassword;
        if(typePassword){
            this.editTextValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }else{
            this.editTextValue.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    public void setVisibilityViewSeparatorBottom(int visibility){
        this.visibilityViewSeparatorBottom = visibility;
        this.viewSeparatorBottom.setVisibility(visibility);
    }


    /**
     * Reads what the field currently shows. The text field only holds the last value passed to
     * setText and does not follow the user's typing.
     */
    public String getTextValue() {
        return editTextValue.getText().toString();
    }
}
