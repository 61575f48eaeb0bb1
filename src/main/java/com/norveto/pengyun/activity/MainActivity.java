/*
 * Hosts the home screen, where a bottom radio group switches one content area among three
 * fragments that are created on first use and then reused, and the top bar's right button opens a
 * search dialog. On creation it starts several independent network requests: version check, login
 * with saved credentials, contact info and record config, with hot words fetched each time search
 * opens. Replies return through two callback objects that dispatch on the request code to parse
 * methods, which write to shared preferences or a static setting. init runs first because
 * setContent reads the tabs' checked state and updateVersion uses util, which init assigns.
 */
package com.norveto.pengyun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.adapter.HotSearchAdapter;
import com.norveto.pengyun.base.BaseFragmentActivity;
import com.norveto.pengyun.bean.ClassifyBean;
import com.norveto.pengyun.bean.CourseBean;
import com.norveto.pengyun.bean.KeFuBean;
import com.norveto.pengyun.bean.SubjectBean;
import com.norveto.pengyun.config.NetConstant;
import com.norveto.pengyun.config.OtherConstant;
import com.norveto.pengyun.fragment.AllCourseFragment;
import com.norveto.pengyun.fragment.ClassifyFragment;
import com.norveto.pengyun.fragment.MainFragment;
import com.norveto.pengyun.fragment.MainRecommendFragment;
import com.norveto.pengyun.fragment.MeFragment;
import com.norveto.pengyun.manage.DialogManager;
import com.norveto.pengyun.manage.LoginManager;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.update.UpdateVersion;
import com.norveto.pengyun.update.VersionUpdateBean;
import com.norveto.pengyun.util.LogUtils;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener,
		ClassifyFragment.startActivityListener, MainRecommendFragment.startDetailActivityListener {

	/**
	 * Request codes sent with each request and echoed back as `what`, so the callbacks know which
	 * parser to run; the first three return through mResponse and RECORD_CONFIG_WHAT through
	 * mResponseNew.
	 */
	private final int WHAT_LOGIN = 1;
	private final int SEARCH_WHAT = 2;
	private final int KEFU_WHAT=10;
	private final int RECORD_CONFIG_WHAT=11;

	/**
	 * Created lazily and kept, so both setContent and the tab listener reuse one instance per tab.
	 */
	private AllCourseFragment allCourseFragment;
	private MainFragment mainFragment;
	private MeFragment meFragment;
	/**
	 * Search dialog state, replaced each time the dialog opens; startSearchActivity reads edit and
	 * parseJson fills content.
	 */
	private Dialog dialog;
	private EditText edit;
	private HotSearchAdapter adapter;
	private MyUtil util;
	GridView content;

	private LoginManager loginManager = LoginManager.getInstance();
	private String loginId, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// init must come before setContent and setListener, which use the tab buttons and util
		// that init sets up.
		init();
		updateVersion();
		initParams();
		setContent();
		setListener();
		getRecordVideoConfig();
		getKeFuInfo();
	}

	/**
	 * Posts an empty parameter map; the reply reaches mResponse with KEFU_WHAT and is handed to
	 * kefuParse.
	 */
	private void getKeFuInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		NetRequest.jsonPost(mResponse, "http://api.course-host.example/interface/EduInterface.php", map,
				KEFU_WHAT, "getContactInfo", "boxLogin", this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-attaches the fragment for the checked tab and restores its top bar whenever the
		// activity becomes visible again; on first start this repeats the call made in onCreate.
		setContent();
	}

	/**
	 * Callback for the newer request type, which delivers the raw string; only the record config
	 * code is handled, and errors are ignored so record_space_time keeps its previous value.
	 */
	private NetRequest.ResponseBackNew mResponseNew = new NetRequest.ResponseBackNew() {
		@Override
		public void onResponseSuccess(String jsonString, int what) {
			switch (what) {
				case RECORD_CONFIG_WHAT://配置
					recordConfigParse(jsonString);
					break;
			}
		}

		@Override
		public void onResponseError(Object obj, int what) {
		}
	};

	/**
	 * Reads the "data" value and, only when it is non-empty and numeric, stores it multiplied by
	 * 1000, e.g. "30" becomes 30000; any other reply leaves OtherConstant.record_space_time
	 * unchanged.
	 */
	private void recordConfigParse(String res) {
		Log.e("XRG","日志配置---res"+res);

		if (!ValidateUtils.isNullStr(res)){
			String[]strings={"record_space_time"};
			Map<String,Object>map= JsonParse.getJsonNoClass(res,strings);
			if (map!=null){
				Object time=map.get("data");
				if (!ValidateUtils.isNullStr(time)){
					if (ValidateUtils.isNumeric(time+"")){
						OtherConstant.record_space_time=Integer.parseInt(time+"")*1000;
					}
				}
			}
		}
	}

	/**
	 * Acts only when the code equals the string "2002"; the QQ value is stored only when present,
	 * so an old value survives, while hotline and address fall back to string resources when
	 * empty.
	 */
	private void kefuParse(String res) {
		if (ValidateUtils.isNullStr(res)){
			return;
		}

		Map<String,Object>map=JsonParse.getJsonNoList(res,KeFuBean.class);
		Object codeObj=map.get("code");
		if ("2002".equals(codeObj)){

			Object object=map.get("data");
			if (!ValidateUtils.isNullStr(object)){
				KeFuBean kebean= (KeFuBean) object;
				String kefuQQ=kebean.getQQ();
				String kefuHotLine=kebean.getHotline();
				String kefuAddress=kebean.getAddress();

				if (!ValidateUtils.isNullStr(kefuQQ)){
					SharedData.addString(this, "kefuQQ", kefuQQ);
				}
				if (!ValidateUtils.isNullStr(kefuHotLine)){
					SharedData.addString(this, "kefuHotLine", kefuHotLine);
				}else {
					SharedData.addString(this, "kefuHotLine", getString(R.string.hotLine));
				}
				if (!ValidateUtils.isNullStr(kefuAddress)){
					SharedData.addString(this, "kefuAddress", kefuAddress);
				}else {
					SharedData.addString(this, "kefuAddress", getString(R.string.address));
				}
			}
		}
	}

	/**
	 * Sends a login with the id and password saved in shared preferences; the reply returns as
	 * WHAT_LOGIN and is parsed by loginManager, after which the four stored push-notification keys
	 * are cleared.
	 */
	@Override
	protected void initParams() {
		loginId = SharedData.readString(this, "loginId");
		pwd = SharedData.readString(this, "userPwd");

		// 自动登陆
		loginManager.request(this, loginId, pwd, mResponse, WHAT_LOGIN);

		// 删除下拉通知栏的推送数据
		// 网址
		SharedData.delValue(MainActivity.this, "PUSH_URL");
		// 标题
		SharedData.delValue(MainActivity.this, "PUSH_TITLE");
		// 图片地址
		SharedData.delValue(MainActivity.this, "PUSH_IMGURL");
		// 推送标记
		SharedData.delValue(MainActivity.this, "PUSH_FLAG");
	}

	@Override
	protected void init() {
		initBottom();
		setTop(-1, R.drawable.menubar_search, "鹏云课堂");
		// util is set here, before updateVersion and the search methods use it.
		util = MyUtil.getInstance();
		// 设置开始是选中哪个tab
		mainBtn.setChecked(true);
	}

	/**
	 * Shows the fragment for whichever tab is checked; the last branch runs only when no tab is
	 * checked, and unlike the first branch it also calls requestPage on the home fragment.
	 */
	@Override
	protected void setContent() {
		if (mainBtn.isChecked()) {
			if (ValidateUtils.isNullStr(mainFragment)) {
				mainFragment = new MainFragment();
			}
			traFragment(mainFragment, R.id.mainContent);
			// 设置顶部
			setTop(-1, R.drawable.menubar_search, "鹏云课堂");
		} else if (courseBtn.isChecked()) {
			if (ValidateUtils.isNullStr(allCourseFragment)) {
				allCourseFragment = new AllCourseFragment();
			}
			traFragment(allCourseFragment, R.id.mainContent);
			// 设置顶部
			setTop(-1, R.drawable.menubar_search, "科目");
		} else if (meBtn.isChecked()) {
			if (ValidateUtils.isNullStr(meFragment)) {
				meFragment = new MeFragment();
			}
			traFragment(meFragment, R.id.mainContent);
			// 设置顶部
			setTop(-1, -1, "个人中心");
		} else {
			// 默认显示首页
			if (ValidateUtils.isNullStr(mainFragment)) {
				mainFragment = new MainFragment();
			}
			traFragment(mainFragment, R.id.mainContent);
			// 设置顶部
			setTop(-1, R.drawable.menubar_search, "鹏云课堂");
			mainFragment.requestPage();
		}
	}

	/**
	 * NetRequest.getInstance is called before the static post, the same pattern updateVersion
	 * uses.
	 */
	private void getRecordVideoConfig() {
		NetRequest.getInstance(this);
		NetRequest.jsonPostNew(mResponseNew,"http://api2.course-host.example/log/getRecordVideoConfig",null,RECORD_CONFIG_WHAT,this);
	}

	@Override
	protected void setListener() {
		// 底部RadioGroup监听器
		bottomBtnGroup
				.setOnCheckedChangeListener(checkedChangeListener);
		// 顶部
		menubarRight.setOnClickListener(this);
	}

	/**
	 * 底部RadioGroup监听器
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		// Mirrors setContent for user tab changes; only switching to the home tab calls
		// requestPage, so home content is requested again on each return to it.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.mainBtn:
				if (ValidateUtils.isNullStr(mainFragment)) {
					mainFragment = new MainFragment();
				}
				traFragment(mainFragment, R.id.mainContent);
				setTop(-1, R.drawable.menubar_search, "鹏云课堂");
				mainFragment.requestPage();
				break;
			case R.id.courseBtn:
				if (ValidateUtils.isNullStr(allCourseFragment)) {
					allCourseFragment = new AllCourseFragment();
				}
				traFragment(allCourseFragment, R.id.mainContent);
				setTop(-1, R.drawable.menubar_search, "科目");
				break;
			case R.id.meBtn:
				if (ValidateUtils.isNullStr(meFragment)) {
					meFragment = new MeFragment();
				}
				traFragment(meFragment, R.id.mainContent);
				// 设置顶部
				setTop(-1, -1, "个人中心");
				break;
			}

		}
	};

	/**
	 * Shared by the top bar's right button and the two dialog views, whose listeners are attached
	 * in initDialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 右键
		case R.id.menubarRight:
			showSearchWindow(menubarRight);
			break;
		// 搜索 左键Text
		case R.id.searchMenubarLeft:
			hiddleSoft(this);
			// Hides the keyboard before closing, then dismisses only when a dialog exists.
			if (!ValidateUtils.isNullStr(dialog)) {
				dialog.dismiss();
			}
			break;
		// 搜索 右键图片
		case R.id.searchMenubarRight:
			startSearchActivity();
			break;
		}

	}

	/** 搜索框 */
	private void showSearchWindow(View view) {
		// 加载布局
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_search, null);
		// 初始化Dialog
		initDialog(contentView);
		// 设置dialog的宽高
		setDialogParams(contentView);
	}

	/**
	 * 初始化Dialog 
	 * ----------------------------------------------------------------------
	 */
	private void initDialog(View v) {
		// Binds the views of the newly inflated layout and sends the hot-word request before the
		// dialog is created; the reply fills the grid later through parseJson.
		TextView cancel = (TextView) v.findViewById(R.id.searchMenubarLeft);
		ImageView search = (ImageView) v.findViewById(R.id.searchMenubarRight);
		edit = (EditText) v.findViewById(R.id.searchMenubarCenter);
		content = (GridView) v.findViewById(R.id.popSearchHotContent);
		request();
		// 取消点击
		cancel.setOnClickListener(this);
		// 右键点击
		search.setOnClickListener(this);
	}

	/**
	 * 设置dialog的大小 
	 * ----------------------------------------------------------------------
	 */
	private void setDialogParams(View v) {
		// A new Dialog is built on every open and overwrites the field; it is anchored to the top
		// and set to full width after being shown.
		dialog = new Dialog(this, R.style.DialogTheme);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.show();
		util.setDialogWidth(this, dialog, LayoutParams.MATCH_PARENT, 0);
	}

	/**
	 * 跳转到搜索页面 
	 * ----------------------------------------------------------------------
	 */
	private void startSearchActivity() {
		// An empty trimmed keyword only shows a toast and leaves the dialog open; otherwise it
		// opens SearchOrCollectActivity in search mode with the keyword and closes the dialog.
		String keyword = edit.getText().toString().trim();
		if (ValidateUtils.isNullStr(keyword)) {
			util.showToast(this, "请输入搜索内容");
		} else {
			Intent intent = new Intent();
			intent.putExtra("keyword", keyword);
			intent.putExtra("currentView", SearchOrCollectActivity.WHAT_SEARCH);
			intent.setClass(this, SearchOrCollectActivity.class);
			startActivity(intent);
			dialog.dismiss();
		}
	}

	/**
	 * 获取热词
	 */
	private void request() {
		// The reply comes back to mResponse as SEARCH_WHAT and is handled by parseJson.
		RequestData.getAllHotWords(this, mResponse, SEARCH_WHAT);
	}

	/**
	 * 解析热词Json串 设置适配器，展示内容
	 */
	private void parseJson(String response) {

		// Code "1004" shows the no-data toast; otherwise the data string is split on commas, e.g.
		// "java,python" gives two grid items, with trailing empty pieces dropped by split.
		if (!ValidateUtils.isNullStr(response)) {

			Map<String, Object> contentMap = JsonParse.getJsonNoClass(response,
					"hotWords");
			String code = (String) contentMap.get("code");

			if ("1004".equals(code)) {
				util.showToast(this, getString(R.string.noData));
			} else {
				Object data = contentMap.get("data");

				if (!ValidateUtils.isNullStr(data)) {
					String[] strings = ((String) data).split(",");
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < strings.length; i++) {
						list.add(strings[i]);
					}

					adapter = new HotSearchAdapter(this, list);
					content.setAdapter(adapter);
					content.setOnItemClickListener(itemClickListener);
				}
			}
		}
	}
	
	/**
	 * Tapping a hot word copies it into the search field and runs the same path as the search
	 * button.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (!ValidateUtils.isNullStr(adapter)) {
				if (!ValidateUtils.isNullStr(adapter.getItem(position))) {
					edit.setText(adapter.getItem(position));
					startSearchActivity();
				}
			}
		}
	};

	/**
	 * Opens the course list with both lists and the tapped positions; the casts require the
	 * runtime lists to be Serializable, or they throw ClassCastException.
	 */
	@Override
	public void startActivity(List<SubjectBean> subjectList,
			List<ClassifyBean> classifyList, int classifyPosition, int subjectPosition) {
		Intent intent = new Intent();
		intent.setClass(this, CourseListActivity.class);
		// 传递课程list
		intent.putExtra("subjectList", (Serializable) subjectList);
		// 传递分类list
		intent.putExtra("classifyList", (Serializable) classifyList);
		// 传递分类点击位置
		intent.putExtra("classifyPosition", classifyPosition);
		// 传递课程点击位置
		intent.putExtra("subjectPosition", subjectPosition);
		startActivity(intent);
	}

	@Override
	public void startDetailActivity(CourseBean courseBean) {
		Intent intent = new Intent();
		intent.setClass(this, DetailActivity.class);
		intent.putExtra("courseBean", courseBean);
		startActivity(intent);
	}

	/**
	 * Runs only when util reports a network connection; sends the box type and the installed
	 * version name, and the reply goes to setUpdata.
	 */
	private void updateVersion() {
		if (util.checkNet(this)) {
			NetRequest.getInstance(this);
			String currVersion = UpdateVersion.getCurrentVersionName(this);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("boxType", NetConstant.BOX_TYPE);
			map.put("boxVersion", currVersion);

			NetRequest.jsonPost(new NetRequest.ResponseBack() {
				
				@Override
				public void onResponseSuccess(JSONObject jsonObject, int what) {
					setUpdata(jsonObject.toString());
				}
				
				@Override
				public void onResponseError(Object object) {
					LogUtils.e(object.toString(), false);
				}
			}, "http://api.course-host.example/interface/EduInterface.php", map, -1,
					"getBoxNewVersion", "Common", this);
		}

	}

	/**
	 * When the server reports a newer version, clears the download folder first, then starts the
	 * update, passing whether it is forced.
	 */
	private void setUpdata(String response) {
		if (!ValidateUtils.isNullStr(response)) {
			Object data = JsonParse.getJsonNoList(response,
					VersionUpdateBean.class).get("data");
			if (!ValidateUtils.isNullStr(data)) {
				VersionUpdateBean bean = (VersionUpdateBean) data;
				// 是否有新版本可更新   true:有  false:没有
				boolean isUpdata = bean.getNewVersion();
				// 是否强制更新 true:强制更新  false:不强制更新
				boolean isMust = bean.getWhetherUpgrade();
				if (isUpdata) {
					// 删除文件夹中的所有文件
					UpdateVersion.deleteDir();
					UpdateVersion.updateVersion(bean, this, isMust);
				}
			}
		}
	}

	// 设置请求返回方法
	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {

		// Shows the same error toast whichever request failed, including the automatic login.
		@Override
		public void onResponseError(Object volleyError) {
			util.showToast(MainActivity.this,
					getResources().getString(R.string.requestError));
		}

		@Override
		public void onResponseSuccess(JSONObject jsonObject, int what) {
			// Routes each reply by its request code; codes not listed here are ignored.
			switch (what) {
			// 登陆
			case WHAT_LOGIN:
				loginManager.parseJson(MainActivity.this, jsonObject.toString(),
						false);
				break;
			case SEARCH_WHAT:
				parseJson(jsonObject.toString());
				break;
			case KEFU_WHAT://客服
				kefuParse(jsonObject.toString());
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key by returning true, so the activity stays open until the exit
		// confirmation from DialogManager decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogManager dialogManager=DialogManager.getInstance();
			dialogManager.setOpenDialog(this, "您要退出鹏云课堂吗", DialogManager.WHAT_EXIT);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checking the course tab fires the tab listener, which shows AllCourseFragment and its top
	 * bar.
	 */
	@Override
	public void setRadioButtonChecked() {
		courseBtn.setChecked(true);
	}
}
