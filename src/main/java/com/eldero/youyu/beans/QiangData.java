package com.eldero.youyu.beans;

/** The answer to a placed order paid with WeChat: the order and WeChat's pay code. */
public class QiangData {
	public QiangOrder data;

	public static class QiangOrder {
		public String order_id;
		public QiangBean payCode;
	}

	/** What WeChat's pay request is built from. */
	public static class QiangBean {
		public String appid;
		public String prepayid;
		/** The order's trade number. */
		public String sn;
	}
}
