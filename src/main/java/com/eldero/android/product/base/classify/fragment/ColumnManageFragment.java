/*
 * Hosts a channel's columns as tabs over a ViewPager and opens a column editor as a panel over
 * them. A ResourceManager bound to the handler first loads cached columns and then fetches them
 * remotely, and each list it delivers rebuilds the tabs. dropToggle adds, shows or hides a
 * ColumnEditFragment and wires its callbacks. Turning editToggle off copies the editor's saved
 * columns back into the pager, unless the panel is being closed at that moment. The shared columns
 * list is owned by the pager adapter and changed in place.
 */
package com.eldero.android.product.base.classify.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eldero.android.R;
import com.eldero.android.product.config.AppConstants;
import com.eldero.android.product.base.classify.adapter.ClassifyPagerAdapter;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.classify.resource.ResourceManager;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目头容器Fragment
 */
public class ColumnManageFragment extends BackHandledFragment implements ProductTitleBar.TitleBarListener {

	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * This list backs pagerAdapter and is cleared and refilled in place, while fetchedColumns
	 * holds the latest list delivered by the loader.
	 */
	private List<ResourceEntity> columns = new ArrayList<>();//栏目list
	private List<ResourceEntity> fetchedColumns = new ArrayList<>();
	private ClassifyPagerAdapter pagerAdapter;//viewpager的adapter

	private ResourceManager columnLoader;//加载本地缓存的类
	private String channelId; //栏目ID
	private Handler handler;

	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	/**
	 * Set once the default-mode message arrives, so an empty column list after that point only
	 * hides the spinner.
	 */
	private boolean loaded = false;

	private ToggleButton dropToggle;
	private ToggleButton editToggle;
	private FrameLayout dynamicFrame;
	private TextView tvChange;
	private TextView tvTitle;
	private String title;

	private RelativeLayout chooseColumnLayout;

	private ColumnEditFragment editFragment;
	private FragmentManager fm;

	private String showTopBar;
	private View rootView;
	private int currentIndex = 0;
	private int saveIndex = 0;
	/**
	 * Set just before dropToggle programmatically unchecks editToggle, so that this one listener
	 * call skips saving the editor's columns.
	 */
	private boolean isfirst = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载layout
		rootView = inflater.inflate(R.layout.column_scroll_fragment, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getChannelId and initView must run before initPager, because initPager starts loading
		// with channelId and shows loadingLayout.
		super.onActivityCreated(savedInstanceState);
		//获取栏目ID
		getChannelId();
		//初始化控件
		initView();
		//初始化Pager
		initPager();
		//控件监听
		initListener();
	}

