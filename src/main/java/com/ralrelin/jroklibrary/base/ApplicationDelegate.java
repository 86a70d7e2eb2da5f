/*
 * Holds, process-wide, the application object, the current top activity, a base URL and an API
 * service class, which other code sets and reads. The instance is created lazily through a nested
 * holder class.
 */
package com.ralrelin.jroklibrary.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ralrelin.jroklibrary.util.SharedPreferencesHelper;

public class ApplicationDelegate {

	private Application mApplication;

	private Activity mTopActivity;
	private String mBaseUrl;
	public  String mVersionName;
	private SharedPreferencesHelper mSharedPreferencesHelper;
	private Class mApiServicesClass;

	/**
	 * The JVM initialises this holder class on the first call to getInstance, which gives a lazy
	 * singleton without explicit locking.
	 */
	private static class SingletonHolder {
		private static final ApplicationDelegate INSTANCE = new ApplicationDelegate();
	}

	public static ApplicationDelegate getInstance() {
		return SingletonHolder.INSTANCE;
	}

  	public void setApplication(Application application) {
		this.mApplication = application;
 	}

 	public Application getApplication() {
		return mApplication;
	}

	public void setTopActivity(Activity activity) {
		this.mTopActivity = activity;
	}

	public Activity getTopActivity() {
		return mTopActivity;
	}

	/**
	 * Prefers the top activity, so callers get an activity context when one has been registered.
	 * Otherwise it falls back to the application, and it returns null if neither has been set.
	 */
	public Context getContext() {
		if (mTopActivity!= null) {
			return mTopActivity;
		}
		return mApplication;
	}

	
	public String getBaseUrl() {
		return mBaseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.mBaseUrl=baseUrl;
	}

	public Class getApiServices() {
		return mApiServicesClass;
	}

	public void setApiServices(Class apiServicesClass) {
		this.mApiServicesClass = apiServicesClass;
	}

}
