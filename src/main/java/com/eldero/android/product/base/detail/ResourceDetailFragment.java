/*
 * Reuses ListFragment's detail page unchanged, only reading the item from the "infoListEntity"
 * argument key instead of its default key.
 */
package com.eldero.android.product.base.detail;

import com.eldero.android.product.base.content.fragment.ListFragment;

/**
 * 资源详情（资讯类型 4）：与文章详情相同的页面，资讯在参数 "infoListEntity" 中
 * (with "resourceid" and "titleid", which the item itself also carries).
 */
public class ResourceDetailFragment extends ListFragment {

	@Override
	protected String entityKey() {
		return "infoListEntity";
	}
}
