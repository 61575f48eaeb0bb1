/*
 * Shows one page of the home screen's category grid, with left and right arrows marking whether
 * pages exist on either side. The page's slice of categories, the full category list, the slice's
 * starting index and the arrow flags come in through the constructor. They are also saved as
 * arguments, so a copy that the system re-creates with the empty constructor restores them in
 * init. Taps are handed to the host activity, which must implement startActivityListener.
 */
package com.norveto.pengyun.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.adapter.ClassifyAdapter;
import com.norveto.pengyun.base.BaseFragment;
import com.norveto.pengyun.bean.ClassifyBean;
import com.norveto.pengyun.bean.SubjectBean;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.MyHomeGridView;

import java.util.ArrayList;
import java.util.List;

public class ClassifyFragment extends BaseFragment {

	private MyHomeGridView mainClassify;// 身份分类GridView
	private ClassifyAdapter classifyAdapter;// 首页身份适配器
	private List<ClassifyBean> classifyList;// 身份list
	private ImageView leftArrow;// 身份分类左箭头
	private ImageView rightArrow;// 身份分类右箭头

	private startActivityListener startListener;// 接口
	private List<SubjectBean> subjectList;// 每个大专业学科集合
	private int mPosition = 0;// 本页第一项在全部分类中的位置
	private List<ClassifyBean> allClassifyList;// 全部分类
	private boolean isLeft = false;// 左箭头
	private boolean isRight = false;// 右箭头

	public ClassifyFragment() {
		super();
	}

	/**
	 * Both lists must be non-null, since each is copied into a new ArrayList for the arguments.
	 */
	public ClassifyFragment(List<ClassifyBean> classifyList,
			List<ClassifyBean> allClassifyList, int position, boolean isLeft,
			boolean isRight) {
		super();
		this.classifyList = classifyList;
		this.allClassifyList = allClassifyList;
		this.mPosition = position;
		this.isLeft = isLeft;
		this.isRight = isRight;
		// The first page never shows a left arrow, whatever isLeft says, and this forced value is
		// the one saved in the arguments.
		if (position == 0) {
			this.isLeft = false;
		}
		Bundle args = new Bundle();
		args.putSerializable("classifyList", new ArrayList<ClassifyBean>(classifyList));
		args.putSerializable("allClassifyList", new ArrayList<ClassifyBean>(allClassifyList));
		args.putInt("position", position);
		args.putBoolean("isLeft", this.isLeft);
		args.putBoolean("isRight", isRight);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement startActivityListener.
		startListener = (startActivityListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_classify, null);
		init(view);
		setContent();
		setListener();
		return view;
	}

	@Override
	protected void getParams() {
	}

	@Override
	protected void init(View view) {
		mainClassify = (MyHomeGridView) view.findViewById(R.id.mainClassify);
		leftArrow = (ImageView) view.findViewById(R.id.mainClassifyLeftImg);
		rightArrow = (ImageView) view.findViewById(R.id.mainClassifyRightImg);
		// Re-created by the system through the empty constructor: the page comes back from the arguments.
		if (classifyList == null && getArguments() != null) {
			classifyList = (List<ClassifyBean>) getArguments().getSerializable("classifyList");
			allClassifyList = (List<ClassifyBean>) getArguments().getSerializable("allClassifyList");
			mPosition = getArguments().getInt("position");
			isLeft = getArguments().getBoolean("isLeft");
			isRight = getArguments().getBoolean("isRight");
		}
		// Built after the arguments are restored, so the adapter receives the page's list rather
		// than null.
		classifyAdapter = new ClassifyAdapter(getActivity(), NetRequest.getInstance(getActivity()), classifyList);
	}

	@Override
	protected void setContent() {
		mainClassify.setAdapter(classifyAdapter);
		// 左右箭头显示或隐藏
		if (isLeft) {
			leftArrow.setVisibility(View.VISIBLE);
		} else {
			leftArrow.setVisibility(View.GONE);
		}
		if (isRight) {
			rightArrow.setVisibility(View.VISIBLE);
		} else {
			rightArrow.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		mainClassify.setOnItemClickListener(listener);
	}

	/** 分类的点击事件 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!ValidateUtils.isNullStr(classifyList)) {
				// A tap one past the last category, for example position 4 on a page of 4
				// categories, is the extra all-courses cell and asks the host to check its
				// all-courses tab.
				if (position == classifyList.size()) {// 全部选项点击
					startListener.setRadioButtonChecked();
				} else {// 点击大专业中的学科选项
					ClassifyBean bean = classifyList.get(position);
					if (!ValidateUtils.isNullStr(bean) && !bean.isNull()) {
						subjectList = bean.getSubjectInfo();
						// mPosition + position turns the index on this page into an index in
						// allClassifyList: on a page starting at 8, tapping position 2 passes 10.
						// Passing -1 opens the whole category.
						startListener.startActivity(subjectList, allClassifyList, mPosition + position, -1);// subjectPosition
					}
				}
			}
		}
	};

	/** 跳转列表页的接口 */
	public interface startActivityListener {
        /** @param subjectPosition 传入-1表示隐藏科目，直接显示全部 */
		void startActivity(List<SubjectBean> subjectList,
				List<ClassifyBean> classifyList, int classifyPosition, int subjectPosition);

		/** 首页全部课程的选中 */
		void setRadioButtonChecked();
	}

}
