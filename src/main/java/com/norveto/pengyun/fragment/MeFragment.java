/*
 * Shows the "Me" tab: it inflates the profile layout, binds its views and, on every start, fills
 * them from locally saved user data (user id, mobile, VIP flag and days, avatar URL, hotline). A
 * single onClick switch routes all taps. Most entries need a stored userId and otherwise open a
 * login dialog, while About, the update check and logout work without one. The update check posts
 * the platform type and current version name to a server, then either hands the parsed result to
 * UpdateVersion or shows an "already latest" dialog. The userId field is refreshed only by
 * setPhoto, so click handling reflects the state as of the last refresh.
 */
package com.norveto.pengyun.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.norveto.pengyun.R;
import com.norveto.pengyun.activity.AboutActivity;
import com.norveto.pengyun.activity.ActiveActivity;
import com.norveto.pengyun.activity.ChangePwdActivity;
import com.norveto.pengyun.activity.LoginActivity;
import com.norveto.pengyun.activity.MyStudyActivity;
import com.norveto.pengyun.activity.PersonActivity;
import com.norveto.pengyun.activity.SearchOrCollectActivity;
import com.norveto.pengyun.base.BaseFragment;
import com.norveto.pengyun.config.NetConstant;
import com.norveto.pengyun.manage.DialogManager;
import com.norveto.pengyun.manage.LoginManager;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.update.UpdateVersion;
import com.norveto.pengyun.update.VersionUpdateBean;
import com.norveto.pengyun.util.BitmapCache;
import com.norveto.pengyun.util.LogUtils;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 首页-我的
 */
