/*
 * Caches the home-page channel list and fetches fresh copies from the server. The raw "data" array
 * from the server is stored as a string in private SharedPreferences, and loadFrames parses it
 * back into BaseFrameEntity objects. Results reach the handler given at construction. The expected
 * sequence is loadFrames for a fast display from the cache, then requestFrames. When that succeeds
 * it sends FRAMES_UPDATED, and the caller calls loadFrames again to show the new list.
 */
package com.eldero.android.product.base.indexFrame.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.eldero.android.product.config.ApiUrlBuilder;
import com.eldero.android.product.config.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;

/**
 * 首页频道：本地缓存（SharedPreferences 中服务器返回的 JSON）与服务器请求。
 * loadFrames sends message 123 with the cached channel list (empty when nothing is cached);
 * requestFrames fetches the server's channels, caches them and sends FRAMES_UPDATED, which the
 * caller answers with loadFrames, so the server's list replaces the cached one.
 */
public class FrameService {

	/**
	 * Kept distinct from 123 and AppConstants.MSG_ERROR so one handler can tell a fresh download
	 * from a cache read and a failure.
	 */
	public static int FRAMES_UPDATED = 1201;

	private static final String PREFS = "frame_cache";
	private static final String KEY_FRAMES = "frames";

	private Activity activity;
	private Handler handler;

	public FrameService(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	private SharedPreferences prefs() {
		// The application context is used so the preferences lookup does not depend on the
		// activity still being alive when a callback runs.
		return activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 读取缓存的频道，以消息 123 发送（obj 为 List<BaseFrameEntity>）。
	 */
	public void loadFrames() {
		ArrayList<BaseFrameEntity> list = new ArrayList<BaseFrameEntity>();
		String cached = prefs().getString(KEY_FRAMES, "");
		// With nothing cached the empty list is still sent, so the caller always gets a 123 reply.
		if (cached.length() > 0) {
			try {
				JSONArray array = new JSONArray(cached);
				for (int i = 0; i < array.length(); i++) {
					list.add(BaseFrameEntity.fromJson(array.getJSONObject(i)));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse error discards the channels already read, so a corrupt cache yields an
				// empty list rather than a partial one.
				list.clear();
			}
		}
		handler.sendMessage(handler.obtainMessage(123, list));
	}

	/**
	 * 请求服务器的频道，成功时缓存并发送 FRAMES_UPDATED；失败时发送 AppConstants.MSG_ERROR。
	 */
	public void requestFrames() {
		x.http().get(new RequestParams(ApiUrlBuilder.getInstance().getFramesUrl()), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					JSONArray data = json.optJSONArray("data");
					// Both a code of 0 and a "data" array are required; a missing code counts as
					// -1 and fails.
					if (json.optInt("code", -1) != 0 || data == null) {
						handler.sendEmptyMessage(AppConstants.MSG_ERROR);
						return;
					}
					// commit writes synchronously, so the cache already holds the new array when
					// FRAMES_UPDATED makes the caller run loadFrames.
					prefs().edit().putString(KEY_FRAMES, data.toString()).commit();
					handler.sendEmptyMessage(FRAMES_UPDATED);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(AppConstants.MSG_ERROR);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(AppConstants.MSG_ERROR);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
