/*
 * Shows the two VIP card offers and the current user's VIP status, and lets the user either pay
 * for the selected card online or activate a card. setContent starts the network request;
 * mResponse routes the reply by its what code to parseJson, which fills list. Entry 0 is read as
 * the month card and entry 1 as the year card, both there and in startActivity(int). setChecked
 * stores the choice in isMonth, which the pay button reads, and onActivityResult closes the screen
 * when either the payment or the activation screen returns result code 144.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.bean.VipCardBean;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.BitmapCache;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <Description> 开通VIP（有多张卡，选开通哪张卡，若有开通VIP加相应的文字和图标提示。）
 *
 */
public class OpenVipActivity extends BaseActivity implements View.OnClickListener{
	private TextView openVipUserInfoBtn;
	private ImageView openVipCardMonthTypeChecked,openVipCardYearTypeChecked,openVipUserInfoImg;
	private RelativeLayout openVipCardMonthRl,openVipCardYearRl;
	private Button openVipActiveBtn,openVipPayBtn;
	private TextView openVipCardYearTypePrice,openVipCardMonthTypePrice,openVipCardMonthType,openVipCardYearType,openVipPhone,openVipId,openVipUserInfoTxt;
	/**
	 * Starts false because setContent calls setChecked(false), so the year card is preselected.
	 */
	private boolean isMonth;//true:月卡 false:年卡
	/**
	 * Shared between parseJson, which refills it, and startActivity(int), which picks a card from
	 * it by index.
	 */
	private List<VipCardBean> list=new ArrayList<VipCardBean>();
	/**
	 * Tags the card list request so onResponseSuccess can tell its reply apart.
	 */
	private final int WHAT_TYPE=1;
	private CircleImageView openVipPhoto;
	private ImageLoader imageLoader=null;
	/**
	 * Request codes for the two screens opened from here; onActivityResult treats both the same.
	 */
	private final int PAYONLINE=136;
	private final int PAYCARD=137;
	/* (non-Javadoc)
	 * @see com.norveto.pengyun.base.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_open_vip);
		init();
		setContent();
		setListener();
		// The base onCreate runs only after the layout, content and listeners are set up here.
		super.onCreate(savedInstanceState);
	}
	
	/* (non-Javadoc)
	 * @see com.norveto.pengyun.base.BaseActivity#initParams()
	 */
	@Override
	protected void initParams() {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the user info and VIP days are read again from SharedData when
		// returning from another screen.
		setPhoto();
	}

	/* (non-Javadoc)
	 * @see com.norveto.pengyun.base.BaseActivity#init()
	 */
	@Override
	protected void init() {
		openVipUserInfoBtn=(TextView) findViewById(R.id.openVipUserInfoBtn);
		openVipCardMonthTypeChecked=(ImageView) findViewById(R.id.openVipCardMonthTypeChecked);
		openVipCardYearTypeChecked=(ImageView) findViewById(R.id.openVipCardYearTypeChecked);
		openVipCardMonthRl=(RelativeLayout) findViewById(R.id.openVipCardMonthRl);
		openVipCardYearRl=(RelativeLayout) findViewById(R.id.openVipCardYearRl);
		openVipActiveBtn=(Button) findViewById(R.id.openVipActiveBtn);
		openVipPayBtn=(Button) findViewById(R.id.openVipPayBtn);
		openVipCardYearTypePrice=(TextView) findViewById(R.id.openVipCardYearTypePrice);
		openVipCardMonthTypePrice=(TextView) findViewById(R.id.openVipCardMonthTypePrice);
		openVipCardMonthType=(TextView) findViewById(R.id.openVipCardMonthType);
		openVipCardYearType=(TextView) findViewById(R.id.openVipCardYearType);
		openVipPhoto=(CircleImageView) findViewById(R.id.openVipPhoto);
		openVipPhone=(TextView) findViewById(R.id.openVipPhone);
		openVipId=(TextView) findViewById(R.id.openVipId);
		openVipUserInfoTxt=(TextView) findViewById(R.id.openVipUserInfoTxt);
		openVipUserInfoImg=(ImageView) findViewById(R.id.openVipUserInfoImg);
	}

