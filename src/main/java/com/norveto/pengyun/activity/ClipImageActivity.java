/*
 * Loads an image from a file or content URI passed in the intent, scales it down, rotates it to
 * match its EXIF orientation, and shows it in a ClipImageLayout for cropping. Loading reads the
 * stream twice: getBitmapSize reads only the dimensions, then getBitmap picks a power-of-two
 * sample size and decodes the pixels. On save the clipped bitmap is compressed and written as a
 * JPEG to a fixed path in the app directory, with its orientation tag reset. That path goes back
 * to the caller under RESULT_PATH. If loading, clipping or saving fails, the activity finishes
 * with no result.
 */
package com.norveto.pengyun.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.util.CompressionUtils;
import com.norveto.pengyun.util.FileUtils;
import com.norveto.pengyun.view.ClipImageLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClipImageActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Size limit for decoding: the sample size doubles until the width is at most twice
	 * DEFAULT_WIDTH and the height at most twice DEFAULT_HEIGHT.
	 */
	private static final int DEFAULT_WIDTH = 512;
	private static final int DEFAULT_HEIGHT = 384;
	
	public static final String RESULT_PATH = "crop_image";
	private ClipImageLayout mClipImageLayout = null;
	protected String mUserPicPath = null;
	protected String dir = null;
	private ImageView returnBtn;
	private TextView saveBtn;
	
	public static final String KEY = "path";
	private ContentResolver mContentResolver;
	private int width;
	private int height;
	/**
	 * Set by getBitmap and reused by rotateBitmap to shrink the image if rotating runs out of
	 * memory.
	 */
	private int sampleSize = 1;
	
	/**
	 * Stops a second tap from starting another save while one is running.
	 */
	private boolean mSaving = false;
	
	private Bitmap mBitmap;
	Uri targetUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip);
		initParams();
		
		init();
		setContent();
		setListener();
	}
	
	@Override
	protected void initParams() {
		Intent intent = getIntent();
		targetUri = intent.getParcelableExtra("path_uri");
		mUserPicPath = intent.getStringExtra("PicPath");
		mUserPicPath = FileUtils.getDirectory()+"/_pcloudtemp.jpg";
		dir = FileUtils.getDirectory();
	}

	@Override
	protected void init() {
		returnBtn = (ImageView) this.findViewById(R.id.menubarLeft);
		saveBtn = (TextView) this.findViewById(R.id.menubarRight);
		returnBtn.setImageResource(R.drawable.menubar_return);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
		mContentResolver = this.getContentResolver();
	}

	@Override
	protected void setContent() {
		int degreee = 0;
		if (mBitmap == null) {
			String path = getFilePath(targetUri);
			// The rotation is read from a file path, so a URI that gives no path gets 0 and is not
			// rotated.
			degreee = path == null ? 0 : readBitmapDegree(path);
			// Must run before getBitmap, which uses width and height to choose sampleSize.
			getBitmapSize();
			getBitmap();
		}
		if (mBitmap == null) {// 添加图片加载 失败处理
			finish();
		} else if (!isFinishing()) {
			if (mBitmap != null) {
				if (degreee != 0) {
					// rotateBitmap puts the rotated copy into mBitmap itself, so its return value
					// is not needed here.
					rotateBitmap(degreee);
				}
				mClipImageLayout.setImageBitmap(mBitmap);
			} else {
				finish();
			}

		}
		
	}

	private void getBitmap() {
		InputStream is = null;
		try {
			try {
				is = getInputStream(targetUri);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Integer division, e.g. 4000x3000: 4000>1024 gives 2, 2000>1024 gives 4, then
			// 1000≤1024 and 750≤768 stop at 4, so about 1000x750 is decoded.
			while (width / sampleSize > DEFAULT_WIDTH * 2
					|| height / sampleSize > DEFAULT_HEIGHT * 2) {
				sampleSize *= 2;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			mBitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private String getFilePath(Uri mUri) {
		String filePath = null;
		try {
			// A file URI gives its path directly; any other URI is looked up through the media
			// store DATA column.
			filePath = mUri.getScheme().equals("file") ? mUri.getPath()
					: getFilePathByUri(mUri);
		} catch (FileNotFoundException e) {
		}
		return filePath;
	}

	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		Cursor cursor = mContentResolver.query(mUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String imgPath = null;
		if (cursor != null) {
			// Returns null when the query gives no cursor or no rows.
			if (cursor.moveToFirst())
				imgPath = cursor.getString(0); // 图片文件路径
			cursor.close();
		}
		return imgPath;
	}

	private void getBitmapSize() {
		InputStream is = null;
		try {

			try {
				is = getInputStream(targetUri);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
				// decodes no pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				width = options.outWidth;
				height = options.outHeight;
			} catch (IOException e) {
				e.printStackTrace();
			}

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private InputStream getInputStream(Uri mUri) throws IOException {
		InputStream inputStream = null;
		try {
			// A missing file gives null instead of an exception.
			inputStream = mUri.getScheme().equals("file") ? new FileInputStream(
					mUri.getPath()) : mContentResolver.openInputStream(mUri);
		} catch (FileNotFoundException e) {

		}

		return inputStream;
	}

	@Override
	protected void setListener() {
		saveBtn.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menubarLeft:
			finish();
			break;
		case R.id.menubarRight:
			if (!mSaving) {
				mSaving = true;
				Bitmap bitmap = mClipImageLayout.clip();
			
				// The displayed bitmap is recycled right after clip, so clip has to read it first.
				mBitmap.recycle();
				mBitmap = null;
				mClipImageLayout.setImageBitmap(bitmap);
				if (bitmap == null) {
					finish();
					return;
				}
				// 保存截取的图片
				if (!saveDrawableToCache(bitmap, mUserPicPath)) {
					finish();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra(RESULT_PATH, mUserPicPath);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	private boolean saveDrawableToCache(Bitmap mBitmap, String name) {
		mBitmap = CompressionUtils.comp(mBitmap);
		try {
			File file = new File(name);
			File mfile = new File(dir);
			if (!mfile.exists()) {// 若不存在，创建目录，可以在应用启动的时候创建
				mfile.mkdirs();
			}
			// Any earlier crop at this path is deleted and made again, so each save overwrites it.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// The pixels are already rotated, so the orientation tag is set to normal to stop viewers
		// rotating the image again; if this step fails it is only logged and the save still counts
		// as a success.
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(name);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION,
					String.valueOf(ExifInterface.ORIENTATION_NORMAL));
			exif.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	private int readBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotation values map to degrees; mirrored or unknown values give
			// 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	private Bitmap rotateBitmap(int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		try {
			mBitmap = Bitmap
					.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the rotation is retried with a scale of 1/sampleSize as well,
			// e.g. a sampleSize of 4 gives a rotated copy a quarter as wide and high.
			matrix.postScale(1f / sampleSize, 1f / sampleSize);
			mBitmap = Bitmap
					.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
		}
		return mBitmap;
	}

}
