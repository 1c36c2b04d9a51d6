/*
 * Shows a pull-to-refresh, auto-load-more list of InfoItem entries for one resource id in a
 * WaterfallListView fed by StaggeredAdapter. onActivityCreated reads arguments, sets up the list
 * and title bar, and creates the Handler, adapter and AttachmentRequester. It then starts the
 * first refresh and binds NetworkStateService. loadData sends each request, and the reply arrives
 * as a Handler message that updateList merges into the shared items list, replacing or appending
 * by the isRefresh and isLoadMore flags set before the request. Tapping an item opens it through
 * ContentRouter, and a read result later swaps that entry in place.
 */
package com.eldero.android.product.base.info.list;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eldero.android.R;
import com.eldero.android.platform.utils.NetworkUtils;
import com.eldero.android.platform.utils.StringUtils;
import com.eldero.android.platform.thirdgit.waterfall.PLA_AdapterView;
import com.eldero.android.platform.thirdgit.waterfall.WaterfallListView;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.platform.widget.TopPromptMessage;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.control.receiver.NetworkStateService;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.content.fragment.ListFragment;
import com.eldero.android.product.base.content.fragment.VideoFragment;
import com.eldero.android.product.base.info.model.AttachmentRequester;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.infolist.StaggeredAdapter;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 新闻列表 列表样式按照瀑布流方式展示 
 * */
@ContentView(R.layout.infolist_staggered)
@SuppressLint("NewApi")
public class StaggeredInfoListFragment extends BaseFragment implements TopPromptMessage.PromptListener, ProductTitleBar.TitleBarListener {
	@ViewInject(R.id.list)
	private WaterfallListView listView;
	protected StaggeredAdapter adapter;
	/**
	 * Backing list for the adapter: updateList edits it in place, and loadData takes the load-more
	 * cursor from its last element.
	 */
	protected List<InfoItem> items = new ArrayList<InfoItem>();
	/**
	 * Only the most recent batch; each reply replaces the reference instead of extending it.
	 */
	protected List<InfoItem> newItems = new ArrayList<InfoItem>();
	protected AttachmentRequester loader;
	/**
	 * Set together with isLoadMore before every request and read again when the reply is handled,
	 * so the reply is classified by the flag values at that time.
	 */
	protected boolean isRefresh = true;// 是否刷新
	protected boolean isLoadMore = false;// 是否加载更多
	protected String lastItemId = "";
	protected String lastItemTime = "";
	protected String filterKey = "";
	protected int pageIndex = 1;
	protected String resourceId = "";
	protected String title;
	@ViewInject(R.id.list_nodata_layout)
	private LinearLayout noDataLayout;
	private int isSearch = 0;
	@ViewInject(R.id.list_topmessage)
	private TopPromptMessage topMessage;

	private NetworkStateService networkService;
	/**
	 * Becomes true on the first MSG_LOADED reply; before then updateList does not touch the
	 * no-data layout.
	 */
	private boolean hasLoaded = false;// 判断是否加载过数据
	/**
	 * Read from "iscomment" (default 1) and handed to ContentRouter on each tap.
	 */
	private int commentFlag = 1;// 评论标示
	private String showTopBar;
	@ViewInject(R.id.titlebar)
	private ProductTitleBar titleBar;
	/**
	 * Index in items of the last tapped entry, set by the item click listener and read by
	 * updateItem.
	 */
	protected int selectedPosition;

	public Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must be read before the title bar and list are set up, and initData must
		// create loader before refresh calls it.
		readArguments();
		initListView();
		initData();
		refresh();

