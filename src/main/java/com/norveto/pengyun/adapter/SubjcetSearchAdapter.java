/*
 * Binds a list of SubjectBean items to rows that show only the subject's name, with the row's
 * image always hidden. One position is highlighted with a light grey background and orange text,
 * and every other row gets a white background and grey text. notify only stores that position, so
 * the caller must call notifyDataSetChanged for the highlight to move. Rows are recycled, and each
 * view keeps its ViewHolder in its tag.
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

public class SubjcetSearchAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private List<SubjectBean> subjectList;
	public static final int CLASSIFY_WHAT = 1;
	/**
	 * Defaults to 0, so the first row is highlighted until notify is called.
	 */
	private int mPosition;
	
	public SubjcetSearchAdapter(Context context, List<SubjectBean> list) {
		inflater = LayoutInflater.from(context);
		this.subjectList = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A list that ValidateUtils.isNullStr rejects counts as empty, so no rows are drawn.
		return !ValidateUtils.isNullStr(subjectList) ? subjectList.size() : 0;
	}

	@Override
	public SubjectBean getItem(int position) {
		// Only the list as a whole is checked here, so position must lie between 0 and size-1.
		return !ValidateUtils.isNullStr(subjectList) ? subjectList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.include_classify_txt, null);
			viewHolder.classifyImg = (ImageView) convertView.findViewById(R.id.classifyImg);
			viewHolder.classifyTxt = (TextView) convertView.findViewById(R.id.classifyTxt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Hidden on every bind, because a recycled view keeps whatever visibility it had before.
		viewHolder.classifyImg.setVisibility(View.GONE);
		SubjectBean bean = getItem(position);
		String name = null;
		if (!ValidateUtils.isNullStr(bean)) {
			name = bean.getSubjectName();
		}
		if (!ValidateUtils.isNullStr(name)) {
			viewHolder.classifyTxt.setText(name);
		} else {
			// Cleared explicitly so a recycled row never keeps the previous item's name.
			viewHolder.classifyTxt.setText("");
		}
		// Both branches set the background and the text color, because recycled views keep the old
		// styling.
		if (mPosition == position) {
			convertView.setBackgroundResource(R.color.light_grey);
			viewHolder.classifyTxt.setTextColor(context.getResources().getColor(R.color.base_orange));
		} else {
			convertView.setBackgroundResource(android.R.color.white);
			viewHolder.classifyTxt.setTextColor(context.getResources().getColor(R.color.grey));
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView classifyTxt;
		ImageView classifyImg;
	}
	
	public void notify(int position) {
		mPosition = position;
	}
}
