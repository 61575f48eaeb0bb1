package com.norveto.pengyun.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.norveto.pengyun.view.CustomProgressDialog;

/**
 * Common helpers: network state, toasts, the progress dialog, screen sizes and text colours.
 */
public class MyUtil {

	private static MyUtil instance;

	public static synchronized MyUtil getInstance() {
		if (instance == null)
			instance = new MyUtil();
		return instance;
	}

	/**
	 * 网络是否可用
	 */
	public boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the dialog, creating it when d is null; returns the instance for the later stop call.
	 */
	public CustomProgressDialog startProgressDialog(CustomProgressDialog d, Context context) {
		if (d == null)
			d = new CustomProgressDialog(context);
		if (!d.isShowing())
			d.show();
		return d;
	}

	/**
	 * Dismisses the dialog if there is one; returns null for the caller to store.
	 */
	public CustomProgressDialog stopProgressDialog(CustomProgressDialog d) {
		if (d != null && d.isShowing())
			d.dismiss();
		return null;
	}

	public int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Sizes the dialog window; width and height are in dp, 0 means wrap content and a negative
	 * value is a LayoutParams constant such as MATCH_PARENT.
	 */
	public void setDialogWidth(Context context, Dialog dialog, int width, int height) {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = toPx(context, width);
		lp.height = toPx(context, height);
		window.setAttributes(lp);
	}

	/**
	 * Sizes a course cover to heightDp x widthDp.
	 */
	public void setCourseImage(ImageView image, Context context, int heightDp, int widthDp) {
		ViewGroup.LayoutParams lp = image.getLayoutParams();
		if (lp == null)
			lp = new ViewGroup.LayoutParams(0, 0);
		lp.height = toPx(context, heightDp);
		lp.width = toPx(context, widthDp);
		image.setLayoutParams(lp);
	}

	private int toPx(Context context, int dp) {
		if (dp == 0)
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		return dp < 0 ? dp : (int) (dp * getScreenDensity(context) + 0.5f);
	}

	/**
	 * File path of a gallery image Uri, or null when it has none.
	 */
	public String getPath(Uri uri, Context context) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * text with its first occurrence of sub in the colour colorRes.
	 */
	public SpannableStringBuilder getSpannableTextColor(Context context, String text, String sub,
			int colorRes) {
		return getSpannableTextColor(context, new SpannableStringBuilder(text), text, sub, colorRes);
	}

	/**
	 * Adds the colour colorRes to ssb over the first occurrence of sub in text.
	 */
	public SpannableStringBuilder getSpannableTextColor(Context context,
			SpannableStringBuilder ssb, String text, String sub, int colorRes) {
		int start = text.indexOf(sub);
		if (start >= 0)
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)),
					start, start + sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}
}
