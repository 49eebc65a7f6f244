package com.eldero.youyu.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop, as the lists, details and pickers read it; mBoolean marks the one picked in a list.
 */
public class ShopBean implements Serializable {
	public String id;
	public String name;
	public String logo;
	public String class_id;
	public float score;
	public String order_num;
	public String discount;
	public String is_discount;
	public String area_red;
	public String shop_red;
	public String circle;
	public String city;
	public String area;
	public String address;
	public String address_detail;
	public String lat;
	public String lng;
	public String distance;
	public String mobile;
	public String tel;
	public ArrayList<String> shop_pic;
	public boolean mBoolean;

	public boolean getBoolean() {
		return mBoolean;
	}

	public void setBoolean(boolean b) {
		mBoolean = b;
	}
}
