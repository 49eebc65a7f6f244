package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base: what every request to WeChat carries.
 */
public class BaseReq {
	public String transaction;
	public String openId;
}
