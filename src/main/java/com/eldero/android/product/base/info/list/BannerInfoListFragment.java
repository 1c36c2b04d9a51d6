/*
 * Adds a banner header above InfoListFragment's list. The header only appears when a "bannerid"
 * argument is given. readArguments reads the id, and initView inflates the header, attaches it
 * hidden and creates a second requester for banner items. reload refreshes the list and, when
 * there is a header, asks for page 1 of the banner column without caching it. When that page
 * arrives, showBanner fills the pager, title and dots. The page listener keeps the title and dots
 * in step with the swiped position.
 */
package com.eldero.android.product.base.info.list;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.DisplayUtils;
import com.eldero.android.platform.widget.AutoScrollViewPager;
import com.eldero.android.product.base.info.model.AttachmentRequester;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.infolist.BannerPagerAdapter;
import com.eldero.android.product.config.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 带轮播图的资讯列表：InfoListFragment 的列表（栏目 "resourceid"），上方是栏目 "bannerid" 的资讯
 * 轮播（AutoScrollViewPager + BannerPagerAdapter），显示当前一张的标题和圆点。
 */
@SuppressLint("HandlerLeak")
public class BannerInfoListFragment extends InfoListFragment {

	/**
	 * Stays empty when no "bannerid" is given; no header is made in that case and all banner work
	 * is skipped.
	 */
	private String bannerId = "";
	private View bannerHeader;
	private AutoScrollViewPager bannerPager;
	private TextView bannerTitle;
	private LinearLayout bannerDots;
	private List<InfoItem> bannerItems = new ArrayList<InfoItem>();
	/**
	 * Holds the pager's raw position, which can be far beyond the item count, so every use takes
	 * it modulo bannerItems.size().
	 */
	private int bannerIndex = 0;
	private AttachmentRequester bannerRequester;

	@Override
	public void readArguments() {
		super.readArguments();
		if (getArguments() != null) {
			bannerId = getArguments().getString("bannerid", "");
		}
	}

	/**
	 * 在列表设置适配器之前加入轮播头部（不可点击）。
	 */
	@Override
	public void initView() {
		ListView list = (ListView) getView().findViewById(R.id.list);
		if (bannerId != null && !"".equals(bannerId)) {
			// Inflated against the list for correct layout parameters but not attached, since
			// addHeaderView attaches it.
			bannerHeader = LayoutInflater.from(getActivity()).inflate(R.layout.content_banner_header, list, false);
			bannerPager = (AutoScrollViewPager) bannerHeader.findViewById(R.id.content_banner_pager);
			bannerTitle = (TextView) bannerHeader.findViewById(R.id.content_banner_title);
			bannerDots = (LinearLayout) bannerHeader.findViewById(R.id.content_banner_dots);
			bannerPager.addOnPageChangeListener(bannerPageListener);
			// Hidden until a non-empty banner page arrives, so a column without banner items shows
			// no empty header.
			bannerHeader.setVisibility(View.GONE);
			// Added before super.initView sets the adapter, because older ListView versions reject
			// headers added after setAdapter; isSelectable false keeps the header from acting as a
			// row.
			list.addHeaderView(bannerHeader, null, false);
		}
		super.initView();
		bannerRequester = new AttachmentRequester(getActivity(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The getActivity check drops replies that arrive after the fragment is detached,
				// and the header check drops replies when no banner was built.
				if (msg.what == AttachmentRequester.MSG_LOADED && getActivity() != null && bannerHeader != null) {
					List<InfoItem> list = (List<InfoItem>) msg.obj;
					// 没有轮播资讯时保留原来的轮播
					if (list != null && list.size() > 0) {
						showBanner(list);
					}
				}
				super.handleMessage(msg);
			}
		});
	}

	@Override
	public void reload() {
		super.reload();
		if (bannerHeader != null) {
			// Page 1 with noCache true: banner items are neither written to the info cache nor
			// used to compute a sinceId.
			bannerRequester.request(bannerId, "", "", "", 1, true);
		}
	}

	private void showBanner(List<InfoItem> list) {
		bannerItems = list;
		bannerPager.setAdapter(new BannerPagerAdapter(getActivity(), bannerItems));
		if (bannerItems.size() > 1) {
			// 从条数的整数倍开始，可以向两边无限滑动
			bannerPager.setCurrentItem(bannerItems.size() * 500);
		}
		// Reset to 0, which matches the start position above, since size*500 modulo size is 0.
		bannerIndex = 0;
		// Safe to index 0 because the handler only calls showBanner with a non-empty list.
		bannerTitle.setText(bannerItems.get(0).getTitle());
		refreshBannerDots();
		bannerHeader.setVisibility(View.VISIBLE);
		if (AppConstants.BANNER_AUTO_SCROLL) {
			bannerPager.startAutoScroll();
		}
	}

	private void refreshBannerDots() {
		bannerDots.removeAllViews();
		// Each dot is a bar 8dp wide and 2dp high (4 and 1 times this 2dp unit), with 4dp between
		// dots.
		int dist = DisplayUtils.dip2px(getActivity(), 2.0F);
		for (int i = 0; i < bannerItems.size(); i++) {
			TextView dot = new TextView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dist * 4, dist);
			params.setMargins(0, 0, dist * 2, 0);
			dot.setLayoutParams(params);
			// Raw position 1501 with 3 items marks dot 1501 % 3 = 1, the second dot.
			dot.setBackgroundResource(i == bannerIndex % bannerItems.size()
					? R.drawable.infolist_banner_select : R.drawable.infolist_banner_normal);
			bannerDots.addView(dot);
		}
	}

	private ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Returns early when there are no items, which avoids taking a position modulo zero if
			// the pager reports a page with no items loaded.
			if (bannerItems.isEmpty()) {
				return;
			}
			bannerIndex = position;
			refreshBannerDots();
			bannerTitle.setText(bannerItems.get(bannerIndex % bannerItems.size()).getTitle());
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
