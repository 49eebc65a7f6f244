/*
 * Holds a page of red packets, each with its shop, place, price and how many of its total are
 * taken.
 */
package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * A page of red packets.
 */
public class RedData {
	public int code;
	public String msg;
	public ArrayList<RedBean> data;

	public static class RedBean {
		public String id;
		public String shop_id;
		public String shop_name;
		public String logo;
		public String price;
		public int number;//已领个数
		public int total_num;
		public String receive;//1已领取，0未领取
		/**
		 * Coordinates are doubles here, while ListBean and ShopBean keep them as strings.
		 */
		public double lat;
		public double lng;
		public String create_time;
	}
}
