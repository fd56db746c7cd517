/*
 * Keeps a process-wide handle to the application and a list of registered activities, so that exit
 * can finish all of them at once; getInstance returns null until onCreate has run.
 */
package com.belnevo.zzt.activity;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局Application，记录打开的Activity，退出时逐个关闭
 */
public class MApplication extends Application {
	private static MApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Adding an activity twice leaves a single entry.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	//关闭所有Activity
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
