// Stand-in for RangeSeekBar (com.github.Jay-Goo:RangeSeekBar is not served here): keeps a range
// (0-100 unless a set value lies outside it, which widens it: the app's layouts set no range) and
// a left and right value. setValue reports the change to the listener with isFromUser false; a
// drag across the view moves the nearer thumb and reports with isFromUser true. The one-value
// setValue makes it a single-thumb bar (the left value only, as the app's distance bar). The bar
// draws a simple track and its thumbs.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The layout attributes are passed only to View, so any range, mode, colours or thumb drawables
 * set in XML are ignored, unlike the library's RangeSeekBar, which reads its own attributes. The
 * height always defaults to 32 dp, and drawing uses fixed grey colours.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

        void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

        void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int heightPx;

    private float minValue = 0;
    private float maxValue = 100;
    private float leftValue = minValue;
    private float rightValue = maxValue;
    private boolean singleThumb;
    private boolean trackingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        heightPx = Math.round(32 * getResources().getDisplayMetrics().density);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setValue(float value) {
        singleThumb = true;
        setValue(value, Math.max(value, maxValue));
    }

    public void setValue(float leftValue, float rightValue) {
        minValue = Math.min(minValue, leftValue);
        maxValue = Math.max(maxValue, rightValue);
        this.leftValue = leftValue;
        this.rightValue = Math.max(leftValue, rightValue);
        changed(false);
    }

    public float getLeftValue() {
        return leftValue;
    }

    public float getRightValue() {
        return rightValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        float value = minValue + (maxValue - minValue) * Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                trackingLeft = singleThumb || Math.abs(value - leftValue) <= Math.abs(value - rightValue);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, trackingLeft);
                }
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(value);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, trackingLeft);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float value) {
        if (trackingLeft) {
            leftValue = Math.min(value, rightValue);
        } else {
            rightValue = Math.max(value, leftValue);
        }
        changed(true);
    }

    private void changed(boolean isFromUser) {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, isFromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(heightPx, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreY = getHeight() / 2f;
        float span = maxValue - minValue;
        float leftX = span == 0 ? 0 : getWidth() * (leftValue - minValue) / span;
        float rightX = span == 0 ? getWidth() : getWidth() * (rightValue - minValue) / span;
        paint.setStrokeWidth(getHeight() / 8f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centreY, getWidth(), centreY, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(leftX, centreY, rightX, centreY, paint);
        canvas.drawCircle(leftX, centreY, getHeight() / 4f, paint);
        if (!singleThumb) {
            canvas.drawCircle(rightX, centreY, getHeight() / 4f, paint);
        }
    }
}
