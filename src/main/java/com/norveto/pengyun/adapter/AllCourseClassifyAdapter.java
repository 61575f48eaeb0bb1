/*
 * Feeds a list or grid from a caller-owned list of SubjectBean, one row per subject showing its
 * name. The adapter keeps the list reference rather than a copy, so getCount, getItem and getView
 * all read it live, and a change to it shows once the owner calls notifyDataSetChanged.
 */
package com.norveto.pengyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.bean.SubjectBean;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.List;

public class AllCourseClassifyAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<SubjectBean> beanList;

	public AllCourseClassifyAdapter(Context context, List<SubjectBean> beanList) {
		inflater = LayoutInflater.from(context);
		this.beanList = beanList;
	}

	@Override
	public int getCount() {
		// A list that fails ValidateUtils.isNullStr yields a count of zero, so no rows are drawn.
		return !ValidateUtils.isNullStr(beanList) ? beanList.size() : 0;
	}

	@Override
	public SubjectBean getItem(int position) {
		return !ValidateUtils.isNullStr(beanList) ? beanList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and the two findViewById lookups happen only for a fresh row; the holder is
		// kept in the view's tag so a recycled row reuses them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.include_all_course_classify, null);
			holder.classifyTxt = (TextView) convertView
					.findViewById(R.id.allCourseClassifyName);
			holder.classifyImg = (ImageView) convertView
					.findViewById(R.id.allCourseClassifyNameImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SubjectBean bean = getItem(position);
		if (!ValidateUtils.isNullStr(bean)) {
			holder.classifyTxt.setText(bean.getSubjectName());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView classifyTxt;
		ImageView classifyImg;
	}
}
