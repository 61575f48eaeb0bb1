/*
 * Lets the user pick a city and saves it to their profile. The list is built from the bundled
 * city.json, tagged with an upper-case initial taken from each name's pinyin, sorted, and shown
 * with a letter sidebar, a pinned section header and a search filter. At the same time a location
 * client fills a button with the current city. Either a list tap or the located button calls
 * requestCityID; its response stores cityId and triggers requestModify, whose response updates the
 * cached province and city and finishes the screen. Both requests share mResponse, are told apart
 * by WHAT_CITYID and WHAT_MODIFY, and share one progress dialog.
 */
package com.norveto.pengyun.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.norveto.pengyun.R;
import com.norveto.pengyun.adapter.CityAdapter;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.bean.CityBean;
import com.norveto.pengyun.bean.UserBean;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.PinyinComparator;
import com.norveto.pengyun.util.PinyinUtils;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.ClearEditText;
import com.norveto.pengyun.view.CustomProgressDialog;
import com.norveto.pengyun.view.SideBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * 选择城市
 */
public class AddressActivity extends BaseActivity implements AMapLocationListener, View.OnClickListener {

	private final int WHAT_CITYID = 1; // 城市id,请求

	private final int WHAT_MODIFY = 2; // 修改用户信息请求

	private ClearEditText addressSearch; // 搜索城市

	private TextView addressGpsBtn; // gps定位按钮

	private ListView cityList; // 城市列表

	private CityAdapter adapter;

	private SideBar sidebar; // 字母栏

	private TextView noCityNotice; // 无城市对应字母提示

	private LinearLayout title_layout;

	private TextView txt;
	
	private TextView title_layout_catalog;

	private PinyinComparator pinyinComparator; // 根据拼音来排列ListView里面的数据类

	/**
	 * Full sorted city list built once by setList; filterData restores it when the search box is
	 * emptied, and the section lookups read it.
	 */
	private List<CityBean> SourceDateList; // 城市集合

	public AMapLocationClient mLocationClient = null;// 地图

	public AMapLocationClientOption mLocationOption = null;

	/**
	 * Counts located results that come back with no city name; after five such callbacks showing
	 * 定位中, the next one reports failure and resets the count.
	 */
	private int locateRetryCount = 0; // 次数,gps定位失败，重新定位

	/**
	 * True only after a city name has been obtained; decides whether the button submits the city
	 * or restarts location.
	 */
	private boolean isGpsOk = false; // gps是否定位成功

	private String city = ""; // gps城市
	
	private CustomProgressDialog progressSPDialog; //自定义ProgressDialog

