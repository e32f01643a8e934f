/*
 * Four-step progress indicator for a rental that inflates view_rent_process_steps and reads the
 * current step and an owner flag from XML. When inflation finishes, onFinishInflate finds the
 * circles, labels and connecting lines, then styles them through loadViews. Only the circle and
 * label of the current step turn red, and every connecting line up to that step is made visible.
 * The owner flag chooses between two label sets that differ only in the first two steps.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import talrinia.talrinia.com.talrinia.R;

public class RentProcessStepsView extends LinearLayout {

    /**
     * The step is matched against 1 to 4. Any other value leaves all circles and lines as the
     * layout defines them and only sets the labels.
     */
    public int step;
    public boolean isOwner;
    /**
     * Assigned before loadAttributes in each constructor, because loadAttributes reads the theme
     * through this field.
     */
    public final Context context;
    public View viewLineBetweenStep1And2;
    public View viewLineBetweenStep2And3;
    public View viewLineBetweenStep3And4;
    public TextView textViewCircleStep1;
    public TextView textViewCircleStep2;
    public TextView textViewCircleStep3;
    public TextView textViewCircleStep4;
    public TextView textViewTextStep1;
    public TextView textViewTextStep2;
    public TextView textViewTextStep3;
    public TextView textViewTextStep4;


    /**
     * No attributes are read here, so step stays 0 and isOwner stays false. loadViews would then
     * highlight nothing and use the non-owner labels.
     */
    public RentProcessStepsView(Context context) {
        super(context);
        this.context = context;
        initializeViews(context);
    }

    public RentProcessStepsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(attrs);
        initializeViews(context);
    }

    public RentProcessStepsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadAttributes(attrs);
        initializeViews(context);
    }

    public RentProcessStepsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // Only this constructor checks attrs for null before reading attributes.
        if (attrs != null) {
            loadAttributes(attrs);
        }
        initializeViews(context);
    }

    public final void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.view_rent_process_steps, this);
        }
    }

    public void loadAttributes(AttributeSet attrs) {
        // Indices into R.styleable.RentProcessStepsView
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RentProcessStepsView, 0, 0);
        // Any exception during the reads is swallowed, so the fields keep what they already held.
        // On a new instance that is 0 and false. recycle still runs after the catch.
        try {
            step = a.getInt(1, 1);
            isOwner = a.getBoolean(0, true);
        } catch (Exception ignored) {

        }
        a.recycle();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Every lookup must happen before loadViews, which dereferences all of these fields.
        viewLineBetweenStep1And2 = findViewById(R.id.view_LineBetweenStep1And2);
        viewLineBetweenStep2And3 = findViewById(R.id.view_LineBetweenStep2And3);
        viewLineBetweenStep3And4 = findViewById(R.id.view_LineBetweenStep3And4);
        textViewCircleStep1 = findViewById(R.id.textView_CircleStep1);
        textViewTextStep1 = findViewById(R.id.textView_TextStep1);
        textViewCircleStep2 = findViewById(R.id.textView_CircleStep2);
        textViewTextStep2 = findViewById(R.id.textView_TextStep2);
        textViewCircleStep3 = findViewById(R.id.textView_CircleStep3);
        textViewTextStep3 = findViewById(R.id.textView_TextStep3);
        textViewCircleStep4 = findViewById(R.id.textView_CircleStep4);
        textViewTextStep4 = findViewById(R.id.textView_TextStep4);


        loadViews();
    }

    @SuppressLint("SetTextI18n")
    public final void loadViews() {
        if (step == 1) {
            textViewCircleStep1.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_drawable_22dp_red_d44e5c));
            textViewTextStep1.setTextColor(ContextCompat.getColor(context, R.color.rojo_d85f6c));
        } else if (step == 2) {
            textViewCircleStep2.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_drawable_22dp_red_d44e5c));
            textViewTextStep2.setTextColor(ContextCompat.getColor(context, R.color.rojo_d85f6c));
            viewLineBetweenStep1And2.setVisibility(View.VISIBLE);
        } else if (step == 3) {
            textViewCircleStep3.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_drawable_22dp_red_d44e5c));
            textViewTextStep3.setTextColor(ContextCompat.getColor(context, R.color.rojo_d85f6c));
            viewLineBetweenStep1And2.setVisibility(View.VISIBLE);
            viewLineBetweenStep2And3.setVisibility(View.VISIBLE);
        } else if (step == 4) {
            textViewCircleStep4.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_drawable_22dp_red_d44e5c));
            textViewTextStep4.setTextColor(ContextCompat.getColor(context, R.color.rojo_d85f6c));
            viewLineBetweenStep1And2.setVisibility(View.VISIBLE);
            viewLineBetweenStep2And3.setVisibility(View.VISIBLE);
            viewLineBetweenStep3And4.setVisibility(View.VISIBLE);
        }
        // Owner and non-owner flows share the labels for steps 3 and 4 and differ in steps 1 and
        // 2.
        if (isOwner) {
            textViewTextStep1.setText("Aceptación");
            textViewTextStep2.setText("Cobro");
            textViewTextStep3.setText("Devolución");
            textViewTextStep4.setText("¡Gracias!");
        } else {
            textViewTextStep1.setText("Solicitud");
            textViewTextStep2.setText("Pago");
            textViewTextStep3.setText("Devolución");
            textViewTextStep4.setText("¡Gracias!");
        }


    }

}
