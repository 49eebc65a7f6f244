package com.eldero.youyu.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

/**
 * The application: keeps the context and a main-thread handler for the whole process.
 */
public class CSApplication extends Application {
	private static Context context;
	private static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		handler = new Handler();
	}

	public static Context getContext() {
		return context;
	}

	public static Handler getHandler() {
		return handler;
	}
}
