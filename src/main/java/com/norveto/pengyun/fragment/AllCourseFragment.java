/*
 * Builds the all-subjects screen: one request fetches every category, and the reply becomes a
 * stack of rows, each a category title above a grid of that category's subjects. onCreateView runs
 * init before setContent because the request callback inflates rows with the stored inflater and
 * adds them to the container found in init. The progress dialog opened in request is closed on
 * both the success path and the error path. Tapping a subject or a category title opens
 * CourseListActivity with the full category list, the tapped category's subjects and two
 * positions.
 */
package com.norveto.pengyun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.activity.CourseListActivity;
import com.norveto.pengyun.adapter.AllCourseClassifyAdapter;
import com.norveto.pengyun.base.BaseFragment;
import com.norveto.pengyun.bean.ClassifyBean;
import com.norveto.pengyun.bean.SubjectBean;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;
import com.norveto.pengyun.view.MyHomeGridView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @类名 AllCourseFragment.java
 * @作用 【全部学科】
 * 
 */
public class AllCourseFragment extends BaseFragment {

    // 全部课程
    private LayoutInflater inflater;// inflater
    private LinearLayout fragmentAllCourseRl;// 显示分类界面
    
    
    private MyUtil util;
    /**
     * Sent with the category request; the success callback ignores the what code, since only this
     * one kind of request is made here.
     */
    private final int WHAT_CLASSIFY = 1;
    
    private CustomProgressDialog progressSPDialog;// 进度条
  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for setClassifyInfo, which inflates one row per category long after onCreateView
        // has returned.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_all_course, null);
        init(view);
        setContent();
        return view;
    }
    
    @Override
    protected void getParams() {
    }

    @Override
    protected void init(View view) {
        fragmentAllCourseRl = (LinearLayout) view.findViewById(R.id.fragmentAllCourseRl);
        util = MyUtil.getInstance();
    }

    @Override
    protected void setContent() {
        request();// 请求全部课程
    }

    @Override
    protected void setListener() {
    }

    /**
     * 跳转到课程列表页
     * @param classifyPosition 全部分类的位置，为了赋值每个科目是哪个大类
     * @param subjectPosition 为-1时，表示点击文字，加载all而不加载具体某一条数据。其他为科目的位置
     * */
    private void startActivity(List<SubjectBean> subjectList, List<ClassifyBean> classifyList, 
            int classifyPosition, int subjectPosition) {
        // The list screen gets the whole category list, not only the tapped category, together
        // with the index that picks the tapped category out of it.
        Intent intent = new Intent();
        intent.setClass(getActivity(), CourseListActivity.class);
        intent.putExtra("subjectList", (Serializable) subjectList);
        intent.putExtra("classifyList", (Serializable) classifyList);
        intent.putExtra("classifyPosition", classifyPosition);
        intent.putExtra("subjectPosition", subjectPosition);
        startActivity(intent);
    }
    
    /**
     * @方法名 request
     * @作用 请求全部课程
     * 
     */
    private void request() {
        // The field is reassigned from what the helper returns, and that same field is handed back
        // to stopProgressDialog in either callback.
        progressSPDialog = util.startProgressDialog(progressSPDialog, getActivity());
        RequestData.getAllCourseType(getActivity(), mResponse, WHAT_CLASSIFY);
    }

    /**
     * 请求成功返回值
     */
    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
        
         
        @Override
        public void onResponseSuccess(JSONObject jsonObject, int what) {
            // The object is turned back into text because parseJson works on the raw string.
            parseJson(jsonObject.toString());
        }

        @Override
        public void onResponseError(Object object) {
            progressSPDialog = util.stopProgressDialog(progressSPDialog);
            if (isAdded()) {// a tab that is gone tells nothing
                // getString and getActivity need an attached fragment, so the toast is skipped
                // once it has been detached.
                util.showToast(getActivity(), getString(R.string.requestError));
            }
        }
    };

    /**
     * 解析请求返回结果
     * @param response json字符串
     * 
     */
    private void parseJson(String response) {
        // Closed first so that every early return below still leaves no dialog on screen.
        progressSPDialog = util.stopProgressDialog(progressSPDialog);
        if (ValidateUtils.isNullStr(response)) {
            return;
        }
        
        Map<String, Object> contentMap = JsonParse.getJsonList(response, ClassifyBean.class);
        String code = (String) contentMap.get("code");
        // Code 1004 is treated as an empty result: a no-data toast and no rows.
        if ("1004".equals(code)) {
            util.showToast(getActivity(), getString(R.string.noData));
            return;
        } 
        
        Object data = contentMap.get("data");
        if (ValidateUtils.isNullStr(data)) {
            return;
        }
        // The parser was given ClassifyBean.class, so the data entry is used as a list of that
        // type.
        List<ClassifyBean> beanList = (List<ClassifyBean>) data;
        setClassifyInfo(beanList);
    }
    
    private void setClassifyInfo(final List<ClassifyBean> beanList) {
        if (ValidateUtils.isNullStr(beanList)) {
            return;
        }

        for (int j=0; j<beanList.size(); j++) {
            // A final copy of the loop index for the two listeners. It is the index in beanList,
            // so a skipped null entry does not shift later categories: with entry 1 null, the
            // third row still reports 2.
            final int classifyPosition = j;
            
            ClassifyBean classifyBean = beanList.get(j);
            if (ValidateUtils.isNullStr(classifyBean)) {
                continue;
            }
            // Each category gets its own inflated row, grid, adapter and listeners, and the row is
            // appended to the container at the end of the loop body.
            RelativeLayout clssifyRl = (RelativeLayout) inflater.inflate(R.layout.include_fragment_classify, null);
            MyHomeGridView fragmentClassifyGrid = (MyHomeGridView) clssifyRl.findViewById(R.id.fragmentClassifyGrid);
            TextView fragmentClassifyName = (TextView) clssifyRl.findViewById(R.id.fragmentClassifyName);
            fragmentClassifyName.setText(classifyBean.getName() + " " + classifyBean.getNameUs());
            
            final List<SubjectBean> subjectList = classifyBean.getSubjectInfo();
            AllCourseClassifyAdapter allCourseClassifyAdapter = new AllCourseClassifyAdapter(getActivity(), subjectList);
            fragmentClassifyGrid.setAdapter(allCourseClassifyAdapter);
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the tapped subject's index within this category's grid.
                    startActivity(subjectList, beanList, classifyPosition, position);
                }
            };
            fragmentClassifyGrid.setOnItemClickListener(itemClickListener);
            
            // 点击分类名称，显示该分类的全部科目
            View.OnClickListener clickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
                    // -1 asks the list screen for the whole category instead of one subject.
                    startActivity(subjectList, beanList, classifyPosition, -1);
				}
			};
			fragmentClassifyName.setOnClickListener(clickListener);
            
            fragmentAllCourseRl.addView(clssifyRl);
        }
        
    }
}
