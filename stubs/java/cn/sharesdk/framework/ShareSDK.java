// Stand-in for the ShareSDK sharing service: nothing to set up, sharing goes through Android's share chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
