/*
 * Reply holder with a numeric code, a message and a list of VipBean user records, each keeping all
 * of its fields as strings, scores and balances included.
 */
package com.eldero.youyu.beans;

import java.util.ArrayList;

public class VipData {
	public int code;
	public ArrayList<VipBean> data;
	public class VipBean{
		public String token;
		public String id;
		public String nickname;
		public String avatar;
		public String mobile;
		public String score;//积分
		public String create_time;
		public String password;
		public String reward;
		public String pay_pwd;
		public String spokesman;//是否推广员
		public String wx_token;
		public String red_balance;//红包余额
		public String invitation;//邀请码
		public String be_invited;
		public String qq_token;
	}

	public String msg;
}
