/*
 * Lays out the attachment rows inside one article card in one of three styles. The style depends
 * on position and on whether the item has an image URL: the first row gets a large image, later
 * rows get a left thumbnail, and an empty URL gives text only. getItemViewType picks the style.
 * getView inflates the matching layout when no view is recycled, fills in the title, the formatted
 * time and, for the two list styles, the source, then starts an image load for the first URL of a
 * comma-separated list. The constructor also reads the screen metrics and one boolean preference
 * from the "config_info" store.
 */
package com.eldero.android.product.base.card.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ImageLoader;
import com.eldero.android.platform.utils.StringUtils;
import com.eldero.android.platform.utils.TimeUtils;
import com.eldero.android.platform.utils.ViewFinder;
import com.eldero.android.product.base.info.model.InfoItem;

import java.util.ArrayList;

public class CardItemAdapter extends BaseAdapter {
	/**
	 * These constants are the values getItemViewType returns. They cover 0..2, which matches
	 * getViewTypeCount of 3, so the list keeps a separate recycle pool for each style.
	 */
	private final int viewTypeOne = 0;         	// 有一张图；
	private final int viewTypeLeftPic = 1;      // 有左图；
	private final int viewTypeNoPic = 2;        // 没有图；
	
	double density;
	int screenHeight;
	int screenWidth;
	private Activity activity;
	private SharedPreferences preferences;
	private ArrayList<InfoItem> items = new ArrayList<InfoItem>();
	/**
	 * Read once at construction from key "issetting_saveflowopen", defaulting to false when the
	 * key is absent.
	 */
	private Boolean saveFlowOpen;
	
	public CardItemAdapter(ArrayList<InfoItem> items, Activity activity){
		this.activity = activity;
		this.items = items;
		initScreenMetrics();
		preferences = activity.getSharedPreferences("config_info",
				Activity.MODE_PRIVATE);
		saveFlowOpen = preferences.getBoolean("issetting_saveflowopen", false);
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
	public int getItemViewType(int position) {
		InfoItem item = items.get(position);
		String imgArr = item.getImageUrl();
        // 第一项有图时是大图样式;
        // 其他项有图时是左图的样式。
		if (position == 0) {
            if (StringUtils.isEmpty(imgArr)) {
                return viewTypeNoPic;
            } else {
                return viewTypeOne;
            }

        } else {
            if (StringUtils.isEmpty(imgArr)) {
                return viewTypeNoPic;
            } else {
                return viewTypeLeftPic;
            }

        }
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return.
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		InfoItem item = items.get(position);
		String imgUrlStr = item.getImageUrl();
		String timeStr = item.getTime();
		String title = item.getTitle();
		String source = item.getSource();
		int index = getItemViewType(position);
		switch (index) {
		
		case viewTypeOne:// 大图
			// A recycled convertView arrives only for the same view type, so it already has this
			// layout.
			if (convertView == null) {
				//设置布局
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.cardcolumn_infolist_item_one, null);
			}
			
			ImageView bottomImage1 = ViewFinder.find(convertView, R.id.card_item_image);
			TextView bottomTitle1 = ViewFinder.find(convertView, R.id.card_item_title);
			TextView bottomTime1 = ViewFinder.find(convertView, R.id.card_item_time);
			RelativeLayout layout = ViewFinder.find(convertView, R.id.card_bottom_r1);
			// An alpha of 200 out of 255 makes the caption strip's background partly see-through.
			layout.getBackground().setAlpha(200);
			String correctTime1 = "";
			// A non-empty time must parse as a long or Long.parseLong throws. A null or empty time
			// is passed to the view as it is.
			if(timeStr != null && !"".equals(timeStr)){
				correctTime1 = TimeUtils.formatDate(Long.parseLong(timeStr));
			}else{
				correctTime1 = timeStr;
			}
			String imageUrl = imgUrlStr;
			// The image styles are chosen only for a non-empty URL, so imgUrlStr is not null here.
			// Example: "u1,u2" loads "u1", and a single URL is used whole.
			if(imgUrlStr.indexOf(",") != -1){
				String[] urls = imgUrlStr.split(",");
				imageUrl = urls[0];
			}
			
			bottomTitle1.setText(title);
			bottomTime1.setText(correctTime1);
			
			// The placeholder is set before the load starts, so a recycled view does not keep
			// showing the previous row's picture while the new one loads.
			bottomImage1.setImageDrawable(activity.getResources().getDrawable(R.drawable.general_default_imagebg16_9));
			ImageLoader.loadImage(imageUrl, bottomImage1);
			break;
		
		case viewTypeLeftPic:// 左边小图
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.cardcolumn_infolist_item_leftpic, null);
			}

			ImageView leftImage2 = ViewFinder.find(convertView, R.id.card_infolist_item_image);
			TextView title2 = ViewFinder.find(convertView, R.id.card_infolist_item_title);
			TextView time2 = ViewFinder.find(convertView, R.id.card_infolist_item_time);
			TextView source2 = ViewFinder.find(convertView, R.id.card_infolist_item_source);
			String correctTime2 = "";
			if(timeStr != null && !"".equals(timeStr)){
				correctTime2 = TimeUtils.formatDate(Long.parseLong(timeStr));
			}else{
				correctTime2 = timeStr;
			}
			String imageUrl2 = imgUrlStr;
			if(imgUrlStr.indexOf(",") != -1){
				String[] urls = imgUrlStr.split(",");
				imageUrl2 = urls[0];
			}
			
			title2.setText(title);
			time2.setText(correctTime2);
			source2.setText(source);
			
			leftImage2.setImageDrawable(activity.getResources().getDrawable(R.drawable.general_default_imagebg16_9));
			ImageLoader.loadImage(imageUrl2, leftImage2);
			break;
			
		case viewTypeNoPic:// 没图
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.cardcolumn_infolist_item_nopic, null);
			}
			
			// This layout has no image view, so no image load is started.
			TextView title3 = ViewFinder.find(convertView, R.id.card_infolist_item_title);
			TextView time3 = ViewFinder.find(convertView, R.id.card_infolist_item_time);
			TextView source3 = ViewFinder.find(convertView, R.id.card_infolist_item_source);
			String correctTime3 = "";
			if(timeStr != null && !"".equals(timeStr)){
				correctTime3 = TimeUtils.formatDate(Long.parseLong(timeStr));
			}else{
				correctTime3 = timeStr;
			}
			
			title3.setText(title);
			time3.setText(correctTime3);
			source3.setText(source);
			
			break;
		default:
			break;
		}
		return convertView;
	}

	private void initScreenMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Converts dpi into a scale factor relative to 160 dpi. For example, 480 dpi gives 3.0.
		density = (double) metric.densityDpi / 160;

		screenHeight = metric.heightPixels;
		screenWidth = metric.widthPixels;// 屏幕宽度（像素）
	}
}
