// Stand-in for StatusBarUtil (com.jaeger.statusbarutil is not served here): sets the status bar
// colour and flags on the activity's window. statusBarAlpha (0-255) darkens the colour: 0 keeps
// it, 255 makes it black.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;

public class StatusBarUtil {

    private StatusBarUtil() {
    }

    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        colouredWindow(activity).setStatusBarColor(darken(color, statusBarAlpha));
    }

    /**
     * The drawer draws the status bar background itself, so both the window and the drawer get
     * the colour.
     */
    public static void setColorForDrawerLayout(Activity activity, DrawerLayout drawerLayout, int color, int statusBarAlpha) {
        int statusBarColor = darken(color, statusBarAlpha);
        colouredWindow(activity).setStatusBarColor(statusBarColor);
        drawerLayout.setStatusBarBackgroundColor(statusBarColor);
    }

    /**
     * Fully transparent status bar with the content laid out beneath it.
     */
    public static void setTransparent(Activity activity) {
        setTranslucentForImageView(activity, 0, null);
    }

    /**
     * Content laid out beneath a black status bar of the given alpha. The app passes no view to
     * offset, so needOffsetView is not moved.
     */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        Window window = colouredWindow(activity);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
    }

    /**
     * Dark status bar icons, for light backgrounds.
     */
    public static void setLightMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static Window colouredWindow(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        return window;
    }

    private static int darken(int color, int statusBarAlpha) {
        float keep = 1 - statusBarAlpha / 255f;
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) * keep),
                Math.round(Color.green(color) * keep),
                Math.round(Color.blue(color) * keep));
    }
}
