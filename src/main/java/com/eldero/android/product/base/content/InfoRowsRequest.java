package com.eldero.android.product.base.content;

import com.eldero.android.product.base.info.model.InfoItem;

import org.json.JSONArray;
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

	public static Callback.Cancelable get(String url, final Listener listener) {
		return x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				List<InfoItem> items = new ArrayList<InfoItem>();
				try {
					JSONObject json = new JSONObject(result);
					if (json.optInt("code", -1) != 0) {
						listener.onFailed();
						return;
					}
					JSONArray data = json.optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++) {
						items.add(InfoItem.fromJson(data.getJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailed();
					return;
				}
				listener.onRows(items);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.onFailed();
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
