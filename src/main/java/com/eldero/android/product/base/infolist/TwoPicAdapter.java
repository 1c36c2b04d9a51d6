/*
 * Shows items as rows of two pictures with titles. The constructor and setData regroup the flat
 * list through splitRows, and getView fills the left half of a row every time and the right half
 * only when the row has a second item. Both images share a single 3:2 box sized from the screen
 * width. A tap on either half routes that item through ContentRouter with the type given to the
 * constructor. The data-saving flag from "config_info" is read once and makes loadImage request no
 * URL.
 */
package com.eldero.android.product.base.infolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.DisplayUtils;
import com.eldero.android.platform.utils.ImageLoader;
import com.eldero.android.platform.utils.ViewFinder;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.info.model.InfoItem;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class TwoPicAdapter extends BaseAdapter {

	private SharedPreferences prefs;
	private Boolean saveFlow;
	/**
	 * Each row holds two items, except the last row, which holds one when the item count is odd.
	 */
	private List<ArrayList<InfoItem>> rows = new ArrayList<ArrayList<InfoItem>>();
	private Activity activity;
	/**
	 * Passed to ContentRouter.createIntent for every tap in this adapter.
	 */
	private int type = 1;

	public TwoPicAdapter(List<InfoItem> list, final Activity avity, int infoType) {
		this.activity = avity;
		this.type = infoType;
		prefs = this.activity.getSharedPreferences("config_info",
				Context.MODE_PRIVATE);

		saveFlow = prefs.getBoolean("issetting_saveflowopen", false);
		// rows must be built here before the view calls getCount or getView.
		splitRows(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArrayList<InfoItem> list = rows.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.infolist_item_twopic, null);
		}
		LinearLayout leftline = ViewFinder.find(convertView, R.id.left_linear);
		LinearLayout rightline = ViewFinder.find(convertView, R.id.right_linear);
		ImageView leftImage = ViewFinder.find(convertView, R.id.left_imageView);
		ImageView rightImage = ViewFinder.find(convertView, R.id.right_imageView);
		TextView leflText = ViewFinder.find(convertView, R.id.left_tv);
		TextView rightText = ViewFinder.find(convertView, R.id.right_tv);
		// two pictures side by side, 3:2 aspect ratio
		int pwidth = (DisplayUtils.getScreenWidth(activity) - DisplayUtils
				.dip2px(activity, 40.0F)) / 2;
		// Example: on a 1080 px screen where 40 dip is 120 px, pwidth is (1080 - 120) / 2 = 480
		// and pheight is 480 * 2 / 3 = 320.
		int pheight = pwidth * 2 / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pwidth, pheight);
		leftImage.setLayoutParams(params);
		rightImage.setLayoutParams(params);
		final InfoItem leftInfo = list.get(0);
		String leftTitle = leftInfo.getTitle();
		String leftUrl = leftInfo.getImageUrl();
		leftUrl = firstImageUrl(leftUrl);
		leflText.setText(leftTitle);
		loadImage(leftImage, leftUrl);
		// A reused view may come from a one-item row, so the right half is explicitly made visible
		// again for two-item rows.
		if (list.size() == 1) {
			rightline.setVisibility(View.GONE);
		} else if (list.size() == 2) {
			rightline.setVisibility(View.VISIBLE);
			final InfoItem rightInfo = list.get(1);
			String rightTitle = rightInfo.getTitle();
			String rightUrl = rightInfo.getImageUrl();
			rightUrl = firstImageUrl(rightUrl);
			rightText.setText(rightTitle);
			loadImage(rightImage, rightUrl);

			// The listener is replaced on every bind, so a reused view opens the item it currently
			// shows.
			rightline.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = ContentRouter.createIntent(activity,
							rightInfo, "", "", type);
					activity.startActivity(intent);
				}
			});
		}

		leftline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ContentRouter.createIntent(activity, leftInfo,
						"", "", type);
				activity.startActivity(intent);
			}
		});

		return convertView;

	}

	/**
	 * A null or empty path gives "", and a comma-separated path gives its first entry; unlike the
	 * banner pager, "_middle" is left unchanged here.
	 */
	private String firstImageUrl(String imagePath) {
		if (imagePath == null || "".equals(imagePath)) {
			imagePath = "";
		} else {
			if (imagePath.contains(",")) {
				String[] pics = imagePath.split(",");
				imagePath = pics[0];
			}
		}
		return imagePath;
	}

	private void loadImage(ImageView imageView, String url) {
		// The placeholder goes in first, so a reused view does not keep the previous row's picture
		// while loading, or when no URL is loaded.
		imageView.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.general_default_imagebg16_9));
		// data-saving mode: load no pictures
		if (saveFlow) {
			url = "";
		}
		ImageLoader.displayImage(url, imageView,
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
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Groups the items into rows of two; an odd last item gets a row of its own. */
	public void splitRows(List<InfoItem> items) {
		ArrayList<ArrayList<InfoItem>> mlist = new ArrayList<ArrayList<InfoItem>>();
		// Example: with 5 items the odd branch runs 5 / 2 + 1 = 3 times, giving [0,1], [2,3] and
		// then [4] when i equals 5 / 2; an empty list takes the even branch and yields no rows.
		if (items.size() % 2 == 0) {
			for (int i = 0; i < items.size() / 2; i++) {
				ArrayList<InfoItem> childlist = new ArrayList<InfoItem>();
				childlist.add(items.get(i * 2));
				childlist.add(items.get(i * 2 + 1));
				mlist.add(childlist);
			}
		} else {
			for (int i = 0; i < items.size() / 2 + 1; i++) {
				ArrayList<InfoItem> childlist = new ArrayList<InfoItem>();
				if (i == items.size() / 2) {
					childlist.add(items.get(i * 2));
				} else {
					childlist.add(items.get(i * 2));
					childlist.add(items.get(i * 2 + 1));
				}
				mlist.add(childlist);
			}
		}
		// The old rows are replaced completely, not appended to.
		rows = mlist;
	}

	public void setData(List<InfoItem> items) {
		splitRows(items);
		// The notification makes the list ask getCount again, because the number of rows may have
		// changed.
		this.notifyDataSetChanged();
	}
}
