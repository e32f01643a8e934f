/*
 * Measures a ViewPager whose height is not exact by measuring the pages it currently holds and
 * taking the tallest one's height. Each page gets the pager's width minus its horizontal padding
 * as an exact width, plus an unspecified height, so it reports its full natural height. That
 * height, plus vertical padding and capped by the offered size under AT_MOST, goes to ViewPager's
 * own onMeasure as an exact spec.
 */
package talrinia.talrinia.com.talrinia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that, given a wrap_content height, takes the height of its tallest page instead of
 * filling all the space it is offered. With an exact height it measures like a plain ViewPager.
 */
public class HeightWrappingViewPager extends ViewPager {

    public HeightWrappingViewPager(Context context) {
        super(context);
    }

    public HeightWrappingViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
            int maxHeight = 0;
            // Only pages currently added as children are counted. For example, pages of 200 and
            // 350 px with 8 px top and bottom padding give 366, which is cut to 300 when the pager
            // is offered at most 300.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
            int height = maxHeight + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST)
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
