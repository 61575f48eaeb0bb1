// Stand-in for the banner demo's view factory: an ImageView that Universal-Image-Loader fills from a URL.
package com.stevenhu.android.phone.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewFactory {

	/** Needs ImageLoader.getInstance() initialised first (MainFragment does it in onCreateView). */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
