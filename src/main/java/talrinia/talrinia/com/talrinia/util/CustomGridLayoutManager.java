package talrinia.talrinia.com.talrinia.util;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager for lists that are cleared and appended to while they are on screen (the home
 * product grid). If the adapter's notifications fall out of step with its data, RecyclerView
 * throws IndexOutOfBoundsException ("Inconsistency detected") during layout; here that layout pass
 * is logged and skipped instead of closing the app, and the next notification lays out again.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("TALRINIA-LOG", "CustomGridLayoutManager: inconsistent adapter during layout", e);
        }
    }

    /**
     * Predictive animations are what read the stale positions, so they are turned off.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
