/*
 * Starts JPush with debug logging off when the process starts, then sets the push alias to the
 * app's current version name; the callback only logs the result code.
 */
package com.norveto.pengyun.jpush;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.norveto.pengyun.update.UpdateVersion;

import java.util.Set;

/**
 * 为了方便JPush功能推送
 *
 */
public class MyApplication extends Application {

	private static final String TAG = "JPush";
	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "[ExampleApplication] onCreate");
		super.onCreate();
		instance = this;
		// 关闭debug模式，否则会被输出日志
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		TagAliasCallback callback = new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				Log.d("AA", "arg0:" + arg0);
			}

		};
		
		String appVersion = UpdateVersion.getCurrentVersionName(this);
		JPushInterface.setAlias(this, appVersion, callback);
	}
}
