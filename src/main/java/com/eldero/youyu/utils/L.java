package com.eldero.youyu.utils;

/**
 * Short logging, as CsUtil.e.
 */
public class L {
	public static void e(String msg) {
		CsUtil.e(msg);
	}
}
