/*
 * Public fields for an access token, its lifetime, a refresh token, scope and two ids.
 */
package com.eldero.youyu.beans;

public class WeiXinBean {
	public String access_token;
	public int expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
	public String unionid;
}
