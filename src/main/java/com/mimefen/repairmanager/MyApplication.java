/*
 * Application subclass that keeps itself in a static field when it is created. That gives static
 * access to the app and to its private "config" preferences. getInstance and getSharedPref only
 * work after onCreate has run.
 */
package com.mimefen.repairmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	private static MyApplication instance;
	//打开的界面
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Appends without checking, so the same activity can be listed twice.
	 */
	public void addActivities(Activity activity) {
		activities.add(activity);
	}

	//应用自己的配置文件
	public static SharedPreferences getSharedPref() {
		return instance.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
}
