/*
 * Shows one page of recommended courses in a grid and hands each tapped course to the host
 * activity. The list comes from the list constructor, which also saves an ArrayList copy in the
 * arguments. After the system recreates the fragment with the no-arg constructor, init reads the
 * list back from those arguments. onAttach requires the host to implement
 * startDetailActivityListener, and item clicks go to it.
 */
package com.norveto.pengyun.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.adapter.RecommendAdapter;
import com.norveto.pengyun.base.BaseFragment;
import com.norveto.pengyun.bean.CourseBean;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.view.MyHomeGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐
 */
public class MainRecommendFragment extends BaseFragment {
	
	private RecommendAdapter recommendAdapter;
	private startDetailActivityListener startListener;
	private List<CourseBean> recommendList;
	private MyHomeGridView mainRecommend;
	
	/**
	 * Implemented by the host activity to open the detail screen for a tapped course.
	 */
	public interface startDetailActivityListener{
			public void startDetailActivity(CourseBean courseBean);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement startDetailActivityListener, or this cast throws
		// ClassCastException.
		startListener = (startDetailActivityListener) activity;
	}
	public MainRecommendFragment(List<CourseBean> recommendList){
		this.recommendList = recommendList;
		Bundle args = new Bundle();
		// Copied into an ArrayList because putSerializable needs a Serializable value and the
		// given List type may not be one.
		args.putSerializable("recommendList", new ArrayList<CourseBean>(recommendList));
		setArguments(args);
	}
	/**
	 * When the system re-creates this fragment it uses this constructor, and init takes
	 * recommendList back from the arguments.
	 */
	public MainRecommendFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//主要处理逻辑
		View v = inflater.inflate(R.layout.fragment_recommend, null);
		//初始化
		init(v);
		//设置内容
		setContent();
		//设置监听器
		setListener();
		return v;
	}

	@Override
	protected void getParams() {
		
	}

	@Override
	protected void init(View view) {
		mainRecommend = (MyHomeGridView) view.findViewById(R.id.mainClassify);
		// The field already holds the list when the list constructor built the fragment; the
		// arguments are read only when it is null.
		if (recommendList == null && getArguments() != null)
			recommendList = (List<CourseBean>) getArguments().getSerializable("recommendList");
		recommendAdapter = new RecommendAdapter(getActivity(), NetRequest.getInstance(getActivity()), recommendList);
	}

	@Override
	protected void setContent() {
		mainRecommend.setAdapter(recommendAdapter);
	}

	@Override
	protected void setListener() {
		mainRecommend.setOnItemClickListener(listener);
	}
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The course is taken from the adapter at the tapped position and passed to the host
			// activity.
			startListener.startDetailActivity(recommendAdapter.getItem(position));
		}
		
	};
}
