/*
 * Holds the shared constant keys, so the code that writes a stored value and the code that reads
 * it use the same spelling. Changing a key here means values stored under the old key are no
 * longer found.
 */
package com.eldero.youyu.beans;

/**
 * The names under which SharedpUtil stores the login fields, the location and the app state, and
 * (nt) the toast shown where a signed-in user is needed.
 */
public class KeyBean {
	/**
	 * Longitude and latitude sit under separate keys, so a location takes two writes to stay
	 * consistent.
	 */
	public static final String locationLng = "locationLng";
	public static final String locationLat = "locationLat";
	public static final String id = "id";
	public static final String ls = "ls";
	public static final String locationCity = "locationCity";
	public static final String token = "token";
	public static final String nickname = "nickname";
	public static final String avatar = "avatar";
	public static final String mobile = "mobile";
	public static final String wxShare = "wxShare";
	public static final String score = "score";
	public static final String invitation = "invitation";
	public static final String reward = "reward";
	public static final String red_balance = "red_balance";
	public static final String wxLogin = "wxLogin";
	public static final String spokesman = "spokesman";
	/**
	 * Unlike the other constants, nt is toast text and not a storage key.
	 */
	public static final String nt = "请先登录";
	public static final String username = "username";
	public static final String yongjin_time = "yongjin_time";
	public static final String yd = "yd";
	public static final String wechat_token = "wechat_token";
	public static final String reward_qrcode = "reward_qrcode";
	public static final String qq_token = "qq_token";
	public static final String locationCityCode = "locationCityCode";
	/**
	 * This is the only mutable member. It is a static flag shared across the process and is false
	 * until something sets it. Nothing here stores it, so it resets when the process restarts.
	 */
	public static boolean lo;
	public static final String vn = "vn";
	public static final String password = "password";
	public static final String money_id = "money_id";
	public static final String vc = "vc";
}
