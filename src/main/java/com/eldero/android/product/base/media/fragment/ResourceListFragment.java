/*
 * Acts as a container: it hides its own title bar and list and adds one child fragment that gets
 * the same arguments. An empty "resourceid" together with a "listEntity" item selects the item's
 * detail page. Anything else, including a missing item, selects the column's info list.
 */
package com.eldero.android.product.base.media.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eldero.android.R;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.content.fragment.ListFragment;
import com.eldero.android.product.base.info.list.InfoListFragment;
import com.eldero.android.product.view.widget.ProductTitleBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 资源的媒体列表：栏目 "resourceid" 的资讯，由 InfoListFragment 显示（InfoListAdapter2 的音频行可播放暂停，
 * 视频行在行内播放）。
 * WrapFragmentActivity also opens this screen (type 5) for ContentRouter.createIntent's articles,
 * picture sets and downloads, with "listEntity" and no "resourceid": it then shows that item's
 * detail page (ListFragment) instead of a list.
 */
@ContentView(R.layout.content_rows_list)
public class ResourceListFragment extends BaseFragment {

	@ViewInject(R.id.titlebar)
	private ProductTitleBar titleBar;
	@ViewInject(R.id.content_rows)
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleBar.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		// After recreation the child fragment manager restores the child itself, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
			Fragment page = "".equals(bundle.getString("resourceid", "")) && bundle.getSerializable("listEntity") != null
					? new ListFragment() : new InfoListFragment();
			// The same Bundle is handed on unchanged, so the child sees every key the caller sent.
			page.setArguments(bundle);
			getChildFragmentManager().beginTransaction().add(R.id.content_rows_frame, page).commit();
		}
	}
}
