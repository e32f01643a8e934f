package talrinia.talrinia.com.talrinia.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.ui.comun.SplashActivity;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.home.views.SectionCategoryHomeView;

import static org.robolectric.Shadows.shadowOf;

/** The app from its start to a filled home screen, and what that screen shows, for the start and the tests. */
public final class HomeScreen {

    private HomeScreen() {
    }

    /**
     * Launches SplashActivity, follows it to HomeActivity and waits until its sections arrive; until the
     * home data comes, the content is hidden behind the loading view.
     */
    public static HomeActivity open() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || !HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("SplashActivity did not open HomeActivity: " + next);
        }
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, next).create();
        HomeActivity home = controller.get();
        if (home.withoutConexionView.getVisibility() != View.VISIBLE || home.nestedScrollViewContainer.getVisibility() != View.GONE) {
            throw new AssertionError("HomeActivity shows its content before the home data arrives");
        }
        controller.start().postCreate(null).resume().visible();
        Host.waitFor(() -> home.nestedScrollViewContainer.getVisibility() == View.VISIBLE);
        Host.waitFor(() -> home.linearLayoutSections.getChildCount() > 0 && !home.loading);
        return home;
    }

    /** The banners count, each section's title with its products (text shown and price), and the grid. */
    public static List<String> describe(HomeActivity home) {
        List<String> lines = new ArrayList<>();
        lines.add("Banners: " + (home.viewPagerImage.getAdapter() == null ? 0 : home.viewPagerImage.getAdapter().getCount()));
        for (int i = 0; i < home.linearLayoutSections.getChildCount(); i++) {
            View child = home.linearLayoutSections.getChildAt(i);
            if (!(child instanceof SectionCategoryHomeView)) continue;
            SectionCategoryHomeView section = (SectionCategoryHomeView) child;
            lines.add("Section: " + section.textViewNameHomeCategory.getText());
            products(section.findViewById(R.id.recyclerView_Products), section.getCategoryHome().getListProductsShow(), lines);
        }
        lines.add("Grid:");
        products(home.customRecyclerViewAllProducts, home.listProducts, lines);
        return lines;
    }

    /** Each product card shown in the list: the product's name, the brand the card shows and its price. */
    private static void products(ViewGroup list, List<Product> shown, List<String> lines) {
        int card = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView brand = list.getChildAt(i).findViewById(R.id.textView_Brand);
            TextView price = list.getChildAt(i).findViewById(R.id.textView_Price);
            if (brand != null && price != null) {
                lines.add("  " + shown.get(card++).getName() + " (" + brand.getText() + ") - " + price.getText());
            }
        }
    }
}
