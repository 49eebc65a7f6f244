package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * The user's score with its history.
 */
public class ScoreData {
	public int code;
	public String msg;
	public Score data;

	public static class Score {
		public String score;
		public String max_price;
		public ArrayList<ScoreBean> reds;
	}

	public static class ScoreBean {
		public String id;
		public String num;
		public String is_get;//0 可领 1 已领
	}
}
