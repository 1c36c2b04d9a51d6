/*
 * Holds one info entry as the server sends it and as the info_cache table stores it. fromJson
 * fills every column field from a JSON object, and the getters feed lists, detail pages and
 * routing. The few setters let callers reassign the column (resourceId, resourceName) or mark the
 * row read. Every String field starts as "" and fromJson never stores null, so readers can compare
 * or show values without null checks. Being Serializable, an item travels whole inside Intent and
 * Bundle extras, as MapFragment's "listEntity" argument shows.
 */
package com.eldero.android.product.base.info.model;

import java.io.Serializable;

import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 一条资讯：列表的一行、详情的内容，也是本地资讯缓存表的一行。
 * Each field carries the name of its key in the server's info JSON. A row whose listType is
 * empty is a column title row (built by ColumnWithInfoListFragment, never cached); listType
 * "300" is an apply record.
 */
@Table(name = "info_cache")
public class InfoItem implements Serializable {

	/**
	 * The server's id is the table's primary key and is not generated by the database, so the row
	 * key is whatever id the JSON carried, or "" when it had none.
	 */
	@Column(name = "id", isId = true, autoGen = false)
	private String id = "";
	@Column(name = "title")
	private String title = "";
	@Column(name = "content")
	private String content = "";
	@Column(name = "source")
	private String source = "";
	/** 发布时间，毫秒数的文本 */
	@Column(name = "time")
	private String time = "";
	/** 图片地址，逗号分隔 */
	@Column(name = "imageurl")
	private String imageUrl = "";
	/** 列表模板 "1".."14"，"300" 办件记录，空为栏目标题行 */
	@Column(name = "listtype")
	private String listType = "";
	/** 内容类型：1 文章 2 图集 3 下载 4 资源 5 外链 6 视频 7 地图 8/9 专题 */
	@Column(name = "infotype")
	private String infoType = "";
	@Column(name = "locationtype")
	private String locationType = "";
	/** 所属栏目id */
	@Column(name = "resourceid")
	private String resourceId = "";
	/** 所属栏目名称 */
	@Column(name = "resourcename")
	private String resourceName = "";
	@Column(name = "titleid")
	private String titleId = "";
	/** 外链、视频或下载地址 */
	@Column(name = "url")
	private String url = "";
	/** "纬度,经度" */
	@Column(name = "location")
	private String location = "";
	@Column(name = "address")
	private String address = "";
	@Column(name = "targetid")
	private String targetId = "";
	@Column(name = "targettitle")
	private String targetTitle = "";
	/**
	 * commentCount and extra are the only numeric columns; fromJson reads them with optInt, so a
	 * missing, null or non-numeric value becomes 0, while a numeric string such as "5" becomes 5.
	 */
	@Column(name = "commentcount")
	private int commentCount;
	/** 是否可评论，作为 ContentRouter 的 isComment 传递 */
	@Column(name = "extra")
	private int extra;
	@Column(name = "statecolor")
	private String stateColor = "";
	@Column(name = "statename")
	private String stateName = "";
	@Column(name = "audiourl")
	private String audioUrl = "";
	@Column(name = "audiotimelength")
	private String audioTimeLength = "";
	@Column(name = "videourl")
	private String videoUrl = "";
	@Column(name = "linkurl")
	private String linkUrl = "";
	/** 办件记录：申报号 */
	@Column(name = "applyno")
	private String applyNo = "";
	/**
	 * When the JSON lacks these apply-record fields, as rows of other list types may, they simply
	 * stay "".
	 */
	@Column(name = "accepttime")
	private String acceptTime = "";
	@Column(name = "itemname")
	private String itemName = "";
	@Column(name = "casename")
	private String caseName = "";
	@Column(name = "name")
	private String name = "";
	@Column(name = "applicant")
	private String applicant = "";
	@Column(name = "acceptorg")
	private String acceptOrg = "";
	@Column(name = "acceptoperator")
	private String acceptOperator = "";
	@Column(name = "casetype")
	private String caseType = "";
	/** 办件结果 */
	@Column(name = "result")
	private String result = "";
	/** 已读 */
	@Column(name = "isread")
	private boolean read;

