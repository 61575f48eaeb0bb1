/*
 * Builds the home screen from four server responses. onCreateView finds the views, sizes the
 * classify pager, sends the classify, recommended and course requests, configures the shared
 * ImageLoader and attaches listeners. onStart sends the carousel request. Every request shares the
 * mResponse callback, and the what code picks which parse method handles the JSON. Each parse
 * method closes the shared progress dialog and shows noData for code "1004". Otherwise it fills
 * one area: the image carousel, pages of ten classify items, two-course recommended pages with a
 * padding fragment at each end, or one section per course group.
 */
package com.norveto.pengyun.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.androiddevelop.cycleviewpager.lib.CycleViewPager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.norveto.pengyun.R;
import com.norveto.pengyun.activity.CourseListActivity;
import com.norveto.pengyun.activity.DetailActivity;
import com.norveto.pengyun.activity.SearchOrCollectActivity;
import com.norveto.pengyun.activity.WebActivity;
import com.norveto.pengyun.adapter.CourseClassifyAdapter;
import com.norveto.pengyun.adapter.MyPagerAdapter;
import com.norveto.pengyun.base.BaseFragment;
import com.norveto.pengyun.bean.ClassifyBean;
import com.norveto.pengyun.bean.ClassifyListBean;
import com.norveto.pengyun.bean.CourseBean;
import com.norveto.pengyun.bean.MainCourseBean;
import com.norveto.pengyun.bean.RecommendBean;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;
import com.norveto.pengyun.view.MyHomeGridView;
import com.stevenhu.android.phone.utils.ViewFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主界面
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Looked up in initialize through the host activity's framework FragmentManager, not the
	 * support manager; it stays null until the first carousel response arrives.
	 */
	private CycleViewPager cycleViewPager;
	// 轮播内容
	private List<ImageView> views = new ArrayList<ImageView>();
	// 轮播下面按钮
	private List<RadioButton> btnList;

	private ViewPager mainClassifyPager;
	private RadioGroup mainRecommendedIndicator;
	private ViewPager mainRecommendedPager;
	private TextView mainRecommendedMore;

	/**
	 * Kept from onCreateView because setBtn and setCourseRl inflate rows later, when responses
	 * arrive.
	 */
	private LayoutInflater inflater = null;
	private Context context;
	protected FragmentManager manager;

	// 精品推荐
	private ArrayList<BaseFragment> mFragments;
	private MyPagerAdapter pagerAdapter;
	/**
	 * One dialog covers all requests; request starts it, and the first parse method or error that
	 * runs stops it.
	 */
	private CustomProgressDialog progressSPDialog;
	private MyUtil util;
	/**
	 * parseJson stores the classify list here, and startCourseListActivity later searches it by
	 * classify id.
	 */
	private ClassifyListBean classifyListBean;

	/**
	 * Receives one inflated section per course group; sections are appended and never removed
	 * here.
	 */
	private LinearLayout courseView;
	/**
	 * Request tags passed to RequestData and switched on in mResponse.onResponseSuccess; each
	 * value must stay distinct.
	 */
	private final int WHAT_CLASSIFY = 2, WHAT_RECOMMEND = 3,
			WHAT_COURSE = 4, WHAT_SHUFFLING = 5;

	public MainFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.inflater = inflater;
		// 主要处理逻辑
		View v = inflater.inflate(R.layout.fragment_main, null);
		// Set before init because init casts context to FragmentActivity and Activity.
		context = getActivity();

		// 初始化
		init(v);
		// 设置内容
		setContent();
		// 配置图片加载及缓存
		configImageLoader();
		// 设置监听器
		setListener();

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the carousel is fetched again each time; initialize empties
		// views before refilling it.
		requestPage();
	}

	public void requestPage() {
		RequestData.getHomeRecommend(getActivity(),
				mResponse, WHAT_SHUFFLING);
	}

	/**
	 * 填充轮播图数据
	 *
	 * @param list
	 */
	@SuppressLint("NewApi")
	private void initialize(List<RecommendBean> list) {
		// Skipped when the fragment has no activity, leaving cycleViewPager unset and the carousel
		// unconfigured below.
		if (!ValidateUtils.isNullStr(getActivity())) {
			cycleViewPager = (CycleViewPager) ((Activity) context)
					.getFragmentManager().findFragmentById(
							R.id.mainShuffling);
		}
		if (!ValidateUtils.isNullStr(list)) {
			// Empties the shared list so a repeated carousel response does not add to the previous
			// images.
			views.removeAll(views);
			ImageView imgView = null;
			// The last item is added in front and the first item at the end so the list wraps. For
			// beans A, B, C, views becomes C, A, B, C, A: five images for three beans.
			RecommendBean lastBean = list.get(list.size() - 1);
			if (!ValidateUtils.isNullStr(lastBean)) {
				imgView = ViewFactory.getImageView(getActivity(),
						lastBean.getImgUrl());
				if (!ValidateUtils.isNullStr(imgView)) {
					views.add(imgView);
				}
			}
			for (int i = 0; i < list.size(); i++) {
				RecommendBean bean = list.get(i);
				if (!ValidateUtils.isNullStr(bean)) {
					imgView = ViewFactory.getImageView(getActivity(),
							bean.getImgUrl());
					if (!ValidateUtils.isNullStr(imgView)) {
						views.add(imgView);
					}
				}
			}

			RecommendBean firstBean = list.get(0);
			if (!ValidateUtils.isNullStr(firstBean)) {
				imgView = ViewFactory.getImageView(getActivity(),
						firstBean.getImgUrl());
				if (!ValidateUtils.isNullStr(imgView)) {
					views.add(imgView);
				}
			}
			// The wrapped views and the raw bean list go to the pager together, and
			// mAdCycleViewListener receives the clicked bean.
			if (!ValidateUtils.isNullStr(cycleViewPager)) {
				cycleViewPager.setCycle(true);
				cycleViewPager.setData(views, list, mAdCycleViewListener);
				cycleViewPager.setWheel(true);
				// 设置轮播时间
				cycleViewPager.setTime(2000);
				// 设置圆点指示图标组居中显示
				cycleViewPager.setIndicatorCenter();
			}
		}

	}
	/**
	 * 轮播图接口
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(RecommendBean info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				position--;
				// Type 1 opens DetailActivity with a CourseBean whose course id is the item's
				// content; type 2 opens WebActivity with content as the url; any other type does
				// nothing.
				int type = info.getType();
				if (type == 1) {
					// Only id, image and title are filled; DetailActivity receives nothing else
					// from the carousel item.
					CourseBean bean = new CourseBean();
					bean.setCourseId(info.getContent());
					bean.setImgUrl(info.getImgUrl());
					bean.setTitle(info.getTitle());

					Intent intent = new Intent();
					intent.setClass(context, DetailActivity.class);
					intent.putExtra("courseBean", bean);
					context.startActivity(intent);
				} else if (type == 2) {
					Intent intent = new Intent();
					intent.setClass(context, WebActivity.class);
					intent.putExtra("url", info.getContent());
					intent.putExtra("title", info.getTitle());
					intent.putExtra("imgUrl", info.getImgUrl());
					context.startActivity(intent);
				}
			}
		}

	};
	/**
	 * 配置图片加载及缓存类
	 */

	private void configImageLoader() {
		// 初始化ImageLoader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.main_course_def) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.main_course_def) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.main_course_def) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// Initializes the process-wide ImageLoader singleton with MD5 disk-cache file names, LIFO
		// processing so the newest queued image loads first, and one cached size per image in
		// memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	protected void getParams() {
	}

	@Override
	protected void init(View view) {
		mainClassifyPager = (ViewPager) view
				.findViewById(R.id.mainClassifyPager);
		courseView = (LinearLayout) view.findViewById(R.id.mainClassifyCourseRl);
		mainRecommendedIndicator = (RadioGroup) view
				.findViewById(R.id.mainRecommendedIndicator);
		mainRecommendedPager = (ViewPager) view
				.findViewById(R.id.mainRecommendedPager);
		mainRecommendedMore = (TextView) view
				.findViewById(R.id.mainRecommendedMore);
		// This support FragmentManager backs both the recommended and classify pager adapters.
		manager = ((FragmentActivity) context).getSupportFragmentManager();
		btnList = new ArrayList<RadioButton>();
		mFragments = new ArrayList<BaseFragment>();
		classifyListBean = new ClassifyListBean();
		util = MyUtil.getInstance();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mainClassifyPager
				.getLayoutParams();
		// Height keeps a 73:180 ratio to screen width, in integer division: a 720 px wide screen
		// gives 720*73/180 = 292 px. The cast above requires a LinearLayout parent.
		int height = util.getScreenWidth((Activity) context) * 73 / 180;
		linearParams.height = height;
		mainClassifyPager.setLayoutParams(linearParams);
	}

	@Override
	protected void setContent() {
		// Only sends the network requests; the content appears later, in the parse methods.
		request();
	}

	@Override
	protected void setListener() {
		// The indicator and pager listeners drive each other: a checked button moves the pager,
		// and a selected page clicks a button.
		mainRecommendedIndicator.setOnCheckedChangeListener(changeListener);
		mainRecommendedPager.setOnPageChangeListener(pagerListener);
		mainRecommendedMore.setOnClickListener(this);
	}

	/**
	 * 分类课程列表
	 *
	 * @param list
	 */
	private void setCourseRl(List<MainCourseBean> list) {
		// Each group becomes one inflated section with a title, a more link that opens its
		// classify, and a grid of its courses.
		if (!ValidateUtils.isNullStr(list) && list.size() > 0) {
			for (int j = 0; j < list.size(); j++) {
				final MainCourseBean bean = list.get(j);
				String title = bean.getName();
				// Captured by the item listener so a grid position indexes the same list the
				// adapter shows.
				final List<CourseBean> beanList = bean.getCourseInfo();
				RelativeLayout courseRl = (RelativeLayout) inflater.inflate(R.layout.include_course_classify,
						null);
				TextView mainClassifyCourseMore = (TextView) courseRl
						.findViewById(R.id.mainClassifyCourseMore);
				TextView mainClassifyCourseTxt = (TextView) courseRl
						.findViewById(R.id.mainClassifyCourseTxt);
				MyHomeGridView mainClassifyCourseContent = (MyHomeGridView) courseRl
						.findViewById(R.id.mainClassifyCourseContent);
				mainClassifyCourseMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startCourseListActivity(bean.getClassifyId());
					}
				});
				AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Intent intent = new Intent();
						intent.setClass(context, DetailActivity.class);
						intent.putExtra("courseBean", beanList.get(position));
						context.startActivity(intent);
					}
				};
				mainClassifyCourseContent
						.setOnItemClickListener(itemClickListener);

				// Without a context the grid gets no adapter, but the section is still added.
				if (!ValidateUtils.isNullStr(context)) {
					CourseClassifyAdapter courseClassifyAdapter = new CourseClassifyAdapter(
							context, beanList, NetRequest
							.getInstance(context));
					mainClassifyCourseContent.setAdapter(courseClassifyAdapter);
				}
				// Concatenating with "" hands setText a String; a null name shows as the text
				// null.
				mainClassifyCourseTxt.setText(title + "");
				courseView.addView(courseRl);
			}
		}
	}

	/**
	 * Finds the classify whose id matches and passes the whole list with its index, plus -1 as
	 * subjectPosition. No match starts nothing, and every matching entry starts its own activity.
	 */
	private void startCourseListActivity(int classifyId) {
		final List<ClassifyBean> list = classifyListBean.getClassifyList();
		if (!ValidateUtils.isNullStr(list)) {
			for (int i = 0; i < list.size(); i++) {
				ClassifyBean bean = list.get(i);
				if (!ValidateUtils.isNullStr(bean)) {
					if (classifyId == bean.getClassifyId()) {
						Intent intent = new Intent();
						intent.setClass(context, CourseListActivity.class);

						intent.putExtra("subjectList",
								(Serializable) bean.getSubjectInfo());
						intent.putExtra("classifyList", (Serializable) list);
						intent.putExtra("classifyPosition", i);
						intent.putExtra("subjectPosition", -1);
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * 精品推荐
	 *
	 * @param list
	 */
	private void setBtn(List<CourseBean> list) {
		// Makes one page per two courses, rounding up: 8 courses give 4 pages; 5 give 3, the last
		// holding one course.
		if (!ValidateUtils.isNullStr(list) && list.size() > 0) {
			int size = list.size() / 2 + list.size() % 2;
			// A NullFragment is placed before and after the real pages, so the page for button i
			// is i + 1.
			mFragments.add(new NullFragment());
			for (int i = 0; i < size; i++) {
				RadioButton rdbtn = (RadioButton) inflater.inflate(
						R.layout.include_nav_indicator, null);
				// Button ids 0 to size - 1 let changeListener map a checked id straight to page id
				// + 1.
				rdbtn.setId(i);
				rdbtn.setWidth(50);
				mainRecommendedIndicator.addView(rdbtn);
				btnList.add(rdbtn);

				List<CourseBean> mList = new ArrayList<CourseBean>();
				if ((i * 2) < list.size()) {
					mList.add(list.get(i * 2));
				}
				if (i * 2 + 1 < list.size()) {
					mList.add(list.get(i * 2 + 1));
				}
				MainRecommendFragment mainRecommendFragment = new MainRecommendFragment(
						mList);
				mFragments.add(mainRecommendFragment);
			}
			mFragments.add(new NullFragment());
			// Selects the first button and page 1, the first real page after the leading padding.
			mainRecommendedIndicator.check(btnList.get(0).getId());
			pagerAdapter = new MyPagerAdapter(manager, mFragments);
			mainRecommendedPager.setAdapter(pagerAdapter);
			mainRecommendedPager.setCurrentItem(1);
		}
	}

	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids at or past the button count are ignored; the rest shift by one to skip the
			// leading NullFragment.
			int size = btnList.size();
			if (checkedId < size) {
				mainRecommendedPager.setCurrentItem(checkedId + 1);
			}
		}
	};

	private void request() {
		// All three requests share this dialog, and it is shown before the network check.
		progressSPDialog = util.startProgressDialog(progressSPDialog, context);
		// Offline, no request is sent; the dialog is closed and a toast is shown.
		if (util.checkNet(context)) {
			// 获得所有课程分类
			RequestData.getAllCourseType(context, mResponse,
					WHAT_CLASSIFY);
			// 获得精品课程
			RequestData.getQualityCourse(context, mResponse,
					WHAT_RECOMMEND, 0, 8);
			RequestData.getHomePageCourse(context, mResponse,
					WHAT_COURSE);

		} else {
			util.stopProgressDialog(progressSPDialog);
			util.showToast(context, "网络在开小差,请检查网络!");
		}
	}
	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {

		@Override
		public void onResponseSuccess(JSONObject jsonObject, int what) {
			// Routes each response by the tag passed with its request; an unknown tag is ignored.
			switch (what) {
				case WHAT_CLASSIFY:
					parseJson(jsonObject.toString());
					break;
				case WHAT_RECOMMEND:
					parseRecommned(jsonObject.toString());
					break;
				case WHAT_COURSE:
					parseCourse(jsonObject.toString());
					break;
				case WHAT_SHUFFLING:
					parseShuffling(jsonObject.toString());
					break;
			}
		}

		@Override
		public void onResponseError(Object object) {
			// The dialog is closed only while the activity is still alive, but the toast is shown
			// either way.
			if (!ValidateUtils.isNullStr(context)
					&& !((Activity) context).isFinishing()) {
				progressSPDialog = util.stopProgressDialog(progressSPDialog);
			}
			util.showToast(context, "请求失败！");
		}
	};

	private void parseShuffling(String response) {
		if (!ValidateUtils.isNullStr(context)
				&& !((Activity) context).isFinishing()) {
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
		}
		if (!ValidateUtils.isNullStr(response)) {
			Map<String, Object> contentMap = JsonParse.getJsonList(response,
					RecommendBean.class);
			String code = (String) contentMap.get("code");
			// A "1004" code shows the noData message and leaves the carousel unchanged; any other
			// code reads the data list.
			if ("1004".equals(code)) {
				util.showToast(context, getString(R.string.noData));
			} else {
				Object data = contentMap.get("data");
				if (!ValidateUtils.isNullStr(data)) {
					List<RecommendBean> beanList = (List<RecommendBean>) data;
					initialize(beanList);
				}
			}
		}
	}

	private void parseJson(String response) {
		if (!ValidateUtils.isNullStr(context)
				&& !((Activity) context).isFinishing()) {
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
		}
		if (!ValidateUtils.isNullStr(response)) {
			Map<String, Object> contentMap = JsonParse.getJsonList(response,
					ClassifyBean.class);
			String code = (String) contentMap.get("code");
			if ("1004".equals(code)) {
				util.showToast(context, getString(R.string.noData));
			} else {
				Object data = contentMap.get("data");
				if (!ValidateUtils.isNullStr(data)) {
					List<ClassifyBean> beanList = (List<ClassifyBean>) data;
					classifyListBean.setClassifyList(beanList);
					// Clears the pager before a new adapter is built from the fresh list.
					if (mainClassifyPager != null) {
						mainClassifyPager.removeAllViews();
					}
					// This local list shadows the mFragments field, so classify pages never mix
					// with the recommended pages.
					ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
					// Reset so the first classify page starts at offset 0 in the full list.
					mPosition = 0;
					setClassifyInfo(beanList, mFragments, beanList);
				}
			}
		}
	}

	/**
	 * Running offset of the next classify page within the full list; setClassifyInfo adds 10 per
	 * full page.
	 */
	int mPosition = 0;

	/**
	 * Recursively cuts the list into pages of ten, padding a short remainder with placeholder
	 * beans. For 23 items: page 0-9 at offset 0, page 10-19 at offset 10, then 3 items plus 7
	 * placeholders at offset 20. Only the last page gets false as its final argument and installs
	 * the adapter.
	 */
	private void setClassifyInfo(List<ClassifyBean> beanList,
								 ArrayList<BaseFragment> mFragments, List<ClassifyBean> allBeanList) {

		if (!ValidateUtils.isNullStr(beanList)) {
			if (beanList.size() > 10) {
				List<ClassifyBean> newBeanList = new ArrayList<ClassifyBean>();
				List<ClassifyBean> newBeanList2 = new ArrayList<ClassifyBean>();
				int i;
				for (i = 0; i < 10; i++) {
					newBeanList.add(beanList.get(i));
				}
				for (i = 10; i < beanList.size(); i++) {
					newBeanList2.add(beanList.get(i));
				}

				if (!ValidateUtils.isNullStr(newBeanList2)
						&& newBeanList2.size() > 0) {
					// Runs only when 1 to 9 items remain; a remainder of 10 or more is split again
					// by the recursion.
					for (i = newBeanList2.size(); i < 10; i++) {
						newBeanList2.add(new ClassifyBean(true));
					}
				}
				mFragments.add(new ClassifyFragment(newBeanList, allBeanList,
						mPosition, true, true));
				mPosition += 10;
				setClassifyInfo(newBeanList2, mFragments, allBeanList);
			} else {
				mFragments.add(new ClassifyFragment(beanList, allBeanList,
						mPosition, true, false));
				MyPagerAdapter adapter = new MyPagerAdapter(manager, mFragments);
				mainClassifyPager.setAdapter(adapter);
				// Keeps two pages on each side of the current one loaded.
				mainClassifyPager.setOffscreenPageLimit(2);
			}
		}

	}

	private void parseRecommned(String response) {
		progressSPDialog = util.stopProgressDialog(progressSPDialog);
		if (!ValidateUtils.isNullStr(response)) {
			Map<String, Object> contentMap = JsonParse.getJsonList(response,
					CourseBean.class);
			String code = (String) contentMap.get("code");
			if ("1004".equals(code)) {
				util.showToast(context, getString(R.string.noData));
			} else {
				Object data = contentMap.get("data");
				if (!ValidateUtils.isNullStr(data)) {
					List<CourseBean> beanList = (List<CourseBean>) data;
					setBtn(beanList);
				}
			}
		}
	}

	/**
	 * Fills the course group sections; the flow matches the other parse methods.
	 */
	private void parseCourse(String response) {
		if (!ValidateUtils.isNullStr(context)
				&& !((Activity) context).isFinishing()) {
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
		}
		if (!ValidateUtils.isNullStr(response)) {
			Map<String, Object> contentMap = JsonParse.getJsonList(response,
					MainCourseBean.class);
			String code = (String) contentMap.get("code");
			if ("1004".equals(code)) {
				util.showToast(context, getString(R.string.noData));
			} else {
				Object data = contentMap.get("data");
				if (!ValidateUtils.isNullStr(data)) {
					List<MainCourseBean> beanList = (List<MainCourseBean>) data;
					setCourseRl(beanList);
				}
			}
		}
	}

	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// size is the index of the trailing NullFragment. For 4 buttons there are 6 fragments,
			// so size is 5: page 0 jumps to 1, page 5 jumps back to 4, and page 3 clicks button 2.
			int size = mFragments.size() - 1;
			if (position == 0) {
				mainRecommendedPager.setCurrentItem(1);
			} else if (position < size) {
				btnList.get(position - 1).performClick();
			} else if (position == size) {
				mainRecommendedPager.setCurrentItem(position - 1);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public void onClick(View v) {
		// Only the more link is handled; it opens SearchOrCollectActivity in its recommended view.
		switch (v.getId()) {
			case R.id.mainRecommendedMore:
				Intent intent = new Intent();
				intent.setClass(context, SearchOrCollectActivity.class);
				intent.putExtra("currentView", SearchOrCollectActivity.WHAT_RECOMMEND);
				startActivity(intent);
				break;

			default:
				break;
		}
	}
}