public class MeFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Recreated on every setPhoto call, before setIco runs, so setIco always sees a loader built
	 * with the current activity's request queue.
	 */
	private ImageLoader imageLoader = null;

	private RelativeLayout meAbout;
	private RelativeLayout meChangePwd; // 修改密码
	private RelativeLayout meStudy; // 我的学习
	private RelativeLayout meCollect; // 我的收藏
	
	private CircleImageView mePhoto; // 照片
	private TextView mePhone;
	private TextView meId;
	private Button meVipInfoBtn;
	private TextView meVipInfoTxt;
	private ImageView meVipInfoImg;
	private TextView meExit;
	private RelativeLayout meUpdate;
	private TextView meCurrentUpdate;
	private TextView meCall;
	
	/**
	 * Copy of the stored "userId", set only in setPhoto; an empty value is treated as logged out
	 * by every gated click case.
	 */
	private String userId;
	private String loginId;
	
	private MyUtil util = MyUtil.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_me, null);
		// init must run before setListener, because setListener dereferences the views that init
		// looks up.
		init(v);
		setListener();	
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start, so coming back from LoginActivity, PersonActivity or
		// ChangePwdActivity re-reads the saved user data and redraws the page.
		setContent();
	}
	
	@Override
	protected void init(View view) {
		meAbout = (RelativeLayout) view.findViewById(R.id.meAbout);
		meVipInfoBtn = (Button) view.findViewById(R.id.meVipInfoBtn);
		meChangePwd = (RelativeLayout) view.findViewById(R.id.meChangePwd);
		meCollect = (RelativeLayout) view.findViewById(R.id.meCollect);
		meStudy = (RelativeLayout) view.findViewById(R.id.meStudy);
		mePhone = (TextView) view.findViewById(R.id.mePhone);
		meId = (TextView) view.findViewById(R.id.meId);
		mePhoto = (CircleImageView) view.findViewById(R.id.mePhoto);
		meVipInfoTxt = (TextView) view.findViewById(R.id.meVipInfoTxt);
		meVipInfoImg = (ImageView) view.findViewById(R.id.meVipInfoImg);
		meExit = (TextView) view.findViewById(R.id.meExit);
		meUpdate = (RelativeLayout) view.findViewById(R.id.meUpdate);
		meCurrentUpdate = (TextView) view.findViewById(R.id.meUpdateCurrentTxt);
		meCall = (TextView) view.findViewById(R.id.meCallTxt);
	}
	@Override
	protected void setContent() {
		setPhoto();
		String hotline = SharedData.readString(getActivity(), "kefuHotLine");
		// The stored hotline is substituted into the R.string.phone format string before display.
		hotline = String.format(getActivity().getString(R.string.phone), hotline);
		meCall.setText(hotline);
	}
	@Override
	protected void getParams() {
		
	}
	
	@Override
	protected void setListener() {
		meAbout.setOnClickListener(this);
		meVipInfoBtn.setOnClickListener(this);
		meChangePwd.setOnClickListener(this);
		meCollect.setOnClickListener(this);
		meStudy.setOnClickListener(this);
		meExit.setOnClickListener(this);
		meUpdate.setOnClickListener(this);	
		meId.setOnClickListener(this);
		mePhoto.setOnClickListener(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// mePhoto, meVipInfoBtn, meStudy, meCollect and meChangePwd open a "please log in" dialog
		// when userId is empty. meId opens LoginActivity only when logged out and does nothing
		// once logged in.
		switch (v.getId()) {
		case R.id.mePhoto: // 头像
			if(ValidateUtils.isNullStr(userId)){
				DialogManager.getInstance().setOpenDialog(getActivity(),"请先登录", DialogManager.WHAT_LOGIN);
			}else{
				Intent toPerson = new Intent(getActivity(), PersonActivity.class);
				startActivity(toPerson);
			}
			break;
		case R.id.meId: // 登陆/注册
			if(ValidateUtils.isNullStr(userId)){
				Intent toLogin = new Intent(getActivity(),LoginActivity.class);
				startActivity(toLogin);
			}
			break;
		case R.id.meVipInfoBtn:
			if(ValidateUtils.isNullStr(userId)){
				DialogManager dm = DialogManager.getInstance();
				if(!ValidateUtils.isNullStr(dm)){
					dm.setOpenDialog(getActivity(),"请先登录", DialogManager.WHAT_LOGIN);
				}
			}else{
				Intent toActive = new Intent(getActivity(),ActiveActivity.class);
				startActivity(toActive);
			}
			break;
		case R.id.meStudy: // 我的学习
			if(ValidateUtils.isNullStr(userId)){
				DialogManager.getInstance().setOpenDialog(getActivity(),"请先登录", DialogManager.WHAT_LOGIN);
			}else{
				Intent toStudy = new Intent(getActivity(), MyStudyActivity.class);
				startActivity(toStudy);
			}
			break;
		case R.id.meCollect: // 我的收藏
			if(ValidateUtils.isNullStr(userId)){
				DialogManager.getInstance().setOpenDialog(getActivity(),"请先登录", DialogManager.WHAT_LOGIN);
			}else{
				startCollectActivity();
			}
			
			break;
		case R.id.meChangePwd: // 修改密码
			if(ValidateUtils.isNullStr(userId)){
				DialogManager.getInstance().setOpenDialog(getActivity(),"请先登录", DialogManager.WHAT_LOGIN);
			}else{
				Intent toChangePwd = new Intent(getActivity(), ChangePwdActivity.class);
				startActivity(toChangePwd);
			}
			
			break;
		case R.id.meAbout: // 关于我们
			Intent toAbout = new Intent(getActivity(), AboutActivity.class);
			startActivity(toAbout);
			break;
		case R.id.meUpdate: // 版本更新
			updateVersion();
			break;
		case R.id.meExit: // 退出
			// After the stored user info is cleared, setPhoto re-reads storage, so the page
			// switches to its logged-out look and meExit is hidden.
			LoginManager.getInstance().clearUserInfo(getActivity());
			setPhoto();
			break;
			
		default:
			break;
		}

	}
	
	/**
	 * 更新
	 */
	private void updateVersion(){
		// When checkNet reports no network, the method returns without any request or message.
		if(util.checkNet(getActivity())){
			// 盒子版本号 版本信息
			NetRequest.getInstance(getActivity());
			String boxVersion = UpdateVersion.getCurrentVersionName(getActivity());

			
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("boxType", NetConstant.BOX_TYPE);// 平台标识
			parameters.put("boxVersion", boxVersion);// 盒子版本号
			// 设置数据
			NetRequest.ResponseBack call = new NetRequest.ResponseBack() {
				@Override
				public void onResponseSuccess(JSONObject jsonObject, int what) {
					// The JSON object is turned back into a string because setUpdata parses from
					// text.
					setUpdata(jsonObject.toString());// 得到数据
				}

				@Override
				public void onResponseError(Object response) {
					// Request failures are only logged; the user sees no dialog.
					LogUtils.e(response.toString(), false);
				}
			};
			String url = "https://api.edu-service.example/interface/EduInterface.php";
			String function = "getBoxNewVersion";
			String model = "Common";
			NetRequest.jsonPost(call, url, parameters, -1, function, model, getActivity());

		}
	}
	
	private void setUpdata(String response){
		if(ValidateUtils.isNullStr(response)){
			return;
		}
		VersionUpdateBean versionUpdateBean;
		// getJsonNoList parses the response into a map whose "data" entry is cast to
		// VersionUpdateBean below. If that entry is missing or empty, the method ends silently.
		Map<String, Object> map = JsonParse.getJsonNoList(response, VersionUpdateBean.class);
		Object data = map.get("data");
		if(ValidateUtils.isNullStr(data)){
			return;
		}
		versionUpdateBean = (VersionUpdateBean)data;

		boolean isUpdata = versionUpdateBean.getNewVersion();
		boolean isMust = versionUpdateBean.getWhetherUpgrade(); // 是否强制更新
		// On a newer version, the download directory is cleared first and isMust is passed on to
		// force the upgrade. Otherwise a dialog shows the installed version, e.g. name 1.2 gives
		// "当前版本 V 1.2，已经是最新版了".
		if(isUpdata){
			UpdateVersion.deleteDir();
			UpdateVersion.updateVersion(versionUpdateBean, getActivity(), isMust);
			
		}else{
			DialogManager.getInstance().setPwdDialog(getActivity(),
					"当前版本 V " + UpdateVersion.getCurrentVersionName(getActivity())+"，已经是最新版了",
					"确定", -1);
		}
	}
	/**
	 * 我的收藏
	 */
	private void startCollectActivity() {
		Intent startIntent = new Intent();
		// WHAT_COLLECT selects the collected-courses view of the shared search/collect screen.
		startIntent.putExtra("currentView", SearchOrCollectActivity.WHAT_COLLECT);// 5收藏的课程
		startIntent.setClass(getActivity(), SearchOrCollectActivity.class);
		startActivity(startIntent);
	}
	
	/**
	 * 设置个人信息
	 */
	public void setPhoto() {
		// 数据缓存
		RequestQueue mQueue = NetRequest.getInstance(getActivity());
		imageLoader = new ImageLoader(mQueue, new BitmapCache());

		// 本地默认头像
		ImageLoader.getImageListener(mePhoto, R.drawable.user, R.drawable.user);

		// Both ids are read from storage on every call; loginId serves as the phone-line fallback
		// below.
		userId = SharedData.readString(getActivity(), "userId");
		loginId = SharedData.readString(getActivity(), "loginId");
		int src = 0;
		String text = ""; // VIP信息文本
		if(!ValidateUtils.isNullStr(userId)){ // 已经登录
			SharedData.readString(getActivity(), "userImgUrl");
			// setIco depends on imageLoader, which is assigned at the top of this method.
			setIco();
			boolean isVip = SharedData.readBoolean(getActivity(), "isVip");
			if(isVip){
				src = R.drawable.vip;
				int vipDays = SharedData.readInt(getActivity(), "vipDays");
				// Example: with vipDays 30 the text reads "您的VIP还有30天到期", with the 30 in orange
				// #F3981C once Html.fromHtml renders it.
				text = "您的VIP还有<font color=#F3981C>"+vipDays+"</font>天到期";
				meVipInfoBtn.setText("立即续费");
			}else{
				src = R.drawable.vip_no;
				text = "激活VIP，畅享全部课程";
				meVipInfoBtn.setText("立即激活");
			}
			String userMobile = SharedData.readString(getActivity(), "userMobile");
			if(!ValidateUtils.isNullStr(userMobile)){
				// When no mobile number is saved, the login id is shown in its place.
				mePhone.setText(userMobile+"");
			}else{
				mePhone.setText(loginId+"");
			}
			meId.setText("用户ID:"+userId);
			meVipInfoTxt.setText(Html.fromHtml(text));
			meVipInfoImg.setImageResource(src);
		}else{ // 没有登录
			src = R.drawable.vip_no;
			text = "激活VIP，畅享全部课程";
			meVipInfoBtn.setText("立即激活");
			// While logged out, meId acts as the login/register link, which matches the meId click
			// case.
			meId.setText(Html.fromHtml("<font color=#F3981C>登录/注册</font>"));
			mePhone.setText("");
			meVipInfoTxt.setText(Html.fromHtml(text));
			meVipInfoImg.setImageResource(src);
			// Resets the avatar, because an earlier logged-in refresh may have put a remote image
			// into mePhoto.
			mePhoto.setImageResource(R.drawable.user);
		}
		String currentVersion = UpdateVersion.getCurrentVersionName(getActivity());
		// Example: version name 2.0 is shown as "当前版本V2.0".
		meCurrentUpdate.setText("当前版本V"+currentVersion);
		
		// Re-reads "userId" from storage; meExit is shown only while a user id is saved, so logout
		// is reachable only when logged in.
		String storedUserId = SharedData.readString(getActivity(), "userId");
		if(ValidateUtils.isNullStr(storedUserId)){
			meExit.setVisibility(View.GONE);
		}else{
			meExit.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void setIco(){
		String ico = SharedData.readString(getActivity(), "userImgUrl");
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(mePhoto, R.drawable.user, R.drawable.user);
		// Only values containing "http" are fetched through Volley; the listener shows
		// R.drawable.user while loading and on error. Any other value falls back to the default
		// avatar.
		if(!ValidateUtils.isNullStr(ico) && ico.contains("http")){
			imageLoader.get(ico, listener);
		}else{
			mePhoto.setImageResource(R.drawable.user);
		}
		
	}
	


}
