/*
 * Lists the available video definitions as a column of buttons, one per DefinitionBean, each
 * labelled with the bean's name.
 */
package com.norveto.pengyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.bean.DefinitionBean;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.List;

public class DefinitionAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the rows show the caller's list as it is at each bind.
	 */
	private List<DefinitionBean> list;
	private LayoutInflater inflater;

	public DefinitionAdapter(List<DefinitionBean> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return !ValidateUtils.isNullStr(list) ? list.size() : 0;
	}

	@Override
	public DefinitionBean getItem(int position) {
		return !ValidateUtils.isNullStr(list) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		// A fresh row is inflated and its one TextView cached in the tag; a recycled row reads it
		// back.
		if (convertView == null) {
			holdView = new HoldView();
			convertView = inflater.inflate(R.layout.include_definition, null);
			holdView.definition_btn = (TextView) convertView
					.findViewById(R.id.definition_btn);
			convertView.setTag(holdView);
		}else {
			 holdView = (HoldView) convertView.getTag();
		}

		// Reads the list directly rather than through getItem, so it needs a non-null list and a
		// non-null bean at every position the count reports.
		holdView.definition_btn.setText(list.get(position).getName() );

		return convertView;
	}

	private class HoldView {
		TextView definition_btn;// 标清，高清，超清
	}
}
