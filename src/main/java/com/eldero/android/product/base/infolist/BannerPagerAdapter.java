/*
 * Supplies an endlessly looping image pager over a list of items. When there are two or more
 * items, getCount reports Integer.MAX_VALUE, and instantiateItem maps each page position back into
 * the list with position modulo the list size. Each page is an inflated ImageView that shows a
 * default drawable until the loader delivers the bitmap. A click on a page routes its item through
 * ContentRouter to a new activity. The flag that loadSettings reads from "config_info", called
 * from the constructor, decides whether any image URL reaches the loader.
 */
package com.eldero.android.product.base.infolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.platform.utils.ImageLoader;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.info.model.InfoItem;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

	private List<InfoItem> items = new ArrayList<InfoItem>();
	private Activity activity;
	private SharedPreferences prefs;
	/**
	 * Set by loadSettings; while true, instantiateItem leaves the load URL empty, so no picture is
	 * requested.
	 */
	private Boolean saveFlow;

	public BannerPagerAdapter(Activity activity, List<InfoItem> items) {
		this.activity = activity;
		this.items = items;
		loadSettings();
	}

	public void loadSettings() {
		prefs = activity.getApplicationContext().getSharedPreferences("config_info", Context.MODE_PRIVATE);
		saveFlow = prefs.getBoolean("issetting_saveflowopen", false);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** With more than one item the pager loops endlessly. */
	@Override
	public int getCount() {
		// An empty list gives zero pages, and a single item gives exactly one page that does not
		// loop.
		return items.size() > 1 ? Integer.MAX_VALUE : items.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the ImageView it added as the page key, so an identity
		// comparison is enough.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Example: with 3 items, page 7 shows items.get(7 % 3), the item at index 1.
		final InfoItem item = items.get(position % items.size());
		final ImageView pageImageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.infolist_item_imageview, null);
		String url = item.getImageUrl();
		// Stays empty when the flag is set, so the loader gets "" and the placeholder drawable
		// remains.
		String loadUrl = "";
		if (!saveFlow) {
			// Only the first of several comma-separated URLs is used, with "_middle" turned into
			// "_big"; for example, "a_middle.jpg,b.jpg" loads "a_big.jpg".
			if (url.contains(",")) {
				String[] s = url.split(",");
				loadUrl = s[0].replaceAll("_middle", "_big");
			} else {
				loadUrl = url.replaceAll("_middle", "_big");
			}
		}
		pageImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.general_default_imagebg16_9));
		ImageLoader.displayImage(loadUrl, pageImageView,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						
						if (loadedImage != null) {
							((ImageView) view).setImageBitmap(loadedImage);
						}
					}
				});
		pageImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that ClickUtils.isFastDoubleClick reports as fast repeats are ignored, so
				// one tap opens one screen.
				if (!ClickUtils.isFastDoubleClick()) {
					Intent intent = ContentRouter.createIntent(activity, item,
							"", "",
							items.get(position % items.size()).getExtra());
					// ContentRouter may return no intent for an item; in that case the tap does
					// nothing.
					if (intent != null) {
						activity.startActivity(intent);
					}

				}
			}
		});
		// The page must be attached to the container before it is returned, and destroyItem later
		// removes this same view.
		container.addView(pageImageView);
		return pageImageView;
	}
}
