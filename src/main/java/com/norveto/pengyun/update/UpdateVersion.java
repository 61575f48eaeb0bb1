/*
 * Runs the update flow in order: updateVersion shows the prompt, its update button calls download,
 * and a finished download calls install with the APK file. getUpdateDir and deleteDir work on the
 * same folder under the app folder, where every download reuses one file name. When the update is
 * forced, a failed download shows the prompt again, so the user keeps returning to it until a
 * download succeeds.
 */
package com.norveto.pengyun.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.util.FileUtils;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.utils.util.httpUtilitys.GetRequest;
import com.norveto.pengyun.utils.util.httpUtilitys.HttpFileDownload;
import com.norveto.pengyun.utils.util.httpUtilitys.HttpResponse;

import java.io.File;

/**
 * 版本更新: the app's version name, the update prompt, the APK download and its hand-over to the
 * package installer. A forced update (isMust) offers no "later" and cannot be cancelled.
 */
public class UpdateVersion {

	/**
	 * One fixed name, so a new download overwrites the last APK rather than adding files.
	 */
	private static final String APK_NAME = "update.apk";

	/**
	 * 当前版本名, "" when it cannot be read
	 */
	public static String getCurrentVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The folder the APK is downloaded to. */
	private static File getUpdateDir() {
		// mkdirs creates the app folder and its update subfolder if they are absent and returns
		// the absolute path, which is wrapped back into a File.
		return new File(FileUtils.mkdirs(new File(FileUtils.getAppDirPath(), "update")));
	}

	/**
	 * 删除文件夹中的所有文件
	 */
	public static void deleteDir() {
		File[] files = getUpdateDir().listFiles();
		// listFiles gives null when the folder cannot be listed.
		if (files == null)
			return;
		for (File file : files) {
			// Only entries directly in the folder are removed; a subfolder that is not empty
			// stays, because delete fails on it and its result is ignored.
			file.delete();
		}
	}

	/**
	 * 提示更新: shows the new version and its description; "立即更新" starts the download.
	 */
	public static void updateVersion(final VersionUpdateBean bean, final Context context, final boolean isMust) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_updata_hint, null);
		final Dialog dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setContentView(view);
		// For a forced update the back key cannot close the prompt; a touch outside never closes
		// it in either case.
		dialog.setCancelable(!isMust);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) view.findViewById(R.id.dialog_updata_hint_version_txt)).setText("最新版本：V" + bean.getVersionName());
		((TextView) view.findViewById(R.id.dialog_updata_hint_content_txt)).setText(bean.getDescription());
		Button laterBtn = (Button) view.findViewById(R.id.dialog_updata_hint_later_btn);
		laterBtn.setVisibility(isMust ? View.GONE : View.VISIBLE);
		laterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.dialog_updata_hint_promptly_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closed before download opens its own progress dialog.
				dialog.dismiss();
				download(bean, context, isMust);
			}
		});
		dialog.show();
	}

	/**
	 * Downloads the APK with a progress dialog, then opens the installer. After a failure a forced
	 * update asks again.
	 */
	private static void download(final VersionUpdateBean bean, final Context context, final boolean isMust) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_updata_progress, null);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.idCircularProBar);
		final TextView progressTxt = (TextView) view.findViewById(R.id.dialog_updata_progress_title_txt);
		final Dialog dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setContentView(view);
		// Only the download callbacks close this dialog.
		dialog.setCancelable(false);
		dialog.show();

		final File apk = new File(getUpdateDir(), APK_NAME);
		HttpFileDownload request = new HttpFileDownload(null, apk.getParent(), APK_NAME,
				new GetRequest.GetRequestListener() {
					@Override
					public void onGetRequestProgress(int progress) {
						progressBar.setProgress(progress);
						progressTxt.setText(progress + "%");
					}

					@Override
					public void onGetRequestError(int errorCode) {
						dialog.dismiss();
						MyUtil.getInstance().showToast(context, "下载失败，请稍后重试");
						// Passes true again, so a forced update returns to the prompt after each
						// failure.
						if (isMust)
							updateVersion(bean, context, true);
					}

					@Override
					public void onGetRequestResponse(HttpResponse response) {
						dialog.dismiss();
						install(context, apk);
					}
				});
		request.setFullUrl(bean.getDownloadUrl());
		request.executeAsync();
	}

	private static void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed when context is not an Activity, because starting an activity from another
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
