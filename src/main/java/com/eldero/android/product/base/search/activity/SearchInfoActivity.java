/*
 * Takes a keyword, requests matching info rows from the search URL and lists them through
 * InfoListAdapter2; a tapped row opens through ContentRouter. The search button and the keyboard
 * search action both call search, which refills the items list that the adapter reads.
 * adapter.pauseAudio is called before rows are replaced and when the activity stops.
 */
package com.eldero.android.product.base.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.content.InfoRowsRequest;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.infolist.InfoListAdapter2;
import com.eldero.android.product.config.ApiUrlBuilder;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索：输入关键字，服务器返回标题含有它的资讯，以资讯行显示，点击经 ContentRouter 打开。
 * Started with extras "type"=8 and "bundle" {backType=2}; back closes it.
 */
public class SearchInfoActivity extends FragmentActivity implements ProductTitleBar.TitleBarListener {

	private EditText keywordInput;
	private TextView noneView;
	private ListView resultList;
	private InfoListAdapter2 adapter;
	/**
	 * The same instance is handed to the adapter, so it is only ever changed in place.
	 */
	private final List<InfoItem> items = new ArrayList<InfoItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_info_activity);
		ProductTitleBar titleBar = (ProductTitleBar) findViewById(R.id.titlebar);
		titleBar.setTitleStyle(R.color.white, 0, getString(R.string.content_search_title), R.color.product_main_color, 0);
		titleBar.setOnTopBackImgClickListener(this);

		keywordInput = (EditText) findViewById(R.id.search_keyword);
		noneView = (TextView) findViewById(R.id.search_none);
		resultList = (ListView) findViewById(R.id.search_results);
		Button searchButton = (Button) findViewById(R.id.search_button);

		adapter = new InfoListAdapter2(items, this);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns early when ClickUtils.isFastDoubleClick reports a rapid repeat tap, so
				// one row is not opened twice.
				if (ClickUtils.isFastDoubleClick()) {
					return;
				}
				InfoItem item = items.get(position);
				// ContentRouter may return null for an item it cannot open, and then nothing
				// happens.
				Intent intent = ContentRouter.createIntent(SearchInfoActivity.this, item, "", "", item.getExtra());
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; other editor actions keep their default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	private void search() {
		// The keyword is trimmed, so one made only of spaces counts as empty and sends no request.
		String keyword = keywordInput.getText().toString().trim();
		if ("".equals(keyword)) {
			ToastManager.getInstance().showToast("请输入关键字", this);
			return;
		}
		// Hides the empty view while waiting; the old rows stay until new ones arrive.
		noneView.setVisibility(View.GONE);
		InfoRowsRequest.get(ApiUrlBuilder.getInstance().getSearchUrl(keyword), new InfoRowsRequest.Listener() {
			@Override
			public void onRows(List<InfoItem> rows) {
				// The reply can come after finish, and then the list is left alone.
				if (isFinishing()) {
					return;
				}
				// pauseAudio runs before the rows it may refer to are swapped out.
				adapter.pauseAudio();
				items.clear();
				items.addAll(rows);
				adapter.notifyDataSetChanged();
				// An empty result shows the none view instead of a blank list.
				noneView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed() {
				if (!isFinishing()) {
					ToastManager.getInstance().showToast(getString(R.string.data_error), SearchInfoActivity.this);
				}
			}
		});
	}

	@Override
	public void onTopBackImgClick(String button) {
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pausing on stop keeps the adapter from playing while the screen is hidden.
		adapter.pauseAudio();
	}
}
