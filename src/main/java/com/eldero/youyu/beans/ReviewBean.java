package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * A review: its writer, text, time, pictures and the dishes it recommends.
 */
public class ReviewBean {
	public String nickname;
	public String avatar;
	public String content;
	public String create_time;
	public ArrayList<String> images;
	public ArrayList<FoodBean> goods;
	public ArrayList<FoodBean> list;
}
