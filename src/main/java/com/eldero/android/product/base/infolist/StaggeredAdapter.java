/*
 * Fills a list-style view with one cell per item, showing its title and first image. When a
 * picture finishes loading, its view is resized to half the screen width, with a height that keeps
 * the picture's aspect ratio, so cells differ in height. The data-saving flag from "config_info"
 * is read once in the constructor and, when set, hides every picture. setItems swaps in a new list
 * and triggers a redraw.
 */
package com.eldero.android.product.base.infolist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.DisplayUtils;
import com.eldero.android.platform.utils.ImageDisplayHelper;
import com.eldero.android.platform.utils.ViewFinder;
import com.eldero.android.product.base.info.model.InfoItem;

import java.util.List;

import org.xutils.common.Callback;

public class StaggeredAdapter extends BaseAdapter {

	private SharedPreferences prefs;
	/**
	 * Read only in the constructor, so a later change to the preference is not seen by this
	 * adapter.
	 */
	private Boolean saveFlow;
	private List<InfoItem> items;
	private Activity activity;

	public StaggeredAdapter(List<InfoItem> items, Activity activity) {
		this.activity = activity;
		this.items = items;
		prefs = this.activity.getSharedPreferences("config_info",
				Context.MODE_PRIVATE);
		saveFlow = prefs.getBoolean("issetting_saveflowopen", false);
	}

	public void setItems(List<InfoItem> items) {
		this.items = items;
		// Without this notification the view keeps showing rows from the old list and may index
		// past its end.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		InfoItem item = items.get(position);
		String title = item.getTitle();
		String url = item.getImageUrl();
		// URL resolution: if the flag is set, or the URL is null or empty, the result is ""; a
		// comma list gives its first entry, so "a.jpg,b.jpg" becomes "a.jpg".
		if (saveFlow){
			url = "";
		}else {
			if (url ==  null || "".equals(url)){
				url = "";
			}else {
				if (url.contains(",")) {
					String[] pics = url.split(",");
					url = pics[0];
				}
			}
		}
		// Cells are reused, so the picture's visibility is set in both branches below to clear any
		// state left from an earlier item.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.infolist_staggered_item, null);
		}
		final ImageView picView = ViewFinder.find(convertView,R.id.news_pic);
		TextView textView = ViewFinder.find(convertView,R.id.news_title);
		textView.setText(title);
		// An empty URL means no picture, so the image view is collapsed instead of loaded.
		if (!"".equals(url)){
			picView.setVisibility(View.VISIBLE);
			ImageDisplayHelper.displayImage(url, picView, new Callback.ProgressCallback<Drawable>() {
				@Override
				public void onWaiting() {
				}

				@Override
				public void onStarted() {
				}

				@Override
				public void onLoading(long total, long current, boolean isDownloading) {
				}

				@Override
				public void onSuccess(Drawable drawable) {
					// half the screen width, height keeps the picture's aspect ratio
					int pwidth = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(activity, 30.0F)) / 2;
					// Example: on a 1080 px wide screen where 30 dip is 90 px, pwidth is 495; a
					// 800×600 picture gives 600 * 495 / 800 = 371 after integer division.
					int pheight = ImageDisplayHelper.toBitmap(drawable).getHeight() * pwidth / ImageDisplayHelper.toBitmap(drawable).getWidth();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pwidth,pheight);
					picView.setLayoutParams(params);
				}

				@Override
				public void onError(Throwable throwable, boolean b) {}

				@Override
				public void onCancelled(Callback.CancelledException e) {}

				@Override
				public void onFinished() {}
			});
		}else{
			picView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
