// Stand-in for ChatKit's ShapeImageView (com.stfalcon:chatkit is not served here): a plain
// ImageView; the shape clipping is not rebuilt.
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShapeImageView extends ImageView {

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
