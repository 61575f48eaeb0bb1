package com.norveto.pengyun.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * System state queries.
 */
public class SystemUtils {

	/**
	 * Whether a task of the app packageName is running, i.e. the app has not exited.
	 */
	public static boolean isAppAlive(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if (isPackage(task.baseActivity, packageName) || isPackage(task.topActivity, packageName))
					return true;
			}
		}
		return false;
	}

	private static boolean isPackage(ComponentName name, String packageName) {
		return name != null && packageName.equals(name.getPackageName());
	}
}
