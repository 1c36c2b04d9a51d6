/*
 * Shows a pull-to-refresh, load-more list of article cards for one category, with each card
 * carrying its attachments. The fragment arguments supply the category id, the title and whether
 * to show the title bar. onActivityCreated sets up the list, the handler and the requesters with
 * the adapter, then binds a network-state service. ResourceManager and AttachmentRequester report
 * back through one shared Handler, whose message codes drive the rest: article pages collect in
 * allArticles, attachments collect in attachmentList, and refreshCards copies both into the lists
 * the ArticleCardAdapter holds. The list listeners set pageType (1 for first page or refresh, 2
 * for load more) and pageNo before each request, and every handler branch reads them.
 */
package com.eldero.android.product.base.card.fragment;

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
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.utils.NetworkUtils;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.platform.widget.TopPromptMessage;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.control.receiver.NetworkStateService;
import com.eldero.android.product.base.card.adapter.ArticleCardAdapter;
import com.eldero.android.product.base.info.model.AttachmentRequester;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.classify.resource.ResourceManager;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.card_infolist)
@SuppressLint("ResourceType")
@SuppressWarnings({"unused","unchecked","rawtypes","static-access"})
public class CardListFragment extends BaseFragment implements TopPromptMessage.PromptListener, ProductTitleBar.TitleBarListener {

	// Filled by xUtils view injection from the layout named in @ContentView, and still null before
	// that injection has run.
	@ViewInject(R.id.card_list)
	private SingleLayoutListView listView;
	
	@ViewInject(R.id.titlebar)
	private ProductTitleBar titleBar;
	
	@ViewInject(R.id.list_topmessage)
	public TopPromptMessage topPrompt;
	
	protected String title;

	@ViewInject(R.id.card_list_nodata)
	private LinearLayout noDataView;
	
	// The adapter holds articles and adapterAttachments themselves. Those two lists are only
	// cleared and refilled, never reassigned, so the adapter keeps seeing the current data.
	private ArticleCardAdapter adapter;
	private Handler handler;
	// Paging cursor. It is empty for a first page and holds the last article's order id when
	// loading more.
	protected String lastId = "";
	// 1：首次加载或刷新，2：加载更多
	protected int pageType = 1;
	protected int pageNo = 1;
	private NetworkStateService networkService;
	private String showTopBar;
	private ResourceManager articleRequester;
	protected AttachmentRequester attachmentRequester;

	private int count = 0;
	private boolean hasLoaded = false;

	protected String cateId = "";
	private String idList = "";

	private ArrayList<ResourceEntity> articles = new ArrayList<ResourceEntity>();
	private ArrayList<InfoItem> adapterAttachments = new ArrayList<InfoItem>();
	// The full accumulated article list. loadData may replace it with a new list on a first page,
	// while the articles list keeps its own identity.
	private List<ResourceEntity> allArticles = new ArrayList<ResourceEntity>();
	protected List<InfoItem> attachmentList = new ArrayList<InfoItem>();


	public CardListFragment(){
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	// The order matters. The arguments are read before initListView uses title and showTopBar, and
	// the handler is created before initAdapter passes it to both requesters and starts the first
	// load.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		readArguments();
		initListView();
		initHandler();
		initAdapter();
		checkNetworkAndBind();
	}