		checkNetwork();

	}

	private void initListView() {
		listView.setSelector(R.color.transparent);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setCanRefresh(true);
		listView.setMoveToFirstItemAfterRefresh(false);
		listView.setDoRefreshOnUIChanged(false);

		topMessage.setRightImgClickListener(this);
		titleBar.setOnTopBackImgClickListener(this);
		// The title bar appears only for the exact string "show"; a null argument hides it.
		if("show".equals(showTopBar)){
			titleBar.setVisibility(View.VISIBLE);
			titleBar.setTitleStyle(R.color.white, 0, title, R.color.product_main_color, 0);
		}else{
			titleBar.setVisibility(View.GONE);
		}

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	public void initData() {
		// Created on the main thread in onActivityCreated, so the no-argument Handler runs
		// handleMessage there and may update views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == AttachmentRequester.MSG_LOADED) {
					// The list is completed with the call matching the gesture in progress:
					// onLoadComplete after load-more, onRefreshComplete after refresh.
					if (isLoadMore) {
						listView.setLoadFailed(false);
						listView.onLoadComplete();
					} else {
						listView.onRefreshComplete();
					}
					hasLoaded = true;
					Bundle bundle = msg.getData();
					String newCount = bundle.getString("infonewnum");
					String isNull = bundle.getString("infoisnull");
					newItems = (ArrayList<InfoItem>) bundle
							.getSerializable("infolist");
					// 显示顶部提醒栏
					if (!StringUtils.isEmpty(newCount) && !"0".equals(newCount)
							&& "0".equals(isNull) && isRefresh) {
						// Example: a refresh reply with infonewnum "3" and infoisnull "0" shows
						// 有3条数据更新; with count "0", an empty count or during load-more no prompt
						// appears.
						topMessage.setVisibility(View.VISIBLE);
						topMessage.showPrompt(R.color.prompt_text_color1, 0, "有"
								+ newCount + "条数据更新",
								R.color.prompt_text_color2, 0);
						// The task fires once after 2000 ms on the timer thread and hands the hide
						// back to the handler as what 666, since views must change on the main
						// thread.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 666;
								message.obj = "hideview";
								handler.sendMessage(message);
								// One message only: the timer's thread ends with it.
								timer.cancel();
							}
						}, 2000);
					}
					updateList();
				} else if (msg.what == 123) {
					// List delivered in obj rather than in the bundle, merged under the current
					// refresh or load-more flags.
					newItems = (List<InfoItem>) msg.obj;
					updateList();
				} else if(msg.what == 666) {
					topMessage.setVisibility(View.GONE);
				}else {
					// Any other what value is a failed load: load-more is marked failed, and the
					// no-data layout follows the items already shown.
					if (isLoadMore) {
						listView.setLoadFailed(true);
						listView.onLoadComplete();
					} else {
						listView.onRefreshComplete();
					}
					if (items.size() > 0) {
						noDataLayout.setVisibility(View.GONE);
					} else {
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
				super.handleMessage(msg);
			}
		};

		// The adapter is built from the same items instance that updateList later changes.
		adapter = new StaggeredAdapter(items, getActivity());
		listView.setAdapter(adapter);
		// The handler given here receives the request replies handled above.
		loader = new AttachmentRequester(getActivity(), handler);

		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
									int position, long id) {
				// position runs one ahead of the items index: position 1 opens items.get(0).
				selectedPosition = position-1;
				// A null intent from ContentRouter means the tap does nothing; otherwise the
				// activity starts with request code 3.
				Intent intent = ContentRouter.createIntent(getActivity(),
						items.get(selectedPosition), "", "", commentFlag);
				if (intent != null) {
					// When nested, the parent fragment starts the activity, so the request is
					// registered with the parent.
					if(getParentFragment()!=null)
						getParentFragment().startActivityForResult(intent, 3);
					else
						startActivityForResult(intent, 3);
				}
			}
		});
		listView.setOnRefreshListener(new WaterfallListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				isLoadMore = false;
				loadData();
			}
		});
		listView.setOnLoadListener(new WaterfallListView.OnLoadListener() {
			@Override
			public void onLoad() {
				isLoadMore = true;
				isRefresh = false;
				loadData();
			}
		});
	}

	
	/**
	 * 刷新
	 */
	public void refresh() {
		this.isRefresh = true;
		this.isLoadMore = false;
		loader.queryInfoList(resourceId);
		loadData();
	}

	/**
	 * 加载数据操作
	 */
	public void loadData() {
		// The cursor is cleared on every call, and filterKey is always sent as an empty string.
		lastItemId = "";
		lastItemTime = "";
		filterKey = "";
		if (isRefresh) {
			pageIndex = 1;
		} else if (isLoadMore) {
			// Load-more uses the last item's id and time as the cursor and always asks for
			// page 2. With no items, both stay empty.
			if (items.size() > 0) {
				lastItemId = items.get(items.size() - 1).getId() + "";
				lastItemTime = items.get(items.size() - 1).getTime() + "";
			}
			pageIndex = 2;
		}
		loader.request(resourceId, lastItemId, lastItemTime, filterKey, pageIndex, false);
	}

	/**
	 * 更新数据
	 * */
	protected void updateList() {
		if (isRefresh) {
			// A refresh discards the old list: 12 items and a 4-item refresh reply leave 4, while
			// a 4-item load-more reply leaves 16.
			items.clear();
		}
		//判断有没有更多信息
		if(isLoadMore){
			// An empty load-more batch gets a toast; an empty refresh shows only through the
			// no-data layout.
			if(newItems.size()==0){
				ToastManager.getInstance().showToast("没有更多内容了！",getActivity());
			}
		}
		items.addAll(newItems);
		if (hasLoaded) {
			if (items.size() > 0) {
				noDataLayout.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
		// setItems is handed the same items instance the adapter was created with.
		adapter.setItems(items);
	}

	/**
	 * 传值操作
	 */
	public void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Absent keys fall back to an empty resource id and title, issearch 0, iscomment 1 and
			// a null showtopbar.
			resourceId = bundle.getString("resourceid", "");
			title = bundle.getString("title", "");
			isSearch = bundle.getInt("issearch", 0);
			showTopBar = bundle.getString("showtopbar");
			commentFlag = bundle.getInt("iscomment",1); 
		}
	}

	/**
	 * 阅读新闻之后，刷新当前条信息
	 * **/
	public void  updateItem(Intent data){
		// Reads the InfoItem under "listEntity"; only when it is read is it marked through loader
		// and put back at selectedPosition, followed by an adapter redraw.
		InfoItem item = (InfoItem) data.getSerializableExtra("listEntity");
		if (item.isRead()) {
			loader.markRead(item.getId());
			items.remove(selectedPosition);
			items.add(selectedPosition, item);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onDestroy() {
		// 解除服务绑定
		if (networkService != null) {
			// networkService is non-null only after onServiceConnected, so unbinding happens only
			// once the bind has connected.
			getActivity().unbindService(connection);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts either fragment's RESULT_READ code and acts only when the "result" extra is
		// "readok".
		if (resultCode == ListFragment.RESULT_READ || resultCode == VideoFragment.RESULT_READ) {
			if (data != null && "readok".equals(data.getStringExtra("result"))) {
				updateItem(data);
			}
		}
	}

	@Override
	public void onPromptHide(String tag) {
		if ("hide".equals(tag)) {
			topMessage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTopBackImgClick(String from) {
		// Back in the title bar finishes the hosting activity.
		getActivity().finish();
	}

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder is cast to NetworkStateService.LocalBinder; its listener shows the
			// no-network prompt on loss of connection and hides it on return.
			networkService = ((NetworkStateService.LocalBinder) binder)
					.getService();
			if (networkService != null) {
				networkService
						.setListener((new NetworkStateService.NetworkStateListener() {
							@Override
							public void onStateChanged(boolean isconnected) {
								if (isconnected) {
									topMessage.setVisibility(View.GONE);
								} else {
									topMessage.setVisibility(View.VISIBLE);
									topMessage.showPrompt(
											R.color.prompt_bg_color2,
											R.drawable.prompt_gantanhao,
											"当前无网络连接，请检查网络设置",
											R.color.prompt_text_color2,
											R.drawable.prompt_chahao);
								}
							}
						}));
			}
		}
	};
	/**
	 * 检查网络
	 * */
	public void checkNetwork() {
		// Shows or hides the prompt once from current connectivity; later changes come from the
		// service listener once the bind connects.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			topMessage.setVisibility(View.VISIBLE);
			topMessage.showPrompt(R.color.prompt_bg_color2,
					R.drawable.prompt_gantanhao, "当前无网络连接，请检查网络设置",
					R.color.prompt_text_color2, R.drawable.prompt_chahao);
		} else {
			topMessage.setVisibility(View.GONE);
		}
		Intent intent = new Intent(getActivity(), NetworkStateService.class);
		if (connection != null)
			getActivity()
					.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
}
