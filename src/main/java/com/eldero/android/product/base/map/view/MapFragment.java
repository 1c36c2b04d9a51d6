/*
 * onActivityCreated reads the InfoItem from "listEntity" (an empty one when absent) and takes its
 * address. It then calls readPoint, which subclasses override to read the point another way,
 * before filling the views. The text fields latitude, longitude and address are shared with
 * subclasses and with openMap, which builds the geo: URI from them.
 */
package com.eldero.android.product.base.map.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.view.widget.ProductTitleBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 地图标注（资讯类型 7，位置类型 3）：标题、地址、经纬度，以及把该点交给系统地图应用的按钮
 * (a geo: Intent). "latitude" and "longitude" come as int microdegrees.
 */
@ContentView(R.layout.content_map_fragment)
public class MapFragment extends BaseFragment implements ProductTitleBar.TitleBarListener {

	@ViewInject(R.id.titlebar)
	private ProductTitleBar titleBar;
	@ViewInject(R.id.content_map_title)
	private TextView titleView;
	@ViewInject(R.id.content_map_address)
	private TextView addressView;
	@ViewInject(R.id.content_map_coordinates)
	private TextView coordinatesView;
	@ViewInject(R.id.content_map_open)
	private Button openButton;

	protected InfoItem item;
	/** 十进制度数的文本 */
	protected String latitude = "";
	protected String longitude = "";
	protected String address = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
		item = (InfoItem) bundle.getSerializable("listEntity");
		if (item == null) {
			item = new InfoItem();
		}
		address = item.getAddress();
		// readPoint runs after the item's address is set, so an override can replace the address.
		readPoint(bundle);

		titleBar.setTitleStyle(R.color.white, 0, item.getTitle(), R.color.product_main_color, 0);
		titleBar.setOnTopBackImgClickListener(this);
		titleView.setText(item.getTitle());
		addressView.setText(address);
		coordinatesView.setText("纬度：" + latitude + "  经度：" + longitude);
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});
	}

	/** 读取坐标：微度整数换算为度 */
	protected void readPoint(Bundle bundle) {
		// Dividing the int by 1E6 yields a double: 39906000 becomes "39.906", and a missing value
		// gives "0.0".
		latitude = String.valueOf(bundle.getInt("latitude", 0) / 1E6);
		longitude = String.valueOf(bundle.getInt("longitude", 0) / 1E6);
	}

	/** geo:纬度,经度?q=纬度,经度(标题) */
	protected void openMap() {
		// Example: latitude "39.906", longitude "116.397" and title "A B" give
		// geo:39.906,116.397?q=39.906,116.397(A%20B); the title is encoded so spaces or
		// parentheses in it cannot break the query.
		Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude
				+ "(" + Uri.encode(item.getTitle()) + ")");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// startActivity throws when no installed app handles geo: URIs; a toast is shown
			// instead.
			ToastManager.getInstance().showToast(getString(R.string.content_map_no_app), getActivity());
		}
	}

	@Override
	public void onTopBackImgClick(String button) {
		getActivity().finish();
	}
}
