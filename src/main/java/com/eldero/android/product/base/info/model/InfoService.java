/*
 * Defines the shared message code, 1202, which the sender and the receiving handler must both use
 * to open an info item.
 */
package com.eldero.android.product.base.info.model;

/**
 * 资讯相关的消息代码。
 * OPEN_INFO: a message whose obj is the InfoItem to open in HomeFragment's content frame.
 */
public class InfoService {

	public static int OPEN_INFO = 1202;
}
