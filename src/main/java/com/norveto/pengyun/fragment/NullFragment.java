package com.norveto.pengyun.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseFragment;

/**
 * Empty page that pads each end of the recommend pager on the home page.
 */
public class NullFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.include_null, container, false);
	}

	@Override
	protected void getParams() {
	}

	@Override
	protected void init(View view) {
	}

	@Override
	protected void setContent() {
	}

	@Override
	protected void setListener() {
	}
}
