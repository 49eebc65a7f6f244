package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * One dish with its shop and its reviews.
 */
public class FoodDData {
	public int code;
	public String msg;
	public FoodD data;

	public static class FoodD {
		public FoodBean details;
		public ShopBean shop;
		public ArrayList<ReviewBean> evaluate;
	}
}
