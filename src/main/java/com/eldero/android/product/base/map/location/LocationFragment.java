/*
 * Overrides only readPoint. Coordinates are taken as decimal-degree text (trimmed, "" when
 * absent), and a non-empty "address" argument replaces the item's address that MapFragment has
 * already set.
 */
package com.eldero.android.product.base.map.location;

import android.os.Bundle;

import com.eldero.android.product.base.map.view.MapFragment;

/**
 * 位置（资讯类型 7，其他位置类型）：同 MapFragment，坐标以字符串 "latitude"/"longitude" 传入，
 * 地址为参数 "address"（缺省为资讯的地址）。
 */
public class LocationFragment extends MapFragment {

	@Override
	protected void readPoint(Bundle bundle) {
		latitude = bundle.getString("latitude", "").trim();
		longitude = bundle.getString("longitude", "").trim();
		String given = bundle.getString("address");
		if (given != null && !"".equals(given)) {
			address = given;
		}
	}
}
