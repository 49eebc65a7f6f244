package com.eldero.youyu.beans;

import java.util.ArrayList;

/** A page of orders or messages. */
public class OrderData {
	public ArrayList<OrderBean> data;
}
