/*
 * Holds string key constants with "app_" values for id, type, name, message.
 */
package com.eldero.youyu.activity;

public interface Fields {
	String EIELD_ID = "app_id";
	String EIELD_TYPE = "app_type";
	String EIELD_NAME = "app_name";

	String EIELD_MESSAGE = "app_message";
}
