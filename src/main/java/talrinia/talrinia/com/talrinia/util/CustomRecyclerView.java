package talrinia.talrinia.com.talrinia.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView meant to sit inside a NestedScrollView below other sections. A wrap_content
 * RecyclerView in a scroll view grows to hold every item and stops recycling; once the outer
 * NestedScrollView is given, this one is never taller than that scroll view, so it scrolls and
 * recycles its own items while the screen hands scroll deltas to the outer view (see HomeActivity).
 */
public class CustomRecyclerView extends RecyclerView {

    public NestedScrollView nestedScrollView;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNestedScrollView(NestedScrollView nestedScrollView) {
        this.nestedScrollView = nestedScrollView;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Before the scroll view has been laid out its height is 0, and then no limit is applied.
        if (nestedScrollView != null && nestedScrollView.getHeight() > 0) {
            int maxHeight = nestedScrollView.getHeight();
            if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY || MeasureSpec.getSize(heightSpec) > maxHeight)
                heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
