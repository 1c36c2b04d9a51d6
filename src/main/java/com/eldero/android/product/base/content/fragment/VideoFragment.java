/*
 * Shows one news item's video in the JCVideoPlayer widget, with its title, source and a thumbnail
 * taken from the first comma-separated image address. It reads the item, the video address and an
 * optional thumbnail address from the fragment arguments in onActivityCreated. At that point it
 * also sets the activity's result, so the list gets the item back marked read however the page is
 * closed. Any playing video is released on pause.
 */
package com.eldero.android.product.base.content.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ImageLoader;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.view.widget.ProductTitleBar;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 视频（资讯类型 6）：在 JCVideoPlayerStandard 中播放 "videourl"（ContentRouter 只在有地址时打开本页），
 * 缩略图为 "videoimgurl"（缺省为资讯的第一张图）。
 * Like the detail page, the host activity returns the item marked read (result 44).
 */
@ContentView(R.layout.content_video_fragment)
public class VideoFragment extends BaseFragment implements ProductTitleBar.TitleBarListener {

	/** 视频页返回给列表的结果码 */
	public static final int RESULT_READ = 44;

	@ViewInject(R.id.titlebar)
	private ProductTitleBar titleBar;
	@ViewInject(R.id.content_video_player)
	private JCVideoPlayerStandard player;
	@ViewInject(R.id.content_video_title)
	private TextView titleView;
	@ViewInject(R.id.content_video_source)
	private TextView sourceView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InfoItem item = null;
		String videoUrl = null;
		String imageUrl = null;
		// Arguments may be absent; every value then stays null and a blank InfoItem stands in, so
		// the setters below never get a null item.
		Bundle bundle = getArguments();
		if (bundle != null) {
			item = (InfoItem) bundle.getSerializable("listEntity");
			videoUrl = bundle.getString("videourl");
			imageUrl = bundle.getString("videoimgurl");
		}
		if (item == null) {
			item = new InfoItem();
		}
		// An empty or missing "videoimgurl" falls back to the item's own image field, which may
		// hold several comma-separated addresses.
		if (imageUrl == null || "".equals(imageUrl)) {
			imageUrl = item.getImageUrl();
		}
		titleBar.setTitleStyle(R.color.white, 0, item.getResourceName(), R.color.product_main_color, 0);
		titleBar.setOnTopBackImgClickListener(this);
		titleView.setText(item.getTitle());
		sourceView.setText(item.getSource());

		player.setUp(videoUrl, item.getTitle());
		if (imageUrl != null && !"".equals(imageUrl)) {
			// Only the first address is loaded, so "a.jpg,b.jpg" shows "a.jpg"; with no address at
			// all the player keeps its default thumbnail.
			ImageLoader.loadImage(imageUrl.split(",")[0], player.thumbImageView);
		}

		// The result is set here, before playback, rather than in onTopBackImgClick, so the system
		// back key also returns code 44 with the item marked read.
		item.setRead(true);
		Intent data = new Intent();
		data.putExtra("result", "readok");
		data.putExtra("listEntity", item);
		getActivity().setResult(RESULT_READ, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releasing all players here stops sound when the page is left or the app goes to the
		// background, since the widget itself is not told of the pause.
		JCVideoPlayer.releaseAllVideos();
	}

	@Override
	public void onTopBackImgClick(String button) {
		getActivity().finish();
	}
}
