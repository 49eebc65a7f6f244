/*
 * Holds one post as plain public fields with no logic. shop_id and click_num are numbers, while
 * ids, coordinates and distance are strings.
 */
package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * A post: its text, pictures, shop, place, counts and comments.
 */
public class ListBean {
	public String id;
	public String user_id;
	public String cur_userid;
	public String nickname;
	public String avatar;
	public String content;
	public String create_time;
	public int shop_id;
	public String shop_name;
	public String class_id;
	public String city;
	public String area;
	public String lat;
	public String lng;
	public String distance;
	public int click_num;
	public int is_collect;
	public int status;//1 待审核 2 已通过 3 驳回
	public String rebut;//驳回理由
	public ArrayList<String> shop_pic;
	public ArrayList<CommentLisBean> commentlist;

	/**
	 * Each comment carries only its writer's nickname and text; MkData reuses this type for its
	 * comment list.
	 */
	public static class CommentLisBean {
		public String nickname;
		public String beautcontent;
	}
}
