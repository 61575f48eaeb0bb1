/*
 * Drives payment for a VIP card. On creation it asks the server to create a purchase order, then
 * lets the user pay that order's purchaseId through Alipay or WeChat Pay. Server replies come back
 * through mResponse, keyed by the what codes, while Alipay and WeChat results arrive as messages
 * on mHandler. Both paths end with an order-status query under ONLINE_WHAT, retried at most twice
 * and counted in count, which every payment click resets. A WeChat broadcast receiver is
 * registered for a WeChat attempt, tracked by isWXReceiver, and removed when its result arrives or
 * the activity is destroyed.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveto.pengyun.R;
import com.norveto.pengyun.alipay.PayResult;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.bean.OrderBean;
import com.norveto.pengyun.bean.VipCardBean;
import com.norveto.pengyun.bean.WxPayOrderBean;
import com.norveto.pengyun.broadcastreceiver.WxPayBroadCastReceiver;
import com.norveto.pengyun.manage.DialogManager;
import com.norveto.pengyun.manage.PayManager;
import com.norveto.pengyun.manage.WxPayManager;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.FileUtils;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付方式
 */

public class PayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to RequestData and received back as the what argument of
	 * onResponseSuccess, which switches on them.
	 */
	private final static int ONLINE_WHAT = 2;
	private final static int GETORDER_WHAT = 3;
	private static final int ERROR_WHAT = 4;
	private final int WX_PAY_ORDER_WAHT = 5; 
	private final int REPEAT_REQUEST = 6; 
	public FileUtils fileUtils = FileUtils.getInstance();
	/**
	 * mHandler's PAY_SUCCESS case reads msg.obj as a map with "result" and "orderId" keys.
	 */
	private final int PAY_SUCCESS = 1;
	private final int WX_PAY_FAIL = 3;
	/**
	 * Order-status retries made so far; set to 0 on each payment click and checked against 2 in
	 * onResponseSuccess.
	 */
	private int count=0;
	private TextView userNameTxt, cardTypeTxt, priceTxt, purchaseIdTxt;
	private RelativeLayout payAli, payWx;

	/**
	 * Set from the Alipay result message, whereas purchaseId comes from the server's reply to the
	 * order created in setContent.
	 */
	private String orderId = ""; 
	private String purchaseId ;
	private CustomProgressDialog progressSPDialog;
	private VipCardBean bean;
	private String cardType;
	/* wxpay */
	private boolean isWXPay =false;
	/**
	 * Guards registerBroad and unRegisterBroad so the receiver is registered at most once and
	 * unregistered only when registered.
	 */
	private boolean isWXReceiver = false;
	private WxPayBroadCastReceiver wxPayBroad;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PAY_SUCCESS:
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				PayResult payResult = new PayResult(map.get("result"));
				orderId=	map.get("orderId");
				String order = orderId;
				String resultInfo = payResult.getResultStatus();
				// Only status 9000 leads to a server-side status check. Status 8000 shows a
				// still-confirming toast and leaves the screen open. Any other status is reported
				// to the server with the raw status string, and the screen closes with result 144.
				if (TextUtils.equals(resultInfo, "9000")) {
					RequestData.getPurchaseOrderInfo(PayActivity.this,	mResponse, ONLINE_WHAT, orderId);
				} else if (TextUtils.equals(resultInfo, "8000")) {
					Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					RequestData.updatePurchaseOrderPay(PayActivity.this,mResponse, -10,order, 1, orderId, 2,resultInfo);
					
					Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					setResult(144);
					PayActivity.this.finish();
				}
				break;
			case 2:
				// 微信支付广播回传的结果码：-1失败，0成功
					int resp_errcode=(Integer) msg.obj;
					Log.i("XRG", "收到广播中Handler发送的消息——resp_crrcode____"+resp_errcode);
					// Unregistering first means a later broadcast no longer reaches this handler,
					// and it clears isWXReceiver for the next attempt.
					unRegisterBroad();
					wxpayHandlerDeal(resp_errcode);
				
					
				break;
			// Posted with a delay from onResponseSuccess; this retry queries with purchaseId, not
			// orderId.
			case REPEAT_REQUEST:
				RequestData.getPurchaseOrderInfo(PayActivity.this,	mResponse, ONLINE_WHAT, purchaseId);
				break;
				
			default:
				break;
			}
		};
	};
	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {

		@Override
		public void onResponseSuccess(JSONObject response, int what) {
			switch (what) {
			case ONLINE_WHAT:
				// PayManager.parseJson decides whether the server shows the order as paid. Trace:
				// count starts at 0, so the first and second failures raise it to 1 and 2 and
				// retry after 1000 ms. The third failure finds count equal to 2 and shows the
				// failure dialog, filled with the hotline number from SharedData.
				boolean isSuccess=PayManager.parseJson(response.toString(), PayActivity.this, 1);
				if (!isSuccess) {
					if (count<2) {
						count++;
						mHandler.sendEmptyMessageDelayed(REPEAT_REQUEST, 1000);
					}else{
				     progressSPDialog = util.stopProgressDialog(progressSPDialog);
                     setTongji(orderId, purchaseId);
                     String content_fail=String.format(getString(R.string.buy_fail_hint), SharedData.readString(PayActivity.this, "kefuHotLine"));
                     // The dialog is skipped once the activity is finishing, because it would have
                     // no live window to attach to.
                     if (!isFinishing()) {
                    	 DialogManager dialogManager=DialogManager.getInstance();
                    	 dialogManager.setPwdDialog(PayActivity.this,content_fail, "确定", 4); 
					}
					setResult(144);
				}
				}else {
					// Success opens SuccessActivity with currentInt 1, sets result 144 and closes
					// this screen.
					progressSPDialog = util.stopProgressDialog(progressSPDialog);
                    setTongji(orderId, purchaseId);
                    util.showToast(PayActivity.this, "支付成功");
                    Intent intent=new Intent();
                    intent.putExtra("currentInt",1);
                    intent.setClass(PayActivity.this, SuccessActivity.class);
                    startActivity(intent);
					setResult(144);
					PayActivity.this.finish();
				}
				break;
			case GETORDER_WHAT:
				parseOrder(response.toString());
				break;
			case WX_PAY_ORDER_WAHT:
				wxpayParse(response.toString());
				Log.i("XRG", "wxpayorder__"+response.toString());
				break;
			case ERROR_WHAT:
				parseError(response.toString());
				break;
			}
		}

		@Override
		public void onResponseError(Object object) {
			// Used for every request code, so any network failure only stops the progress dialog
			// and shows one generic toast.
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
			util.showToast(PayActivity.this, "请求失败");
		}
	};
	
	/**
	 * A code of -1 reports the failure to the server with no callback, opens SuccessActivity with
	 * currentInt 3 and closes the screen. A code of 0 shows the progress dialog and checks the
	 * order status. Other codes change nothing.
	 */
	private void wxpayHandlerDeal(int resp_errcode){
		
		switch (resp_errcode) {
		case -1:
			RequestData.updatePurchaseOrderPay(this,null, 4,"",2, purchaseId, 2,"-1");
			Intent intent=new Intent();
            intent.putExtra("currentInt",3);
			intent.setClass(PayActivity.this, SuccessActivity.class);
            startActivity(intent);
			setResult(144);
			PayActivity.this.finish();
			break;
		case 0:
			progressSPDialog = util.startProgressDialog(progressSPDialog, this);
			RequestData.getPurchaseOrderInfo(this, mResponse,ONLINE_WHAT,purchaseId);
			break;
		default:
			break;
		}
	}
	/**
	 * 解析微信接口的prepayId（服务器去生成）
	 * @param response
	 */
	private void wxpayParse(String response){
		// The WeChat SDK is started only when the reply's code is 2002 and data is present. If pay
		// returns false, the progress dialog started by the click is stopped here.
		if (!(ValidateUtils.isNullStr(response))) {
			Map<String, Object> resultMap = JsonParse.getJsonNoList(response, WxPayOrderBean.class);
			Object object = resultMap.get("data");
			Object code_object = resultMap.get("code");
			if (!(ValidateUtils.isNullStr(code_object)) && "2002".equals(code_object) ) {
				Log.i("XRG", "进入WXpay调起支付");
				if (!(ValidateUtils.isNullStr(object))) {
					WxPayOrderBean  wxpayOrderBean= ((WxPayOrderBean) object);
					boolean isPay = WxPayManager.getInstance().pay(this, wxpayOrderBean,purchaseId);
					if (!isPay) {
						progressSPDialog = util.stopProgressDialog(progressSPDialog);
					}
				}
			}
		}else {
			util.showToast(this, getString(R.string.fail_getwxpay_order));
		}
	}
	
	/**
	 * Both pay buttons refuse to proceed until this fills purchaseId.
	 */
	private void parseOrder(String response) {
		if (!(ValidateUtils.isNullStr(response))) {
			Map<String, Object> resultMap = JsonParse.getJsonNoList(response, OrderBean.class);
			Object object = resultMap.get("data");
			String code = (String) resultMap.get("code");
			if ("2002".equals(code)) {
				if (!(ValidateUtils.isNullStr(object))) {
					OrderBean orderBuy = (OrderBean) object;
					purchaseId = orderBuy.getPurchaseId();
					if (!(ValidateUtils.isNullStr(purchaseId))) {
						purchaseIdTxt.setText("订单编号：" + purchaseId);
					}
				} else {
					util.showToast(this, "订单号生成失败！");
				}

			}
		}
	}

	/**
	 * The wording of the failure toast depends on whether the reply's code is 2002.
	 */
	private void parseError(String response) {
		if (!(ValidateUtils.isNullStr(response))) {
			Map<String, Object> resultMap = JsonParse.getJsonNoList(response, OrderBean.class);
			String code = (String) resultMap.get("code");
			if ("2002".equals(code)) {
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "支付失败，暂无数据", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 支付宝支付
	 * @param orderId
	 */
	private void alipay(String orderId) {
		String userId;
		userId = SharedData.readString(PayActivity.this, "userId");
		// Price stays null when the intent carried no card. mHandler is passed along, and its
		// PAY_SUCCESS case handles the result.
		String price = null;
		if (bean != null) {
			price = bean.getValue();
		}
		PayManager.pay(this, orderId,userId, price,cardType, mHandler);
	}
	/**
	 * 获取微信prepayId
	 * @param purchaseId
	 */
	private void getWxpayPrepayId(String purchaseId){
		// cardId stays null when no card was passed. The reply arrives as WX_PAY_ORDER_WAHT and
		// goes to wxpayParse.
		String cardId=null;
		if (bean != null) {
			cardId = bean.getTypeId();
		}
		RequestData.getAppPayParams(this, mResponse,purchaseId, cardId, WX_PAY_ORDER_WAHT);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		// The order matters: initParams sets bean and init finds the views, and setContent needs
		// both. setListener needs the views found by init.
		initParams();
		init();
		setContent();
		setListener();
	}

	@Override
	protected void initParams() {
		Intent intent = getIntent();
		bean = (VipCardBean) intent.getSerializableExtra("vipCard");
		cardType = intent.getStringExtra("cardType");
	}

	@Override
	protected void init() {
		userNameTxt = (TextView) findViewById(R.id.pay_user);
		cardTypeTxt = (TextView) findViewById(R.id.pay_name);
		priceTxt = (TextView) findViewById(R.id.pay_price);
		purchaseIdTxt = (TextView) findViewById(R.id.pay_purcharseId);
		payAli = (RelativeLayout) findViewById(R.id.payAli);
		payWx = (RelativeLayout) findViewById(R.id.payWeChat);
	}

	@Override
	protected void setContent() {
		setTop(R.drawable.menubar_return, -1, "支付方式");
		String userId;
		// The account label is shown only when a login id is stored.
		String currentAccount=SharedData.readString(this, "loginId");
		if (!ValidateUtils.isNullStr(currentAccount))
			userId = "当前账号：" + currentAccount;
		else
			userId = null;

		if (!(ValidateUtils.isNullStr(userId))) {
			userNameTxt.setText(Html.fromHtml(userId));
		}
		if (bean != null) {
			String name = bean.getTypeName() + "";
			cardTypeTxt.setText(name);
			String price = "价格：" + bean.getValue() + "元";
			priceTxt.setText(Html.fromHtml(price));
		}
		// Creates the purchase order as soon as the screen opens. Its reply arrives as
		// GETORDER_WHAT and sets purchaseId.
		RequestData.addPurchaseOrder(this, mResponse, GETORDER_WHAT, bean, 1);
	}

	@Override
	protected void setListener() {
		payAli.setOnClickListener(this);
		payWx.setOnClickListener(this);
		menubarLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Any earlier dialog is stopped before a new one starts. The receiver is built with what
		// 2, which matches mHandler's case 2, and it is registered before the prepay request is
		// sent.
		case R.id.payWeChat:
			isWXPay=true;
			count=0;
			if (!ValidateUtils.isNullStr(purchaseId)) {
				progressSPDialog = util.stopProgressDialog(progressSPDialog);
				progressSPDialog = util.startProgressDialog(progressSPDialog,this);
				
				wxPayBroad=new WxPayBroadCastReceiver(mHandler, 2);
				registerBroad(wxPayBroad);
				getWxpayPrepayId(purchaseId);
			} else {
				util.showToast(this, "订单号生成失败！");
			}
			break;
		// Alipay shows no progress dialog here, so the dialog calls in onResponseSuccess only
		// matter for WeChat attempts.
		case R.id.payAli:
			isWXPay=false;
			count=0;
			if (!ValidateUtils.isNullStr(purchaseId)) {
				alipay(purchaseId);
			} else {
				util.showToast(this, "订单号生成失败！");
			}

			break;
		case R.id.menubarLeft: 
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only a WeChat attempt stops the progress dialog when the activity stops.
		if (isWXPay) {
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Does nothing if the handler already unregistered the receiver, since isWXReceiver is
		// then false.
		unRegisterBroad();
		
	}
	
	private void registerBroad(WxPayBroadCastReceiver wxpayBroad){
		if (!isWXReceiver) {
			IntentFilter intentFilter=new IntentFilter();
			// Only broadcasts carrying this exact action reach the receiver.
			intentFilter.addAction("com.norveto.pengyun_wxpay_broadcast");
			registerReceiver(wxpayBroad, intentFilter);
			isWXReceiver=true;
		}
	}
	
	private void unRegisterBroad(){
		// The flag is cleared before unregistering, and exceptions are swallowed, so isWXReceiver
		// ends false even if unregisterReceiver throws.
		if (isWXReceiver && !ValidateUtils.isNullStr(wxPayBroad)) {
			isWXReceiver=false;
			try {
				unregisterReceiver(wxPayBroad);
				wxPayBroad=null;
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * 友盟统计购买会员事件
	 */
	private void setTongji(String orderId, String purchaseId){
		// All three identifiers are packed into one label under a single key of the Umeng
		// "buy_vip" event. A null id appears as the text "null" through string concatenation.
		HashMap<String, String> map = new HashMap<String, String>();
		String mobileUserId=SharedData.readString(this, "userId");
		String label="mobileUserId__"+mobileUserId+"__orderId__"+orderId+"__purchaseId__"+purchaseId;
		map.put("mobileUserId", label);
		MobclickAgent.onEvent(this, "buy_vip", map);
	}
}
