package talrinia.talrinia.com.talrinia.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shows at most COLLAPSED_MAX_LINES lines, ending in an ellipsis, and shows the whole
 * text when tapped. Another tap collapses it again. Setting a new text collapses it, so a recycled
 * row does not keep the state of the previous one.
 */
public class ExpandableTextView extends AppCompatTextView {

    public static final int COLLAPSED_MAX_LINES = 3;

    public boolean expanded;

    // False while the TextView constructor runs, which already calls setText.
    private boolean initialized;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initialized = true;
        setEllipsize(TextUtils.TruncateAt.END);
        collapse();
        setOnClickListener(view -> {
            if (expanded)
                collapse();
            else
                expand();
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (initialized)
            collapse();
    }

    public void expand() {
        expanded = true;
        setMaxLines(Integer.MAX_VALUE);
    }

    public void collapse() {
        expanded = false;
        setMaxLines(COLLAPSED_MAX_LINES);
    }
}
