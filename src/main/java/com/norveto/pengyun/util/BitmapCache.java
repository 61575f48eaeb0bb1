package com.norveto.pengyun.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Memory cache for Volley's ImageLoader. All instances share one LRU cache of an eighth of the
 * heap, counted in bytes.
 */
public class BitmapCache implements ImageCache {

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return CACHE.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		CACHE.put(url, bitmap);
	}
}
