/*
 * Static helpers that scale a bitmap, read a whole file into memory, and write or delete a file in
 * a directory. The methods share no state and can be called in any order. The write and delete
 * helpers join path and filename with no separator added, so path must end with its own separator.
 */
package com.norveto.pengyun.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Untilly {

	public static Bitmap zoomBitmap(Bitmap bitmap, int dp) {
		Matrix matrix = new Matrix();
		// The scale maps the width to 2*dp pixels, whatever the aspect ratio; for example, width
		// 50 and dp 50 give x = 2.0 and a result 100 pixels wide.
		float x = (2 * dp / (float) bitmap.getWidth());
		float y = (2 * dp / (float) bitmap.getHeight());
		matrix.setScale(x, y);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, false);
		return bitmap;
	}

	/**
	 * Reads the whole file into a byte array; returns null if it cannot be read.
	 */
	public static byte[] readFile(String strFile) {
		FileInputStream bis = null;
		ByteArrayOutputStream bos = null;
		byte[] content = null;
		try {
			bis = new FileInputStream(strFile);
			bos = new ByteArrayOutputStream();
			byte[] reads = new byte[8192];
			int readSize = 0;
			// read may fill only part of the buffer, so only readSize bytes are copied.
			while ((readSize = bis.read(reads)) != -1) {
				bos.write(reads, 0, readSize);
			}
			content = bos.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	public static boolean writeToSdcard(byte[] data, String path, String filename) {
		FileOutputStream fos = null;
		try {
			File filePath = new File(path);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			File file = new File(path + filename);
			// Any old file is removed first, so the result holds only the new data.
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);
			file.setLastModified(System.currentTimeMillis());
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			// Any failure, including a missing directory that mkdirs could not create, returns
			// false after finally closes the stream.
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	public static boolean deleteToSdcard(String path, String filename) {
		File filePath = new File(path);
		// Returns true when the directory does not exist; it returns false only when the directory
		// exists but the file does not, and it ignores the result of delete.
		if (filePath.exists()) {
			File file = new File(path + filename);
			if (file.exists()) {
				file.delete();
			} else {
				return false;
			}
		}
		return true;
	}
	
}
