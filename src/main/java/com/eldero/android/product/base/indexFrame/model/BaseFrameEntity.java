/*
 * Holds one home-page channel read from the server's frame JSON. It is filled only through
 * fromJson, which copies each key into the field of the same name. Missing keys and JSON nulls
 * become "" for text fields and 0 for numeric ones, so no getter ever returns null. The getters
 * give callers read-only access to these values.
 */
package com.eldero.android.product.base.indexFrame.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 首页频道（底部标签）。Each field carries the name of its key in the server's frame JSON.
 */
public class BaseFrameEntity implements Serializable {

	/** 频道名称（标签文字） */
	private String name = "";
	/** 标签图标地址 */
	private String iconUrl = "";
	/** 以 WrapFragmentActivity 打开时的 type */
	private int type;
	/** "0" 栏目管理/栏目层级，"1" 按模板类型，其它为用户中心 */
	private String moduleType = "";
	/** moduleType "0" 时：1 栏目管理，2 栏目层级 */
	private int moduleId;
	private String resourceType = "";
	private String resourceId = "";
	private String resourceName = "";
	private String commonType = "";
	private String bannerId = "";
	private int searchFlag;
	private String inventType = "";
	private String hudongUrl = "";

	/**
	 * Package-private because it is used by FrameService when rebuilding channels from the cached
	 * JSON array.
	 */
	static BaseFrameEntity fromJson(JSONObject o) {
		BaseFrameEntity entity = new BaseFrameEntity();
		entity.name = text(o, "name");
		entity.iconUrl = text(o, "iconUrl");
		// optInt also accepts a numeric string, so "type":"3" gives 3, while a missing or
		// non-numeric value gives 0.
		entity.type = o.optInt("type", 0);
		entity.moduleType = text(o, "moduleType");
		entity.moduleId = o.optInt("moduleId", 0);
		entity.resourceType = text(o, "resourceType");
		entity.resourceId = text(o, "resourceId");
		entity.resourceName = text(o, "resourceName");
		entity.commonType = text(o, "commonType");
		entity.bannerId = text(o, "bannerId");
		entity.searchFlag = o.optInt("searchFlag", 0);
		entity.inventType = text(o, "inventType");
		entity.hudongUrl = text(o, "hudongUrl");
		return entity;
	}

	private static String text(JSONObject o, String key) {
		// isNull is checked first because org.json's optString turns a JSON null into the text
		// "null"; with the check, {"name":null} gives "".
		return o.isNull(key) ? "" : o.optString(key, "");
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getType() {
		return type;
	}

	public String getModuleType() {
		return moduleType;
	}

	public int getModuleId() {
		return moduleId;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getCommonType() {
		return commonType;
	}

	public String getBannerId() {
		return bannerId;
	}

	public int getSearchFlag() {
		return searchFlag;
	}

	public String getInventType() {
		return inventType;
	}

	public String getHudongUrl() {
		return hudongUrl;
	}
}
