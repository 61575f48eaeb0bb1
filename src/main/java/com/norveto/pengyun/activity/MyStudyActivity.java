/*
 * Hosts two MyStudyFragment pages in a ViewPager that is driven by a RadioGroup tab bar, with one
 * listener on each side so the checked button and the visible page follow each other. onCreate
 * runs the base setup methods in a fixed order: views are looked up before the adapter is set and
 * before listeners are attached to them. The isStop flag links onStop to onStart, so both
 * fragments reload their data only when the screen comes back after being stopped, not on its
 * first start.
 */
package com.norveto.pengyun.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.norveto.pengyun.R;
import com.norveto.pengyun.adapter.MyPagerAdapter;
import com.norveto.pengyun.base.BaseFragment;
import com.norveto.pengyun.base.BaseFragmentActivity;
import com.norveto.pengyun.fragment.MyStudyFragment;

import java.util.ArrayList;

/**
 * <Description> 我的学习
 *
 */
public class MyStudyActivity extends BaseFragmentActivity implements View.OnClickListener{
	private ViewPager myStudyPager;
	private RadioGroup myStudyBtnGroup;
	private final int WHAT_LEFT=0;
	private final int WHAT_RIGHT=1;
	private boolean isStop=false;
	/**
	 * Both fragments are built once with the activity so that loadViewPager and onStart work on
	 * the same instances; the int only tells the two apart.
	 */
	private MyStudyFragment unStudyFragment=new MyStudyFragment(WHAT_LEFT);
	private MyStudyFragment studyFragment= new MyStudyFragment(WHAT_RIGHT);
	
	/* (non-Javadoc)
	 * @see com.norveto.pengyun.base.BaseFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_study);
		initParams();
		init();
		setContent();
		setListener();
	}
	
	/* (non-Javadoc)
	 * @see com.norveto.pengyun.base.BaseFragmentActivity#initParams()
	 */
	@Override
	protected void initParams() {
	}

	/* (non-Javadoc)
	 * @see com.norveto.pengyun.base.BaseFragmentActivity#init()
	 */
	@Override
	protected void init() {
		myStudyPager=(ViewPager) findViewById(R.id.myStudyPager);
		myStudyBtnGroup=(RadioGroup) findViewById(R.id.myStudyBtnGroup);
	}

	/* (non-Javadoc)
	 * @see com.norveto.pengyun.base.BaseFragmentActivity#setContent()
	 */
	@Override
	protected void setContent() {
		setTop(R.drawable.menubar_return,-1, "我的学习");//设置标题
		loadViewPager();
	}
	private void loadViewPager() {
		if(myStudyPager!=null){
			// Clears any pages left in the pager before a new adapter is attached.
			myStudyPager.removeAllViews();
		}
		ArrayList<BaseFragment> mFragments=new ArrayList<BaseFragment>();
		mFragments.add(unStudyFragment);
		mFragments.add(studyFragment);
		MyPagerAdapter adapter=new MyPagerAdapter(manager, mFragments);
		myStudyPager.setAdapter(adapter);
		// With only two pages, a limit of 2 keeps both fragments alive, so swiping never recreates
		// one and onStart can update both directly.
		myStudyPager.setOffscreenPageLimit(2);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// isStop is false on the first start, so the fragments are not asked for data twice when
		// the activity opens.
		if(isStop){
			unStudyFragment.updateData(0, 15);
			studyFragment.updateData(0, 15);
			isStop=false;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		isStop=true;
	}
	/* (non-Javadoc)
	 * @see com.norveto.pengyun.base.BaseFragmentActivity#setListener()
	 */
	@Override
	protected void setListener() {
		menubarLeft.setOnClickListener(this);
		myStudyBtnGroup.setOnCheckedChangeListener(changeListener);
		myStudyPager.setOnPageChangeListener(pagerListener);
		
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menubarLeft:
			finish();
			break;

		default:
			break;
		}
	}
	/***
	 * 导航按钮改变事件
	 */
	private RadioGroup.OnCheckedChangeListener changeListener=new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Starting at 0 sends any unknown button id to the first page.
			int i = 0;
			switch (checkedId) {
			case R.id.myUnStudyBtn:
				i=0;
				break;
			case R.id.myStudiedBtn:
				i=1;
				break;
			default:
				break;
			}
			// This guard stops the loop between the two listeners: onPageSelected checks a button,
			// that fires this callback, and the pager is already on that item, so nothing more
			// happens.
			if(myStudyPager.getCurrentItem()!=i){
				myStudyPager.setCurrentItem(i);
			}
		}
		
	};
	/***
	 * viewPager改变事件
	 */
	private ViewPager.OnPageChangeListener pagerListener=new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Reads the pager's own current item and maps it back to its button; positions 0 and 1
			// match the order the fragments were added in loadViewPager.
			int vpItem=myStudyPager.getCurrentItem();
			switch (vpItem) {
			case 0:
				myStudyBtnGroup.check(R.id.myUnStudyBtn);
				break;
			case 1:
				myStudyBtnGroup.check(R.id.myStudiedBtn);
				break;
			default:
				break;
			}
		}
		
	};

}
