/*
 * Binds a list of CourseBean to include_main_course cells, each showing a course title and a cover
 * image. getView takes the bean from getItem, starts a Volley image load for an http URL and falls
 * back to main_course_def otherwise. The ImageLoader wraps the caller's RequestQueue with a
 * BitmapCache created for this adapter.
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

public class CourseClassifyAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;

	private List<CourseBean> courseList;

	public CourseClassifyAdapter(Context context, List<CourseBean> courseList,
			RequestQueue mQueue) {
		// The inflater is created only when the context passes the check, and getView needs it
		// whenever a fresh row must be inflated.
		if (!ValidateUtils.isNullStr(context)) {
			this.inflater = LayoutInflater.from(context);
		}
		this.imageLoader = new ImageLoader(mQueue, new BitmapCache());
		this.courseList = courseList;
	}

	@Override
	public int getCount() {
		return !ValidateUtils.isNullStr(courseList) ? courseList.size() : 0;
	}

	@Override
	public CourseBean getItem(int position) {
		return !ValidateUtils.isNullStr(courseList) ? courseList.get(position) : null;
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
		if (!ValidateUtils.isNullStr(bean)) {
			String name = bean.getTitle();
			String imgUrl = bean.getImgUrl();
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.mainCourseImg,
					R.drawable.main_course_def, R.drawable.main_course_def);

			// Any URL lacking "http", including null, skips the request; main_course_def is also
			// what the listener shows while loading and on error.
			if (!ValidateUtils.isNullStr(imgUrl) && imgUrl.contains("http")) {
				imageLoader.get(imgUrl, listener);
			} else {
				holder.mainCourseImg.setImageResource(R.drawable.main_course_def);
			}
			// The concatenation hands setText a String in every case; a null title becomes the
			// text "null".
			holder.mainCourseName.setText(name + "");
		}

		return convertView;
	}

	private class ViewHolder {
		TextView mainCourseName; // 课程名称
		ImageView mainCourseImg; // 课程图片
	}
}
