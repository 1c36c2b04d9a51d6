/*
 * Holds one column resource both as an xUtils row in the table "resource" and as a Serializable
 * object that can travel in a Bundle. Each field maps to a named column. Most string fields start
 * as "", so unset values are stored as empty text, while time and indexColumnVisible start as
 * null. ResourceParser fills the fields from server JSON, and ResourceManager queries, orders and
 * rewrites rows by channelid, parid, isShow and orderid.
 */
package com.eldero.android.product.base.classify.resource;

import java.io.Serializable;

import com.eldero.android.product.BaseModel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 一个资源属性，既是实体类，又是模型
 */
@Table(name = "resource")
public class ResourceEntity extends BaseModel implements Serializable{
    /**
     * Primary key column tid; the class declares no getter or setter for it, and toString prints
     * it as id.
     */
    @Column(name = "tid",isId = true)
    private int rowId; //ROWID自增
    @Column(name = "resourceid") //资源id
    private String resourceId = "";
    @Column(name = "resourcename") //资源名称
    private String resourceName = "";
	@Column(name = "resourcetype") //资源类型
	private String resourceType = "";
    @Column(name = "commontype")
    private String commonType = ""; //常用类型
    @Column(name = "hudongtype") //互动类型
    private String hudongType = "";

    @Column(name = "inventtype")
    private String inventType = "";

	/**
	 * ResourceParser fills this from the JSON key lightappurl, not hudongurl.
	 */
	@Column(name = "hudongurl")
	private String hudongUrl = "";

	@Column(name = "cateimgurl")
	private String cateImgUrl = "";

	@Column(name = "islogin")
	private String isLogin = ""; //是否需要登录

	/**
	 * Sort key for every ResourceManager query. The parser copies it from JSON, using 0 when the
	 * key is missing. saveResources overwrites it with list position plus 1000, so the first item
	 * becomes 1000 and the third 1002.
	 */
	@Column(name = "orderid") //顺序id
	private int orderId ; //顺序id

    @Column(name = "bannerid") //bannerid
    private String bannerId = ""; //banner广告id

    @Column(name = "parid") //上级栏目id
    private String parentId = "";

    /**
     * Set from the channelId argument rather than from JSON, and used as the key when a channel's
     * rows are deleted and reloaded; no getter is declared.
     */
    @Column(name = "channelid") //每一栏目所属频道
    private String channelId = "";

    @Column(name = "weibotype") //微博类型
    private String weiboType = "";

    /**
     * The parser uses 1 here when the JSON has no iscomment key, while searchFlag falls back to 0.
     */
    @Column(name = "iscomment")
    private int commentFlag; //是否可以评论

    @Column(name = "issearch")
    private int searchFlag; //在列表中能否被搜索
    /**
     * The column name keeps its mixed case, and ResourceManager filters on the exact string
     * "isShow" with the values "1" and "0". parseAndSave sets it by array position, while
     * parseAndSend leaves this default.
     */
    @Column(name = "isShow")
    private String isShow = "1"; //默认文字显示，0为隐藏

    /**
     * The parser also falls back to "0" when isshowtopview is absent.
     */
    @Column(name = "isshowtopview")
    private String isShowTopView = "0"; //默认为0

	@Column(name = "time")  //资源时间
	private String time;


	/**
	 * Never set by ResourceParser, so parsed rows store null here.
	 */
	@Column(name = "indexcolumnvisable") //栏目可见性
	private String indexColumnVisible;


	public ResourceEntity() {
        super();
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

	public String getResourceType() {
		return this.resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

    public String getCommonType() {
        return commonType;
    }

    public void setCommonType(String commonType) {
        this.commonType = commonType;
    }

    public String getHudongType() {
        return hudongType;
    }

    public void setHudongType(String hudongType) {
        this.hudongType = hudongType;
    }

	public String getHudongUrl() {
		return hudongUrl;
	}

	public void setHudongUrl(String hudongUrl) {
		this.hudongUrl = hudongUrl;
	}

	public String getCateImgUrl() {
		return cateImgUrl;
	}

	public void setCateImgUrl(String cateImgUrl) {
		this.cateImgUrl = cateImgUrl;
	}

	public void setIsLogin(String isLogin){
		this.isLogin = isLogin;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}


    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setWeiboType(String weiboType) {
        this.weiboType = weiboType;
    }

    public int getCommentFlag() {
        return commentFlag;
    }

    public void setCommentFlag(int commentFlag) {
        this.commentFlag = commentFlag;
    }

    public int getSearchFlag() {
        return searchFlag;
    }

    public void setSearchFlag(int searchFlag) {
        this.searchFlag = searchFlag;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

	public String getInventType() {
		return inventType;
	}

	public void setInventType(String inventType) {
		this.inventType = inventType;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsShowTopView() {
		return isShowTopView;
	}

	public void setIsShowTopView(String isShowTopView) {
		this.isShowTopView = isShowTopView;
	}

	public String getIndexColumnVisible() {
		return indexColumnVisible;
	}

	public void setIndexColumnVisible(String indexColumnVisible) {
		this.indexColumnVisible = indexColumnVisible;
	}

	/**
	 * Lists all 21 fields, rowId first as id; a null time or indexColumnVisible prints as the text
	 * null.
	 */
	@Override
	public String toString() {
		return "ColumnEntity{" +
				"id=" + rowId +
				", resourceId='" + resourceId + '\'' +
				", resourceName='" + resourceName + '\'' +
				", resourceType='" + resourceType + '\'' +
				", commonType='" + commonType + '\'' +
				", hudongType='" + hudongType + '\'' +
				", inventtype='" + inventType + '\'' +
                ", hudongUrl='" + hudongUrl + '\'' +
				", cateimgUrl='" + cateImgUrl + '\'' +
				", islogin='" + isLogin + '\'' +
                ", orderid=" + orderId +
                ", bannerid='" + bannerId + '\'' +
                ", parid='" + parentId + '\'' +
                ", channelid='" + channelId + '\'' +
                ", weibotype='" + weiboType + '\'' +
                ", iscomment=" + commentFlag +
                ", issearch=" + searchFlag +
                ", isShow='" + isShow + '\'' +
                ", isshowtopview='" + isShowTopView + '\'' +
				", time='" + time + '\'' +
                ", indexcolumnvisable='" + indexColumnVisible + '\'' +
                '}';

	}
}
