/*
 * Shows a paged, pull-to-refresh list of InfoItem entries for one resource id, loaded through
 * AttachmentRequester and drawn by InfoListAdapter2. onActivityCreated reads the arguments, sets
 * up the title bar and list, starts the first load and binds the network service, in that order,
 * because initView creates the handler and loader that reload uses. Load results come back as
 * Handler messages that fill fetchedItems and call updateList, which merges them into items.
 * Tapping an entry opens either a web view holding an HTML detail table (list type "300") or a
 * routed content screen; a read result from that screen replaces the entry in place.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.platform.utils.NetworkUtils;
import com.eldero.android.platform.utils.StringUtils;
import com.eldero.android.platform.utils.TimeUtils;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.widget.TopPromptMessage;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.config.ApiUrlBuilder;
import com.eldero.android.product.application.control.receiver.NetworkStateService;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.infolist.InfoListAdapter2;
import com.eldero.android.product.base.content.fragment.ListFragment;
import com.eldero.android.product.base.content.fragment.VideoFragment;
import com.eldero.android.product.base.info.model.AttachmentRequester;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.product.view.widget.ProductTitleBar;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息列表数据
 */
@ContentView(R.layout.infolist)
@SuppressLint("NewApi")
public class InfoListFragment extends BaseFragment implements TopPromptMessage.PromptListener, ProductTitleBar.TitleBarListener {
	/**
	 * Filled by the xUtils view injection for the R.layout.infolist content view, so these views
	 * are usable only once that injection has run.
	 */
	@ViewInject(R.id.list_search)
	private View searchView;
	@ViewInject(R.id.list_nodata_layout)
	private LinearLayout noDataView;
	@ViewInject(R.id.list)
	private SingleLayoutListView listView;
	@ViewInject(R.id.list_topmessage)
	private TopPromptMessage promptView;
	@ViewInject(R.id.titlebar)
	private ProductTitleBar titleBar;
	
