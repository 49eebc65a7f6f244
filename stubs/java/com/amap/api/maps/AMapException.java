package com.amap.api.maps;

/** Stand-in for AMap's AMapException: a map call that could not be done, with its message. */
public class AMapException extends Exception {
	public AMapException(String errorMessage) {
		super(errorMessage);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
