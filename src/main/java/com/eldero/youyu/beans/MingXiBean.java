package com.eldero.youyu.beans;

/**
 * One record of a balance, score or commission history; a title row when isTitle is set.
 */
public class MingXiBean {
	public String title;
	public String action;
	public String price;
	public String score;
	public String create_time;
	public boolean isTitle;
}
