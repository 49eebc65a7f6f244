/*
 * Has the same shape as ShopUser except self_rank, which here is a list of SelfRankBean rather
 * than one object. The class has no setters, so the getters only read back what the fields hold:
 * null or zero until filled.
 */
package com.eldero.youyu.beans;

import java.util.List;

/**
 * The ranking list with the user's own rank.
 */
public class ShopShopBean {
	private int code;
	private String msg;
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private List<ListsBean> lists;
		/**
		 * Holds a list, where ShopUser holds a single SelfRankBean, so the two types read
		 * differently shaped replies.
		 */
		private List<SelfRankBean> self_rank;

		public List<ListsBean> getLists() {
			return lists;
		}

		public List<SelfRankBean> getSelf_rank() {
			return self_rank;
		}

		public static class ListsBean {
			private String name;
			private String logo;
			private int total_click_num;

			public String getName() {
				return name;
			}

			public String getLogo() {
				return logo;
			}

			public int getTotal_click_num() {
				return total_click_num;
			}
		}

		public static class SelfRankBean {
			private String selfname;
			private String selflogo;
			/**
			 * Rank and click count are strings here, while a listed entry's total_click_num is an
			 * int.
			 */
			private String selfranking;
			private String selfclicknum;

			public String getSelfname() {
				return selfname;
			}

			public String getSelflogo() {
				return selflogo;
			}

			public String getSelfranking() {
				return selfranking;
			}

			public String getSelfclicknum() {
				return selfclicknum;
			}
		}
	}
}