	/** 音频行正在播放（只在列表中使用，不入库） */
	public boolean isPlaying;

	/**
	 * fromJson starts from this constructor, so every field keeps its initial value unless the
	 * JSON supplies one: "" for text, 0 for the counts, false for read.
	 */
	public InfoItem() {
	}

	/**
	 * Reads one info object of the server's answer. Absent or null keys stay "" (or 0).
	 */
	public static InfoItem fromJson(JSONObject o) {
		// JSON keys are camel-case ("imageUrl") while table columns are lower-case ("imageurl");
		// both are literal strings, so a renamed field needs its @Column name and its key here
		// changed by hand.
		InfoItem item = new InfoItem();
		item.id = text(o, "id");
		item.title = text(o, "title");
		item.content = text(o, "content");
		item.source = text(o, "source");
		// time is kept as text, so a numeric JSON value such as 1500000000000 arrives as
		// "1500000000000" through optString; callers convert it themselves.
		item.time = text(o, "time");
		item.imageUrl = text(o, "imageUrl");
		item.listType = text(o, "listType");
		item.infoType = text(o, "infoType");
		item.locationType = text(o, "locationType");
		item.resourceId = text(o, "resourceId");
		item.resourceName = text(o, "resourceName");
		item.titleId = text(o, "titleId");
		item.url = text(o, "url");
		item.location = text(o, "location");
		item.address = text(o, "address");
		item.targetId = text(o, "targetId");
		item.targetTitle = text(o, "targetTitle");
		item.commentCount = o.optInt("commentCount", 0);
		item.extra = o.optInt("extra", 0);
		item.stateColor = text(o, "stateColor");
		item.stateName = text(o, "stateName");
		item.audioUrl = text(o, "audioUrl");
		item.audioTimeLength = text(o, "audioTimeLength");
		item.videoUrl = text(o, "videoUrl");
		item.linkUrl = text(o, "linkUrl");
		item.applyNo = text(o, "applyNo");
		item.acceptTime = text(o, "acceptTime");
		item.itemName = text(o, "itemName");
		item.caseName = text(o, "caseName");
		item.name = text(o, "name");
		item.applicant = text(o, "applicant");
		item.acceptOrg = text(o, "acceptOrg");
		item.acceptOperator = text(o, "acceptOperator");
		item.caseType = text(o, "caseType");
		item.result = text(o, "result");
		return item;
	}

	/**
	 * isNull is true both for an absent key and for JSON null. Checking it first matters because
	 * optString on a JSON null gives the text "null", which would otherwise end up as a title or
	 * an id. Other values are turned to text, e.g. the number 42 gives "42".
	 */
	private static String text(JSONObject o, String key) {
		return o.isNull(key) ? "" : o.optString(key, "");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getSource() {
		return source;
	}

	public String getTime() {
		return time;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getListType() {
		return listType;
	}

	public String getInfoType() {
		return infoType;
	}

	public String getLocationType() {
		return locationType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getTitleId() {
		return titleId;
	}

	public String getUrl() {
		return url;
	}

	public String getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getTargetTitle() {
		return targetTitle;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getExtra() {
		return extra;
	}

	public String getStateColor() {
		return stateColor;
	}

	public String getStateName() {
		return stateName;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public String getAudioTimeLength() {
		return audioTimeLength;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getApplyNo() {
		return applyNo;
	}

	public String getAcceptTime() {
		return acceptTime;
	}

	public String getItemName() {
		return itemName;
	}

	public String getCaseName() {
		return caseName;
	}

	public String getName() {
		return name;
	}

	public String getApplicant() {
		return applicant;
	}

	public String getAcceptOrg() {
		return acceptOrg;
	}

	public String getAcceptOperator() {
		return acceptOperator;
	}

	public String getCaseType() {
		return caseType;
	}

	public String getResult() {
		return result;
	}

	/**
	 * fromJson never sets this flag, so an item just parsed from the server is unread until
	 * setRead(true) is called.
	 */
	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
