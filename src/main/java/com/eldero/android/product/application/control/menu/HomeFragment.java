/*
 * Builds the home screen's bottom tab bar from a channel list and swaps one content fragment per
 * tab inside R.id.content_frame. onActivityCreated looks up views, then measures the screen, then
 * creates the Handler and the loaders that post results back to it. When message 123 brings a
 * non-empty channel list, the tab bar is rebuilt. Five or fewer channels get a tab each, and more
 * than five get four tabs plus a button that opens a dialog grid of the rest. Tab fragments live
 * in five slot fields that are created lazily and hidden or shown in turn, and the static
 * selectedIndex tracks the current tab.
 */
package com.eldero.android.product.application.control.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.platform.utils.DisplayUtils;
import com.eldero.android.platform.utils.ImageDisplayHelper;
import com.eldero.android.product.application.control.adapter.MoreChannelAdapter;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.FragmentFactory;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.indexFrame.model.BaseFrameEntity;
import com.eldero.android.product.base.indexFrame.model.FrameService;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.info.model.InfoService;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.platform.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements OnClickListener {
	private RelativeLayout topLeftLayout, searchLayout;
	private LinearLayout bottomLayout, tabBarLayout;
	/**
	 * Number of equal-width columns in the tab bar: addTab and addMoreButton divide screenWidth by
	 * it, so it must be set to a non-zero value before either runs.
	 */
	int columnCount = 1;
	/**
	 * Static, so it is shared by every instance of this class. Tab clicks compare against it to
	 * ignore a repeat click, and refreshTabs resets it to 0.
	 */
	public static int selectedIndex = 0;
	/**
	 * One content fragment per tab position. Each is null until showFragment first creates it and
	 * is set back to null by refreshTabs.
	 */
	private Fragment firstTabFragment, secondTabFragment, thirdTabFragment, fourthTabFragment, fifthTabFragment;
	private ImageView topLeftImage, logoIcon, searchIcon;
	private TextView moreText;
	private LinearLayout moreLayout;

	private Handler handler;
	private FragmentFactory fragmentFactory;
	private FragmentManager fragmentManager;
	private View rootView;
	private AlertDialog moreDialog;
	private MoreChannelAdapter moreAdapter;
	private FrameService channelLoader;
	/**
	 * tabItems is a copy of the latest channel list and drives the tab labels, icons and
	 * fragments. moreItems is one reused list that collectMoreItems refills in place.
	 */
	private List<BaseFrameEntity> tabItems = new ArrayList<BaseFrameEntity>();
	private List<BaseFrameEntity> channelItems = new ArrayList<BaseFrameEntity>();
	private List<BaseFrameEntity> moreItems = new ArrayList<BaseFrameEntity>();
	/**
	 * Filled once by initMetrics, in pixels.
	 */
	int screenHeight, screenWidth, iconSize;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.product_home_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initViews sets fragmentManager and the layouts, and initMetrics sets
		// screenWidth and iconSize. initData comes last because the channels it loads are laid out
		// with all of these.
		initViews();
		initMetrics();
		initData();
	}

	private void initViews() {
		topLeftLayout = (RelativeLayout) rootView.findViewById(R.id.top_left_rl);
		searchLayout = (RelativeLayout) rootView.findViewById(R.id.top_search_rl);
		topLeftImage = (ImageView) rootView.findViewById(R.id.top_left_img);
		logoIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
		searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);

		bottomLayout = (LinearLayout) rootView.findViewById(R.id.li_bottom);
		tabBarLayout = (LinearLayout) rootView.findViewById(R.id.tabbar_lin);
		topLeftLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.VISIBLE);
		topLeftImage.setVisibility(View.VISIBLE);
		logoIcon.setVisibility(View.VISIBLE);
		searchIcon.setVisibility(View.VISIBLE);

		topLeftLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		// fragmentManager stays null if this fails, and every later transaction in this class uses
		// it.
		if (getActivity() != null && isAdded()) {
			fragmentManager = getActivity().getSupportFragmentManager();
		}
	}

	public void initData() {
		// The no-argument Handler binds to the Looper of the thread that creates it, here the main
		// thread, so handleMessage may touch views directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 123 carries the channel list as a List<BaseFrameEntity>. A null or empty
				// list, or one that comes after the fragment was detached, leaves the tabs as they are.
				if (msg.what == 123) {
					// Assigned before the null check, so a null payload also replaces the previous
					// list.
					channelItems = (List<BaseFrameEntity>) msg.obj;
					if (null != channelItems && isAdded()) {
						if (channelItems.size() > 0) {
							// The returned list is the moreItems field itself, refilled with the
							// channels from index 4 on.
							moreItems = collectMoreItems(channelItems);
							refreshTabs();
						}
					}
				} else if (msg.what == FrameService.FRAMES_UPDATED) {
					// Re-reads the frames through the same loader, whose results come back to this
					// handler.
					channelLoader.loadFrames();
				} else if (msg.what == InfoService.OPEN_INFO) {
					InfoItem infoItem = (InfoItem) msg.obj;
					// Made before the activity check, so the router is called even if the fragment
					// has just been detached.
					Fragment infoFragment = ContentRouter.createFragment(getActivity(), infoItem, "", "");
					if (getActivity() == null) {
						return;
					}
					FragmentTransaction ft = fragmentManager.beginTransaction();
					// The info page takes the fourth slot: the fragment there before is removed and
					// the other tabs are hidden, so only the page shows.
					if (infoFragment != null) {
						hideAllFragments(ft);
						if (fourthTabFragment != null)
							ft.remove(fourthTabFragment);
						fourthTabFragment = infoFragment;
						ft.add(R.id.content_frame, fourthTabFragment);
					}
					// Runs even when the router returned null, committing an empty transaction.
					ft.commit();
				}
				super.handleMessage(msg);
			}
		};
		// The factory and the loader share this handler, so anything they post arrives in
		// handleMessage above.
		fragmentFactory = new FragmentFactory(getActivity(), handler);
		channelLoader = new FrameService(getActivity(), handler);
		loadChannels();
	}

	private void loadChannels() {
		// Both calls go through the loader that posts to the shared handler, so their results
		// reach handleMessage.
		channelLoader.loadFrames();
		channelLoader.requestFrames();
	}

	// Channels after the fourth are offered in the "more" dialog.
	private List<BaseFrameEntity> collectMoreItems(List<BaseFrameEntity> channelItems) {
		// Example: seven channels give indexes 4, 5 and 6. Four or fewer give nothing.
		moreItems.clear();
		if (channelItems.size() > 4) {
			for (int i = 4; i < channelItems.size(); i++) {
				moreItems.add(channelItems.get(i));
			}
		}
		return moreItems;
	}

	/**
	 * Replaces tabItems with the whole channel list and shows the first tab. The tab fragments made
	 * for an earlier list are removed, so each slot is made anew for its new channel.
	 */
	private void refreshTabs() {
		// The old fragments must leave content_frame before their fields are cleared. Otherwise
		// they would stay attached behind the new ones with nothing left to hide them.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		for (Fragment tab : new Fragment[] { firstTabFragment, secondTabFragment, thirdTabFragment, fourthTabFragment, fifthTabFragment }) {
			if (tab != null)
				ft.remove(tab);
		}
		ft.commit();
		// With every slot null, showFragment creates each tab fragment fresh from the new
		// tabItems.
		firstTabFragment = secondTabFragment = thirdTabFragment = fourthTabFragment = fifthTabFragment = null;
		tabItems.clear();
		tabItems.addAll(channelItems);
		// Cleared first so repeated refreshes don't stack a second set of tabs.
		tabBarLayout.removeAllViews();
		if (tabItems.size() > 0) {
			selectedIndex = 0;
			// Builds the first tab's content before the bar is drawn, and refreshTabs highlights
			// tab 0 to match.
			showFragment(0);
		}

		// More than five channels fill five columns: four tabs plus the more button. Example:
		// eight channels give tabs 0 to 3, each screenWidth/5 wide, and the dialog lists channels
		// 4 to 7.
		if (tabItems.size() > 5) {
			columnCount = 5;
			addTab(0, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
			addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
			addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
			addTab(3, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
			addMoreButton();
			showBottomBar();
		} else {
			// Example: three channels set columnCount to 3, so each tab is screenWidth/3 wide. A
			// single channel adds no tab and hides the bar.
			columnCount = tabItems.size();
			if (tabItems.size() == 1) {
				hideBottomBar();
			} else {
				for (int i = 0; i < tabItems.size(); i++) {
					if (i == 0) {
						addTab(i, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
					} else {
						addTab(i, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					}
				}
				showBottomBar();
			}
		}

		tabBarLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Rebuilds the whole bar, giving the tab at position the highlight colours
	 * (product_back2_color background, color4 text) and every other tab white with color3 text. A
	 * position with no branch for the current list size adds no tabs in that branch.
	 */
	private void highlightTab(int position) {
		tabBarLayout.removeAllViews();
		if (tabItems.size() > 5) {
			columnCount = 5;
			if (position == 0) {
				addTab(0, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
				addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				addTab(3, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
			} else if (1 == position) {
				addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				addTab(1, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
				addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				addTab(3, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
			} else if (2 == position) {
				addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				addTab(2, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
				addTab(3, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
			} else if (3 == position) {
				addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				addTab(3, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
			}
			// Added last so the more button always sits in the fifth column.
			addMoreButton();
		} else {
			columnCount = tabItems.size();
			if (tabItems.size() == 1) {
				hideBottomBar();
			} else if (tabItems.size() == 2) {
				if (position == 0) {
					addTab(0, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
					addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				} else if (1 == position) {
					addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(1, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
				}
			} else if (tabItems.size() == 3) {
				if (position == 0) {
					addTab(0, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
					addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				} else if (1 == position) {
					addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(1, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
					addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				} else if (2 == position) {
					addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(2, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
				}
			} else if (tabItems.size() == 4) {
				if (position == 0) {
					addTab(0, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
					addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(3, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				} else if (1 == position) {
					addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(1, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
					addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(3, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				} else if (2 == position) {
					addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(2, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
					addTab(3, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				} else if (3 == position) {
					addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(3, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
				}
			} else if (tabItems.size() == 5) {
				if (position == 0) {
					addTab(0, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
					addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(3, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(4, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				} else if (1 == position) {
					addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(1, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
					addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(3, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(4, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				} else if (2 == position) {
					addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(2, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
					addTab(3, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(4, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				} else if (3 == position) {
					addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(3, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
					addTab(4, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
				} else if (4 == position) {
					addTab(0, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(1, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(2, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(3, getResources().getColor(R.color.white), getResources().getColor(R.color.color3));
					addTab(4, getResources().getColor(R.color.product_back2_color), getResources().getColor(R.color.color4));
				}
			}
		}
		tabBarLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Makes the bar visible without the slide animation that showBottomBar uses.
		if (getActivity() != null && isAdded()) {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads tabItems.get(position), so position must be below tabItems.size(). The width is
	 * screenWidth/columnCount, for example 1080 px wide with five columns gives 216 px per tab.
	 */
	public void addTab(final int position, int backgroundColor, int textColor) {
		LayoutParams lParams = new LayoutParams(screenWidth / columnCount, LayoutParams.WRAP_CONTENT);
		LinearLayout containerLayout = new LinearLayout(getActivity());
		containerLayout.setLayoutParams(lParams);
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		// Raw pixel padding, not scaled by screen density.
		containerLayout.setPadding(0, 10, 0, 10);
		ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(iconSize, iconSize);
		ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tabText = new TextView(getActivity());
		ImageView tabIcon = new ImageView(getActivity());
		tabIcon.setLayoutParams(iconParams);
		tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.MENU_TEXT_SIZE);
		tabText.setLayoutParams(textParams);
		tabText.setText(tabItems.get(position).getName());
		tabText.setTextColor(textColor);
		containerLayout.setBackgroundColor(backgroundColor);
		// The icon is loaded from the channel's URL into the square iconSize view.
		ImageDisplayHelper.displayImage(tabItems.get(position).getIconUrl(), tabIcon);
		containerLayout.addView(tabIcon);
		containerLayout.addView(tabText);
		containerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		containerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the current tab does nothing. Otherwise its content is shown first,
				// then the bar is redrawn to highlight it.
				if (selectedIndex != position) {
					selectedIndex = position;
					showFragment(position);
					highlightTab(position);
				}
			}
		});
		tabBarLayout.addView(containerLayout);
	}

	/**
	 * Each call builds a new view and replaces the moreLayout and moreText fields with it.
	 */
	public void addMoreButton() {
		LayoutParams lParams = new LayoutParams(screenWidth / columnCount, LayoutParams.WRAP_CONTENT);
		moreLayout = new LinearLayout(getActivity());
		moreLayout.setLayoutParams(lParams);
		moreLayout.setOrientation(LinearLayout.VERTICAL);
		moreLayout.setPadding(0, 10, 0, 10);
		ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(iconSize, iconSize);
		ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		moreText = new TextView(getActivity());
		ImageView moreIcon = new ImageView(getActivity());
		moreText.setLayoutParams(textParams);
		moreIcon.setLayoutParams(iconParams);
		moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.MENU_TEXT_SIZE);
		moreText.setText("更多");
		moreText.setTextColor(getResources().getColor(R.color.color3));
		moreIcon.setImageResource(R.drawable.productmodebuttonmore);
		moreLayout.addView(moreIcon);
		moreLayout.addView(moreText);
		moreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});
		moreLayout.setBackgroundColor(getResources().getColor(R.color.white));
		moreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		tabBarLayout.addView(moreLayout);
	}

	public void hideBottomBar() {
		if (getActivity() != null && isAdded()) {
			bottomLayout.setVisibility(View.GONE);
			// The animation is attached after the visibility change and plays when the bar is next
			// drawn.
			bottomLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.home_bottom_down));
		}
	}

	public void showBottomBar() {
		if (getActivity() != null && isAdded()) {
			bottomLayout.setVisibility(View.VISIBLE);
			bottomLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.home_bottom_up));
		}
	}

	private void initMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		// Called from onActivityCreated, where getActivity() is set.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// Converts the configured icon size from dp to pixels, and addTab uses it for both width
		// and height.
		iconSize = DisplayUtils.dip2px(getActivity(), AppConfig.MENU_ICON_SIZE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_search_rl:
			// Only opens search when the click is not a fast repeat and the fragment is still
			// attached. The type and backType extras are read by SearchInfoActivity.
			if (!ClickUtils.isFastDoubleClick() && getActivity() != null && isAdded()) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchInfoActivity.class);
				intent.putExtra("type", 8);
				Bundle bundle = new Bundle();
				bundle.putInt("backType", 2);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
			break;
		case R.id.top_left_rl:
			// The top-left button opens the left menu, the launcher's drawer.
			DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
			if (drawer != null) {
				drawer.openDrawer(GravityCompat.START);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hiding instead of removing keeps each tab fragment's views and state for when it is shown
	 * again.
	 */
	private void hideAllFragments(FragmentTransaction ft) {
		if (firstTabFragment != null)
			ft.hide(firstTabFragment);
		if (secondTabFragment != null)
			ft.hide(secondTabFragment);
		if (thirdTabFragment != null)
			ft.hide(thirdTabFragment);
		if (fourthTabFragment != null)
			ft.hide(fourthTabFragment);
		if (fifthTabFragment != null)
			ft.hide(fifthTabFragment);
	}

	/**
	 * Creates the slot's fragment on first use and adds it to content_frame, or shows the existing
	 * one. tabItems.get(n) needs more than n items in the list.
	 */
	private void showFragment(int position) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		hideAllFragments(ft);
		switch (position) {
		case 0:
			if (firstTabFragment == null) {
				firstTabFragment = fragmentFactory.createFragment(tabItems.get(0), "noshow", "home");
				ft.add(R.id.content_frame, firstTabFragment);
			} else {
				ft.show(firstTabFragment);
			}
			break;
		case 1:
			if (secondTabFragment == null) {
				secondTabFragment = fragmentFactory.createFragment(tabItems.get(1), "noshow", "home");
				ft.add(R.id.content_frame, secondTabFragment);
			} else {
				ft.show(secondTabFragment);
			}
			break;
		case 2:
			if (thirdTabFragment == null) {
				thirdTabFragment = fragmentFactory.createFragment(tabItems.get(2), "noshow", "home");
				ft.add(R.id.content_frame, thirdTabFragment);
			} else {
				ft.show(thirdTabFragment);
			}
			break;
		case 3:
			if (fourthTabFragment == null) {
				fourthTabFragment = fragmentFactory.createFragment(tabItems.get(3), "noshow", "home");
				ft.add(R.id.content_frame, fourthTabFragment);
			} else {
				ft.show(fourthTabFragment);
			}
			break;
		case 4:
			// Slot 4 is used only when there are exactly five channels. With more, the fifth
			// column is the more button, and a position above 4 matches no case.
			if (tabItems.size() == 5) {
				if (fifthTabFragment == null) {
					fifthTabFragment = fragmentFactory.createFragment(tabItems.get(4), "noshow", "home");
					ft.add(R.id.content_frame, fifthTabFragment);
				} else {
					ft.show(fifthTabFragment);
				}
			}
			break;
		}
		ft.commit();
	}

	public void showMoreDialog() {
		// A new dialog and adapter are made on each open.
		moreDialog = new AlertDialog.Builder(getActivity()).create();
		moreDialog.setCanceledOnTouchOutside(true);
		Window window = moreDialog.getWindow();
		// The content view is set after show() because AlertDialog installs its own layout when it
		// is first shown, which would replace one set earlier.
		moreDialog.show();
		window.setContentView(R.layout.product_channel_more_dialog);
		window.setGravity(Gravity.BOTTOM);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager wm = getActivity().getWindowManager();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = wm.getDefaultDisplay().getWidth();
		lp.gravity = Gravity.BOTTOM;
		// With bottom gravity, y lifts the dialog by the tab bar's height so it sits just above
		// the bar.
		lp.y = bottomLayout.getHeight();
		window.setWindowAnimations(R.style.GeneralDialogAnimation);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setAttributes(lp);
		GridView moreChannelGridView = (GridView) window.findViewById(R.id.morechannel_gridview);
		// The adapter gets the moreItems list itself, and the click handler below indexes the same
		// list.
		moreAdapter = new MoreChannelAdapter(moreItems, getActivity(), handler);
		// A fully transparent selector drawable removes the grid's pressed highlight.
		moreChannelGridView.setSelector(new ColorDrawable(0));
		moreChannelGridView.setAdapter(moreAdapter);
		moreChannelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> viewGroup, View view, int position, long id) {
				// Opens the chosen channel in WrapFragmentActivity, passing its type, resource id
				// and the entity itself.
				Intent intent = new Intent();
				intent.setClass(getActivity(), WrapFragmentActivity.class);
				intent.putExtra("type", moreItems.get(position).getType());
				intent.putExtra("from", "home");
				intent.putExtra("showtopbar", "show");
				Bundle bundle = new Bundle();
				bundle.putString("resourceid", moreItems.get(position).getResourceId());
				bundle.putSerializable("baseFrameEntity", moreItems.get(position));
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
