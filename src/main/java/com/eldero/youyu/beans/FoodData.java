package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * A list of dishes.
 */
public class FoodData {
	public int code;
	public String msg;
	public ArrayList<FoodBean> data;
}
