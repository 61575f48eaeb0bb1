/*
 * Shows a paged list of courses in one of three modes, chosen by the "currentView" extra: search
 * results for a keyword, the user's collected courses, or recommended courses. onCreate runs
 * initParams, init, setContent and setListener in that order, and setContent sets the title and
 * sends the first request. Every load goes through updateData, which checks the network and calls
 * the request method for the current mode. Each answer comes back through mResponse to parseJson,
 * which fills beanList for the adapter. Pull-down reloads from offset index, and pull-up asks for
 * the next page at page * limit until the list holds cnt items.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norveto.pengyun.R;
import com.norveto.pengyun.adapter.LearnAdapter;
import com.norveto.pengyun.base.BaseActivity;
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

public class SearchOrCollectActivity extends BaseActivity implements View.OnClickListener{
	// 公共
	private MyUtil util = new MyUtil();
	
	/**
	 * Offset for the first load and for every pull-down reload; it is never reassigned, so a
	 * reload always starts at 0.
	 */
	private int index = 0;
	/**
	 * Page size; a pull-up asks for offset page * limit, so page 2 gives offset 30.
	 */
	private int limit = 15;
	/**
	 * Pages loaded beyond the first. Pull-down resets it to 0, pull-up raises it, and a failed
	 * pull-up lowers it again; parseJson uses 0 to choose the empty notice over the end-of-list
	 * toast.
	 */
	private int page = 0;
	/**
	 * Row to scroll to after a pull-up appends a page.
	 */
	private int mPullRefreshListViewSelected = 0;
	/**
	 * True while the latest load is a pull-up, so parseJson appends; false makes parseJson replace
	 * the list.
	 */
	private boolean isDown = false;
	/**
	 * Total reported by the last non-empty answer; it stays 0 until then.
	 */
	private int cnt;
	
	/**
	 * Handed to LearnAdapter when the adapter is first built; parseJson changes it in place and
	 * then calls notifyDataSetChanged.
	 */
	private List<CourseBean> beanList = new ArrayList<CourseBean>();
	private LearnAdapter adapter;
	private PullToRefreshListView courseList;
	
	// 通知
	private TextView noContent;
	private TextView noNet;
	
	private CustomProgressDialog progressSPDialog;
	
	/**
	 * Tag sent with every request; mResponse parses only answers carrying it.
	 */
	private final int WHAT_COURSE = 1;
	
	/**
	 * Values for the "currentView" extra. Any other value sets no title and sends no request.
	 */
	public static final int WHAT_SEARCH = 4;
	public static final int WHAT_COLLECT = 5;
	public static final int WHAT_RECOMMEND = 6;
	
	// search
	private String keyword = null;
	
	// collect
	private String userId;
	private int currentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		initParams();
		init();
		setContent();
		setListener();
	}
	
	@Override
	protected void initParams() {
		Intent intent = getIntent();
		
		keyword = intent.getStringExtra("keyword");
		
		// A missing extra falls back to search mode.
		currentView = intent.getIntExtra("currentView", WHAT_SEARCH);
	}
	
	@Override
	protected void init() {
		courseList = (PullToRefreshListView) findViewById(R.id.fragment_list);
		// BOTH enables pull-down reload and pull-up paging.
		courseList.setMode(PullToRefreshBase.Mode.BOTH);
		
		noNet = (TextView)findViewById(R.id.errorNoNet);
		noContent = (TextView)findViewById(R.id.errorNoContent);
		
		// Read once here and used only by requestCollect.
		userId = SharedData.readString(this, "userId");
	}

	@Override
	protected void setContent() {
		if(currentView == WHAT_SEARCH) {
			setTop(R.drawable.menubar_return, -1, "搜索结果");
		} else if (currentView == WHAT_COLLECT) {
			setTop(R.drawable.menubar_return, -1, "我的收藏");
		} else if (currentView == WHAT_RECOMMEND) {
			setTop(R.drawable.menubar_return, -1, "精品课程");
		}
		
		request();
	}

	@Override
	protected void setListener() {
		courseList.setOnItemClickListener(courseClickListener);
		courseList.setOnRefreshListener(refreshListener);
		
		menubarLeft.setOnClickListener(this);
	}
	
	/**
	 * Empties the list and then loads the first page.
	 */
	private void request() {
		if (beanList != null && beanList.size() > 0) {
			beanList.removeAll(beanList);
		}
		
		updateData(index, limit, keyword);
	}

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

	/**
	 * When offline, it shows the no-network notice and sends nothing. The parameters shadow the
	 * fields of the same name.
	 */
	private void updateData(int index, int limit, String keyword) {
		if (util.checkNet(SearchOrCollectActivity.this)) {
			noContent.setVisibility(View.GONE);
			noNet.setVisibility(View.GONE);
			
			if(currentView == WHAT_SEARCH) {
				requestSearch(index, limit, keyword, mResponse, WHAT_COURSE);
			} else if (currentView == WHAT_COLLECT) {
				requestCollect(userId, index, limit, mResponse, WHAT_COURSE);
			} else if (currentView == WHAT_RECOMMEND) {
				requestRecommend(index, limit);
			}
		} else {
			noContent.setVisibility(View.GONE);
			noNet.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each request method opens the progress dialog before sending, and parseJson or
	 * onResponseError closes it.
	 */
	private void requestSearch(int index, int limit, String keyword, NetRequest.ResponseBack mResponse, int what) {
		progressSPDialog = util.startProgressDialog(progressSPDialog, SearchOrCollectActivity.this);
		RequestData.requestVipNetCourse(this, -1, "", keyword, "", "", -1, -1, index, limit, mResponse, what);
	}
	
	private void requestCollect(String userId, int index, int limit, NetRequest.ResponseBack mResponse, int what) {
		progressSPDialog = util.startProgressDialog(progressSPDialog, SearchOrCollectActivity.this);
		RequestData.requestMyCollectCourse(this, 4, userId, index, limit, mResponse, what);
	}
	
    private void requestRecommend(int index, int limit) {
    	progressSPDialog = util.startProgressDialog(progressSPDialog, SearchOrCollectActivity.this);
		RequestData.getQualityCourse(this, mResponse, WHAT_COURSE, index, limit);
	}
	
	/**
	 * A blank response leaves the list alone but still stops the dialog and the refresh indicator.
	 * Non-empty data replaces or extends the list. Empty data on the first page clears the list
	 * and shows the empty notice, and on a later page it shows the all-loaded toast instead.
	 */
	private void parseJson(String response) {
		if(!ValidateUtils.isNullStr(response)) {
		  Map<String, Object> jsonMap = JsonParse.getJsonList(response, CourseBean.class);

		  Object obj = jsonMap.get("data");
		  
		  if(!ValidateUtils.isNullStr(obj)) {
			  noContent.setVisibility(View.GONE);
			  noNet.setVisibility(View.GONE);
			  
			  if(!isDown) {
				  beanList.clear();
				  beanList.removeAll(beanList);
			  }
			  List<CourseBean> resList = (List<CourseBean>)obj;
			  // cnt is read only when data is present.
			  cnt = (Integer) jsonMap.get("cnt");
			  
			  beanList.addAll(resList);
			  
			  if(adapter != null) {
				  adapter.notifyDataSetChanged();
				  if(isDown) {
					  // Scrolls to the first newly appended row. If 15 rows were shown, row 15
					  // moves to the top.
					  courseList.getRefreshableView().setSelectionFromTop(mPullRefreshListViewSelected, 0);
				  }
			  } else {
				  // The first non-empty answer builds the adapter over beanList, and later answers
				  // only notify it.
				  adapter = new LearnAdapter(SearchOrCollectActivity.this, beanList, NetRequest.getInstance(SearchOrCollectActivity.this), -1, keyword);
				  courseList.setAdapter(adapter);
			  }
			  
		  } else {
			 if(page == 0) {
				 if (beanList != null) {
			        beanList.removeAll(beanList);
			        
			        if(adapter != null) {
			        	adapter.notifyDataSetChanged();
			        }
			
					noContent.setVisibility(View.VISIBLE);
			        noNet.setVisibility(View.GONE);
				 }
			 } else {
				util.showToast(SearchOrCollectActivity.this, "已经全部加载完毕");
			 }
		  }
		}
		
		progressSPDialog = util.stopProgressDialog(progressSPDialog);
		courseList.onRefreshComplete();
	}
	
	private AdapterView.OnItemClickListener courseClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			
			intent.setClass(SearchOrCollectActivity.this, DetailActivity.class);
			// The adapter index is position - 1, so tapping position 3 opens adapter item 2.
			intent.putExtra("courseBean", adapter.getItem(position - 1));
			
			startActivity(intent);
		}
	};

	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack(){
		@Override
		public void onResponseSuccess(JSONObject jsonObject, int what) {
			switch(what){
			case WHAT_COURSE:
				parseJson(jsonObject.toString());
				break;
			}
         }

		@Override
		public void onResponseError(Object object) {
			// An error keeps the list and cnt unchanged and stops the indicators. A failed pull-up
			// gives its page back, so the next pull-up asks for it again.
			if(isDown) {
				page--;
			}
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
			courseList.onRefreshComplete();
		}
		
    };
    
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
    	// Set when a pull-up finds nothing left to load; the delayed runnable reads it to show the
    	// toast.
    	boolean isMore = false;
    	
    	@Override
    	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    		if(util.checkNet(SearchOrCollectActivity.this)) {
    			// Makes parseJson replace the list, and page then goes back to 0.
    			isDown = false;
    			updateData(index, limit, keyword);
	    	    page = 0;
    		} else {
    			noContent.setVisibility(View.GONE);
    			noNet.setVisibility(View.VISIBLE);
    		}
			
	    	// Closes the indicator after 1 s whether or not a request was sent.
	    	courseList.postDelayed(new Runnable() {
	    		@Override
	    		public void run() {
	    			courseList.onRefreshComplete();
	    		}
	    	}, 1000);
    	}
    	
    	@Override
    	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    		if(util.checkNet(SearchOrCollectActivity.this)) {
    			isDown = true;
		    	// With cnt 40 and 30 rows, page goes from 1 to 2 and offset 30 is requested. With
		    	// 40 rows nothing is sent. Before any answer sets cnt, it is 0, so a pull-up sends
		    	// nothing.
		    	if(beanList.size() >= cnt) {
		    		isMore = true;
		    	} else {
		    		isMore = false;
		    		page++;
			    	updateData((page * limit), limit, keyword);
			    	// Holds the row count from before this page is appended; parseJson scrolls
			    	// there afterwards.
			    	mPullRefreshListViewSelected = beanList.size();
		    	}
    		}
	    	
	    	// Closes the refresh indicator after 1 s, also when offline.
	    	courseList.postDelayed(new Runnable() {
	    		@Override
	    		public void run() {
	    			courseList.onRefreshComplete();
	    			if(isMore) {
	    				util.showToast(SearchOrCollectActivity.this, "已经全部加载完毕");
	    			}
	    		}
	    	}, 1000);
    	}
	};
}
