/*
 * Shows hot search keywords as cells, padding the caller's list with blank strings so its length
 * becomes a multiple of three and the last group of three is complete. Blank entries render as
 * empty cells.
 */
package com.norveto.pengyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.List;

public class HotSearchAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<String> list;

	public HotSearchAdapter(Context context, List<String> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		// The padding changes the caller's list in place, so that list must accept add whenever
		// its size is not a multiple of three.
		if (ValidateUtils.isNullStr(list))
			return;
		// size is read once, so the loop bound stays fixed while items are added: with 7 keywords,
		// 7 % 3 is 1 and two blanks are added, giving 9 entries.
		int size = list.size();
		if (size == 0 || size % 3 == 0)
			return;
		// 补空项，使条目数为3的倍数
		for (int i = 0; i < 3 - (size % 3); i++) {
			list.add("");
		}
	}

	@Override
	public int getCount() {
		return !ValidateUtils.isNullStr(list) ? list.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return !ValidateUtils.isNullStr(list) ? list.get(position) : null;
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
			convertView = inflater.inflate(R.layout.include_hot, null);
			holder.hotTxt = (TextView) convertView.findViewById(R.id.hotTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String keyword = getItem(position);
		// A blank padding entry clears the text a recycled row may still show.
		if (!ValidateUtils.isNullStr(keyword)) {
			holder.hotTxt.setText(keyword);
		} else {
			holder.hotTxt.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView hotTxt;
	}
}
