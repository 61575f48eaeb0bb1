/*
 * Fills a grid of classify cells from a list of ClassifyBean and appends one extra cell at the end
 * that stands for all classifies. getCount adds one to the list size, getItem maps that last
 * position to null, and getView tests for it before reading a bean, so the three methods must
 * agree on the list size. Images come from a Volley ImageLoader with its own BitmapCache.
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

/**
 * 说明: 分类的适配器
 */
public class ClassifyAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;

	private List<ClassifyBean> classifyList;

	public ClassifyAdapter(Context context, RequestQueue mQueue,
			List<ClassifyBean> classifyList) {
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = new ImageLoader(mQueue, new BitmapCache());
		this.classifyList = classifyList;
	}

	@Override
	public int getCount() {
		// With four classifies the count is 5: positions 0 to 3 are beans and position 4 is the
		// "全部" cell.
		return !ValidateUtils.isNullStr(classifyList) ? classifyList.size() + 1 : 0;
	}

	@Override
	public ClassifyBean getItem(int position) {
		// The bounds check returns null for the extra last position instead of reading past the
		// list.
		return !ValidateUtils.isNullStr(classifyList) && position < classifyList.size() ? classifyList.get(position) : null;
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
			convertView = inflater.inflate(R.layout.include_classify, null);
			holder.classifyTxt = (TextView) convertView.findViewById(R.id.classifyTxt);
			holder.classifyImg = (ImageView) convertView.findViewById(R.id.classifyImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The extra cell sets both its image and its text on each bind, so it never shows a
		// recycled classify.
		if (position == classifyList.size()) {
			holder.classifyImg.setImageResource(R.drawable.all);
			holder.classifyTxt.setText("全部");
		} else {
			ClassifyBean bean = getItem(position);

			if (!ValidateUtils.isNullStr(bean) && !bean.isNull()) {
				String imgUrl = bean.getHomePageUrl();
				String name = bean.getName();

				// 加载图片
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						holder.classifyImg, R.drawable.main_classify_def,
						R.drawable.main_classify_def);

				// URLs without "http" show main_classify_def directly; the listener uses the same
				// drawable while loading and on error.
				if (!ValidateUtils.isNullStr(imgUrl) && imgUrl.contains("http")) {
					imageLoader.get(imgUrl, listener);
				} else {
					holder.classifyImg.setImageResource(R.drawable.main_classify_def);
				}

				holder.classifyTxt.setText(name + "");
			} else {// a recycled cell shows nothing of its last item
				holder.classifyImg.setImageDrawable(null);
				holder.classifyTxt.setText("");
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView classifyTxt;
		ImageView classifyImg;
	}
}
