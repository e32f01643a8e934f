/*
 * A compound view showing a user's avatar, name, average rating, rating count and response time,
 * plus a button whose visibility is configurable. The avatar size and the button visibility come
 * from the DetailUser styleable attributes in XML, or from fixed defaults in code, and are applied
 * in onFinishInflate. Because of this, both fields must be set before that method runs. setUser
 * fills every child from an Owner, while reloadPhotoUser swaps only the avatar image.
 */
package talrinia.talrinia.com.talrinia.ui.comun.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.server.Owner;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

public class DetailUserView extends LinearLayout {

    public CircularImageView circularImageViewPhoto;
    public TextView textViewName;
    public RatingBar ratingBarPuntuationAssessments;
    public TextView textViewNumPuntuationAssessments;
    public TextView textViewTimeResponse;
    public ImageButton imageButtonGo;

    /**
     * Size in pixels, applied in onFinishInflate as both width and height of the avatar.
     */
    public int sizeImage;
    /**
     * Passed unchanged to View.setVisibility in onFinishInflate.
     */
    public int visibilityImageButtonGo;

    public DetailUserView(Context context) {
        super(context);

        initializeViews(context);

        // Views built in code never get onFinishInflate from the framework, so bind the children
        // here with the same defaults the styleable would supply.
        this.sizeImage = 79;
        this.visibilityImageButtonGo = 1;
        onFinishInflate();
    }

    public DetailUserView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeViews(context);

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DetailUser, 0, 0);
        // Indexes 0 and 1 follow the attribute order of the DetailUser styleable, and the second
        // arguments are used when an attribute is absent. The finally block recycles the
        // TypedArray even if a read throws.
        try {
            this.sizeImage = a.getDimensionPixelSize(0, 79);
            this.visibilityImageButtonGo = a.getInt(1, 1);
        } finally {
            a.recycle();
        }
    }

    public DetailUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initializeViews(context);

        // defStyleAttr goes to the superclass only; the lookup passes 0 for both default-style
        // arguments, so only attrs and the theme supply values.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DetailUser, 0, 0);
        try {
            this.sizeImage = a.getDimensionPixelSize(0, 79);
            this.visibilityImageButtonGo = a.getInt(1, 1);
        } finally {
            a.recycle();
        }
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
            inflater.inflate(R.layout.view_detail_user, this);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        circularImageViewPhoto = findViewById(R.id.circularImageView_Photo);
        textViewName = findViewById(R.id.textView_Name);
        ratingBarPuntuationAssessments = findViewById(R.id.ratingBar_PuntuationAssessments);
        textViewNumPuntuationAssessments = findViewById(R.id.textView_NumPuntuationAssessments);
        textViewTimeResponse = findViewById(R.id.textView_TimeResponse);
        imageButtonGo = findViewById(R.id.imageButton_Go);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) circularImageViewPhoto.getLayoutParams();
        layoutParams.height = sizeImage;
        layoutParams.width = sizeImage;
        circularImageViewPhoto.setLayoutParams(layoutParams);

        imageButtonGo.setVisibility(visibilityImageButtonGo);
    }

    public void setUser(Owner user) {

        if (user != null) {
            // Glide with the application context ties the request to the application's lifecycle
            // rather than to the hosting screen; the round empty-avatar drawable shows while the
            // image loads.
            Glide.with(MyApplication.getAppContext()).load(Utilities.getImageToLoad(user.getAvatarUrl())).
                    placeholder(R.drawable.ic_avatar_vacio_redondo).centerCrop().into(circularImageViewPhoto);

            textViewName.setText(user.getName());
            // A null average shows as zero stars.
            ratingBarPuntuationAssessments.setRating(user.getRatingAverage() != null ? user.getRatingAverage().floatValue() : 0f);
            // Shows the count in parentheses, so 12 ratings display as "(12)".
            textViewNumPuntuationAssessments.setText("(" + user.getTotalRatings() + ")");

            if (user.getResponseTime() == null) {
                // INVISIBLE keeps the text's space so the layout does not shift; a later user with
                // a response time makes it visible again.
                textViewTimeResponse.setVisibility(View.INVISIBLE);
            } else {
                textViewTimeResponse.setText(Utilities.getTextTimeResponseUser(user.getResponseTime()));
                textViewTimeResponse.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces only the avatar with the same placeholder and cropping as setUser, leaving the
     * other fields as they were.
     */
    public void reloadPhotoUser(String photoUrl) {
        Glide.with(MyApplication.getAppContext()).load(Utilities.getImageToLoad(photoUrl)).
                placeholder(R.drawable.ic_avatar_vacio_redondo).centerCrop().into(circularImageViewPhoto);
    }

}
