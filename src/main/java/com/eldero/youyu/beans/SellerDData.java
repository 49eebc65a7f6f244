package com.eldero.youyu.beans;

/**
 * One seller application.
 */
public class SellerDData {
	public int code;
	public String msg;
	public SellerBean data;
}