	/* (non-Javadoc)
	 * @see com.norveto.pengyun.base.BaseActivity#setContent()
	 */
	@Override
	protected void setContent() {
		setTop(R.drawable.menubar_return,-1, "开通VIP");//设置标题
		request();
		setChecked(false);
	}
	/***
	 * 设置头像及用户信息
	 */
	public void setPhoto() {
		RequestQueue mQueue=NetRequest.getInstance(this);
		// A new loader is made on each call; the listener shows the user drawable while loading
		// and on failure.
		imageLoader=new ImageLoader(mQueue, new BitmapCache());
		ImageLoader.ImageListener listener=ImageLoader.getImageListener(openVipPhoto, R.drawable.user, R.drawable.user);
		String userId=SharedData.readString(this, "userId");
		String loginId=SharedData.readString(this, "loginId");
		int imgId=0;
		String vipTxt=null;
		// With no stored userId, no avatar is loaded and none of the info views are changed.
		if(!ValidateUtils.isNullStr(userId)){
			String imgUrl=SharedData.readString(this, "userImgUrl");
			imageLoader.get(imgUrl, listener);
			if(SharedData.readBoolean(this, "isVip")){
				imgId=R.drawable.vip;
				int vipDays=SharedData.readInt(this, "vipDays");
				// Built as HTML so that Html.fromHtml colours only the day count; e.g. vipDays 12
				// shows the 12 in the given colour inside the sentence.
				vipTxt="您的VIP还有<font color=#F3981C>"+vipDays+"</font>天到期";
			}else{
				imgId=R.drawable.vip_no;
				vipTxt="您还没有开通VIP";
			}
			openVipPhone.setText(loginId+"");//设置手机号
			openVipId.setText("用户ID:"+userId);//设置用户ID
			openVipUserInfoTxt.setText(Html.fromHtml(vipTxt));
			openVipUserInfoImg.setImageResource(imgId);
		}
	}
	/* (non-Javadoc)
	 * @see com.norveto.pengyun.base.BaseActivity#setListener()
	 */
	@Override
	protected void setListener() {
		openVipUserInfoBtn.setOnClickListener(this);
		openVipCardMonthTypeChecked.setOnClickListener(this);
		openVipCardYearTypeChecked.setOnClickListener(this);
		openVipCardYearRl.setOnClickListener(this);
		openVipCardMonthRl.setOnClickListener(this);
		menubarLeft.setOnClickListener(this);
		openVipActiveBtn.setOnClickListener(this);
		openVipPayBtn.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.openVipUserInfoBtn:
			startActivity(new Intent(this, ProtocolActivity.class));
			break;
		case R.id.openVipCardMonthRl://月卡
			setChecked(true);
			break;
		case R.id.openVipCardYearRl://年卡
			setChecked(false);
			break;
		case R.id.openVipPayBtn://在线支付
			// isMonth maps to flag 0 for the month card and 1 for the year card, matching the list
			// indexes used in startActivity(int).
			if(isMonth){
				startActivity(0);
			}else{
				startActivity(1);
			}
			break;
		case R.id.openVipActiveBtn://激活(卡)
			startActivityForResult(new Intent(this, ActiveActivity.class), PAYCARD);
			break;
		case R.id.menubarLeft:
			finish();
			break;
		default:
			break;
		}
	}
	/***
	 * 设置是否选择
	 * @param isMonth
	 */
	private void setChecked(boolean isMonth){
		// Stored so the pay button knows which card is chosen; only the chosen card shows the tick
		// background.
		this.isMonth=isMonth;
		if(isMonth){
			openVipCardMonthTypeChecked.setBackgroundResource(R.drawable.open_checked);
			openVipCardYearTypeChecked.setBackgroundResource(android.R.color.transparent);
		}else{
			openVipCardMonthTypeChecked.setBackgroundResource(android.R.color.transparent);
			openVipCardYearTypeChecked.setBackgroundResource(R.drawable.open_checked);
		}
	}


	/**
	 * 请求接口
	 */
	public void request(){
		// Without a network only a toast is shown, list stays empty and the prices keep their
		// layout text.
		if(util.checkNet(this)){
			RequestData.requestVipCardTypeList(this,mResponse,WHAT_TYPE);
		}else{
			util.showToast(this, this.getResources().getString(R.string.notNet));
		}
	}
	private NetRequest.ResponseBack mResponse=new NetRequest.ResponseBack(){

		@Override
		public void onResponseSuccess(JSONObject jsonObject, int what) {
			// Only the WHAT_TYPE reply is parsed; other codes are ignored.
			switch (what) {
			case WHAT_TYPE:
				parseJson(jsonObject.toString());
				break;
			default:
				break;
			}
		}

		@Override
		public void onResponseError(Object object) {
			util.showToast(OpenVipActivity.this, getResources().getString(R.string.requestError));
		}
		
	};
	/**
	 * 解析json
	 * @param json
	 */
	private void parseJson(String json){
		if(!ValidateUtils.isNullStr(json)){
			// JsonParse returns a map whose data entry holds the parsed VipCardBean list, which is
			// why both casts below are needed.
			Object obj=JsonParse.getJsonList(json, VipCardBean.class);
			Map<String, Object> map=(Map<String, Object>) obj;
			obj=map.get("data");
			if(!ValidateUtils.isNullStr(obj)){
				List<VipCardBean> resList=(List<VipCardBean>) obj;
				if(list==null){
					list=new ArrayList<VipCardBean>();
				}
				// Empties the list in place and then copies the new cards in, so a repeated reply
				// replaces the old cards instead of adding to them.
				list.removeAll(list);
				list.addAll(resList);
				if(list!=null&&list.size()>0){
					String originalPriceTxt=getString(R.string.originalPriceTxt);
					// The month card text has two lines: the original price label, and the
					// discount label followed by the first card's value, e.g. the label plus 30
					// when getValue returns 30; each line then gets its own colour span.
					String discountPriceTxt=getString(R.string.discountPriceTxt)+list.get(0).getValue();
					String text=originalPriceTxt+"\n"+discountPriceTxt;
					SpannableStringBuilder ssb=util.getSpannableTextColor(this, text, originalPriceTxt, R.color.originalPriceColor);
					ssb=util.getSpannableTextColor(this, ssb, text, discountPriceTxt, R.color.discountPirceColor);
					openVipCardMonthTypePrice.setText(ssb);
					openVipCardMonthType.setText("月卡31天");
				}
				// If the reply has only one card, the year card views keep their previous text.
				if(list!=null&&list.size()>1){
					openVipCardYearTypePrice.setText(getString(R.string.symbol)+list.get(1).getValue());
					openVipCardYearType.setText("年卡365天");
				}
			}
		}
	}
	/***
	 * 在线支付
	 * @param flag 0:月卡 1:年卡
	 */
	private void startActivity(int flag){
		Intent intent=new Intent();
		VipCardBean bean=null;
		String cardType=null;
		if(flag==0){
			// When the list lacks the needed entry, bean and cardType stay null and PayActivity is
			// still started with those null extras.
			if(!ValidateUtils.isNullStr(list)&&list.size()>0){
				bean=list.get(0);
				cardType="VIP月卡";
			}
		}else if(flag==1){
			if(!ValidateUtils.isNullStr(list)&&list.size()>1){
				bean=list.get(1);
				cardType="VIP年卡";
			}
		}
		intent.putExtra("vipCard", bean);
		intent.putExtra("cardType", cardType);
		intent.setClass(this, PayActivity.class);
		startActivityForResult(intent, PAYONLINE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, or a screen closed without one, leaves this activity open.
		if((requestCode==PAYONLINE||requestCode==PAYCARD)&&resultCode==144){
			finish();
		}
	}

}
