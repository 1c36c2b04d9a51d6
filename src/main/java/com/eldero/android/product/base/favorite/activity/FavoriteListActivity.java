/*
 * Lists the stored favourites and opens a tapped one through ContentRouter. The shared items list
 * is refilled from FavoriteStore in every onResume, so removals made on a detail page show on
 * return, and an empty-state text shows when nothing is left. Audio started from a row is paused
 * in onStop.
 */
package com.eldero.android.product.base.favorite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.favorite.FavoriteStore;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.infolist.InfoListAdapter2;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：详情页收藏的资讯（FavoriteStore），点击经 ContentRouter 打开。
 * The list is read again on every return, so an item un-favourited on its detail page leaves it.
 */
public class FavoriteListActivity extends FragmentActivity implements ProductTitleBar.TitleBarListener {

	/**
	 * The adapter holds this same list instance, so it is only ever cleared and refilled, never
	 * reassigned, or the adapter would keep showing stale rows.
	 */
	private final List<InfoItem> items = new ArrayList<InfoItem>();
	private InfoListAdapter2 adapter;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_rows_list);
		ProductTitleBar titleBar = (ProductTitleBar) findViewById(R.id.titlebar);
		titleBar.setTitleStyle(R.color.white, 0, getString(R.string.content_favorite_title), R.color.product_main_color, 0);
		titleBar.setOnTopBackImgClickListener(this);
		emptyView = (TextView) findViewById(R.id.content_rows_empty);
		emptyView.setText(R.string.content_favorite_none);

		ListView listView = (ListView) findViewById(R.id.content_rows);
		adapter = new InfoListAdapter2(items, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores a second tap that comes quickly after the first, so the same page is not
				// opened twice.
				if (ClickUtils.isFastDoubleClick()) {
					return;
				}
				InfoItem item = items.get(position);
				// Category and column arguments are passed empty, as a favourite has no list
				// context; when createIntent gives null the tap does nothing.
				Intent intent = ContentRouter.createIntent(FavoriteListActivity.this, item, "", "", item.getExtra());
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, including the first one after onCreate, which is the only
		// place the list is first filled.
		items.clear();
		items.addAll(FavoriteStore.list());
		adapter.notifyDataSetChanged();
		// The empty text is shown exactly when the reloaded list has no rows, for example after
		// the last favourite was removed on its detail page.
		emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paused in onStop rather than onPause, so audio keeps playing while a dialog covers the
		// screen but stops once another page is fully shown.
		adapter.pauseAudio();
	}

	@Override
	public void onTopBackImgClick(String button) {
		finish();
	}
}
