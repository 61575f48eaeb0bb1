/*
 * Binds VideoBean items to directory rows that show the name, a play image for video type 1, and a
 * watched or unwatched icon based on learn state. The row set through notify gets orange text, and
 * other rows get black_grey. setWatch records a position whose row always shows the watched icon:
 * getView appends it to positionList on each call, so earlier watched positions stay marked. Both
 * setters trigger notifyDataSetChanged.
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
import com.norveto.pengyun.bean.VideoBean;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.ArrayList;
import java.util.List;

public class videoListAdapter extends BaseAdapter {
	private Context context;
	private List<VideoBean> list;
	private LayoutInflater inflater = null;
	/**
	 * -1 matches no row, so no name is orange and no icon is forced until the setters run.
	 */
	private int mPosition = -1;
	private int watchPosition = -1;
	private List<Integer> positionList;
	
	public videoListAdapter(Context context, List<VideoBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		positionList = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public VideoBean getItem(int position) {
		// A position at or past the list size yields null, and getView then skips the data
		// binding.
		return list != null && list.size() > position ? list.get(position) : null;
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
			convertView = inflater.inflate(R.layout.include_directory, null);
			viewHolder.videoName = (TextView) convertView.findViewById(R.id.directoryTxt);
			viewHolder.directoryWatchImg = (ImageView) convertView.findViewById(R.id.directoryWatchImg);
			viewHolder.directoryPlayImg = (ImageView) convertView.findViewById(R.id.directoryPlayImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		VideoBean videoBean = getItem(position);
		if (!ValidateUtils.isNullStr(videoBean)) {
			viewHolder.videoName.setText(videoBean.getVideoName());
			// Only type 1 shows the play image, and every other type hides it.
			if (videoBean.getVideoType() == 1) {
				viewHolder.directoryPlayImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.directoryPlayImg.setVisibility(View.GONE);
			}
			// Learn state 1 shows icon_watch, and any other value shows icon_unwatch.
			if (videoBean.getLearnState() == 1) {
				viewHolder.directoryWatchImg.setImageResource(R.drawable.icon_watch);
			} else {
				viewHolder.directoryWatchImg.setImageResource(R.drawable.icon_unwatch);
			}
		}
		// The color is set in both branches, because a recycled row may still carry the orange
		// from an earlier highlight.
		if (mPosition == position) {
			viewHolder.videoName.setTextColor(context.getResources().getColor(R.color.base_orange));
		} else {
			viewHolder.videoName.setTextColor(context.getResources().getColor(R.color.black_grey));
		}
		// Appended once per getView call, so the list keeps growing and holds every watchPosition
		// seen so far.
		positionList.add(watchPosition);
		for (int i = 0; i < positionList.size(); i++) {
			// Unboxed numeric match. With setWatch(5), row 5 gets icon_watch even if its bean's
			// learn state is 0.
			if (position == positionList.get(i)) {
				viewHolder.directoryWatchImg.setImageResource(R.drawable.icon_watch);
			}
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView videoName;
		ImageView directoryWatchImg,directoryPlayImg;
	}
	
	/**
	 * Stores the highlighted position and redraws, so the caller need not call
	 * notifyDataSetChanged.
	 */
	public void notify(int position) {
		mPosition = position;
		notifyDataSetChanged();
	}
	
	public void setWatch(int watchPosition) {
		this.watchPosition = watchPosition;
		notifyDataSetChanged();
	}
}
