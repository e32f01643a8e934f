package talrinia.talrinia.com.talrinia.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * ConstraintLayout whose height follows its width with the proportion of the photo size used to
 * show photos (Constantes.PHOTO_SIZE_SHOW), like VariablePhotoSizeImageView. Base of views that
 * frame a single photo, such as the photo slots of the product form.
 */
public class VariableConstraintLayoutView extends ConstraintLayout {

    public VariableConstraintLayoutView(Context context) {
        super(context);
    }

    public VariableConstraintLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VariableConstraintLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = VariablePhotoSizeImageView.heightForWidth(width, Constantes.PHOTO_SIZE_SHOW);
        // Measured again so the children are laid out against the final height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
