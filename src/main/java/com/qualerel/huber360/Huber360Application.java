package com.qualerel.huber360;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the static getContext(), used from any thread.
 */
public class Huber360Application extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}
}
