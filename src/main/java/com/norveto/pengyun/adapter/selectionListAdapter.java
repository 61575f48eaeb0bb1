/*
 * Binds VideoBean items to rows that show the name, a text badge when the video type is 1, and a
 * watched or unwatched icon based on learn state. notify marks one row as current, giving it
 * orange text and an orange badge background; other rows get white. setWatch sets a position whose
 * row is forced to show the watched icon. Each getView appends that position to positionList, so
 * positions from earlier setWatch calls keep the icon. Both setters call notifyDataSetChanged so
 * the list redraws.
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

public class selectionListAdapter extends BaseAdapter {
	private Context context;
	private List<VideoBean> list;
	private LayoutInflater inflater = null;
	/**
	 * -1 matches no row, so nothing is highlighted or forced to watched until the setters are
	 * called.
	 */
	private int mPosition = -1;
	private int watchPosition = -1;
	private List<Integer> positionList;
	
	public selectionListAdapter(Context context, List<VideoBean> list) {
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
		// A position at or past the list size returns null instead of throwing.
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
			convertView = inflater.inflate(R.layout.include_selection, null);
			viewHolder.videoName = (TextView) convertView.findViewById(R.id.directoryTxt);
			viewHolder.directoryWatchImg = (ImageView) convertView.findViewById(R.id.directoryWatchImg);
			viewHolder.directoryPlayImg = (TextView) convertView.findViewById(R.id.directoryPlayImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		VideoBean videoBean = getItem(position);
		// When the item is null, the name and icons are left as the recycled view had them.
		if (!ValidateUtils.isNullStr(videoBean)) {
			viewHolder.videoName.setText(videoBean.getVideoName());
			if (videoBean.getVideoType() == 1) {
				viewHolder.directoryPlayImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.directoryPlayImg.setVisibility(View.GONE);
			}
			// Only learn state 1 counts as watched, and any other value shows the unwatched icon.
			if (videoBean.getLearnState() == 1) {
				viewHolder.directoryWatchImg.setImageResource(R.drawable.icon_watch);
			} else {
				viewHolder.directoryWatchImg.setImageResource(R.drawable.icon_unwatch);
			}
		}
		if (mPosition == position) {
			viewHolder.videoName.setTextColor(context.getResources().getColor(R.color.base_orange));
			viewHolder.directoryPlayImg.setTextColor(context.getResources().getColor(R.color.base_orange));
			viewHolder.directoryPlayImg.setBackgroundResource(R.drawable.selection_orange);
		} else {
			viewHolder.videoName.setTextColor(context.getResources().getColor(android.R.color.white));
			viewHolder.directoryPlayImg.setTextColor(context.getResources().getColor(android.R.color.white));
			viewHolder.directoryPlayImg.setBackgroundResource(R.drawable.selection_white);
		}
		// The current watchPosition is appended on every getView call, duplicates included. This
		// keeps every watched position seen so far.
		positionList.add(watchPosition);
		for (int i = 0; i < positionList.size(); i++) {
			// The Integer is unboxed, so the comparison is numeric. After setWatch(3), row 3 shows
			// icon_watch even if its learn state is 0, which overrides the choice made above.
			if (position == positionList.get(i)) {
				viewHolder.directoryWatchImg.setImageResource(R.drawable.icon_watch);
			}
		}
		return convertView;
	}
	
	private class ViewHolder {
		/**
		 * directoryPlayImg is a TextView here, so it is styled with a text color and a background
		 * drawable.
		 */
		TextView videoName,directoryPlayImg;
		ImageView directoryWatchImg;
	}
	
	public void notify(int position) {
		mPosition = position;
		notifyDataSetChanged();
	}
	
	public void setWatch(int watchPosition) {
		this.watchPosition = watchPosition;
		notifyDataSetChanged();
	}
}
