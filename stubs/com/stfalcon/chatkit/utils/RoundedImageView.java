// Stand-in for ChatKit's RoundedImageView (com.stfalcon:chatkit is not served here): a plain
// ImageView; the rounded corners are not rebuilt.
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
