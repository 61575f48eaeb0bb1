/*
 * Binds CourseBean entries to course rows with a cover image, a title, a subject and organisation
 * line, and either a view count or lesson progress. The what argument picks the mode: WHAT_MYSTUDY
 * shows total and finished lessons, and any other value shows how often the course was watched. A
 * non-null searchStr highlights its first occurrence in the title. Each row keeps its pending
 * image request so that a recycled row can cancel it before loading a new cover.
 */
package com.norveto.pengyun.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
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
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.List;

public class LearnAdapter extends BaseAdapter {

    public static final int WHAT_MYSTUDY = 10;

	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private List<CourseBean> list;
	private String searchStr = null;
	private Context context;
	private MyUtil util = new MyUtil();
	private int what = -1;

	public LearnAdapter(Context context, List<CourseBean> list, RequestQueue mQueue,
			int what, String searchStr) {
		this.context = context;
		this.list = list;
		this.what = what;
		this.searchStr = searchStr;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
	public int getCount() {
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public CourseBean getItem(int position) {
		// Positions at or past the list size return null instead of throwing.
		return list != null && list.size() > position ? list.get(position) : null;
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
			convertView = inflater.inflate(R.layout.include_list_course, null);

			holder.courseImg = (ImageView) convertView.findViewById(R.id.courseImg);
			holder.courseTitle = (TextView) convertView.findViewById(R.id.courseTitle);
			holder.courseInfo = (TextView) convertView.findViewById(R.id.courseInfo);
			holder.courseWatch = (TextView) convertView.findViewById(R.id.courseWatch);
			holder.courseNum = (TextView) convertView.findViewById(R.id.courseNum);
			holder.courseStudiedNum = (TextView) convertView
					.findViewById(R.id.courseStudiedNum);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String title = null;
		String teaName = null, organName = null, subject = null, imgUrl = null;
		int watch = 0, videoNum = 0, videoStudiedNum = 0;
		if (list != null) {
			CourseBean bean = list.get(position);
			if (bean != null) {
				title = bean.getTitle();
				subject = bean.getSubjectName();
				organName = bean.getOrganName();
				teaName = bean.getTeaName();
				imgUrl = bean.getImgUrl();
				watch = bean.getWatchCnt();
				// A zero watch count falls back to getPlayNum, so either source can supply the
				// number shown.
				if (watch == 0) 
					watch = bean.getPlayNum();
				
				// Lesson counts are read only in my-study mode, the only mode that displays them;
				// otherwise they stay 0.
				if (what == WHAT_MYSTUDY) {
					videoNum = bean.getVideoNum();
					videoStudiedNum = bean.getVideoStudiedNum();
				}
			}
		}

		String infoStr = "";
		// Subject "Math" with organisation "ABC" gives "Math | ABC"; a missing organisation leaves
		// only the subject, and a missing subject leaves only the organisation.
		if (ValidateUtils.isNullStr(organName)) {
			infoStr = subject;
		} else if (ValidateUtils.isNullStr(subject)) {
			infoStr = organName;
		} else
			infoStr = subject + " | " + organName;

		// 标题
		if (title != null && searchStr != null && title.contains(searchStr)) {
			// Only the first match is coloured: the title "Java basics" with the search "basics"
			// gives matchStart 5 and len 6, so "Java " stays plain and "basics" is wrapped in the
			// #F3981C font tag. Only this branch parses the title as HTML; the else branch sets it
			// as plain text.
			int matchStart = title.indexOf(searchStr);
			int len = searchStr.length();
			Spanned sp = Html.fromHtml(title.substring(0, matchStart) + "<font color=#F3981C>" + 
					title.substring(matchStart, matchStart + len) + "</font>" + title.substring(matchStart + len, title.length()));
			holder.courseTitle.setText(sp);
		} else {
			holder.courseTitle.setText(title + "");
		}
		if (!ValidateUtils.isNullStr(teaName)) {
			teaName = "主讲人：" + teaName;
		}
        
		// Outside WHAT_MYSTUDY mode only the view count "观看：N次" is visible; in that mode the
		// lesson total and the finished count replace it.
		if (what != WHAT_MYSTUDY) {
			holder.courseWatch.setVisibility(View.VISIBLE);
			holder.courseNum.setVisibility(View.GONE);
			holder.courseStudiedNum.setVisibility(View.GONE);
			holder.courseWatch.setText("观看：" + watch + "次");
		} else {
			holder.courseWatch.setVisibility(View.GONE);
			holder.courseNum.setVisibility(View.VISIBLE);
			holder.courseStudiedNum.setVisibility(View.VISIBLE);
			holder.courseNum.setText("共" +videoNum + "节");
			holder.courseStudiedNum.setText("已学完" +videoStudiedNum + "节");
		}
		// infoStr is still null when both subject and organisation are missing, so it is replaced
		// by "" before parsing.
		holder.courseInfo.setText(Html.fromHtml(infoStr == null ? "" : infoStr));
		util.setCourseImage(holder.courseImg, context, 74, 131);
		
		// 加载图片
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.courseImg,
				R.drawable.main_course_def, R.drawable.main_course_def);

		// URLs without "http" skip the request and show main_course_def, which the listener also
		// uses while loading and on error.
		// A recycled row drops the image request of the course it showed before.
		if (holder.imageRequest != null) {
			holder.imageRequest.cancelRequest();
			holder.imageRequest = null;
		}
		if (!ValidateUtils.isNullStr(imgUrl) && imgUrl.contains("http")) {
			holder.imageRequest = imageLoader.get(imgUrl, listener);
		} else {
			holder.courseImg.setImageResource(R.drawable.main_course_def);
		}
		return convertView;
	}

	private class ViewHolder {
		/**
		 * Holds the container returned by imageLoader.get, or null when no request was issued for
		 * the current bean.
		 */
		ImageLoader.ImageContainer imageRequest;
		ImageView courseImg;
		TextView courseWatch; // 观看次数
		TextView courseInfo;
		TextView courseTitle;
		TextView courseNum;
		TextView courseStudiedNum;
	}
}
