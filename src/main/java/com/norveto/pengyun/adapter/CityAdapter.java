/*
 * Backs an alphabetical city list with a SectionIndexer. A section is the char code of a city's
 * first sort letter, and getView shows the letter header only on the first row of each section.
 */
package com.norveto.pengyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.bean.CityBean;

import java.util.List;

/**
 * City rows sorted by letter; the first city of each letter shows the letter above it. Sections
 * are the char codes of the sort letters.
 */
public class CityAdapter extends BaseAdapter implements SectionIndexer {

	private LayoutInflater inflater;
	private List<CityBean> list;

	public CityAdapter(Context context, List<CityBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<CityBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and the section lookups still index the list
		// directly.
		return list == null ? 0 : list.size();
	}

	@Override
	public CityBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.include_address_item, parent, false);
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityBean bean = list.get(position);
		// Example: for letters A, A, B, row 1 has section 65, but the first row with 'A' is 0, so
		// its header is hidden.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(bean.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.title.setText(bean.getRegionName());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		// Returning null means no section labels are offered.
		return null;
	}

	/**
	 * 根据分类首字母的Char值获取其第一次出现的位置, -1 when no city has that letter
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan that runs for every row drawn. It upper-cases the stored letter but
		// compares it with the raw section, so headers appear only when sortLetters are already
		// upper case.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section)
				return i;
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Requires a non-empty sortLetters; charAt(0) throws on an empty string.
		return list.get(position).getSortLetters().charAt(0);
	}

	private static class ViewHolder {
		TextView catalog;
		TextView title;
	}
}
