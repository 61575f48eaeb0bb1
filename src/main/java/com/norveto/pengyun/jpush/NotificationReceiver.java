/*
 * Opens the screen a tapped push notification points to, chosen by its code extra: detail goes to
 * DetailActivity, web to WebActivity and anything else to MainActivity, each receiving all of the
 * broadcast's extras. How the screen is launched depends on whether the app's process is still
 * running.
 */
package com.norveto.pengyun.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norveto.pengyun.activity.DetailActivity;
import com.norveto.pengyun.activity.MainActivity;
import com.norveto.pengyun.activity.WebActivity;
import com.norveto.pengyun.util.SystemUtils;

/**
 * 处理JPush点击事件
 *
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 如果该应用没有退出，直接跳转到对应界面
		String packageName = "com.norveto.pengyun";
		if (SystemUtils.isAppAlive(context, packageName)) {
			Log.d("AA", "***********************");

			Intent i = new Intent();
			// NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP
			// removes activities above an existing instance of the target.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			String code = intent.getExtras().getString("code");
			if ("detail".equals(code)) {
				i.setClass(context, DetailActivity.class);
			} else if ("web".equals(code)) {
				i.setClass(context, WebActivity.class);
			} else {
				i.setClass(context, MainActivity.class);
			}
			i.putExtras(intent.getExtras());
			context.startActivity(i);
		} else {
			// Here MainActivity is placed under the target in one startActivities call, so backing
			// out of the target lands on the main screen instead of leaving the app.
			Intent mainIntent = new Intent(context, MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);

			Intent i = new Intent();
			String code = intent.getExtras().getString("code");
			if ("detail".equals(code)) {
				i.setClass(context, DetailActivity.class);
			} else if ("web".equals(code)) {
				i.setClass(context, WebActivity.class);
			} else {
				i.setClass(context, MainActivity.class);
			}
			i.putExtras(intent.getExtras());
			Intent[] intents = { mainIntent, i };
			context.startActivities(intents);
		}
	}

}
