/*
 * Binds recommended courses to include_main_course cells showing a title and a cover image, the
 * same layout CourseClassifyAdapter uses. getView reads the bean straight from getItem and loads
 * its image through a Volley ImageLoader on the caller's RequestQueue with its own BitmapCache.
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
import com.norveto.pengyun.bean.CourseBean;
import com.norveto.pengyun.util.BitmapCache;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;

	private List<CourseBean> recommendList;

	public RecommendAdapter(Context context, RequestQueue mQueue,
			List<CourseBean> recommendList) {
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		this.recommendList = recommendList;
	}

	@Override
	public int getCount() {
		return !ValidateUtils.isNullStr(recommendList) ? recommendList.size() : 0;
	}

	@Override
	public CourseBean getItem(int position) {
		// Returns null when the list fails the check; getView dereferences the result without a
		// check, so it needs a non-null bean at every position it is asked for.
		return !ValidateUtils.isNullStr(recommendList) ? recommendList.get(position)
				: null;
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
			convertView = inflater.inflate(R.layout.include_main_course, null);

			holder.mainCourseName = (TextView) convertView
					.findViewById(R.id.mainCourseName);
			holder.mainCourseImg = (ImageView) convertView
					.findViewById(R.id.mainCourseImg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CourseBean bean = getItem(position);
		String imgUrl = bean.getImgUrl();
		String name = bean.getTitle();

		// 加载图片
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.mainCourseImg,
				R.drawable.main_course_def, R.drawable.main_course_def);

		// URLs without "http", including null, skip the request and show main_course_def, which
		// the listener also uses while loading and on error.
		if (!ValidateUtils.isNullStr(imgUrl) && imgUrl.contains("http")) {
			imageLoader.get(imgUrl, listener);
		} else {
			holder.mainCourseImg.setImageResource(R.drawable.main_course_def);
		}
		// Concatenating "" hands setText a String even for a null title, which then reads "null".
		holder.mainCourseName.setText(name + "");

		return convertView;
	}

	private class ViewHolder {
		TextView mainCourseName; // 课程名称
		ImageView mainCourseImg; // 课程图片
	}
}
