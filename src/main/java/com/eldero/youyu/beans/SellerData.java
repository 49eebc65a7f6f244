package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * The user's seller applications.
 */
public class SellerData {
	public int code;
	public String msg;
	public ArrayList<SellerBean> data;
}
