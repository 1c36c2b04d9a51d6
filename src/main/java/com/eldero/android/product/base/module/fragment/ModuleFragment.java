/*
 * loadMessages looks up the logged-in user. Without a login name it shows the login prompt and
 * stops; otherwise it requests that user's messages and replaces the shared items list that
 * InfoListAdapter2 displays. Taps turn the tapped item into an Intent through ContentRouter. The
 * adapter is created in onActivityCreated and paused in onStop, so audio rows stop playing when
 * the screen leaves view.
 */
package com.eldero.android.product.base.module.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.content.InfoRowsRequest;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.infolist.InfoListAdapter2;
import com.eldero.android.product.base.user.model.LoginRepository;
import com.eldero.android.product.base.user.model.UserInfo;
import com.eldero.android.product.config.ApiUrlBuilder;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的消息（WrapFragmentActivity type 7）：登录用户的消息，以资讯行显示，点击经 ContentRouter 打开。
 * Without a logged-in user it asks to log in first.
 */
@ContentView(R.layout.content_rows_list)
public class ModuleFragment extends BaseFragment implements ProductTitleBar.TitleBarListener {

	@ViewInject(R.id.titlebar)
	private ProductTitleBar titleBar;
	@ViewInject(R.id.content_rows)
	private ListView listView;
	@ViewInject(R.id.content_rows_empty)
	private TextView emptyView;

	/**
	 * Owned by this fragment and handed to the adapter, so rows are updated by changing this list
	 * and then calling notifyDataSetChanged.
	 */
	private final List<InfoItem> items = new ArrayList<InfoItem>();
	private InfoListAdapter2 adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleBar.setTitleStyle(R.color.white, 0, getString(R.string.content_messages_title), R.color.product_main_color, 0);
		titleBar.setOnTopBackImgClickListener(this);
		adapter = new InfoListAdapter2(items, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A second tap arriving too soon after the first is ignored, so one tap opens one
				// screen.
				if (ClickUtils.isFastDoubleClick()) {
					return;
				}
				InfoItem item = items.get(position);
				// extra is passed as the comment flag. A null Intent means ContentRouter has no
				// screen for this item, and the tap does nothing.
				Intent intent = ContentRouter.createIntent(getActivity(), item, "", "", item.getExtra());
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		loadMessages();
	}

	private void loadMessages() {
		UserInfo user = new LoginRepository(getActivity(), null).getUserInfo();
		// A null user, a null name and an empty name all count as logged out.
		if (user == null || user.getLoginName() == null || "".equals(user.getLoginName())) {
			emptyView.setText(R.string.content_messages_login);
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		// The text is switched before the request, so whichever answer comes, the empty view
		// already carries the no-messages wording.
		emptyView.setText(R.string.content_messages_none);
		InfoRowsRequest.get(ApiUrlBuilder.getInstance().getMessagesUrl(user.getLoginName()), new InfoRowsRequest.Listener() {
			@Override
			public void onRows(List<InfoItem> rows) {
				// The answer can arrive after the fragment has left its activity. It is dropped
				// then, because getString and toasts need the activity.
				if (getActivity() == null) {
					return;
				}
				items.clear();
				items.addAll(rows);
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed() {
				if (getActivity() == null) {
					return;
				}
				// A failure keeps whatever rows were shown before and shows the empty view only
				// when there were none.
				emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				ToastManager.getInstance().showToast(getString(R.string.data_error), getActivity());
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		adapter.pauseAudio();
	}

	@Override
	public void onTopBackImgClick(String button) {
		getActivity().finish();
	}
}
