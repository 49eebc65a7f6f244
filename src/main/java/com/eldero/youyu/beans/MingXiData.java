package com.eldero.youyu.beans;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * History records grouped under their titles, in the server's order.
 */
public class MingXiData {
	public int code;
	public String msg;
	public LinkedHashMap<String, ArrayList<MingXiBean>> data;
}
