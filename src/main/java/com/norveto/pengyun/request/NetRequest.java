/*
 * Wraps one shared Volley RequestQueue and posts requests to the server in two forms. jsonPostNew
 * sends form parameters and hands the raw string response to a ResponseBackNew. jsonPost wraps its
 * parameters in a JSON body with Parameters, Handler and Module fields and hands the parsed
 * JSONObject to a ResponseBack. The posting methods use mQueue directly, so getInstance must run
 * first. Requests are tagged so that cancelAll can cancel them per port name and calling context.
 */
package com.norveto.pengyun.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norveto.pengyun.util.LogUtils;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class NetRequest {
	private static final String NETREQUEST = "netrequest"; // 防止多线程
	private static RequestQueue mQueue = null;
	private static Lock lock = new ReentrantLock();

	/**
	 * Creates the shared queue lazily. The second null check under the lock stops two threads that
	 * both saw null from each creating a queue.
	 */
	public static RequestQueue getInstance(Context context) {
		if (mQueue == null) {
			lock.lock();
			if (mQueue == null)
				mQueue = Volley.newRequestQueue(context);
			lock.unlock();
		}
		return mQueue;
	}

	/**
	 * ResponseBack is used by jsonPost; its error callback receives only a message tag, without
	 * the what code.
	 */
	public interface ResponseBack {
		public void onResponseSuccess(JSONObject response, int what);

		public void onResponseError(Object tag);
	}

	/**
	 * ResponseBackNew is used by jsonPostNew, and both of its callbacks receive the caller's what
	 * code.
	 */
	public interface ResponseBackNew {
		public void onResponseSuccess(String response, int what);

		public void onResponseError(Object tag, int what);
	}

	public static void jsonPostNew(ResponseBackNew mResponse, String url,
			final Map<String, String> map, final int what, final Context context) {
		synchronized (NETREQUEST) {
			StringRequest sr = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (!ValidateUtils.isNullStr(mResponse)) {
								mResponse.onResponseSuccess(response, what);
							}
							if (!ValidateUtils.isNullStr(map)) {
								// getParams writes apikey into this same map before the request is
								// sent, so a copy without it is logged instead. Nothing is logged
								// when map is null.
								Map<String, String> logParams = new HashMap<String, String>(map);
								logParams.remove("apikey");
								Log.i("AA", "请求参数__" + logParams.toString() + "__请求地址__"
										+ url + "__返回结果__" + response);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (!ValidateUtils.isNullStr(mResponse)) {
								mResponse.onResponseError("请求失败", what);
							}
							LogUtils.v(error.getMessage(), error, false);
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// platType and apikey are written into the caller's own map, so reusing that
					// map carries them into later calls. A null map gets a fresh map holding only
					// these two entries.
					if (map != null) {
						map.put("platType", "Mobile");
						map.put("apikey", "YOUR_API_KEY");
						return map;
					} else {
						Map<String, String> newParams = new HashMap<String, String>();
						newParams.put("platType", "Mobile");
						newParams.put("apikey", "YOUR_API_KEY");
						return newParams;
					}
				}
			};

			// Uses a 20000 ms timeout, one retry and a backoff multiplier of 1, so the retry also
			// waits 20 s.
			sr.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
			// The tag is the url alone, unlike jsonPost, which tags with portName plus the
			// context's class name.
			sr.setTag(url);
			mQueue.add(sr);
		}
	}

	/**
	 * 送一个post的json
	 * 
	 * @param url
	 *            url
	 * @param map
	 *            参数
	 * @param what
	 *            this标示
	 * @param context
	 *            上下文
	 * 
	 */
	public static void jsonPost(final ResponseBack mResponse,
			final String url, Map<String, Object> map, final int what,
			final String portName, final String CLASS_NAME,
			final Context context) {
		synchronized (NETREQUEST) {
			// The body becomes {"Parameters": "<map as JSON text>", "Handler": portName, "Module":
			// CLASS_NAME}. A null map sends Parameters as "", and platType is added into the
			// caller's map.
			Map<String, String> newMap = new HashMap<String, String>();
			if (map != null) {
				map.put("platType", "Mobile");
				newMap.put("Parameters", new JSONObject(map).toString());
			} else {
				newMap.put("Parameters", "");
			}
			newMap.put("Handler", portName);
			newMap.put("Module", CLASS_NAME);
			JSONObject jsonMap = new JSONObject(newMap);
			JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST, url, jsonMap,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							if (!ValidateUtils.isNullStr(mResponse)) {
								mResponse.onResponseSuccess(response, what);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (!ValidateUtils.isNullStr(mResponse)) {
								mResponse.onResponseError("请求失败");
							}
							LogUtils.v(error.getMessage(),error,false);
						}
					});
			mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
			// The tag is set only when a context is given, in the portName plus class-name form
			// that cancelAll rebuilds.
			if (!ValidateUtils.isNullStr(context)) {
				mJsonObjectRequest.setTag(portName
						+ context.getClass().getName());
			}
			mQueue.add(mJsonObjectRequest);
		}
	}

	/**
	 * 取消所有网络请求
	 */
	public static void cancelAll(Map<String, String> urls, Context context) {
		// Each map value must be a port name given to jsonPost, because the tag is rebuilt as
		// value plus the context's class name. Null values are skipped, and a null map or context
		// cancels nothing.
		if (urls != null && context != null) {
			for (String url : urls.values()) {
				if (url != null) {
					mQueue.cancelAll(url + context.getClass().getName());
				}
			}
		}
	}
}
