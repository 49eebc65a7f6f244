package com.eldero.youyu.beans;

/**
 * The answer that carries the logged-in user (login, WeChat and QQ sign-in, and the user's own
 * info): a status code, a message and the user, whose fields are all kept as strings.
 */
public class LoginData {
	public int code;
	public String msg;
	public LoginBean data;

	public class LoginBean {
		public String id;
		public String token;
		public String mobile;
		public String nickname;
		public String avatar;
		public String wx_token;
		public String qq_token;
		public String score;
		public String score_need;
		public String is_new_score_red;
		public String red_balance;
		public String red_extractable;
		public String reward;
		public String reward_extractable;
		public String reward_qrcode;
		public String spokesman;
		public String invitation;
		public String is_scan;
		public String order_count;
	}
}
