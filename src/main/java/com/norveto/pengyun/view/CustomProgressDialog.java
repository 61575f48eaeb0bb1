/*
 * A centred dialog with the CustomProgressDialog style and the customprogressdialog layout. It
 * starts the progress_round animation on loadingImageView each time it starts and clears it on
 * stop, so the spin runs only while the dialog is shown.
 */
package com.norveto.pengyun.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;

import com.norveto.pengyun.R;

/**
 * 加载中对话框: layout customprogressdialog, whose loadingImageView spins (anim progress_round) while shown.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
		getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh animation is loaded on each start, so every show spins from the beginning.
		findViewById(R.id.loadingImageView).startAnimation(
				AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
	}

	@Override
	protected void onStop() {
		findViewById(R.id.loadingImageView).clearAnimation();
		super.onStop();
	}
}
