/*
 * Pager adapter that serves the fragments of a list passed in by the caller, one page each.
 */
package com.norveto.pengyun.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norveto.pengyun.base.BaseFragment;

import java.util.ArrayList;

/**
 * One page per fragment of the list, in order.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<BaseFragment> fragments;

	public MyPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
		super(fm);
		// The list is stored as given, so getCount and getItem read its current contents.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
