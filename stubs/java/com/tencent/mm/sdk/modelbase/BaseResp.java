package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's answer base: the result code (0 for success), its text, and the
 * answer's type (the request type it answers).
 */
public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();

	public interface ErrCode {
		int ERR_USER_CANCEL = -2;
	}
}
