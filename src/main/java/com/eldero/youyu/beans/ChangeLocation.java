package com.eldero.youyu.beans;

/**
 * A place offered when changing the location: its name and its address.
 */
public class ChangeLocation {
	public String name;
	public String address;
}
