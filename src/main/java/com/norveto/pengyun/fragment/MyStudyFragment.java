/*
 * Shows the user's courses for one learning state (STATE_UNSTUDY or STATE_STUDIED) in a list that
 * can be pulled at both ends. onCreateView reads the stored user id and the state, binds the
 * views, sends the first request for 15 rows and then attaches the listeners. Pull-down reloads
 * from offset 0 and replaces the rows, while pull-up asks for the next page and appends it. Every
 * response goes through mResponse into parseJson, which fills beanList, updates the adapter and
 * ends the spinner; tapping a row opens that course in DetailActivity.
 */
package com.norveto.pengyun.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norveto.pengyun.R;
import com.norveto.pengyun.activity.DetailActivity;
import com.norveto.pengyun.adapter.LearnAdapter;
import com.norveto.pengyun.base.BaseFragment;
import com.norveto.pengyun.bean.CourseBean;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的课程的已学、未学界面
 * 
 */
public class MyStudyFragment extends BaseFragment {

	private Context context;
	private PullToRefreshListView courseList;
	private RequestQueue mQueue = null;
	/**
	 * Stays -1 until getParams reads the argument, and is sent with each request as the state
	 * filter.
	 */
	private int learnState = -1;
	private LearnAdapter adapter;
	private CustomProgressDialog  progressSPDialog;
	private MyUtil util = new MyUtil();
	private TextView noNet;
	private TextView noContent;
	/**
	 * Tag passed with the request and matched in onResponseSuccess to route the reply to
	 * parseJson.
	 */
	private final int WHAT_COURSE = 1;
	private int cnt;//总条目数，用于和当前条目数比较，用以判断更多加载是否显示结束
	/**
	 * Never changes from 0; it is only the first-page offset used by setContent and pull-down.
	 */
	private int index = 0;
	/**
	 * Page size: page n starts at offset n*limit, so page 2 asks for rows 30 to 44.
	 */
	private int limit = 15;
	private int page = 0;
	/**
	 * Row count held when a pull-up starts; parseJson scrolls this row to the top once the new
	 * page is added.
	 */
	private int mPullRefreshListViewSelected = 0;
	private boolean isDown = false;//判断是不是（上拉）
	/**
	 * Handed to LearnAdapter once; later loads change it in place and then call
	 * notifyDataSetChanged.
	 */
	List<CourseBean> beanList = new ArrayList<CourseBean>();
	private String userId = null;
	
	public static final int STATE_UNSTUDY = 0;//未学习
	public static final int STATE_STUDIED = 1;//已学习

	public MyStudyFragment(){}

	/**
	 * The state also goes into the arguments because getParams reads it from there, so it is kept
	 * when the system rebuilds the fragment through the empty constructor.
	 */
	public MyStudyFragment(int learnState) {
		this.learnState = learnState;
		Bundle args = new Bundle();
		args.putInt("learnState", learnState);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity, used for requests, dialogs, toasts and the detail intent.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_list, null);
		
		getParams();
		
		init(view);
		
		setContent();
		
		setListener();

