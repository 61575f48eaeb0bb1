package com.norveto.pengyun.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks images before upload.
 */
public class CompressionUtils {

	private static final int MAX_SIDE = 480;
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * Scales the bitmap down to at most MAX_SIDE px on its longer side, then lowers the JPEG
	 * quality until it fits in MAX_BYTES (or quality reaches 10), and returns the decoded result.
	 */
	public static Bitmap comp(Bitmap image) {
		int side = Math.max(image.getWidth(), image.getHeight());
		if (side > MAX_SIDE) {
			float scale = (float) MAX_SIDE / side;
			image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
					Math.max(1, Math.round(image.getHeight() * scale)), true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > MAX_BYTES && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
