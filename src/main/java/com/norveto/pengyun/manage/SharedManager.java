package com.norveto.pengyun.manage;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 一键分享
 */
public class SharedManager {

	private static SharedManager sharedManager = null;

	public static synchronized SharedManager getInstance() {
		if (sharedManager == null)
			sharedManager = new SharedManager();
		return sharedManager;
	}

	/**
	 * Shares a page: its title, a summary, an image and the link.
	 */
	public void showShare(Context context, String title, String url, String text, String imageUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.show(context);
	}
}
