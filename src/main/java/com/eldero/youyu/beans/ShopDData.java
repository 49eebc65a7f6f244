package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * One shop with its first dishes and reviews and whether the user keeps it as a favourite.
 */
public class ShopDData {
	public int code;
	public String msg;
	public ShopD data;

	public static class ShopD {
		public ShopBean details;
		public ArrayList<FoodBean> list;
		public ArrayList<ReviewBean> evaluate;
		public String is_favourite;
	}
}
