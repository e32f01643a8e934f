/*
 * Compound row with a SwitchCompat between two separator views, inflated from view_option_switch.
 * The two-argument constructor reads the checked state, label, label color and separator
 * visibilities from XML into the public fields. onFinishInflate then finds the children and
 * replays each field through its setter. The setters touch the children, so they only work after
 * onFinishInflate.
 */
package talrinia.talrinia.com.talrinia.ui.comun.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import talrinia.talrinia.com.talrinia.R;

public class OptionSwitchView extends LinearLayout {

    /*View*/
    public View viewSeparatorTop;
    public SwitchCompat switchCompat;
    public View viewSeparatorBottom;

    /*Atributes*/
    public boolean checked;
    public int visibilityViewSeparatorTop;
    public int textColor;
    public String text;
    public int visibilityViewSeparatorBottom;

    public final void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            inflater.inflate(R.layout.view_option_switch, this);
        }

    }

    /**
     * Constructor
     */
    public OptionSwitchView(Context context) {
        super(context);
        initializeViews(context);
    }

    /**
     * Constructor
     */
    public OptionSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);

        // When an attribute is absent, the switch is unchecked, the color comes from the resource,
        // both separators are GONE and the label is null.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OptionSwitchView, 0, 0);
        try {
            textColor = typedArray.getColor(2, getResources().getColor(R.color.negro_424242));
            text = typedArray.getString(1);
            checked = typedArray.getBoolean(0,false);
            visibilityViewSeparatorTop = typedArray.getInt(4, View.GONE);
            visibilityViewSeparatorBottom = typedArray.getInt(3, View.GONE);
        } finally {
            typedArray.recycle();
        }


    }

    /**
     * Constructor
     * */
    public OptionSwitchView(Context context, AttributeSet attrs, int defStyle) {
        // Attributes are not read here, so onFinishInflate leaves the switch unchecked, both
        // separators at 0 (View.VISIBLE) and the text color at 0.
        super(context, attrs, defStyle);
        initializeViews(context);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The lookups must come first because every setter below dereferences one of these
        // children.
        this.viewSeparatorTop = this.findViewById(R.id.view_SeparatorTop);
        this.switchCompat = this.findViewById(R.id.switchCompat);
        this.viewSeparatorBottom = this.findViewById(R.id.view_SeparatorBottom);

        setCheched(checked);
        setVisibilityViewSeparatorTop(visibilityViewSeparatorTop);
        setTextColor(textColor);
        setText(text);
        setVisibilityViewSeparatorBottom(visibilityViewSeparatorBottom);

    }

    public SwitchCompat getSwitchCompat() {
        return switchCompat;
    }

    /**
     * The checked field records only the values passed here. Nothing in this class updates it when
     * the user toggles the switch, so the live state comes from getSwitchCompat().isChecked().
     */
    public void setCheched(boolean checched){
        this.checked = checched;
        this.switchCompat.setChecked(checched);
    }

    public void setVisibilityViewSeparatorTop(int visibility){
        this.visibilityViewSeparatorTop = visibility;
        this.viewSeparatorTop.setVisibility(visibility);
    }

    /**
     * Private, so the label color is set only from the attribute value during onFinishInflate.
     */
    private void setTextColor(int color){
        this.textColor = color;
        this.switchCompat.setTextColor(color);
    }

    public void setText(String text){
        this.text = text;
        this.switchCompat.setText(text);
    }

    public void setVisibilityViewSeparatorBottom(int visibility){
        this.visibilityViewSeparatorBottom = visibility;
        this.viewSeparatorBottom.setVisibility(visibility);
    }

}
