package com.norveto.pengyun.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage; paths have no trailing "/".
 */
public class FileUtils {

	private static final String APP_DIR = "pengyun";
	private static FileUtils instance;

	public static synchronized FileUtils getInstance() {
		if (instance == null)
			instance = new FileUtils();
		return instance;
	}

	/**
	 * The app folder, created when absent; the camera writes its photo here.
	 */
	public static String getAppDirPath() {
		return mkdirs(new File(Environment.getExternalStorageDirectory(), APP_DIR));
	}

	/**
	 * The folder for the cropped avatar and other temporary images, created when absent.
	 */
	public static String getDirectory() {
		return mkdirs(new File(getAppDirPath(), "image"));
	}

	/**
	 * Creates the folder when absent; returns its path.
	 */
	public static String mkdirs(File dir) {
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
