/*
 * Holds the shop classes, each with an id, name and picture path, beside code and msg.
 */
package com.eldero.youyu.beans;

import java.util.ArrayList;

/**
 * The shop classes.
 */
public class TypeData {
	public int code;
	public String msg;
	public ArrayList<TypeBean> data;

	public static class TypeBean {
		public String id;
		public String name;
		public String img;
	}
}
