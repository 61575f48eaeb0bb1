/*
 * Gives screens a shared title bar and bottom tab buttons, both located by fixed view ids. setTop
 * looks up the three bar views on every call and shows or hides each one. A -1 image or title id,
 * or a center string rejected by ValidateUtils, hides that view. The message receiver is created
 * and registered in onCreate and unregistered in onDestroy, so the two lifecycle calls stay
 * paired. It reacts only to MESSAGE_RECEIVED_ACTION and builds a text from the message and extras
 * extras.
 */
package com.norveto.pengyun.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norveto.pengyun.R;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.ValidateUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for plain screens. It reports page start and end to MobclickAgent, forwards resume and
 * pause to JPush, and holds the message receiver for the activity's lifetime. Subclasses supply
 * setContent, setListener, initParams and init.
 */
public abstract class BaseActivity extends Activity {
	protected ImageView menubarLeft, menubarRight;
	protected TextView menubarCenter;
	protected MyUtil util = MyUtil.getInstance();
	/**
	 * Null until initBottom runs, after a layout with these ids has been set.
	 */
	protected RadioButton mainBtn,courseBtn,meBtn;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on every onCreate. onDestroy removes this same instance, so registrations do
		// not pile up across recreated screens.
		registerMessageReceiver();  // used for receive msg
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the runtime subclass's simple name, so each screen reports under its
		// own class name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
	    // Unregistering a receiver that was never registered throws IllegalArgumentException, so
	    // this relies on onCreate having run registerMessageReceiver.
	    unregisterReceiver(mMessageReceiver);
	    super.onDestroy();
	}
	
	protected void initTop() {
		menubarLeft = (ImageView) findViewById(R.id.menubarLeft);
		menubarRight = (ImageView) findViewById(R.id.menubarRight);
		menubarCenter = (TextView) findViewById(R.id.menubarCenter);
	}
	
	protected void initBottom() {
		mainBtn = (RadioButton) findViewById(R.id.mainBtn);
		courseBtn = (RadioButton) findViewById(R.id.courseBtn);
		meBtn = (RadioButton) findViewById(R.id.meBtn);
	}
	
	/**
	 * Must run after the content view is set, because initTop uses findViewById. For example,
	 * setTop(icon, -1, "Title") shows the left icon and the title and hides the right image.
	 */
	protected void setTop(int left, int right, String center) {
		initTop();
		if (left != -1) {
			menubarLeft.setImageResource(left);
			menubarLeft.setVisibility(View.VISIBLE);
		} else {
			menubarLeft.setVisibility(View.GONE);
		}
		if (right != -1) {
			menubarRight.setImageResource(right);
			menubarRight.setVisibility(View.VISIBLE);
		} else {
			menubarRight.setVisibility(View.GONE);
		}
		if (!ValidateUtils.isNullStr(center)) {
			menubarCenter.setText(center);
			menubarCenter.setVisibility(View.VISIBLE);
		} else {
			menubarCenter.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Here center is a string resource id, and -1 hides the title the same way -1 hides the
	 * images.
	 */
	protected void setTop(int left, int right, int center) {
		initTop();
		if (left != -1) {
			menubarLeft.setImageResource(left);
			menubarLeft.setVisibility(View.VISIBLE);
		} else {
			menubarLeft.setVisibility(View.GONE);
		}
		if (right != -1) {
			menubarRight.setImageResource(right);
			menubarRight.setVisibility(View.VISIBLE);
		} else {
			menubarRight.setVisibility(View.GONE);
		}
		if (center != -1) {
			menubarCenter.setText(center);
			menubarCenter.setVisibility(View.VISIBLE);
		} else {
			menubarCenter.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The four hooks are not called from this class; each subclass decides when to run them.
	 */
	protected abstract void setContent();

	protected abstract void setListener();
	
	protected abstract void initParams();
	
	protected abstract void init();
	
	//for receive msg
	public static boolean isForeground = true;
	/**
	 * The broadcast's action must equal this string exactly to pass the filter and the check in
	 * onReceive.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.norveto.pengyun.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";   
	private MessageReceiver mMessageReceiver;
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority only affects the order in which receivers get ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
	}
	
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again, so other intents delivered to this receiver are ignored.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                // The extras line is added only when extras is non-empty, so showMsg holds one or
                // two lines.
                if (!ValidateUtils.isNullStr(extras)) {
                	showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
           }
		}
	}
}
