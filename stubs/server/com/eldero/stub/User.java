package com.eldero.stub;

/**
 * A user of the stand-in server. Gson writes the fields under these names.
 */
public class User {
	public int id;
	public String mobile = "";
	public transient String password = "";
	public transient String pay_password = "";
	public String nickname = "";
	public String avatar = "";
	public String token = "";
	public String invitation = "";
	public int inviter_id;
	public transient String wx_token = "";
	public transient String qq_token = "";
	public double score;
	public double red_balance;
	public double reward;
	/** 1 once the user is a spokesman (代言人). */
	public int spokesman;
	/** The day (yyyy-MM-dd) of the user's last sign-in. */
	public transient String scan_day = "";
	public long create_time = System.currentTimeMillis() / 1000;
	/** Red-packet, commission and score history, oldest first (WalletApi). */
	public transient java.util.List<WalletApi.Record> records = new java.util.ArrayList<>();
}
