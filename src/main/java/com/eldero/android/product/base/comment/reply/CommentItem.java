/*
 * Holds one comment as a plain serializable object; each string field starts as "" and the like
 * count as 0, so fields never set by the parser read as empty rather than null.
 */
package com.eldero.android.product.base.comment.reply;

import java.io.Serializable;

/**
 * 一条评论，由 CommentResponseParser 从评论列表的 JSON 填充。
 */
public class CommentItem implements Serializable {

	private String commentId = "";
	private String clientType = "";
	/** 评论内容 */
	private String context = "";
	/** 评论时间 */
	private String infoTime = "";
	private String address = "";
	/** 评论人头像地址 */
	private String nameImage = "";
	/** 评论人 */
	private String name = "";
	/** 点赞数 */
	private int goodNum;
	/** 是否已点赞 */
	private String isGood = "";

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	/**
	 * context holds the comment's text, not an Android Context.
	 */
	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * The time is kept as the raw string; ListFragment formats it only when it parses as a number
	 * and otherwise shows it as is.
	 */
	public String getInfoTime() {
		return infoTime;
	}

	public void setInfoTime(String infoTime) {
		this.infoTime = infoTime;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setNameImage(String nameImage) {
		this.nameImage = nameImage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	public void setIsGood(String isGood) {
		this.isGood = isGood;
	}
}
