/*
 * Full-screen image viewer that pages through a list of image URLs, starting at a given index.
 * onCreate binds the views, reads "urlImages" and "position" from the intent extras, wires the
 * close button and then builds the pager and its dot indicator. The extras must be read before
 * loadViews runs, because the adapter and the start page come from them.
 */
package talrinia.talrinia.com.talrinia.ui.comun;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.ui.comun.adapters.ImagePagerAdapter;
import talrinia.talrinia.com.talrinia.util.HeightWrappingViewPager;
import talrinia.talrinia.com.talrinia.util.MyApplication;

import me.relex.circleindicator.CircleIndicator;

public class ImageDetailActivity extends BaseActivity
{
    /**
     * Stays 0 when the intent has no extras, and Bundle.getInt also returns 0 when the key is
     * missing, so the first image is the default.
     */
    public int position = 0;
    public ImageView imageViewClose;
    public HeightWrappingViewPager viewPagerImage;
    public CircleIndicator circleIndicatorImage;
    public ArrayList<String> urlImages;

    @Override
    public void onBackPressed()
    {
        // Back and the close icon both just finish, with no custom exit transition.
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        imageViewClose = (ImageView) findViewById(R.id.imageView_Close);
        viewPagerImage = (HeightWrappingViewPager) findViewById(R.id.viewPager_Image);
        circleIndicatorImage = (CircleIndicator) findViewById(R.id.circleIndicator_Image);

        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            urlImages = (ArrayList<String>) extras.getSerializable("urlImages");
            position = extras.getInt("position");
        }
        loadEvents();
        loadViews();
    }

    public final void loadEvents()
    {
        imageViewClose.setOnClickListener((v)-> onBackPressed());
    }

    public final void loadViews()
    {
        viewPagerImage.setAdapter(new ImagePagerAdapter(urlImages, null, ImageView.ScaleType.CENTER_INSIDE, ContextCompat.getColor(MyApplication.getAppContext(), R.color.transparente_00000000)));
        // Bound after the adapter is set so the indicator can count the pages and draw one dot for
        // each.
        circleIndicatorImage.setViewPager(viewPagerImage);
        // Applied last, after the adapter exists; for example, position 2 opens on the third URL.
        viewPagerImage.setCurrentItem(position);
    }
}
