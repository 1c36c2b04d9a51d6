/*
 * Requests news items from the server and keeps the local item cache in the same database that
 * holds the column cache. Detail requests parse one item. Page requests go through requestPage,
 * which copies read flags from the cache, saves the page unless noCache is set, and posts the
 * list. Cache reads sort rows newest first by numeric time and then by id. Errors never escape:
 * each failure posts AppConstants.MSG_ERROR, and a cancelled request posts nothing.
 */
package com.eldero.android.product.base.info.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.eldero.android.product.base.content.InfoRowsRequest;
import com.eldero.android.product.config.ApiUrlBuilder;
import com.eldero.android.product.config.AppConstants;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 资讯请求：详情、分页列表（服务器）和本地资讯缓存（info_cache 表）。
 * Every result reaches the handler given to the constructor:
 * MSG_SUCCESS (obj = InfoItem) for a detail; 123 (obj = the list) for a cache read; MSG_LOADED
 * (data "infolist", "infonewnum", "infoisnull"; obj = the list) for a page; MSG_INFO_RELOAD when
 * pages of several columns were saved to the cache; AppConstants.MSG_ERROR when a request fails.
 */
public class AttachmentRequester {

	/** 一页资讯 */
	public static int MSG_LOADED = 1101;
	/** 多栏目资讯已存入缓存，需重新读取缓存 */
	public static int MSG_INFO_RELOAD = 1102;
	/** 一条资讯的详情 */
	public static int MSG_SUCCESS = 1103;
	/** 缓存读取结果，调用方以 123 判断 */
	private static final int MSG_CACHE = 123;

	/** 每个栏目一页的条数 */
	private static final int PAGE_SIZE = 10;

	/**
	 * The only receiver of results; every public method answers through it, synchronously for
	 * cache reads and from the http callback for requests.
	 */
	private Handler handler;

	/** context: the calling screen or receiver; xUtils' http and db need none of their own. */
	public AttachmentRequester(Context context, Handler handler) {
		this.handler = handler;
	}

	/** 与栏目缓存（ResourceManager）同一个数据库 */
	private static DbManager getDb() throws DbException {
		// The name and version match the column cache, so both share one database file and its
		// info_cache table.
		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("jnzwfw.db")
				.setDbVersion(4)
				.setAllowTransaction(true);
		return x.getDb(daoConfig);
	}

