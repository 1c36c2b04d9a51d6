package com.eldero.android.product.base.media.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.content.fragment.ListFragment;
import com.eldero.android.product.base.info.model.AttachmentRequester;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.infolist.InfoListAdapter2;
import com.eldero.android.product.config.AppConstants;
import com.eldero.android.product.view.widget.ProductTitleBar;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 资源的媒体列表：栏目 "resourceid" 的资讯（缓存先显示，再取服务器的第一页），经 InfoListAdapter2
 * 显示（音频行可播放暂停，视频行在行内播放），点击经 ContentRouter 打开。
 * WrapFragmentActivity also opens this screen (type 5) for ContentRouter.createIntent's articles,
 * picture sets and downloads, with "listEntity" and no "resourceid": it then shows that item's
 * detail page (ListFragment) instead of a list.
 */
@ContentView(R.layout.content_rows_list)
@SuppressLint("HandlerLeak")
public class ResourceListFragment extends BaseFragment implements ProductTitleBar.TitleBarListener {

	@ViewInject(R.id.titlebar)
	private ProductTitleBar titleBar;
	@ViewInject(R.id.content_rows)
	private ListView listView;
	@ViewInject(R.id.content_rows_empty)
	private TextView emptyView;

	private final List<InfoItem> items = new ArrayList<InfoItem>();
	private InfoListAdapter2 adapter;
	private AttachmentRequester requester;
	private Handler handler;
	private boolean loaded = false;

	private String resourceId = "";
	private String title = "";
	private String showTopBar;
	private int isComment = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
		resourceId = bundle.getString("resourceid", "");
		title = bundle.getString("title", "");
		showTopBar = bundle.getString("showtopbar");
		isComment = bundle.getInt("iscomment", 1);

		if ("".equals(resourceId) && bundle.getSerializable("listEntity") != null) {
			showDetail(bundle, savedInstanceState);
			return;
		}

		titleBar.setOnTopBackImgClickListener(this);
		if ("show".equals(showTopBar)) {
			titleBar.setVisibility(View.VISIBLE);
			titleBar.setTitleStyle(R.color.white, 0, title, R.color.product_main_color, 0);
		} else if ("show1".equals(showTopBar)) {
			titleBar.setVisibility(View.VISIBLE);
			titleBar.setTitleStyle(R.color.product_main_color, title, R.color.white);
		} else {
			titleBar.setVisibility(View.GONE);
		}
		emptyView.setText(R.string.content_nothing);

		adapter = new InfoListAdapter2(items, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (ClickUtils.isFastDoubleClick()) {
					return;
				}
				Intent intent = ContentRouter.createIntent(getActivity(), items.get(position), "", "", isComment);
				if (intent != null) {
					startActivityForResult(intent, 3);
				}
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null || getView() == null) {
					return;
				}
				if (msg.what == AttachmentRequester.MSG_LOADED) {
					loaded = true;
					showItems((List<InfoItem>) msg.obj);
				} else if (msg.what == 123) {
					// 缓存只在服务器的答复之前显示
					if (!loaded) {
						showItems((List<InfoItem>) msg.obj);
					}
				} else if (msg.what == AppConstants.MSG_ERROR) {
					emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				}
				super.handleMessage(msg);
			}
		};
		requester = new AttachmentRequester(getActivity(), handler);
		requester.queryInfoList(resourceId);
		requester.request(resourceId, "", "", "", 1, false);
	}

	/** 单条资讯（文章、图集、下载）：在本页中放入它的详情页 */
	private void showDetail(Bundle bundle, Bundle savedInstanceState) {
		titleBar.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		if (savedInstanceState == null) {
			ListFragment detail = new ListFragment();
			detail.setArguments(bundle);
			getChildFragmentManager().beginTransaction().add(R.id.content_rows_frame, detail).commit();
		}
	}

	private void showItems(List<InfoItem> list) {
		if (list == null) {
			return;
		}
		adapter.pauseAudio();
		items.clear();
		items.addAll(list);
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(items.isEmpty() && loaded ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页返回已读的资讯（33 或 44，"result"="readok"）：该行显示为已读
		if ((resultCode == 33 || resultCode == 44) && data != null && "readok".equals(data.getStringExtra("result"))) {
			InfoItem read = (InfoItem) data.getSerializableExtra("listEntity");
			if (read == null || adapter == null) {
				return;
			}
			requester.markRead(read.getId());
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getId().equals(read.getId())) {
					items.get(i).setRead(true);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (adapter != null) {
			adapter.pauseAudio();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		JCVideoPlayer.releaseAllVideos();
	}

	@Override
	public void onTopBackImgClick(String button) {
		getActivity().finish();
	}
}
