/*
 * Keeps favourite items in their own database, with rows keyed by the item id. Every call opens
 * the database through getDb. No call ever throws: on failure it prints the stack trace and falls
 * back to false, no change or an empty list.
 */
package com.eldero.android.product.base.favorite;

import com.eldero.android.product.base.info.model.InfoItem;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收藏夹：收藏的资讯保存在单独的数据库 favorite.db 中（与资讯缓存同一张表结构），
 * 详情页的收藏按钮写入，FavoriteListActivity 读出。
 */
public class FavoriteStore {

	private static DbManager getDb() throws DbException {
		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("favorite.db")
				.setDbVersion(1)
				.setAllowTransaction(true);
		return x.getDb(daoConfig);
	}

	public static boolean isFavorite(String id) {
		try {
			// A lookup by primary key; a database error counts as "not a favourite".
			return getDb().findById(InfoItem.class, id) != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void add(InfoItem item) {
		try {
			// saveOrUpdate replaces an existing row with the same id, so adding an item twice
			// keeps one entry with the latest data.
			getDb().saveOrUpdate(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void remove(String id) {
		try {
			getDb().deleteById(InfoItem.class, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 所有收藏，最近收藏的在前 */
	public static List<InfoItem> list() {
		List<InfoItem> list = new ArrayList<InfoItem>();
		try {
			// findAll may return null when the table holds nothing, which is why the result is
			// copied into a list that is never null.
			List<InfoItem> all = getDb().selector(InfoItem.class).findAll();
			if (all != null) {
				list.addAll(all);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The newest-first order comes only from reversing the order findAll returns; there is no
		// time column in the query.
		Collections.reverse(list);
		return list;
	}
}
