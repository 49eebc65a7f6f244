package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * A page of posts.
 */
public class MKQListData {
	public int code;
	public String msg;
	public ArrayList<ListBean> data;
}
