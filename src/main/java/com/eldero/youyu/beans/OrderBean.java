package com.eldero.youyu.beans;

/**
 * One row of an order list (OrderTwoActivity, DaiPJFragment) or of the message list
 * (MessageActivity), as the server sends it.
 */
public class OrderBean {
	public String id;
	public String shop_id;
	public String shop_name;
	public String logo;
	public String price;
	public String update_time;
	/** A message's text. */
	public String content;
	public String create_time;
}
