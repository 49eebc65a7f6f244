package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * A list of posts (the user's own or collected ones).
 */
public class FoodDatas {
	public int code;
	public String msg;
	public ArrayList<FoodD> data;

	public static class FoodD {
		public String id;
		public String beaut_id;
		public String cur_userid;
		public String shop_id;
		public String shop_name;
		public String content;
		public String contentcount;
		public int click_num;
		public int status;//1 待审核 2 已通过 3 驳回
		public long create_time_tmp;//秒
		public ArrayList<String> shop_pic;
	}
}
