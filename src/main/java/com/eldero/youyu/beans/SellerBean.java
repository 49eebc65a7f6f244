package com.eldero.youyu.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A seller application: the shop, its place, contact and pictures, and its state.
 */
public class SellerBean implements Serializable {
	public String id;
	public String name;
	public String class_id;
	public String avg;
	public String tel;
	public String circle;
	public String contact;
	public String mobile;
	public String id_num;
	public String city;
	public String city_adcode;
	public String area;
	public String adcode;
	public String address;
	public String address_detail;
	public String lat;
	public String lng;
	public String logo;
	public String license;
	public ArrayList<String> shop_pic;
	public String status;//1 审核中 2 已通过 3 驳回
	public String create_time;
}
