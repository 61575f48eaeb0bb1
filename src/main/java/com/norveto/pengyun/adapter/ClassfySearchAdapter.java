/*
 * Shows a list of ClassifyBean as rows with an icon and a name, and marks one row as selected. The
 * selected index lives in mPosition, which starts at 0, so the first row is highlighted until
 * notify(int) stores another index and every visible row is rebound. Icons are fetched through a
 * Volley ImageLoader built on the caller's RequestQueue with its own BitmapCache.
 */
package com.norveto.pengyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.norveto.pengyun.R;
import com.norveto.pengyun.bean.ClassifyBean;
import com.norveto.pengyun.util.BitmapCache;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.List;

public class ClassfySearchAdapter extends BaseAdapter {

	public static final int CLASSIFY_WHAT = 1;

	private LayoutInflater inflater = null;
	private int mPosition;

	private Context context;

	private ImageLoader imageLoader = null;
	private List<ClassifyBean> classifyList;

	public ClassfySearchAdapter(Context context, List<ClassifyBean> classifyList,
			RequestQueue mQueue) {
		inflater = LayoutInflater.from(context);
		this.classifyList = classifyList;
		this.context = context;
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
	public int getCount() {
		return !ValidateUtils.isNullStr(classifyList) ? classifyList.size() : 0;
	}

	@Override
	public ClassifyBean getItem(int position) {
		return !ValidateUtils.isNullStr(classifyList) ? classifyList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.include_classify_txt, null);
			holder.classifyImg = (ImageView) convertView.findViewById(R.id.classifyImg);
			holder.classifyTxt = (TextView) convertView.findViewById(R.id.classifyTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClassifyBean bean = getItem(position);

		String name = null;
		String imgUrl = null;
		if (!ValidateUtils.isNullStr(bean)) {

			name = bean.getName();
			imgUrl = bean.getClassifyUrl();
		}
		// An empty or missing name still sets "" so a recycled row does not keep the previous
		// item's text.
		if (!ValidateUtils.isNullStr(name)) {
			holder.classifyTxt.setText(name);
		} else {
			holder.classifyTxt.setText("");
		}
		// 加载图片
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.classifyImg,
				R.drawable.classify_small_def, R.drawable.classify_small_def);

		// Only URLs containing "http" are requested; anything else, including null, shows
		// classify_small_def directly, the same drawable the listener uses while loading and on
		// error.
		if (!ValidateUtils.isNullStr(imgUrl) && imgUrl.contains("http")) {
			imageLoader.get(imgUrl, listener);
		} else {
			holder.classifyImg.setImageResource(R.drawable.classify_small_def);
		}

		// Because every row is rebound on a data change, this else branch is what turns the
		// previously selected row back to a grey background with grey text.
		if (mPosition==position) {
			convertView.setBackgroundResource(android.R.color.white);
			holder.classifyTxt.setTextColor(context.getResources().getColor(
					R.color.base_orange));
		} else {
			convertView.setBackgroundResource(R.color.sorting_grey);
			holder.classifyTxt.setTextColor(context.getResources().getColor(R.color.grey));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView classifyTxt;
		ImageView classifyImg;
	}
	
	/**
	 * Overloads Object.notify() through its int parameter; it selects the row at position and
	 * calls notifyDataSetChanged so getView repaints both the new and the old selection.
	 */
	public void notify(int position) {
		mPosition = position;
		notifyDataSetChanged();
	}
}
