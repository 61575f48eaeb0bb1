/*
 * Base for tabbed screens built on the support library. Like the plain base activity, it adds a
 * title bar helper, bottom buttons, analytics and JPush calls on resume and pause, and a message
 * receiver registered in onCreate and removed in onDestroy. traFragment switches the visible
 * fragment inside one container: it hides the one in currentFragment, then shows or adds the
 * target, using the class simple name as the tag. currentFragment is the state shared between
 * successive switches. hiddleSoft closes the keyboard for whichever view holds focus.
 */
package com.norveto.pengyun.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norveto.pengyun.R;
import com.norveto.pengyun.util.ValidateUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {
	protected FrameLayout contentId;
	protected RadioGroup bottomBtnGroup;
	protected RadioButton mainBtn,courseBtn,meBtn;
	protected ImageView menubarLeft, menubarRight;
	protected TextView menubarCenter;
	/**
	 * The fragment traFragment last made visible, and null before the first switch.
	 */
	protected Fragment currentFragment;
	protected InputMethodManager imm;
	/**
	 * Replaced by a new transaction on every traFragment call.
	 */
	protected FragmentTransaction transaction;
	/**
	 * Fetched once while the object is constructed and reused for every transaction.
	 */
	protected FragmentManager manager = getSupportFragmentManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregisterReceiver in onDestroy, which throws if this registration never
		// happened.
		registerMessageReceiver();  // used for receive msg
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports under the runtime subclass's simple name, so each tab host is tracked
		// separately.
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
	    unregisterReceiver(mMessageReceiver);
	    super.onDestroy();
	}
	
	protected void initTop() {
		menubarLeft = (ImageView) findViewById(R.id.menubarLeft);
		menubarRight = (ImageView) findViewById(R.id.menubarRight);
		menubarCenter = (TextView) findViewById(R.id.menubarCenter);
	}
	
	protected void initBottom() {
		bottomBtnGroup = (RadioGroup) findViewById(R.id.bottomBtnGroup);
		mainBtn = (RadioButton) findViewById(R.id.mainBtn);
		courseBtn = (RadioButton) findViewById(R.id.courseBtn);
		meBtn = (RadioButton) findViewById(R.id.meBtn);
	}
	
	/**
	 * Needs the content view already set, since initTop calls findViewById each time. A -1 image
	 * id or an empty title hides that part.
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
	 * center is a string resource id here, and -1 hides the title.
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
	 * Tags are the class simple name, so one fragment per class is tracked. For example, switching
	 * from A to B hides A and adds B with tag "B"; switching back to A later finds tag "A" and
	 * only shows it.
	 */
	protected void traFragment(Fragment targetFragment, int id) {
		transaction = manager.beginTransaction();
		// Skipped on the first switch, when nothing has been shown yet.
		if (currentFragment != null) {
			 transaction.hide(currentFragment);
		}
		// The target is shown only when a fragment with its class's tag is already in the manager,
		// and it is added to container id otherwise.
		if (manager.findFragmentByTag(targetFragment.getClass().getSimpleName()) != null) {
			transaction.show(targetFragment);
		} else {
			transaction.add(id, targetFragment, targetFragment.getClass().getSimpleName());
		}
		// Updated before commit, so the next call hides this fragment even if the transaction has
		// not run yet.
		currentFragment = targetFragment;
		// commit schedules the transaction instead of running it at once, and it throws
		// IllegalStateException if called after the activity's state is saved.
		transaction.commit();
	}
	
	/**
	 * Works on the given activity's focused view, not necessarily this one's, and stores the
	 * manager in imm on each call.
	 */
	protected void hiddleSoft(Activity mActivity) {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing is done when no view has focus or the focused view has no window token.
		if (mActivity.getCurrentFocus() != null && mActivity.getCurrentFocus().getWindowToken() != null) {
			// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * The hooks are abstract and never called here, so each subclass chooses their order.
	 */
	protected abstract void setContent();

	protected abstract void setListener();
	
	protected abstract void initParams();
	
	protected abstract void init();
	
	//for receive msg
	public static boolean isForeground = true;
	public static final String MESSAGE_RECEIVED_ACTION = "com.norveto.pengyun.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";   
	private MessageReceiver mMessageReceiver;
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority only changes this receiver's place when ordered broadcasts are delivered.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
	}
	
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-checks the action, so only MESSAGE_RECEIVED_ACTION intents build the text.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                // The extras line is appended only when extras is non-empty.
                if (!ValidateUtils.isNullStr(extras)) {
                	showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
           }
		}
	}
}
