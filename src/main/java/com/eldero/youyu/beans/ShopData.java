package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * A page of shops.
 */
public class ShopData {
	public int code;
	public String msg;
	public ArrayList<ShopBean> data;
}
