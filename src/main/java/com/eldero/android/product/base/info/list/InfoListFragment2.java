/*
 * Shows a pull-to-refresh, auto-load-more list of InfoItem entries for one resource id, rendered
 * by TwoPicAdapter. onActivityCreated reads the fragment arguments, sets up the list and title
 * bar, and builds the Handler, adapter and AttachmentRequester. It then issues the first refresh
 * and binds NetworkStateService. Each request goes out through loadData, and its reply comes back
 * as a Handler message that updateList merges into the shared items list. The isRefresh and
 * isLoadMore flags, set just before each request, decide when the reply arrives whether items is
 * replaced or extended.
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
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.platform.widget.TopPromptMessage;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.control.receiver.NetworkStateService;
import com.eldero.android.product.base.content.fragment.ListFragment;
import com.eldero.android.product.base.content.fragment.VideoFragment;
import com.eldero.android.product.base.info.model.AttachmentRequester;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.infolist.TwoPicAdapter;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 新闻列表 两列展示 
 * */
@ContentView(R.layout.infolist)
@SuppressLint("NewApi")
public class InfoListFragment2 extends BaseFragment implements TopPromptMessage.PromptListener, ProductTitleBar.TitleBarListener {
	@ViewInject(R.id.list)
	private SingleLayoutListView listView;
	protected TwoPicAdapter adapter;
	/**
	 * The one list the adapter displays: updateList clears or extends it in place, and loadData
	 * reads its last element for the load-more cursor.
	 */
	protected List<InfoItem> items = new ArrayList<InfoItem>();
	/**
	 * Holds only the latest batch; each reply replaces this reference rather than adding to it.
	 */
	protected List<InfoItem> newItems = new ArrayList<InfoItem>();
	protected AttachmentRequester loader;
	/**
	 * This flag and isLoadMore are set as a pair before each request and read again when the reply
	 * is handled, so a reply is treated as refresh or load-more by the values current at that
	 * moment.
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
	@ViewInject(R.id.list_search)
	protected View searchView;
	private int isSearch = 0;
	@ViewInject(R.id.list_topmessage)
	private TopPromptMessage topMessage;
	@ViewInject(R.id.titlebar)
	private ProductTitleBar titleBar;
	private NetworkStateService networkService;
	/**
	 * Turns true on the first MSG_LOADED reply; until then updateList leaves the no-data layout as
	 * it is.
	 */
	private boolean hasLoaded = false;// 判断是否加载过数据
	/**
	 * Read from "iscomment" with default 1 and passed to TwoPicAdapter when the adapter is built.
	 */
	private int commentFlag = 1;// 评论标示
	private String showTopBar;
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
		// Order matters: the arguments feed the title bar and adapter, and initData must create
		// loader before refresh uses it.
		readArguments();
		initListView();
		initData();
		refresh();

		checkNetwork();

	}

	private void initListView() {
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setCanRefresh(true);
		listView.setMoveToFirstItemAfterRefresh(false);
		listView.setDoRefreshOnUIChanged(false);

		if (isSearch == 1) {
			searchView.setVisibility(View.VISIBLE);
		}
		topMessage.setRightImgClickListener(this);


		titleBar.setOnTopBackImgClickListener(this);
		// Only the exact value "show" displays the title bar; a missing argument leaves it hidden.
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
		// The no-argument Handler binds to the current thread's Looper; since this runs from
		// onActivityCreated on the main thread, handleMessage may touch views directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == AttachmentRequester.MSG_LOADED) {
					// The completion call must match the gesture that started the request, so
					// isLoadMore picks the load-more or the refresh variant.
					if (isLoadMore) {
						listView.setLoadFailed(false);
						listView.onLoadMoreComplete();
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
						// Example: infonewnum "5" and infoisnull "0" on a refresh show 有5条数据更新; a
						// load-more reply, a count of "0" or an empty count shows nothing.
						topMessage.setVisibility(View.VISIBLE);
						topMessage.showPrompt(R.color.prompt_text_color1, 0, "有"
										+ newCount + "条数据更新",
								R.color.prompt_text_color2, 0);
						// TimerTask runs on the timer's own thread, so it posts what 666 to the
						// handler, which hides the prompt on the main thread about 2000 ms later.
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
					// This message carries its list in obj instead of the bundle and is merged
					// under whatever refresh or load-more flags are set.
					newItems = (List<InfoItem>) msg.obj;
					updateList();
				} else if(msg.what == 666) {
					topMessage.setVisibility(View.GONE);
				} else {
					// Every other what value counts as a failed load: load-more is flagged as
					// failed, and the no-data layout reflects whatever items already holds.
					if (isLoadMore) {
						listView.setLoadFailed(true);
						listView.onLoadMoreComplete();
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

		adapter = new TwoPicAdapter(items, getActivity(),commentFlag);
		listView.setAdapter(adapter);
		// Passing handler here is what routes request replies back into handleMessage above.
		loader = new AttachmentRequester(getActivity(), handler);

		listView.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				isLoadMore = false;
				loadData();
			}
		});
		listView.setOnLoadListener(new SingleLayoutListView.OnLoadListener() {
			@Override
			public void onLoad() {
				isLoadMore = true;
				isRefresh = false;
				loadData();
			}
		});
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click can arrive after the fragment is detached, when getActivity() would
				// return null.
				if (getActivity() == null || !isAdded()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchInfoActivity.class);
				intent.putExtra("type", 8);
				Bundle bundle = new Bundle();
				bundle.putInt("backType", 2);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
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
			// Refresh replaces the list and load-more appends: with 10 items shown, a 5-item
			// load-more reply leaves 15, while a 5-item refresh reply leaves 5.
			items.clear();
		}
		items.addAll(newItems);
		//判断有没有更多信息
		if(isLoadMore){
			// An empty load-more batch is reported with a toast; an empty refresh shows only
			// through the no-data layout.
			if(newItems.size()==0){
				ToastManager.getInstance().showToast("没有更多内容了！",getActivity());
			}
		}
		if (hasLoaded) {
			if (items.size() > 0) {
				noDataLayout.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
		// setData receives the same items instance the adapter was constructed with.
		adapter.setData(items);
	}

	/**
	 * 传值操作
	 */
	public void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Missing keys fall back to an empty resource id and title, issearch 0, iscomment 1
			// and a null showtopbar.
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
		// Expects a serializable InfoItem under "listEntity"; only a read item is marked read
		// through loader and swapped in at selectedPosition before the adapter redraws.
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
			// networkService is set only in onServiceConnected, so the unbind runs only after a
			// bind has delivered the service.
			getActivity().unbindService(connection);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either fragment's RESULT_READ code is accepted, but the item is updated only when the
		// "result" extra equals "readok".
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

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder is cast to NetworkStateService.LocalBinder, and the listener then shows
			// the no-network prompt on disconnect and hides it on reconnect.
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
		// Sets the prompt once from current connectivity; later changes arrive through the service
		// listener after bindService connects.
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

	@Override
	public void onTopBackImgClick(String from) {
		// Back in the title bar finishes the whole hosting activity, not only this fragment.
		getActivity().finish();
	}
}