	/**
	 * 请求一条资讯的详情，成功时发送 MSG_SUCCESS。
	 * The second argument is not sent: the server's info endpoint takes the id only (callers pass "").
	 */
	public void request(String id, String unused) {
		x.http().get(new RequestParams(ApiUrlBuilder.getInstance().getInfoUrl(id)), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// A non-zero or missing code, or a null or missing "data", is treated as a
					// failure.
					if (json.optInt("code", -1) != 0 || json.isNull("data")) {
						sendError();
						return;
					}
					InfoItem item = InfoItem.fromJson(json.getJSONObject("data"));
					Message msg = handler.obtainMessage(MSG_SUCCESS, item);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					sendError();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sendError();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 读取一个或多个栏目（逗号分隔的id）的缓存资讯，最新的在前，以消息 123 发送（obj 为列表）。
	 */
	public void queryInfoList(String columnIds) {
		ArrayList<InfoItem> list = new ArrayList<InfoItem>();
		// Empty ids skip the query, but an empty list is still sent so the caller always gets a
		// 123 reply.
		if (!TextUtils.isEmpty(columnIds)) {
			try {
				List<InfoItem> cached = getDb().selector(InfoItem.class)
						.where("resourceid", "in", Arrays.asList(columnIds.split(","))).findAll();
				if (cached != null) {
					list.addAll(cached);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			sortNewestFirst(list);
		}
		handler.sendMessage(handler.obtainMessage(MSG_CACHE, list));
	}

	/**
	 * 请求一个栏目的一页资讯，发送 MSG_LOADED。
	 * Page 1 is the newest page; its "infonewnum" counts the items newer than the newest cached one.
	 * Page 2 is the page after the cursor (lastId, lastTime: the last shown item's id and time).
	 * filterKey: the callers always send it empty and the server has no filter.
	 * noCache: true for a banner column, whose items are not saved to the cache.
	 */
	public void request(String columnId, String lastId, String lastTime, String filterKey, int pageIndex,
			final boolean noCache) {
		String sinceId = "";
		// Page 1 always starts from the top, so any cursor passed in is cleared.
		if (pageIndex == 1) {
			lastId = "";
			lastTime = "";
			// The newest cached id lets the server report how many items are newer; banner columns
			// are never cached, so they send none.
			if (!noCache) {
				sinceId = newestCachedId(columnId);
			}
		}
		// filterKey is not passed on to the server.
		String url = ApiUrlBuilder.getInstance().getInfoListUrl(columnId, lastId, lastTime, sinceId, PAGE_SIZE);
		requestPage(url, noCache, MSG_LOADED);
	}

	/**
	 * 请求多个栏目（逗号分隔的id）的资讯。
	 * pageType 1: the items are saved to the cache and MSG_INFO_RELOAD is sent (the caller reads
	 * the cache again); pageType 2: MSG_LOADED is sent with the list as obj.
	 */
	public void requestInfoList(String columnIds, String lastId, String lastTime, String filterKey, int pageType,
			boolean noCache) {
		// The page size grows with the column count: "3,5,9" asks for 30 items, and an empty id
		// string still asks for 10.
		int columns = TextUtils.isEmpty(columnIds) ? 1 : columnIds.split(",").length;
		String url = ApiUrlBuilder.getInstance().getInfoListUrl(columnIds, lastId, lastTime, "", PAGE_SIZE * columns);
		requestPage(url, noCache, pageType == 1 ? MSG_INFO_RELOAD : MSG_LOADED);
	}

	/**
	 * 标记缓存中的一条资讯为已读。
	 */
	public void markRead(String id) {
		try {
			// Updates only the isread column of the cached row with this id; no row is changed
			// when the id is not cached.
			getDb().update(InfoItem.class, WhereBuilder.b("id", "=", id), new KeyValue("isread", true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestPage(String url, final boolean noCache, final int what) {
		x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					ArrayList<InfoItem> list = InfoRowsRequest.parse(json);
					// A null from the parser means the response was not a valid page and is
					// reported as an error.
					if (list == null) {
						sendError();
						return;
					}
					// Read flags are copied before saving, since saveOrUpdate overwrites the
					// cached rows and would otherwise reset items already read to unread.
					applyReadFlags(list);
					if (!noCache && list.size() > 0) {
						// Empty pages and noCache pages skip the write; the list is still posted
						// below.
						getDb().saveOrUpdate(list);
					}
					Message msg = handler.obtainMessage(what, list);
					// Only MSG_LOADED carries this bundle; MSG_INFO_RELOAD carries just the list
					// in obj, because its caller reads the cache again.
					if (what == MSG_LOADED) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("infolist", list);
						// "newnum" is sent as a string and defaults to "0" when the server leaves
						// it out.
						bundle.putString("infonewnum", String.valueOf(json.optInt("newnum", 0)));
						bundle.putString("infoisnull", list.isEmpty() ? "1" : "0");
						msg.setData(bundle);
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					sendError();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sendError();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/** 从缓存带上已读状态，使重新下载的资讯仍显示为已读 */
	private void applyReadFlags(List<InfoItem> list) {
		try {
			DbManager db = getDb();
			for (InfoItem item : list) {
				// One lookup per item by id; items not in the cache keep the read state the server
				// gave them.
				InfoItem cached = db.findById(InfoItem.class, item.getId());
				if (cached != null && cached.isRead()) {
					item.setRead(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String newestCachedId(String columnId) {
		List<InfoItem> list = new ArrayList<InfoItem>();
		try {
			List<InfoItem> cached = getDb().selector(InfoItem.class).where("resourceid", "=", columnId).findAll();
			if (cached != null) {
				list.addAll(cached);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sortNewestFirst(list);
		// Gives "" when the column has no cached items, so page 1 is then requested without a
		// sinceId.
		return list.isEmpty() ? "" : list.get(0).getId();
	}

	private static void sortNewestFirst(List<InfoItem> list) {
		Collections.sort(list, new Comparator<InfoItem>() {
			@Override
			public int compare(InfoItem a, InfoItem b) {
				// Times compare as numbers, larger first: "200" sorts before "150", and a time
				// that is not a number counts as 0 and sorts last.
				long ta = parseTime(a.getTime());
				long tb = parseTime(b.getTime());
				if (ta != tb) {
					return ta > tb ? -1 : 1;
				}
				// Equal times fall back to id in descending string order, so "b" sorts before "a".
				return b.getId().compareTo(a.getId());
			}
		});
	}

	private static long parseTime(String time) {
		try {
			// Long.parseLong throws NumberFormatException for null, empty or non-numeric text, and
			// all of these become 0.
			return Long.parseLong(time);
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	private void sendError() {
		handler.sendEmptyMessage(AppConstants.MSG_ERROR);
	}
}
