/*
 * Settings-style row built from view_option: a name label, a required marker, a selected-value
 * label, two image buttons, an extra text line and top and bottom separators. The two-argument
 * constructor reads ten XML attributes into public fields. onFinishInflate looks up the eight
 * children and applies every field through its matching setter. Each setter stores its value and
 * pushes it to one child, so field and view stay in step as long as callers go through the
 * setters. The setters require the lookups done in onFinishInflate.
 */
package talrinia.talrinia.com.talrinia.ui.comun.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import talrinia.talrinia.com.talrinia.R;

public class OptionView extends LinearLayout {

    /*View*/
    public View viewSeparatorTop;
    public TextView textViewNameOption;
    public TextView textViewRequired;
    public TextView textViewNameSelected;
    public ImageButton imageButtonGo;
    public ImageButton imageButtonSelect;
    public TextView textViewExtraTextBehind;
    public View viewSeparatorBottom;

    /*Atributes*/
    public int visibilityViewSeparatorTop;
    public String textNameOption;
    public int visibilityRequired;
    public String textNameSelected;
    public int visibilityNameSelected;
    public int visibilityImageButtonGo;
    public int visibilityImageButtonSelect;
    public String textNameExtraInformation;
    public int visibilityTextViewExtraInformation;
    public int visibilityViewSeparatorBottom;

    public final void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            inflater.inflate(R.layout.view_option, this);
        }

    }

    /**
     * Constructor
     */
    public OptionView(Context context) {
        super(context);
        initializeViews(context);
    }

    /**
     * Constructor
     */
    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);

        // The indices refer to positions in R.styleable.OptionView. Both separators and the extra
        // text line fall back to GONE when absent. The three text attributes fall back to null,
        // which leaves the matching label empty.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OptionView, 0, 0);
        try {
            visibilityViewSeparatorTop = typedArray.getInt(9, View.GONE);
            textNameOption = typedArray.getString(1);
            textNameSelected = typedArray.getString(2);
            visibilityRequired = typedArray.getInt(6, 1);
            visibilityNameSelected = typedArray.getInt(5, 1);
            visibilityImageButtonGo = typedArray.getInt(3, 1);
            visibilityImageButtonSelect = typedArray.getInt(4, 1);
            textNameExtraInformation = typedArray.getString(0);
            visibilityTextViewExtraInformation = typedArray.getInt(7, View.GONE);
            visibilityViewSeparatorBottom = typedArray.getInt(8, View.GONE);
        } finally {
            typedArray.recycle();
        }


    }

    /**
     * Constructor
     * */
    public OptionView(Context context, AttributeSet attrs, int defStyle) {
        // No attributes are read here, so every visibility field stays 0 (View.VISIBLE).
        // onFinishInflate then shows every child, with empty labels.
        super(context, attrs, defStyle);
        initializeViews(context);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Every child must be assigned before the replay below, since each setter calls a method
        // on its child.
        this.viewSeparatorTop = this.findViewById(R.id.view_SeparatorTop);
        this.textViewNameOption = this.findViewById(R.id.textView_NameOption);
        this.textViewRequired = this.findViewById(R.id.textView_Required);
        this.textViewNameSelected = this.findViewById(R.id.textView_NameSelected);
        this.imageButtonGo = this.findViewById(R.id.imageButton_Go);
        this.imageButtonSelect = this.findViewById(R.id.imageButton_Select);
        this.textViewExtraTextBehind = this.findViewById(R.id.textView_ExtraTextBehind);
        this.viewSeparatorBottom = this.findViewById(R.id.view_SeparatorBottom);

        // Replays the stored attribute values onto the children. Each setter targets a different
        // child or property, so only the lookups above have to come first.
        setVisibilityViewSeparatorTop(visibilityViewSeparatorTop);
        setTextNameOption(textNameOption);
        setTextNameSelected(textNameSelected);
        setVisibilityRequired(visibilityRequired);
        setVisibilityNameSelected(visibilityNameSelected);
        setVisibilityImageButtonGo(visibilityImageButtonGo);
        setVisibilityImageButtonSelect(visibilityImageButtonSelect);
        setTextNameExtraInformation(textNameExtraInformation);
        setVisibilityTextViewExtraInformation(visibilityTextViewExtraInformation);
        setVisibilityViewSeparatorBottom(visibilityViewSeparatorBottom);

    }

    public void setVisibilityViewSeparatorTop(int visibility){
        this.visibilityViewSeparatorTop = visibility;
        this.viewSeparatorTop.setVisibility(visibility);
    }

    public void setTextNameOption(String text){
        this.textNameOption = text;
        this.textViewNameOption.setText(text);
    }

    public void setTextNameSelected(String text){
        this.textNameSelected = text;
        this.textViewNameSelected.setText(text);
    }

    /**
     * Controls the required marker only. The option name label keeps its own visibility.
     */
    public void setVisibilityRequired(int visibility){
        this.visibilityRequired = visibility;
        this.textViewRequired.setVisibility(visibility);
    }

    public void setVisibilityNameSelected(int visibility){
        this.visibilityNameSelected = visibility;
        this.textViewNameSelected.setVisibility(visibility);
    }

    public void setVisibilityImageButtonGo(int visibility){
        this.visibilityImageButtonGo = visibility;
        this.imageButtonGo.setVisibility(visibility);
    }

    public void setVisibilityImageButtonSelect(int visibility){
        this.visibilityImageButtonSelect = visibility;
        this.imageButtonSelect.setVisibility(visibility);
    }

    /**
     * Writes to textViewExtraTextBehind, the same child whose visibility
     * setVisibilityTextViewExtraInformation controls. Setting the text does not reveal a line that
     * is GONE.
     */
    public void setTextNameExtraInformation(String text){
        this.textNameExtraInformation = text;
        this.textViewExtraTextBehind.setText(text);
    }

    public void setVisibilityTextViewExtraInformation(int visibility){
        this.visibilityTextViewExtraInformation = visibility;
        this.textViewExtraTextBehind.setVisibility(visibility);
    }

    public void setVisibilityViewSeparatorBottom(int visibility){
        this.visibilityViewSeparatorBottom = visibility;
        this.viewSeparatorBottom.setVisibility(visibility);
    }

    /**
     * Reads the TextView rather than the textNameSelected field. After a null name has been set,
     * it returns an empty string, not null.
     */
    public String getNameSelected() {
        return textViewNameSelected.getText().toString();
    }
}
