/*
 * Shows a fixed layout for pages of an unknown type and holds no data or logic of its own.
 */
package com.eldero.android.product.base.indexFrame.slidingMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldero.android.R;
import com.eldero.android.product.BaseFragment;

import org.xutils.view.annotation.ContentView;

/**
 * 未知类型的页面：显示“暂无内容”。
 */
@ContentView(R.layout.content_default_fragment)
public class DefaultFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Delegates to BaseFragment, which sets up the view for the layout named in @ContentView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
