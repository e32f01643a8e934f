/*
 * Builds zoomable PhotoView pages for a ViewPager, either from image routes loaded by Glide or
 * from drawable resource ids. The route list takes priority: getCount and instantiateItem both
 * check it first, so when it is non-null the resource list is ignored, even if the route list is
 * empty. Each page view also serves as the key object returned to the pager, which is why
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package talrinia.talrinia.com.talrinia.ui.comun.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

public class ImagePagerAdapter extends PagerAdapter {
	public final ArrayList<String> listRouteImages;
	public final ArrayList<Integer> listResourcesImages;
	public final ImageView.ScaleType scaleType;
	public final int backgroundColor;

	public ImagePagerAdapter(ArrayList<String> listRouteImages, ArrayList<Integer> listResourcesImages, ImageView.ScaleType scaleType, int backgroundColor) {
		this.listRouteImages = listRouteImages;
		this.listResourcesImages = listResourcesImages;
		this.scaleType = scaleType;
		this.backgroundColor = backgroundColor;
	}

	@Override
	public int getCount() {
		// Example: an empty route list and a resource list holding two ids give a count of 0.
		if (listRouteImages != null) {
			return listRouteImages.size();
		} else if (listResourcesImages != null) {
			return listResourcesImages.size();
		} else {
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return object == view;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		PhotoView image = new PhotoView(container.getContext());
		// The width fills the pager and the height wraps; adjustViewBounds lets the height follow
		// the image's aspect ratio.
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		image.setAdjustViewBounds(true);
		image.setBackgroundColor(MyApplication.getAppContext().getColor(R.color.blanco_ffffff));
		image.setScaleType(this.scaleType);
		// Route images are center-cropped by Glide and fall back to ic_avatar_vacio on error;
		// resource images are set directly with no fallback.
		if (listRouteImages != null) {
			Glide.with(MyApplication.getAppContext())
					.load(Utilities.getImageToLoad(listRouteImages.get(position)))
					.centerCrop()
					.error(R.drawable.ic_avatar_vacio)
					.into(image);
		} else if (listResourcesImages != null) {
			image.setImageDrawable(ContextCompat.getDrawable(MyApplication.getAppContext(), listResourcesImages.get(position)));
		}
		container.addView(image);
		// The container background is set to backgroundColor each time a page is created, while
		// each page image itself stays white.
		container.setBackgroundColor(backgroundColor);
		return image;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((ImageView) object);
	}

	public ArrayList<String> getListRouteImages() {
		return listRouteImages;
	}

}
