/*
 * Overlay that switches between a loading state and a no-connection state, inflated from
 * view_without_conexion. showLoading and showWithoutConexion make the whole view visible and show
 * one of the two inner blocks. Tapping the circular image switches back to loading and, a second
 * later, notifies the registered ICallBackRefresh so the caller can retry and then show the
 * outcome. The margins for the no-connection text come from XML and are applied once in
 * onFinishInflate.
 */
package talrinia.talrinia.com.talrinia.ui.comun.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackRefresh;

public class WithoutConexionView extends LinearLayout {

    public String TAG;

    /*View*/
    public LinearLayout linearLayoutLoading;
    public TextView textViewLoading;
    public LinearLayout linearLayoutWithoutConexion;
    public CircularImageView circularImageViewWithoutConexion;
    public TextView textViewWithoutConexion;

    /*Atributes*/
    public int marginTopTextViewWithoutConexion;
    public int marginBottomTextViewWithoutConexion;


    public final void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            inflater.inflate(R.layout.view_without_conexion, this);
        }
    }

    /**
     * Constructor
     */
    public WithoutConexionView(Context context) {
        super(context);
        initializeViews(context);
    }

    /**
     * Constructor
     */
    public WithoutConexionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);

        // getLayoutDimension yields pixels, so the default 25 is used as 25 raw pixels and is not
        // scaled by density. Only this constructor reads the margins; the other constructors leave
        // both at 0.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WithoutConexionView, 0, 0);
        try {
            this.marginTopTextViewWithoutConexion = typedArray.getLayoutDimension(1, 25);
            this.marginBottomTextViewWithoutConexion = typedArray.getLayoutDimension(0, 25);
        } finally {
            typedArray.recycle();
        }


    }

    /**
     * Constructor
     * */
    public WithoutConexionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        this.linearLayoutLoading = this.findViewById(R.id.linearLayout_Loading);
        this.textViewLoading = this.findViewById(R.id.textView_Loading);
        this.linearLayoutWithoutConexion = this.findViewById(R.id.linearLayout_WithoutConexion);
        this.circularImageViewWithoutConexion = this.findViewById(R.id.circularImageView_WithoutConexion);
        this.textViewWithoutConexion = this.findViewById(R.id.textView_WithoutConexion);

        // The cast needs layout params that support margins. Passing them back through
        // setLayoutParams requests a new layout, so the changed margins take effect.
        ViewGroup.MarginLayoutParams layoutParamsTextViewWithoutConexion = (ViewGroup.MarginLayoutParams) textViewWithoutConexion.getLayoutParams();
        layoutParamsTextViewWithoutConexion.topMargin = this.marginTopTextViewWithoutConexion;
        layoutParamsTextViewWithoutConexion.bottomMargin = this.marginBottomTextViewWithoutConexion;
        this.textViewWithoutConexion.setLayoutParams(layoutParamsTextViewWithoutConexion);
    }

    /**
     * Shows the spinner block alone, hiding both the optional loading text and the no-connection
     * block.
     */
    public void showLoading (){
        this.setVisibility(View.VISIBLE);
        linearLayoutLoading.setVisibility(View.VISIBLE);
        textViewLoading.setVisibility(View.GONE);
        linearLayoutWithoutConexion.setVisibility(View.GONE);
    }

    /**
     * Same as the no-argument form, but it also shows the given caption under the spinner.
     */
    public void showLoading (String textLoading){
        this.setVisibility(View.VISIBLE);
        linearLayoutLoading.setVisibility(View.VISIBLE);
        textViewLoading.setVisibility(View.VISIBLE);
        textViewLoading.setText(textLoading);
        linearLayoutWithoutConexion.setVisibility(View.GONE);
    }

    public void showWithoutConexion (String description){
        this.setVisibility(View.VISIBLE);
        linearLayoutLoading.setVisibility(View.GONE);
        this.linearLayoutWithoutConexion.setVisibility(View.VISIBLE);

        // A null or empty description keeps whatever text the view already shows, so a message
        // from an earlier call stays on screen.
        if(description != null && !description.equals("")){
            textViewWithoutConexion.setText(description);
        }
    }

    /**
     * Must be called after onFinishInflate, since the circular image view is assigned there.
     */
    public void setiCallBackRefresh(final ICallBackRefresh iCallBackRefresh){
        this.circularImageViewWithoutConexion.setOnClickListener((View v) -> {

            // new Handler() binds to the looper of the thread handling the click, which is the UI
            // thread, so the callback runs there after 1000 ms. Each tap posts another callback,
            // so quick repeated taps call the refresh once per tap. The view stays in the loading
            // state until the caller shows another state.
            showLoading();
            new Handler().postDelayed(() -> iCallBackRefresh.callBackRefreshClicked(), 1000);

        });

    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }
}
