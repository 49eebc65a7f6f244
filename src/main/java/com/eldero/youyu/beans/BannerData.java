package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * Home page reply: the slide banners and the theme and new-shop pictures.
 */
public class BannerData {
	public int code;
	public String msg;
	public BannerD data;

	public static class BannerD {
		public ArrayList<BannerBean> slide;
		public BannerOther options;
	}

	public static class BannerBean {
		public String name;
		public String image;
		public String url;
	}

	public static class BannerOther {
		public Pics item;//主题
		public Pics newPic;//新店
		public String activity;//活动
	}

	public static class Pics {
		public String img1;
		public String img2;
	}
}
