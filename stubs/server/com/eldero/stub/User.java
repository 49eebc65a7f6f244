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
	public long create_time = System.currentTimeMillis() / 1000;
}
