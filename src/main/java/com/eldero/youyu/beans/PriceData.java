package com.eldero.youyu.beans;

/**
 * The amount a grabbed red packet gave.
 */
public class PriceData {
	public int code;
	public String msg;
	public Price data;

	public static class Price {
		public String price;
	}
}