	/**
	 * 获取栏目ID
	 */
	private void getChannelId() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			channelId = bundle.getString("channelId","");
			title = bundle.getString("title");
			showTopBar = bundle.getString("showtopbar");
		}
	}

	private void initView() {
		fm = getFragmentManager();
		chooseColumnLayout = (RelativeLayout) rootView.findViewById(R.id.rl_choose_column);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		progressBar = (ProgressBar) rootView.findViewById(R.id.content_progressbarloading);
		tabLayout = (TabLayout) rootView.findViewById(R.id.ac_tab_layout);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);
		dynamicFrame = (FrameLayout) rootView.findViewById(R.id.dy_frame);
		dropToggle = (ToggleButton) rootView.findViewById(R.id.toggle_drop);
		editToggle = (ToggleButton) rootView.findViewById(R.id.toggle_edit);
		tvChange = (TextView) rootView.findViewById(R.id.tv_change);
		tvTitle = (TextView) rootView.findViewById(R.id.top_title);
		tvTitle.setVisibility(View.VISIBLE);
	}

	@SuppressLint("HandlerLeak")
	private void initPager() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// On MODE_DEFAULT the loading view is dropped and the visible columns are
				// requested again. A what-123 message carries the column list itself in msg.obj,
				// and any other code only settles the loading indicator.
				if (msg.what == ResourceManager.MODE_DEFAULT) {
					loadingLayout.setVisibility(View.GONE);
					loaded = true;
					columnLoader.loadVisibleResources(channelId);
				} else if (msg.what == 123) {
					fetchedColumns = (List<ResourceEntity>) msg.obj;
					if(fetchedColumns.size() > 0){
						loadingLayout.setVisibility(View.GONE);
					}else{
						if (loaded){
							progressBar.setVisibility(View.INVISIBLE);
						}
					}
					updateTabs();
				}else{
					if (columns.size() > 0){
						loadingLayout.setVisibility(View.GONE);
					}else{
						progressBar.setVisibility(View.INVISIBLE);
					}
				}
			}
		};
		//设置adapter
		pagerAdapter = new ClassifyPagerAdapter(getChildFragmentManager(),
				columns,getActivity());
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

		// 设置给tablayout绑定viewpager
		tabLayout.setupWithViewPager(viewPager, false);
		//加载栏目
		columnLoader = new ResourceManager(getActivity(),handler);
		loadChannels();
	}

	private void initListener() {
		tvTitle.setText(title);
		chooseColumnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the column area toggles the panel exactly as tapping dropToggle itself
				// would.
				dropToggle.performClick();
			}
		});
		// tabLayout的点击事件
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Tracks the selected tab so that the panel can record it when it opens.
				currentIndex = tab.getPosition();
				viewPager.setCurrentItem(currentIndex);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		editToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (editFragment != null) {
					if (isChecked) {
						// A checked editToggle puts the editor into grid drag mode. Unchecking it
						// leaves drag mode, and unless the panel is closing, it saves the editor's
						// columns and swaps them into the pager and tabs.
						editFragment.hideEditMode();
					} else {
						editFragment.showEditMode();
						if (!isfirst){
							isfirst = false;
							ArrayList<ResourceEntity> resources = editFragment.saveColumns();
							columns.clear();
							columns.addAll(resources);
							pagerAdapter.setItems(columns);
							refreshTabs();
						}
					}
				}
			}
		});
		dropToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Cleared on every toggle, so only the close path below can leave it true.
				isfirst = false;
				FragmentTransaction ft = fm.beginTransaction();
				// Animations are set before the add, show or hide calls so that they apply to this
				// transaction.
				ft.setCustomAnimations(R.anim.fragment_up, R.anim.fragment_down);
				if (isChecked) {
					AppConstants.columnPanelClosed = false;
					ColumnManageFragment.this.host.onSelected(ColumnManageFragment.this);
					tvChange.setVisibility(View.VISIBLE);
					tabLayout.setVisibility(View.GONE);
					editToggle.setVisibility(View.VISIBLE);
					saveIndex = currentIndex;
					// The editor is added once into R.id.ca and reused afterward, being shown
					// again and reloaded when the panel reopens.
					if (editFragment == null) {
						editFragment = new ColumnEditFragment();
						Bundle bundle = new Bundle();
						bundle.putString("channelId", channelId);
						editFragment.setArguments(bundle);
						ft.add(R.id.ca, editFragment);
					} else {
						ft.show(editFragment);
						editFragment.loadChannels();
					}
					editFragment
							.setEditModeListener(new ColumnEditFragment.EditModeListener() {

								@Override
								public void onEditModeChanged(boolean isEdit) {
									if (isEdit) {
										tvChange.setText(getString(R.string.drag_sorting));
									} else {
										tvChange.setText(getString(R.string.change_column));
										// Leaving grid edit mode returns the pager to the first
										// column.
										viewPager.setCurrentItem(0);
									}
								}
							});

					editFragment
							.setGridItemClickListener(new ColumnEditFragment.GridItemClickListener() {

								@Override
								public void onGridItemClick(int index) {
									// A grid index is used only if the pager has that many
									// columns, and then the panel is closed before paging to it.
									if (columns != null && columns.size() > index) {
										dropToggle.setChecked(false);
										viewPager.setCurrentItem(index);
									}
								}
							});
					editFragment
							.setColumnAddListener(new ColumnEditFragment.ColumnAddListener() {

								@Override
								public void onColumnAdded(
										ResourceEntity columnEntity) {
									columns.add(columnEntity);
									pagerAdapter.notifyDataSetChanged();
									// The tab for the new column is appended at the last position
									// without selecting it.
									tabLayout.addTab(
											tabLayout
													.newTab()
													.setText(columnEntity
															.getResourceName()),
											columns.size() - 1, false);
								}
							});
					host.onChanged(ColumnManageFragment.this);
				} else {
					// If edit mode is on, isfirst makes the uncheck below leave edit mode without
					// saving, because setChecked calls the listener straight away.
					if (editToggle.isChecked()) {
						isfirst = true;
						editToggle.setChecked(false);
					}else {
						isfirst = false;
					}
					editToggle.setVisibility(View.GONE);
					host.onRemoved(ColumnManageFragment.this);
					tvChange.setVisibility(View.GONE);
					tabLayout.setVisibility(View.VISIBLE);
					ft.hide(editFragment);
					AppConstants.columnPanelClosed = true;
				}
				ft.commit();
			}
		});

	}

	private void loadChannels() {
		// 加载本地缓存
		loadingLayout.setVisibility(View.VISIBLE);
		columnLoader.loadVisibleResources(channelId);
		// 向接口请求栏目
		columnLoader.fetchChannelResources(channelId);
	}

	/**
	 * 设置栏目
	 */
	private void updateTabs() {
		columns.clear();
		// More than four columns use scrollable tabs, so 5 columns scroll while 4 are fixed to
		// fill the width.
		if (fetchedColumns.size() > 4){
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}else {
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}
		columns.addAll(fetchedColumns);
		pagerAdapter.notifyDataSetChanged();
		refreshTabs();
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed only while the panel is open, by closing it. Otherwise false is
		// returned so that the default back handling runs.
		boolean flag = false;
		if (dropToggle.isChecked()) {
			dropToggle.setChecked(false);
			flag = true;
		}
		return flag;
	}

	@Override
	public void onTopBackImgClick(String tag) {
		getActivity().finish();
	}

	/**
	 * 刷新tablayout
	 */
	private void refreshTabs() {
		// Rebuilds every tab from the pager adapter's current items.
		tabLayout.setTabsFromPagerAdapter(pagerAdapter);
		tabLayout.requestLayout();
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
