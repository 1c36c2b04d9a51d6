/*
 * Fetches a URL with xUtils and turns the JSON answer into InfoItems for a Listener. get routes
 * every answer through parse, so a caller receives onRows for a code-0 answer and onFailed for
 * network errors, unparseable text or any other code.
 */
package com.eldero.android.product.base.content;

import com.eldero.android.product.base.info.model.InfoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求一个返回资讯列表的地址（搜索、我的消息）：{"code":0,"data":[info,...]}。
 */
public class InfoRowsRequest {

	public interface Listener {
		/** 请求成功，items 可能为空 */
		void onRows(List<InfoItem> items);

		/** 请求失败或答复 code 不为 0 */
		void onFailed();
	}

	/** The rows of an answer, or null when its code is not 0. */
	public static ArrayList<InfoItem> parse(JSONObject json) throws JSONException {
		// A missing code counts as -1, so an answer without a code fails the same way as a
		// non-zero one.
		if (json.optInt("code", -1) != 0) {
			return null;
		}
		ArrayList<InfoItem> items = new ArrayList<InfoItem>();
		JSONArray data = json.optJSONArray("data");
		// A missing or non-array data field gives an empty list, which is still reported as
		// success.
		for (int i = 0; data != null && i < data.length(); i++) {
			// getJSONObject throws when an element is not an object, and get reports that as
			// onFailed.
			items.add(InfoItem.fromJson(data.getJSONObject(i)));
		}
		return items;
	}

	public static void get(String url, final Listener listener) {
		x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				List<InfoItem> items = null;
				try {
					items = parse(new JSONObject(result));
				} catch (Exception e) {
					// Any parse error leaves items null, which the next check turns into a
					// failure.
					e.printStackTrace();
				}
				if (items == null) {
					listener.onFailed();
				} else {
					listener.onRows(items);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.onFailed();
			}

			// Cancellation calls neither listener method, so the caller hears nothing back.
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
