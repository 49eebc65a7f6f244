package com.eldero.youyu.beans;

/**
 * A dish of a shop, as the dish lists, rankings and reviews read it.
 */
public class FoodBean {
	public String id;
	public String shop_id;
	public String shop_name;
	public String name;
	public String img;
	public String logo;
	public String content;
	public String number;//推荐人数
	public float score;
	public String distance;
}