	@SuppressLint("NewApi")
	public void readArguments() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			cateId = bundle.getString("cateId", "");
			title = bundle.getString("title", "");
			showTopBar = bundle.getString("showtopbar");
		}
	}

	private void initListView() {
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setCanRefresh(true);
		listView.setMoveToFirstItemAfterRefresh(false);
		listView.setDoRefreshOnUIChanged(false);
		topPrompt.setRightImgClickListener(this);
		titleBar.setOnTopBackImgClickListener(this);
		if("show".equals(showTopBar)){
			titleBar.setVisibility(View.VISIBLE);
			titleBar.setTitleStyle(R.color.white, 0, title, R.color.product_main_color, 0);
		}else{
			titleBar.setVisibility(View.GONE);
		}
	}

	@SuppressLint("HandlerLeak")
	public void initHandler() {
		handler = new Handler() {

			public void handleMessage(Message msg) {
				// Ends whichever animation is running, then reloads the category from
				// ResourceManager through loadData.
				if (msg.what == ResourceManager.MODE_DEFAULT) {
					if (pageType == 1) {
						listView.onRefreshComplete();
					} else if (pageType == 2) {
						listView.setLoadFailed(false);
						listView.onLoadMoreComplete();
					}

					hasLoaded = true;
					// 先加载数据
					loadData(cateId, pageNo);

				} else if (msg.what == ResourceManager.MODE_REFRESH) {
					listView.setLoadFailed(false);
					listView.onLoadMoreComplete();
					ArrayList<ResourceEntity> dataList = (ArrayList<ResourceEntity>) msg.obj;
					pageType = 2;
					if (pageType == 2) {
						allArticles.addAll(dataList);
					}

					// 重置数据
					articles.clear();
					articles.addAll(allArticles);

					if (dataList.size() > 0) {
						String idList = "";
						for (ResourceEntity article : dataList) {
							// This local idList shadows the field. Example: ids 7 and 9 build
							// ",7,9", and fetchAttachments drops the leading comma.
							idList += "," + article.getResourceId();
						}
						fetchAttachments(idList);
					} else {
						ToastManager.getInstance().showToast("\u6ca1\u6709\u66f4\u591a\u5185\u5bb9\u4e86\uff01",getActivity());
					}

				} else if (msg.what == AttachmentRequester.MSG_LOADED) {
					// MSG_LOADED always appends, whatever pageType is.
					ArrayList<InfoItem> attachments = (ArrayList<InfoItem>) msg.obj;
					attachmentList.addAll(attachments);
					refreshCards();

				} else if (msg.what == AttachmentRequester.MSG_INFO_RELOAD) {
					// Re-queries using the field idList, which was last set by loadData or by a
					// pageType 1 call to fetchAttachments.
					attachmentRequester.queryInfoList(idList);
				} else if (msg.what == 123) {
					ArrayList<InfoItem> attachments = (ArrayList<InfoItem>) msg.obj;
					// For code 123, the list is replaced on a first page and appended to on load
					// more.
					if (pageType == 1) {
						attachmentList = attachments;
					} else if (pageType == 2) {
						attachmentList.addAll(attachments);
					}
					refreshCards();
				} else if (msg.what == 666) {
					topPrompt.setVisibility(View.GONE);
				} else {
					if (pageType == 1) {
						listView.onRefreshComplete();
					} else if (pageType == 2) {
						listView.setLoadFailed(false);
						listView.onLoadMoreComplete();
						// Undoes the increment made in loadMoreListener, so the next load more
						// asks for the same page again.
						pageNo--;
					}

					if (allArticles.size() > 0) {
						noDataView.setVisibility(View.GONE);
					} else {
						noDataView.setVisibility(View.VISIBLE);
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	
	private void initAdapter(){
		articleRequester = new ResourceManager(getActivity(), handler); 
		attachmentRequester = new AttachmentRequester(getActivity(), handler);
		adapter = new ArticleCardAdapter(getActivity(),articles,adapterAttachments);
		listView.setAdapter(adapter);
		loadFirstPage();
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadListener(loadMoreListener);

	}

	// The mode string is passed through to fetchResourcesByMode unchanged. Example: when loading
	// more and the last article's order id is 42, lastId becomes "42".
	public void loadArticles(String mode) {
		noDataView.setVisibility(View.GONE);
		lastId = "";
		if (pageType == 2 && articles.size() > 0) {
			lastId = articles.get(articles.size() - 1).getOrderId() + "";
		}
		articleRequester.fetchResourcesByMode(cateId, mode, lastId);

	}

	// Shows whatever loadData can get from ResourceManager right away, then requests page mode
	// "1".
	private void loadFirstPage() {
		loadData(cateId, pageNo);
		loadArticles("1");
	}

	/**
	 * 初始数据
	 * */
	protected void loadData(String channalId, int pageNo) {
		// The same id is passed as both the channel and the parent.
		List<ResourceEntity> data = articleRequester.queryResourcesByChannelAndParent(channalId,channalId);
		// On a first page, allArticles becomes the returned list object itself, so later appends
		// change that list.
		if (pageType == 1) {
			//传入的第一页的数据
			allArticles = data;
		} else if (pageType == 2) {
			//追加的数据内容
			allArticles.addAll(data);
		}
		// 重置数据
		articles.clear();
		articles.addAll(allArticles);
		// With no articles, no attachment request is made.
		if(articles.size()>0){
				idList = "";
				for (ResourceEntity article : articles) {
					idList += "," + article.getResourceId();
				}
				fetchAttachments(idList);
		}
	}

	/**
	 * 按逗号开头的资源ID串请求信息列表
	 */
	private void fetchAttachments( String articledIds) {

		// The argument must start with a comma and hold at least one id, because substring(1)
		// removes that comma. Both callers only call with a non-empty list.
		if (pageType == 1) {
			idList = articledIds.substring(1);
			attachmentRequester.queryInfoList(idList);

			attachmentRequester.requestInfoList(articledIds.substring(1), "", "", "",
					1, false);
		} else if (pageType == 2) {
			attachmentRequester.requestInfoList(articledIds.substring(1), "", "", "",
					2, false);
		}
	}

	protected void refreshCards() {
			
	    // Filled in place so adapterAttachments stays the same instance the adapter holds.
	    adapterAttachments.clear();
	    adapterAttachments.addAll(attachmentList);
		updateCardList(articles, adapterAttachments);

	}
	
	/**
	 * 刷新
	 * */
	public SingleLayoutListView.OnRefreshListener refreshListener = new SingleLayoutListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh starts over from page 1 with an empty cursor.
			pageType = 1;
			pageNo = 1;
			loadArticles("1");

		}
	};
	/**
	 * 加载更多
	 * */
	public SingleLayoutListView.OnLoadListener loadMoreListener = new SingleLayoutListView.OnLoadListener() {
		@Override
		public void onLoad() {
			// The page number is raised before the request. The failure branch of the handler
			// lowers it again.
			pageType = 2;
			pageNo = pageNo + 1;
			loadArticles("2");

		}
	};

	public void updateCardList(ArrayList<ResourceEntity> articles,ArrayList<InfoItem> attachmentList){
		// Fewer than two articles turns load more off. Example: a single article disables it, and
		// two articles enable it.
		if(articles!=null&&articles.size()>=2){
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
		}else{
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
		}
		adapter.refresh(articles,attachmentList);
	}

	
	@Override
	public void onDestroy(){
		
		// networkService is set only in onServiceConnected, so unbinding happens only after the
		// connection has delivered the service.
		if (networkService != null) {
			getActivity().unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	@Override
	public void onPromptHide(String from) {
		if("hide".equals(from)){
			topPrompt.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onTopBackImgClick(String from) {
		getActivity().finish();
		
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The LocalBinder cast requires the service to run in the same process and return that
			// binder type.
			networkService = ((NetworkStateService.LocalBinder) service)
					.getService();
			if (networkService != null) {
				networkService
						.setListener(new NetworkStateService.NetworkStateListener() {
							@Override
							public void onStateChanged(boolean isConnected) {
								// The prompt follows each reported change: it is hidden when
								// connected and shown with the same message and icons as
								// checkNetworkAndBind otherwise.
								if (isConnected) {
									topPrompt.setVisibility(View.GONE);
								} else {
									topPrompt.setVisibility(View.VISIBLE);
									topPrompt.showPrompt(R.color.prompt_bg_color2,
											R.drawable.prompt_gantanhao,
											"\u5f53\u524d\u65e0\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e",
											R.color.prompt_text_color2,
											R.drawable.prompt_chahao);

								}
							}
						});
			}
		}
	};

	public void checkNetworkAndBind() {
		// The prompt reflects the network state right away, before the service reports anything.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			topPrompt.setVisibility(View.VISIBLE);
			topPrompt.showPrompt(R.color.prompt_bg_color2, R.drawable.prompt_gantanhao,
					"\u5f53\u524d\u65e0\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e", R.color.prompt_text_color2,
					R.drawable.prompt_chahao);
		} else {
			topPrompt.setVisibility(View.GONE);
		}
		// BIND_AUTO_CREATE starts the service if it is not running. Later state changes arrive
		// through the listener set in onServiceConnected.
		Intent intent = new Intent(getActivity(), NetworkStateService.class);
		if (serviceConnection != null) {
			getActivity()
					.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
}
