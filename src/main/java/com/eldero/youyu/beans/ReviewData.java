package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * A page of reviews.
 */
public class ReviewData {
	public int code;
	public String msg;
	public ArrayList<ReviewBean> data;
}
