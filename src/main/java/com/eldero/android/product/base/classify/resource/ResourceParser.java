/*
 * Turns a server JSON reply of column resources into ResourceEntity objects and reports the
 * outcome to a Handler. parseAndSave checks the server's flag against the stored one and, only
 * when it differs, replaces every row of the channel. parseAndSend builds the same entities but
 * only posts them, writing nothing. Both treat any non-null modecode as an error reply and turn
 * JSON failures into MSG_ERROR.
 */
package com.eldero.android.product.base.classify.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.product.config.AppConstants;
import com.eldero.android.product.base.flag.FlagDbHelper;
import com.eldero.android.product.base.flag.FlagEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Description : 栏目json解析
 */
public class ResourceParser {
    private Context context;
    private DbManager db;
	public static int MSG_NONE = 0;

    public ResourceParser(Context context, DbManager db) {
        this.context = context;
        this.db = db;
    }

    /**
     * 解析栏目数据并保存到数据库
     *
     * @param json
     */
    public void parseAndSave(String json, Handler handler, String channelId, String dataType) {
        // Outcome codes are MSG_ERROR for an error reply or failure, 123456 when the flag is
        // unchanged, and ResourceManager.MODE_DEFAULT (0) after the table is replaced; obj is
        // never set.
        List<ResourceEntity> list  = new ArrayList<>();
        FlagDbHelper flagDbHelper = new FlagDbHelper(context, db);
        Message msg = new Message();
        try {
            JSONObject jsonObject = new JSONObject(json);
			// isNull is true when modecode is absent or JSON null, so any other value, even 0 or
			// an empty string, marks the reply as an error.
			if (!jsonObject.isNull("modecode")) { //错误的返回
				String message = jsonObject.optString("message", "");
				if (message != null && !"".equals(message)) {
				}
				msg.what = AppConstants.MSG_ERROR;
				handler.sendMessage(msg);
			} else {
				String sFlag = jsonObject.optString("flag", "");
				// 比较前台标志和后台标志，如果一致则不需要刷新
				boolean flagUnchanged = flagDbHelper.saveFlagIfChanged(channelId, dataType, sFlag);
				// An unchanged flag ends with 123456 and leaves the stored rows untouched.
				if (flagUnchanged) { //标志一样
					msg.what = 123456;
					handler.sendMessage(msg);
				} else {
					//1、解析请求回来的数据
					JSONArray jsonArray = jsonObject.getJSONArray("resource");
					// The channel's old rows are deleted only after the whole array parsed. An
					// empty array still reports MODE_DEFAULT with an empty table. A missing
					// "resource" key or a non-object entry throws and reports MSG_ERROR with the
					// stored rows kept.
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject resourceJson = jsonArray.getJSONObject(i);
							ResourceEntity entity = new ResourceEntity();
							entity.setResourceId(resourceJson.optString("resourceid", ""));
							entity.setInventType(resourceJson.optString("inventtype", ""));
							entity.setResourceName(resourceJson.optString("resourcename", ""));
							entity.setCommonType(resourceJson.optString("commontype", ""));
							entity.setHudongType(resourceJson.optString("hudongtype", ""));
							entity.setParentId(resourceJson.optString("parid", ""));
							entity.setChannelId(channelId);
							entity.setHudongUrl(resourceJson.optString("lightappurl", ""));
							entity.setResourceType(resourceJson.optString("resourcetype", ""));
							entity.setCateImgUrl(resourceJson.optString("cateimgurl", ""));
							entity.setIsLogin(resourceJson.optString("islogin", ""));
							entity.setBannerId(resourceJson.optString("bannerid", ""));
							// Missing keys fall back to orderid 0, iscomment 1, issearch 0 and
							// isshowtopview "0"; the other string fields fall back to empty
							// strings.
							entity.setOrderId(resourceJson.optInt("orderid", 0));
							entity.setWeiboType(resourceJson.optString("weibotype", ""));
							entity.setCommentFlag(resourceJson.optInt("iscomment", 1));
							entity.setSearchFlag(resourceJson.optInt("issearch", 0));
							entity.setTime(resourceJson.optString("time",""));
							entity.setIsShowTopView(resourceJson.optString("isshowtopview","0"));
							//前DEFAULT_SHOW_COUNT个默认显示，其余隐藏
							if (i < AppConstants.DEFAULT_SHOW_COUNT) {
								entity.setIsShow("1");
							} else {
								entity.setIsShow("0");
							}
							list.add(entity);
						}
					}
					//2、删除该频道以前所有的，再保存
					db.delete(ResourceEntity.class, WhereBuilder.b("channelid", "=", channelId));
					db.save(list);
					msg.what = ResourceManager.MODE_DEFAULT;
					handler.sendMessage(msg);
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
            // The server's flag may already be stored: drop it, so the next request loads the
            // channel again instead of reporting it unchanged.
            try {
                // Keyed by the same channelId and dataType pair that the flag lookup uses.
                db.delete(FlagEntity.class, WhereBuilder.b("id", "=", channelId).and("type", "=", dataType));
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            msg.what = AppConstants.MSG_ERROR;
            handler.sendMessage(msg);
        }
    }

    /**
     * 解析栏目数据并直接发送，消息类型为mode
     *
     * @param json
     */
    public void parseAndSend(String json, Handler handler,String channelId,String dataType,int mode) {
        // Reports through msg.what = mode with the list in obj, or MSG_ERROR; it never checks or
        // stores a flag.
        List<ResourceEntity> list = new ArrayList<>();
        Message msg = new Message();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull("modecode")) { //错误的返回
				String message = jsonObject.optString("message", "");
				if (message != null && !"".equals(message)) {
				}
                msg.what = AppConstants.MSG_ERROR;
                handler.sendMessage(msg);
            } else {
				//2、获取正确返回信息
				JSONArray jsonArray = jsonObject.getJSONArray("resource");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject resourceJson = jsonArray.getJSONObject(i);
						// isShow is not set here, so every entity in the sent list keeps its
						// default "1".
						ResourceEntity entity = new ResourceEntity();
						entity.setResourceId(resourceJson.optString("resourceid", ""));
						entity.setInventType(resourceJson.optString("inventtype", ""));
						entity.setResourceName(resourceJson.optString("resourcename", ""));
						entity.setCommonType(resourceJson.optString("commontype", ""));
						entity.setHudongType(resourceJson.optString("hudongtype", ""));
						entity.setParentId(resourceJson.optString("parid", ""));
						entity.setChannelId(channelId);
						entity.setHudongUrl(resourceJson.optString("lightappurl", ""));
						entity.setResourceType(resourceJson.optString("resourcetype", ""));
						entity.setCateImgUrl(resourceJson.optString("cateimgurl", ""));
						entity.setIsLogin(resourceJson.optString("islogin", ""));
						entity.setBannerId(resourceJson.optString("bannerid", ""));
						entity.setOrderId(resourceJson.optInt("orderid", 0));
						entity.setWeiboType(resourceJson.optString("weibotype", ""));
						entity.setCommentFlag(resourceJson.optInt("iscomment", 1));
						entity.setSearchFlag(resourceJson.optInt("issearch", 0));
						entity.setTime(resourceJson.optString("time",""));
						entity.setIsShowTopView(resourceJson.optString("isshowtopview","0"));
						list.add(entity);
					}
					// With ResourceManager's MODE_REFRESH, this arrives as what 111 carrying a
					// List<ResourceEntity>.
					msg.what = mode;
					msg.obj = list;
					handler.sendMessage(msg);
				} else { //没有数据按失败处理
					// Unlike parseAndSave, an empty array is an error here.
					msg.what = AppConstants.MSG_ERROR;
					handler.sendMessage(msg);
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = AppConstants.MSG_ERROR;
            handler.sendMessage(msg);
        }
    }

}