		return view;
	}
	

	@Override
	protected void getParams() {
		userId = SharedData.readString(context, "userId");
		if (getArguments() != null)
			learnState = getArguments().getInt("learnState");
	}

	@Override
	protected void init(View view) {
		courseList = (PullToRefreshListView) view.findViewById(R.id.fragment_list);
		courseList.setMode(PullToRefreshBase.Mode.BOTH);
		noNet = (TextView) view.findViewById(R.id.errorNoNet);
		noContent = (TextView) view.findViewById(R.id.errorNoContent);
	}

	@Override
	protected void setContent() {
		mQueue = NetRequest.getInstance(context);
		updateData(index, limit);
	}

	@Override
	protected void setListener() {
		courseList.setOnRefreshListener(refreshListener);
		courseList.setOnItemClickListener(clickListener);
	}

	public void updateData(int index, int limit) {
		if (index == 0) {// a first page replaces the list, also when the last load was a pull-up
			isDown = false;
			page = 0;
		}
		request(userId, learnState, index, limit, mResponse, WHAT_COURSE);
	}
	
	/**
	 * 获取我的课程
	 * 
	 * @param userId
	 * @param state
	 * @param mResponse
	 * @param what
	 */
	private void request(String userId, final int state, int index, int limit, final NetRequest.ResponseBack mResponse,
			int what) {
		// When offline, nothing is sent and only the no-network text is shown; the progress dialog
		// is never started, so nothing is left to stop.
		if (util.checkNet(context)) {
			noContent.setVisibility(View.GONE);
			noNet.setVisibility(View.GONE);
			progressSPDialog = util.startProgressDialog(progressSPDialog, context);
			
			RequestData.requestMyCourse(context, 4, userId, index, limit, state, mResponse, what);
		} else {
			noContent.setVisibility(View.GONE);
			noNet.setVisibility(View.VISIBLE);
		}
	}

	// 请求成功的回调函数
	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
		@Override
		public void onResponseSuccess(JSONObject response, int what) {
			switch (what) {
			case WHAT_COURSE:
				parseJson(response.toString());
				break;
			default:
				break;
			}
		}

		@Override
		public void onResponseError(Object error) {
			// Stops the dialog and the spinner so the list can be pulled again after a failure. A
			// failed pull-up gives its page back, so the next pull-up asks for it again.
			if (isDown) {
				// For example, a pull-up raised page from 1 to 2 and the load failed; page drops
				// back to 1, so the next pull-up asks for offset 30 again.
				page--;
			}
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
			util.showToast(context, context.getString(R.string.requestError));
			courseList.onRefreshComplete();
		}
	};
	
	/**
	 * 解析服务器返回的数据
	 * 
	 * @param response
	 */
	private void parseJson(String response) {
		if (!ValidateUtils.isNullStr(response)) {
			Map<String, Object> contentMap = JsonParse.getJsonList(response, CourseBean.class);
			Object data = contentMap.get("data");

			if (!ValidateUtils.isNullStr(data)) {
				noContent.setVisibility(View.GONE);
				noNet.setVisibility(View.GONE);

				// Unless a pull-up is pending, the new rows replace the old ones instead of being
				// appended.
				if (!isDown) {
					beanList.clear();
					beanList.removeAll(beanList);
				}
				
				List<CourseBean> resList = (List<CourseBean>) data;
				// The server's total row count, compared in onPullUpToRefresh with beanList.size()
				// to tell when nothing is left to load.
				cnt = (Integer) contentMap.get("cnt");
				beanList.addAll(resList);

				// The adapter is built on the first non-empty response; after that, responses only
				// notify it.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					if (isDown) {
						courseList.getRefreshableView().setSelectionFromTop(
								mPullRefreshListViewSelected, 0);
					}
				} else {
					adapter = new LearnAdapter(context, beanList, NetRequest.getInstance(context),
							LearnAdapter.WHAT_MYSTUDY, null);
					courseList.setAdapter(adapter);
				}
			} else {
				// An empty first page clears the list and shows the no-content text, while an
				// empty later page leaves the shown rows as they are.
				if (page == 0) {
					if (adapter != null && beanList != null) {
						beanList.removeAll(beanList);
						adapter.notifyDataSetChanged();
					}
					noContent.setVisibility(View.VISIBLE);
					noNet.setVisibility(View.GONE);
				}
			}
		}
		// Runs for every parsed response, empty or not, so the dialog and spinner end here after
		// each successful request.
		progressSPDialog = util.stopProgressDialog(progressSPDialog);
		courseList.onRefreshComplete();
	}

	/**
	 * 实现下拉刷新接口
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		// Shared between the pull-up handler and its delayed runnable; it is true when every one
		// of the cnt rows is already loaded.
		boolean isMore = false;

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (util.checkNet(context)) {
				// Because index is 0, updateData already resets page to 0; the line after does it
				// again.
				isDown = false;
				updateData(index, limit);
				page = 0;
			} else {
				noContent.setVisibility(View.GONE);
				noNet.setVisibility(View.VISIBLE);
			}
			// The spinner is ended after one second whether or not the response has come back.
			courseList.postDelayed(new Runnable() {
				@Override
				public void run() {
					courseList.onRefreshComplete();
				}
			}, 1000);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (util.checkNet(context)) {
				isDown = true;
				// Example with cnt 40: once pages 0, 1 and 2 hold 40 rows, the next pull-up sends
				// no request and the runnable shows the all-loaded toast.
				if (beanList.size() >= cnt) {
					isMore = true;
				} else {
					isMore = false;
					page++;
					updateData(page * limit, limit);
					mPullRefreshListViewSelected = beanList.size();
				}
			} else {
				noContent.setVisibility(View.GONE);
				noNet.setVisibility(View.VISIBLE);
			}
			// Ends the spinner after one second, also when offline.
			courseList.postDelayed(new Runnable() {
				@Override
				public void run() {
					courseList.onRefreshComplete();
					if (isMore) {
						util.showToast(context, "已经全部加载完毕");
					}
				}
			}, 1000);
		}
	};
	
	/**
	 * 点击Item事件
	 */
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			startActivity(position);
		}
	};
	
	/**
	 * 跳转到课程详情界面
	 * 
	 * @param position
	 */
	private void startActivity(int position) {
		// Tapped positions run one ahead of beanList, so position 1 maps to beanList index 0.
		if (beanList != null && beanList.size() > (position-1)) {
			Intent intent = new Intent();
			CourseBean bean = beanList.get(position-1);
			if (!ValidateUtils.isNullStr(bean)) {
				intent.putExtra("courseBean", bean);
				intent.setClass(context, DetailActivity.class);
				startActivity(intent);
			}
		}
	}

}
