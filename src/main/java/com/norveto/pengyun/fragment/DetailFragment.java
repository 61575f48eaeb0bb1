/*
 * Shows the details of one course. When its view is created, it requests that course's detail
 * using the stored "userId" and the course id, and shows a progress dialog while it waits. The
 * parsed response fills in the title, speaker, watch count, like count and an HTML summary. It
 * passes the collect flag, support flag and detail image URL to the host activity through
 * LodingCollectFlag. The host must be a DetailActivity because onAttach casts it, and setSupport
 * later bumps the like count that was kept from the response.
 */
package com.norveto.pengyun.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.activity.DetailActivity;
import com.norveto.pengyun.base.BaseFragment;
import com.norveto.pengyun.bean.CourseBean;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;

import org.json.JSONObject;

import java.util.Map;

public class DetailFragment extends BaseFragment implements View.OnClickListener{
	private CourseBean courseBean;
	private Context context;
	private MyUtil util=new MyUtil();
	private CustomProgressDialog progressSPDialog;
	//传递收藏状态	
	private LodingCollectFlag listener;
	/**
	 * Each parse that holds data calls these three once, in the order collect, support, image URL.
	 */
	public interface LodingCollectFlag{
		public void lodingCollect(int collect);
		public void lodingSupport(int support);
		public void loadingImgUrl(String url);
	}
	private final int WHAT_DETAIL=1;
	private CourseBean currentBean;
	public DetailFragment() {	
	}

	/**
	 * Only the course id is read from this bean; update does nothing when it is null, as with the
	 * no-argument constructor.
	 */
	public DetailFragment(CourseBean courseBean) {
		super();
		this.courseBean = courseBean;
	}
	
	@Override
	public void onAttach(final Activity activity) {	
		super.onAttach(activity);
		context=getActivity();
		// Throws ClassCastException if the hosting activity is not a DetailActivity.
		listener=(DetailActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_detail, null);
		// init must run before setContent, because parseJson writes into the views that init looks
		// up.
		init(v);
		setContent();
		setListener();
		return v;
	}

	@Override
	public void onStart() {	
		super.onStart();
	}

	@Override
	protected void getParams() {
		
	}

	@Override
	protected void init(View view) {
		detailTitle=(TextView) view.findViewById(R.id.detailTitle);
		detailTeacher=(TextView) view.findViewById(R.id.detailTeacher);
		detailWatch=(TextView) view.findViewById(R.id.detailWatch);
		detailLove=(TextView) view.findViewById(R.id.detailLove);
		detail_content=(TextView) view.findViewById(R.id.detail_content);
	}

	@Override
	protected void setContent() {
		update();
		
	}
	/**
	 * Public so the host can reload the details; each call sends a new request.
	 */
	public void update(){
		if(courseBean!=null){
			String id=courseBean.getCourseId();
			String uId=SharedData.readString(context, "userId");
			request(uId,id,mResponse,WHAT_DETAIL);
		}
	
	}
	@Override
	protected void setListener() {
		
	}
	@Override
	public void onClick(View v) {
		
	}
	private void request(final String userId, final String courseId,
			NetRequest.ResponseBack mResponse, int what) {
		// Context is set in onAttach, so it is fetched again here in case the request runs before
		// that.
		if(ValidateUtils.isNullStr(context)){
			context=getActivity();
		}
		boolean isConnect = util.checkNet(context);
		if (isConnect) {
			progressSPDialog = util.startProgressDialog(progressSPDialog, context);
			RequestData.requestCourseDetail(context,
					userId,courseId, mResponse, what);
		} else {
			util
					.showToast(context, getResources().getString(
							R.string.notNet));
		}
	}
	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
		
		@Override
		public void onResponseSuccess(JSONObject response, int requestCode) {
			// Only WHAT_DETAIL responses are handled; any other request code is ignored.
			switch (requestCode) {
			case WHAT_DETAIL:
				parseJson(response.toString());
				break;
				
			default:
				break;
			}
			
		}
		
		@Override
		public void onResponseError(Object arg0) {
			// On failure the dialog is closed here; on success parseJson closes it.
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
			util
					.showToast(context, context.getResources().getString(
							R.string.requestError));			
		}
	};
	private void parseJson(String response){
		progressSPDialog = util.stopProgressDialog(progressSPDialog);
		if(!ValidateUtils.isNullStr(response)){	
			// The parsed bean is read from the "data" key and cast to CourseBean.
			Map<String, Object> modelMap = JsonParse.getJsonNoList(response, CourseBean.class);
			Object object=modelMap.get("data");
			if(!ValidateUtils.isNullStr(object)){
				currentBean=(CourseBean) object;
				String title=currentBean.getTitle();
				if(!ValidateUtils.isNullStr(title)){
					detailTitle.setText(title);
				}
				String teacher=currentBean.getSpeakerName();
				if(!ValidateUtils.isNullStr(teacher)){
					detailTeacher.setText(teacher);
				}else{
					// With no speaker name, the speaker view is hidden rather than left empty.
					detailTeacher.setVisibility(View.GONE);
				}
				if(currentBean!=null){
					// The play count is preferred and the watch count is the fallback, e.g.
					// playNum 0 and watchCnt 12 shows "观看：12次".
					int watch=currentBean.getPlayNum();
					if(watch<=0){
						watch=currentBean.getWatchCnt();
					}
					// A negative support count is clamped, e.g. -3 shows "点赞：0次"; the value is
					// kept for setSupport.
					loveCnt=currentBean.getSupportCnt();
					if(loveCnt<=0){
						loveCnt=0;
					}
					detailWatch.setText("观看："+watch+"次");
					detailLove.setText("点赞："+loveCnt+"次");
					String summary=currentBean.getSummary();
					// A null summary becomes an empty string before HTML parsing.
					detail_content.setText(Html.fromHtml(summary == null ? "" : summary));
					int collect=currentBean.getIsCollect();
					int isSupport = currentBean.getIsSupport();
					listener.lodingCollect(collect);
					listener.lodingSupport(isSupport);
					listener.loadingImgUrl(currentBean.getImgDetailUrl());
				}
			}
		}		
	}

	private TextView detailTitle;
	private TextView detailTeacher;
	private TextView detailWatch;
	private TextView detailLove;
	private TextView detail_content;
	private TextView line;
	private int loveCnt;
	private boolean isVip;
	/**
	 * Null until the first response that contains data has been parsed.
	 */
	public CourseBean getCurrentBean() {
		return currentBean;
	}
	/**
	 * Adds one locally without any request; before any response loveCnt is 0, so the label reads
	 * "点赞：1次".
	 */
	public void setSupport(){
		loveCnt+=1;
		detailLove.setText("点赞："+loveCnt+"次");
	}
	
}
