/*
 * Holds code, msg and a post in details, with its comments beside it as ListBean's comment type.
 */
package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * One post with its comments.
 */
public class MkData {
	public int code;
	public String msg;
	public MkD data;

	public static class MkD {
		public ListBean details;
		public ArrayList<ListBean.CommentLisBean> commentlist;
		public String contentcount;
	}
}