	/**
	 * Holds the same items list instance, so changing items and then calling notifyDataSetChanged
	 * is how the list redraws.
	 */
	protected InfoListAdapter2 adapter;
	/**
	 * Created with handler, so every reply from a request arrives in handleMessage on the main
	 * thread.
	 */
	protected AttachmentRequester loader;
	public Handler handler;

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any list video still playing once its views are gone.
		JCVideoPlayer.releaseAllVideos();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
  	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before reload, since reload calls the loader that initView creates.
		readArguments();
		initTitleBar();
		initView();
		reload();
		checkNetworkAndBind();
	}
  	/**
	  * 头部
	  */
	private void initTitleBar(){
		// Enables both pull-to-refresh and automatic load-more; refreshing keeps the current
		// scroll position.
		listView.setCanLoadMore(true);
	    listView.setAutoLoadMore(true);
		listView.setCanRefresh(true);
		listView.setMoveToFirstItemAfterRefresh(false);
		listView.setDoRefreshOnUIChanged(false);

  		// Only the value 1 shows the search entry; the default 0 leaves it as the layout sets it.
  		if(isSearch == 1){
  			searchView.setVisibility(View.VISIBLE);
  		}
		
  		promptView.setRightImgClickListener(this);
  		titleBar.setOnTopBackImgClickListener(this);
  		// Tapping the title bar jumps the list back to its first row.
  		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});
  		
        // "show" and "show1" pick two colour schemes; any other value, including null when the
        // argument is absent, hides the bar.
        if("show".equals(topBarMode)){
        	titleBar.setVisibility(View.VISIBLE);
        	titleBar.setTitleStyle(R.color.white, 0, title, R.color.product_main_color, 0);
        }else if("show1".equals(topBarMode)){
        	titleBar.setVisibility(View.VISIBLE);
        	titleBar.setTitleStyle(R.color.product_main_color, title, R.color.white);
        }else{
        	titleBar.setVisibility(View.GONE);
        }
	}

	/**
	  * 列表初始化及数据加载后视图处理
	  */
	@SuppressLint("HandlerLeak")
	public void initView() {
		// Dispatches on msg.what: MSG_LOADED is a fetched page, 123 a list passed in msg.obj, 666
		// the timed hide of the update prompt, and anything else a failed load.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == AttachmentRequester.MSG_LOADED) {
					// Ends whichever spinner the current request started, chosen by the isLoadMore
					// flag set before loadData.
					if (isLoadMore) {
						listView.setLoadFailed(false);
						listView.onLoadMoreComplete();
					} else {
						listView.onRefreshComplete();
					}
					hasLoaded = true;
					Bundle bundle = msg.getData();
					String newCount = bundle.getString("infonewnum");
					String infoisnull = bundle.getString("infoisnull");
					fetchedItems = (ArrayList<InfoItem>) bundle.getSerializable("infolist");
					// The update prompt appears only on a refresh that reports a non-zero new
					// count with infoisnull "0"; for newCount "5" it reads 有5条数据更新 and is hidden
					// 2000 ms later.
					if (!StringUtils.isEmpty(newCount) && !"0".equals(newCount) && "0".equals(infoisnull) && isRefresh) {
						promptView.setVisibility(View.VISIBLE);
						promptView.showPrompt(R.color.prompt_text_color1, 0,"有" + newCount + "条数据更新", R.color.prompt_text_color2, 0);
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 666;
								message.obj = "hideview";
								// The timer runs on its own thread, so the hide goes through
								// handler to reach the main thread.
								handler.sendMessage(message);
								// One message only: the timer's thread ends with it.
								timer.cancel();
							}
						}, 2000);
					}
					updateList();
				}else if (msg.what == 123) {
					// Unlike MSG_LOADED, this path leaves hasLoaded and the spinners alone and
					// merges under the current refresh flags.
					fetchedItems = (List<InfoItem>) msg.obj;
					updateList();
				}else if (msg.what == 666) {
					promptView.setVisibility(View.GONE);
				} else {
					// A failed load-more is flagged on the list; on either kind of failure the
					// no-data view reflects only what items already holds.
					if (isLoadMore) {
						listView.setLoadFailed(true);
						listView.onLoadMoreComplete();
					} else {
						listView.onRefreshComplete();
					}
					if (items.size() > 0) {
						noDataView.setVisibility(View.GONE);
					} else {
						noDataView.setVisibility(View.VISIBLE);
					}
				}
				super.handleMessage(msg);
			}
		};	

		adapter = new InfoListAdapter2(items,getActivity());
		listView.setAdapter(adapter);
		
		// The loader and the refresh and load listeners must exist before reload runs at the end
		// of onActivityCreated.
		loader = new AttachmentRequester(getActivity(), handler);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// isRefresh and isLoadMore are always set as a pair, so exactly one is true when
				// loadData and updateList read them.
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
				// The click can land after the fragment is detached, when there is no activity to
				// start from.
				if(getActivity() == null || !InfoListFragment.this.isAdded()){
					return;
				}
				Intent  it=new Intent();
				it.setClass(getActivity(), SearchInfoActivity.class);
				// Opens the search screen with type 8 and a nested bundle carrying backType 2.
				it.putExtra("type",8);
				Bundle bd = new Bundle();
				bd.putInt("backType", 2);
				it.putExtra("bundle", bd);
				startActivity(it);
			}
		});
	}
	/** 
	  * 加载数据
	  */	
	public void reload() {
		// Forces refresh mode, asks the loader for the info list of resourceId, then requests the
		// first page.
		isRefresh = true;
		isLoadMore = false;
		loader.queryInfoList(resourceId);
		loadData();
	}
	
	public void loadData() {
		// The cursor is reset on every call, so a refresh sends empty id and time.
		lastItemId = "";
		lastItemTime = "";
		filterKey = "";
		if (isRefresh) {
			pageIndex = 1;
		} else if (isLoadMore) {
			// Load-more pages by the last entry held: if it has id 42, lastItemId becomes "42" and
			// pageIndex 2; with no entries both cursors stay empty.
			if (items.size() > 0) {
				lastItemId = "" + items.get(items.size() - 1).getId();
				lastItemTime = "" + items.get(items.size() - 1).getTime();
			}
			pageIndex = 2;
		}
		loader.request(resourceId, lastItemId, lastItemTime,filterKey, pageIndex, false);
	}
	
    protected void updateList() {
		// A refresh replaces the list and a load-more appends to it; an empty load-more batch also
		// shows a toast.
		if (isRefresh) {
			items.clear();
		}
		items.addAll(fetchedItems);
		if (isLoadMore && fetchedItems.size() == 0) {
			ToastManager.getInstance().showToast("没有更多内容了！", getActivity());
		}
		// Until the first MSG_LOADED has arrived, the no-data view is left as it is, so an earlier
		// list from message 123 cannot flag the list as empty.
		if(hasLoaded){
			if (items.size() > 0) {
				noDataView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
		}
		adapter.notifyDataSetChanged();
    }

	/**
	  * 对插入页面的文本做HTML转义
	  */
	private static String escapeHtml(Object value) {
		// String.valueOf turns null into the text "null"; htmlEncode then escapes characters such
		// as < > & and quotes, so item text shows as text inside the detail page.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
    
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Drops a second tap that follows too soon after the first.
			if(!ClickUtils.isFastDoubleClick()){
				adapter.notifyDataSetChanged();
				// The adapter index is the list position less the header rows (the pull header, and
				// the banner that BannerInfoListFragment adds), which are not entries of items.
				clickedIndex = position - listView.getHeaderViewsCount();
				// The index is kept in clickedIndex, which the delayed runnable reads 1500 ms
				// later and refreshItem reads when the detail screen reports back.
				if("300".equals(items.get(clickedIndex).getListType())) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
					
					Intent webview=new Intent();
					webview.setClass(getActivity(), TitleWebview.class);
					String url=ApiUrlBuilder.getInstance().getApplyDetailUrl(items.get(clickedIndex).getApplyNo());
					
					InfoItem model=items.get(clickedIndex);
					
					// Left blank when the item has no accept time; otherwise it is parsed as a
					// long and formatted by TimeUtils.
					String slsj="";
					if(!StringUtils.isEmpty(model.getAcceptTime())){
						slsj=TimeUtils.formatDate(Long.parseLong(model.getAcceptTime()));
					}
					
					// Builds a self-contained detail table from the item's fields, each value
					// escaped except the formatted time.
					String content="\n" +
							"<!doctype html>\n" +
							"<html >\n" +
							"<head>\n" +
							"<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\">\n" +
							"<meta name=\"MobileOptimized\" content=\"320\">\n" +
							"<meta name=\"apple-touch-fullscreen\" content=\"YES\">\n" +
							"<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">\n" +
							"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
							"<title>演示平台</title>\n" +
							"<link href=\"http://portal.example/resources/css/phone.css\" rel=\"stylesheet\" type=\"text/css\">\n" +
							"</head>\n" +
							"\n" +
							" <style>\n" +
							" \n" +
							" .jbxx td{border-bottom:#d7d7d7 solid 1px; font-size:18px; padding:10px 5px;}\n" +
							" \n" +
							" .jbxx_bt{ color:#4d4d4d;  font-family:'微软雅黑'; height:30px; width:40%;min-height:50px; vertical-align:middle;background-color:#D1E7F5}\n" +
							" .jbxx_xx{ color:#a7a7a7;}\n" +
							"  </style>\n" +
							"<body>\n" +
							"\n" +
							"        \n" +
							"<!--detail start-->       \n" +
							"<div style=\"width: 96%; margin: auto; background-color: #FFF; margin-top: 10px; margin-bottom: 10px;\">  \n" +
							"       \n" +
							" <table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"jbxx\" style=\"border:#d7d7d7 solid 1px;\">\n" +
							"  <tr>\n" +
							"    <td align=\"right\" class=\"jbxx_bt\">申&nbsp;&nbsp;报&nbsp;&nbsp;号：</td>\n" +
							"    <td align=\"left\" class=\"jbxx_xx\" id=\"sbh\">"+escapeHtml(items.get(clickedIndex).getApplyNo())+"</td>\n" +
							"  </tr>\n" +
							"  <tr>\n" +
							"    <td align=\"right\" class=\"jbxx_bt\">事项名称：</td>\n" +
							"    <td align=\"left\" class=\"jbxx_xx\"id=\"sxmc\">"+escapeHtml(items.get(clickedIndex).getItemName())+"</td>\n" +
							"  </tr>\n" +
							"  <tr>\n" +
							"    <td align=\"right\" class=\"jbxx_bt\">办件名称：</td>\n" +
							"    <td align=\"left\" class=\"jbxx_xx\"id=\"bjmc\">"+escapeHtml(items.get(clickedIndex).getCaseName())+"</td>\n" +
							"  </tr>\n" +
							"  \n" +
							"  <tr>\n" +
							"    <td align=\"right\" class=\"jbxx_bt\">申请人/申请单位：</td>\n" +
							"    <td align=\"left\" class=\"jbxx_xx\"id=\"sqr\">"+escapeHtml(items.get(clickedIndex).getApplicant())+"</td>\n" +
							"  </tr>\n" +
							"  <tr>\n" +
							"    <td align=\"right\" class=\"jbxx_bt\">受理单位：</td>\n" +
							"    <td align=\"left\" class=\"jbxx_xx\"id=\"sldw\">"+escapeHtml(items.get(clickedIndex).getAcceptOrg())+"</td>\n" +
							"  </tr>\n" +
							"  <tr>\n" +
							"    <td align=\"right\" class=\"jbxx_bt\">受理经办人：</td>\n" +
							"    <td align=\"left\" class=\"jbxx_xx\"id=\"jbr\">"+escapeHtml(items.get(clickedIndex).getAcceptOperator())+"</td>\n" +
							"  </tr>\n" +
							"  <tr>\n" +
							"    <td align=\"right\" class=\"jbxx_bt\">受理时间：</td>\n" +
							"    <td align=\"left\" class=\"jbxx_xx\"id=\"slsj\">"+slsj+"</td>\n" +
							"  </tr>\n" +
							"  <tr>\n" +
							"    <td align=\"right\" class=\"jbxx_bt\">办件类型：</td>\n" +
							"    <td align=\"left\" class=\"jbxx_xx\"id=\"bjlx\">"+escapeHtml(items.get(clickedIndex).getCaseType())+"</td>\n" +
							"  </tr>\n" +
							"  <tr>\n" +
							"    <td align=\"right\" class=\"jbxx_bt\">办件结果：</td>\n" +
							"    <td align=\"left\" class=\"jbxx_xx\"id=\"bjjg\">"+escapeHtml(items.get(clickedIndex).getResult())+"</td>\n" +
							"  </tr> \n" +
							"</table>  \n" +
							"</div>\n" +
							"<!--detail end-->\n" +
							"</body></html>\n";
					
					// Passes the detail URL for the apply number, the item name as title, isgoback
					// "3", and the inline HTML.
					webview.putExtra("webviewurl",url);
					webview.putExtra("cordovawebviewtitle",items.get(clickedIndex).getItemName());
					webview.putExtra("isgoback", "3");
					webview.putExtra("webviewcontent", content);


					startActivity(webview);

						}
					}, 1500);
				}else{
					// 文章、视频详情
					Intent intent = ContentRouter.createIntent(getActivity(), items.get(clickedIndex),"","",isComment);
					if(intent != null){
						// Started from this fragment also when it is nested (a column tab), so the
						// read result comes back here: no parent hands it on.
						startActivityForResult(intent, 3);
					}
				}
			}
		}
	};
	/** 
	  * 传值
	  */	
	public void readArguments() {
		// Missing keys fall back to the defaults here; without any arguments the fields keep their
		// initial values, leaving title and topBarMode null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			resourceId = bundle.getString("resourceid","");
			title = bundle.getString("title","");
			isSearch = bundle.getInt("issearch", 0);
			topBarMode = bundle.getString("showtopbar");
			isComment = bundle.getInt("iscomment", 1);
		}
	}
	
	@Override
	public void onPromptHide(String tag) {
		// Only the tag "hide" from the prompt's close image dismisses it.
		if("hide".equals(tag)){
			promptView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onTopBackImgClick(String button) {
		getActivity().finish();
	}
  	/**
 	  * 网络连接状态的Service
 	  */
	public void checkNetworkAndBind(){
		// Sets the prompt from the current connectivity; later changes arrive through the bound
		// service's listener.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			promptView.setVisibility(View.VISIBLE);
			promptView.showPrompt(R.color.prompt_bg_color2, R.drawable.prompt_gantanhao, "当前无网络连接，请检查网络设置" , R.color.prompt_text_color2,R.drawable.prompt_chahao);
		}else{
			promptView.setVisibility(View.GONE);
		}
		
		Intent bindIntent = new Intent(getActivity(),NetworkStateService.class);
		if (serviceConnection != null) {
			getActivity().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	private NetworkStateService networkService;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Expects the service's LocalBinder; from then on each connectivity change shows or
			// hides the no-network prompt.
			networkService = ((NetworkStateService.LocalBinder) service).getService();
			if (networkService != null) {
				networkService.setListener(new NetworkStateService.NetworkStateListener() {
					@Override
					public void onStateChanged(boolean avaliable) {
						if (avaliable) {
							promptView.setVisibility(View.GONE);
						} else {
							promptView.setVisibility(View.VISIBLE);
							promptView.showPrompt(R.color.prompt_bg_color2, R.drawable.prompt_gantanhao, "当前无网络连接，请检查网络设置" , R.color.prompt_text_color2,R.drawable.prompt_chahao);
						}
					}
				});
			}
		}
	};

	/**
	 * items backs the adapter; fetchedItems holds only the latest batch and is replaced by each
	 * load message.
	 */
	protected List<InfoItem> items = new ArrayList<InfoItem>();
	protected List<InfoItem> fetchedItems = new ArrayList<InfoItem>();
	protected String title;
	private String topBarMode;
	/**
	 * These start in refresh mode, matching the first load that reload issues.
	 */
	protected boolean isRefresh = true;
	protected boolean isLoadMore = false;
	protected String lastItemId = "";
	protected String lastItemTime = "";
	protected String filterKey = "";
	/**
	 * clickedIndex is the adapter index of the last tapped entry; pageIndex is 1 for a refresh and
	 * 2 for any load-more.
	 */
	protected int clickedIndex,pageIndex = 1;
	protected String resourceId = "";
	private int isSearch = 0;
	/**
	 * Becomes true at the first MSG_LOADED and is never reset.
	 */
	private boolean hasLoaded = false;
	private int isComment = 1;
  
	/**
	  * 刷新单个item
	  */
	public void refreshItem(Intent intent){
		// Assumes clickedIndex still points at the entry that was opened; the returned model takes
		// its place only when it reports read, and the loader is told of that id.
		InfoItem model = (InfoItem) intent.getSerializableExtra("listEntity");
		if(model.isRead()){
			loader.markRead(model.getId());
			items.remove(clickedIndex);
			items.add(clickedIndex, model);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// networkService is set only in onServiceConnected, so unbinding happens only after a
		// connection was made.
		if(networkService != null){
			getActivity().unbindService(serviceConnection);
		}
		// Audio is paused both here and in onStop, so it stops whichever of the two runs.
		adapter.pauseAudio();
		super.onDestroy();
	}
	@Override
	public void onStop() {
		super.onStop();
		adapter.pauseAudio();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either detail screen's read code is accepted, but the item is refreshed only when the
		// result extra is "readok".
		if((resultCode == ListFragment.RESULT_READ || resultCode == VideoFragment.RESULT_READ) && data != null){
			String result = data.getStringExtra("result");
			if("readok".equals(result)){
				refreshItem(data);
			}
		}
	}
}