	// 城市选中字母监听栏
	private SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				cityList.setSelection(position);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CityBean bean = (CityBean) adapter.getItem(position);
			if(!ValidateUtils.isNullStr(bean)){				
				String cityName = bean.getRegionName();
				requestCityID(cityName);
			}
		}
	};

	// 滑动监听
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Sections are sort-letter chars, for example 'B' is 66; nextSecPosition equals
			// firstVisibleItem + 1 exactly when the next row starts a new section.
			int section = getSectionForPosition(firstVisibleItem);
			int nextSection = getSectionForPosition(firstVisibleItem + 1);
			int nextSecPosition = getPositionForSection(nextSection);
			// When the top row changes, the header is moved back to its normal place and
			// relabelled with the top row's section letter.
			if (firstVisibleItem != lastFirstVisibleItem) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) title_layout.getLayoutParams();
				params.topMargin = 0;
				title_layout.setLayoutParams(params);
				title_layout_catalog.setText(SourceDateList.get(getPositionForSection(section)).getSortLetters());
			}
			if (nextSecPosition == firstVisibleItem + 1) {
				View childView = view.getChildAt(0);
				if (childView != null) {
					int titleHeight = title_layout.getHeight();
					int bottom = childView.getBottom();
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) title_layout.getLayoutParams();
					// The next section's first row pushes the header up. With a header 40 px high
					// and the top row's bottom at 25 px, topMargin becomes -15; it returns to 0
					// once the bottom is at or below the header height.
					if (bottom < titleHeight) {
						float pushedDistance = bottom - titleHeight;
						params.topMargin = (int) pushedDistance;

						title_layout.setLayoutParams(params);
					} else {
						if (params.topMargin != 0) {
							params.topMargin = 0;
							title_layout.setLayoutParams(params);
						}
					}
				}
			}
			lastFirstVisibleItem = firstVisibleItem;
		}
	};

	// 输入改变
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The pinned header is shown only while the search box is empty, that is, for the
			// unfiltered list.
			title_layout.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
			// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		this.initParams();
		this.init();
		this.setContent();
		this.setListener();

	}

	@Override
	protected void initParams() {
	}

	@Override
	protected void init() {
		addressSearch = (ClearEditText) findViewById(R.id.addressSearch);
		addressGpsBtn = (TextView) findViewById(R.id.addressGpsBtn);
		cityList = (ListView) findViewById(R.id.cityList);
		noCityNotice = (TextView) findViewById(R.id.noCityNotice);
		title_layout = (LinearLayout) findViewById(R.id.title_layout);
		title_layout_catalog = (TextView) findViewById(R.id.title_layout_catalog);
		txt = (TextView) findViewById(R.id.txt);
		sidebar = (SideBar) findViewById(R.id.sidebar);
		pinyinComparator = new PinyinComparator();
		this.initGPS();
	}

	/**
	 * 初始化gps定位
	 */
	private void initGPS() {
		// Sets up continuous high-accuracy location with a 2000 ms interval and address lookup, so
		// callbacks carry a city name; it keeps running until onLocationChanged or onDestroy stops
		// it.
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(this);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true); // 获取详细地址信息
		mLocationOption.setOnceLocation(false);
		if (mLocationOption.isOnceLocationLatest()) {
			mLocationOption.setOnceLocationLatest(true);
		}
		// 主动刷新wifi扫描
		mLocationOption.setWifiActiveScan(true);
		// 不允许模拟位置
		mLocationOption.setMockEnable(false);
		// 定位间隔，单位是毫秒
		mLocationOption.setInterval(2000);
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 启动定位
		mLocationClient.startLocation();
	}

	@Override
	protected void setContent() {
		AssetManager assetManager = getAssets();
		// PinyinUtils is given the asset manager before setList, which calls its conversion
		// methods for every city.
		PinyinUtils.setContent(assetManager);
		sidebar.setTextView(txt);
		this.setTop(R.drawable.menubar_return, -1, "选择地区");
		this.setList();
	}

	/**
	 * 城市列表
	 */
	private void setList() {
		SourceDateList = this.filledData();
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new CityAdapter(this, SourceDateList);
		cityList.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		// The GPS button stays unclickable until onLocationChanged either gets a city or gives up.
		addressGpsBtn.setClickable(false);
		addressGpsBtn.setOnClickListener(this);
		menubarLeft.setOnClickListener(this);
		sidebar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
		cityList.setOnItemClickListener(onItemClickListener);
		cityList.setOnScrollListener(scrollListener);
		addressSearch.addTextChangedListener(textWatcher);

	}

	/**
	 * 为ListView填充数据
	 */
	private List<CityBean> filledData() {
		// 读取json,获取数据
		AssetManager assetManager = getAssets();
		List<CityBean> mSortList = new ArrayList<CityBean>();
		List<CityBean> mSortList2 = new ArrayList<CityBean>();
		try {
			InputStream is = assetManager.open("city.json");
			// The buffer is sized by available(), filled by a single read and decoded as GBK; on
			// an IOException the list stays empty, so an empty city list is shown.
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);
			is.close();
			String str = EncodingUtils.getString(buffer, "GBK");
			mSortList = (List<CityBean>) JsonParse.getJsonList(str, CityBean.class).get("data");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < mSortList.size(); i++) {
			CityBean sortModel = mSortList.get(i);
			// 汉字转换成拼音
			String pinyin = null;
			try {
				pinyin = PinyinUtils.chineseToPinYinF(sortModel.getRegionName());
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Cities whose pinyin is null or empty are dropped. Otherwise the first letter,
			// upper-cased, becomes the sort letter, and anything outside A-Z, such as a digit,
			// files the city under '#'.
			if(!ValidateUtils.isNullStr(pinyin)){				
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
				mSortList2.add(sortModel);
			}
		}
		return mSortList2;
	}

	/**
	 * 根据城市名，获取城市id
	 * @param cityName 城市名
	 */
	private void requestCityID(String cityName) {
		// Used for both list taps and the located city; the reply comes back with WHAT_CITYID.
		progressSPDialog = util.startProgressDialog(progressSPDialog, this);
		RequestData.getCityIdByCityName(this, mResponse, cityName, WHAT_CITYID);
	}
	
	/**
	 * 获取城市id及修改城市请求返回数据
	 */
	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {

		@Override
		public void onResponseSuccess(JSONObject jsonObject, int what) {
			switch (what) {
			case WHAT_CITYID:// 城市id
				parseCityId(jsonObject.toString()); 
				break;
			case WHAT_MODIFY: // 更改城市信息
				parseModify(jsonObject.toString()); 
				break;
			}
		}

		@Override
		public void onResponseError(Object object) {
			util.stopProgressDialog(progressSPDialog);
			util.showToast(AddressActivity.this, getString(R.string.requestError));
		}
	};

	/**
	 * 解析城市id
	 * @param response 返回的数据
	 */
	private void parseCityId(String response) {
		progressSPDialog = util.stopProgressDialog(progressSPDialog);
		if(!ValidateUtils.isNullStr(response)){
			// A code of "1004" gives a no-data toast and stops. Otherwise a non-empty id is cached
			// under cityId and passed straight to requestModify, which opens a new dialog for the
			// second request.
			Map<String,Object> contentMap = JsonParse.getJsonNoClass(response, "cityId");
			String code = (String) contentMap.get("code");
			if("1004".equals(code)){
				util.showToast(AddressActivity.this, getString(R.string.noData));
			}else{
				Object data = contentMap.get("data");
				if(!ValidateUtils.isNullStr(data)){
					String cityId = (String) data;
					SharedData.addString(this, "cityId", cityId);
					requestModify(cityId); // 修改城市
				}
			}
		}
	}

	/**
	 * 修改用户城市信息
	 * @param cityId 城市id
	 */
	private void requestModify(String cityId) {
		progressSPDialog = util.startProgressDialog(progressSPDialog, this);
		String userId = SharedData.readString(this, "userId");
		// Only the city id is meant to change here; the empty strings and -1 fill the other
		// arguments of improveUserInfo.
		RequestData.improveUserInfo(this, mResponse, userId, "", -1, "", cityId, WHAT_MODIFY);
	}

	/**
	 * 修改城市请求的回调
	 * @param response 返回数据
	 */
	private void parseModify(String response) {
		progressSPDialog = util.stopProgressDialog(progressSPDialog);
		if(!ValidateUtils.isNullStr(response)){
			// On code "1004" the screen stays open after a failure toast. Any other code finishes
			// the screen, and the cached province and city names and ids are refreshed only when
			// the returned user is non-null.
			Map<String,Object> contentMap = JsonParse.getJsonNoList(response, UserBean.class);
			String code = (String) contentMap.get("code");
			if("1004".equals(code)){
				util.showToast(AddressActivity.this, "修改失败");
			}else{
				UserBean bean = (UserBean) contentMap.get("data");
				if(!ValidateUtils.isNullStr(bean)){
					// 如果修改成功，重新更改本地缓存数据
					String province = bean.getProvince();
					String city = bean.getCity();
					SharedData.addString(this, "province", province);
					SharedData.addString(this, "provinceId", bean.getProvinceId());
					SharedData.addString(this, "city", city);
					SharedData.addString(this, "cityId", bean.getCityId());
				}
				// 修改地区成功,返回上一个页面
				this.finish();
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Error code 0 means the fix succeeded; any other code stops location at once and
			// shows failure.
			if (amapLocation.getErrorCode() == 0) {
				// 地址
				city = amapLocation.getCity();
				if(!ValidateUtils.isNullStr(city)){					
					// Everything from the first 市 onward is cut, so 杭州市 becomes 杭州; the button
					// shows this short name, and it is the name later sent to requestCityID.
					if (city.contains("市")) {
						int index = city.indexOf("市");
						city = city.substring(0, index);
					}
					addressGpsBtn.setText(city + "");
					mLocationClient.stopLocation();
					addressGpsBtn.setClickable(true);
					isGpsOk = true;
				}else{
					if (locateRetryCount < 5) {
						addressGpsBtn.setText("定位中");
						locateRetryCount++;
					} else {
						locateRetryCount = 0;
						addressGpsBtn.setText("定位失败");
						mLocationClient.stopLocation();
						isGpsOk = false;
						addressGpsBtn.setClickable(true);
					}
				}
			} else {
				// 定位失败
				locateRetryCount = 0;
				addressGpsBtn.setText("定位失败");
				mLocationClient.stopLocation();
				isGpsOk = false;
				addressGpsBtn.setClickable(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the repeated location updates started in initGPS.
		mLocationClient.stopLocation();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addressGpsBtn: // 显示gps定位地址
			// An unfinished or failed location restarts the client instead of sending a request.
			if (isGpsOk) {
				this.requestCityID(city);
			} else {
				mLocationClient.startLocation();
				addressGpsBtn.setText("定位中");
			}
			break;
		case R.id.menubarLeft: // 返回
			this.finish();
			break;
		}
	}

	/** 标题栏和listview的点击滑动事件 start */
	private int lastFirstVisibleItem = -1;

	/**
	 * 获取ListView当前位置的所属字母
	 * 
	 * @param position 位置
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the row's sort letter, so 'B' gives 66; getPositionForSection
		// compares this value against chars.
		return SourceDateList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类首字母的Char ascii值获取其第一次出现的位置
	 */
	public int getPositionForSection(int section) {
		// Scans linearly for the first row whose upper-cased sort letter equals the section, and
		// returns -1 when none does.
		for (int i = 0; i < SourceDateList.size(); i++) {
			String sortStr = SourceDateList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr 过滤字符串
	 */
	private void filterData(String filterStr) {
		List<CityBean> filterDateList = new ArrayList<CityBean>();

		// An empty query shows the full list again. Otherwise a city matches when its name
		// contains the query or its full or short pinyin starts with it, and a conversion
		// exception simply leaves that city out.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
			noCityNotice.setVisibility(View.GONE);
		} else {
			filterDateList.clear();
			for (CityBean sortModel : SourceDateList) {
				String name = sortModel.getRegionName();
				String pinyin;
				try {
					pinyin = PinyinUtils.chineseToPinYinF(sortModel.getRegionName());
					String jianxie = PinyinUtils.chineseToPinYinS(sortModel.getRegionName());
					// 名字里包含的字符或者首字母能匹配的添加到过滤数据中
					if (name.indexOf(filterStr.toString()) != -1 || pinyin.startsWith(filterStr.toString())
							|| jianxie.startsWith(filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
		if (filterDateList.size() == 0) {
			noCityNotice.setVisibility(View.VISIBLE);
		} else {
			noCityNotice.setVisibility(View.GONE);
		}
	}

	/** 标题栏和listview的点击滑动事件 end */
}
