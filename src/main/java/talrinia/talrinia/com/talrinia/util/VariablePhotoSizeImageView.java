package talrinia.talrinia.com.talrinia.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import talrinia.talrinia.com.talrinia.modelo.enumeration.PhotoSize;

/**
 * ImageView whose height follows its width with the proportion of the photo size used to show
 * photos (Constantes.PHOTO_SIZE_SHOW): PHOTO_SIZE_1_1 is square, PHOTO_SIZE_3_4 is 3 wide by 4
 * tall. Changing that constant changes every photo shown in the app.
 */
public class VariablePhotoSizeImageView extends AppCompatImageView {

    public VariablePhotoSizeImageView(Context context) {
        super(context);
    }

    public VariablePhotoSizeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VariablePhotoSizeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, heightForWidth(width, Constantes.PHOTO_SIZE_SHOW));
    }

    /**
     * Height for the given width at photoSize (a PhotoSize name). For example 300 gives 400 at
     * PHOTO_SIZE_3_4 and 300 at PHOTO_SIZE_1_1 or any other value.
     */
    static int heightForWidth(int width, String photoSize) {
        if (PhotoSize.PHOTO_SIZE_3_4.toString().equals(photoSize))
            return width * 4 / 3;
        return width;
    }
}
