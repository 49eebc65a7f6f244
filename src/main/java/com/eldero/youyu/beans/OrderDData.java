package com.eldero.youyu.beans;

import java.util.ArrayList;

/** One order with its review, for ReviewDActivity. */
public class OrderDData {
	public OrderDBean data;

	public static class OrderDBean {
		public String id;
		public String shop_id;
		public String shop_name;
		public String shop_logo;
		public String update_time;
		public float score;
		/** The review's text; empty until the order is reviewed. */
		public String content;
		/** The review's uploaded image paths. */
		public ArrayList<String> images;
		/** The names of the dishes the review recommends. */
		public ArrayList<String> goods;
	}
}
