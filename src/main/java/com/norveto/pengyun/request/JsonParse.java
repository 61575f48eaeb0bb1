/*
 * Turns JSON response text from the server into plain maps for callers, using fastjson.
 * getJsonList and getJsonNoList copy the envelope fields "code", "msg" and "cnt" (and, for lists,
 * "sumTotal", "sumPay" and "balance") and convert the "data" text into a list or a single object
 * of the given class. getJsonNoClass instead picks named string fields out of "data", and also
 * copies the connection fields "host", "port" and "lab_url". The remaining methods read flat
 * objects without an envelope. All methods are static and share no state.
 */
package com.norveto.pengyun.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norveto.pengyun.util.LogUtils;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonParse {

	/**
	 * 解析转换为实体类集合
	 */
	public static Map<String, Object> getJsonList(String obj, Class<?> className) {
		// Numeric fields are copied only when their key is present, so callers must check the map
		// for a missing "cnt", "sumTotal", "sumPay" or "balance" rather than expect defaults.
		Map<String, Object> result = new HashMap<String, Object>();
		JSONObject json = JSON.parseObject(obj);
		String code = null;
		String msg = null;
		if (json.containsKey("code")) {
			code = json.getString("code");
		}
		if (json.containsKey("msg")) {
			msg = json.getString("msg");
		}
		if (json.containsKey("cnt")) {
			result.put("cnt", json.getInteger("cnt").intValue());
		}
		if (json.containsKey("sumTotal")) {
			result.put("sumTotal", json.getFloat("sumTotal").floatValue());
		}
		if (json.containsKey("sumPay")) {
			result.put("sumPay", json.getFloat("sumPay").floatValue());
		}
		if (json.containsKey("balance")) {
			result.put("balance", json.getFloat("balance").floatValue());
		}
		// An absent code or msg, or one that ValidateUtils treats as empty, leaves no entry in the
		// map at all.
		if (!ValidateUtils.isNullStr(code))
			result.put("code", code);
		if (!ValidateUtils.isNullStr(msg))
			result.put("msg", msg);
		String data = json.getString("data");
		LogUtils.e("data" + data, false);
		// "data" is always present: a List of className instances parsed from the array text, or
		// "" when data is missing, empty or no class was given. For example, data "[{..},{..}]"
		// yields a two-element list, so callers must check the type before casting.
		result.put(
				"data",
				(data != null) && !data.equals("") && (className != null) ? JSON
						.parseArray(data, className) : "");
		return result;
	}

	/**
	 * 解析转换为单个实体类
	 */
	public static Map<String, Object> getJsonNoList(String obj, Class<?> className) {
		Map<String, Object> result = new HashMap<String, Object>();
		JSONObject json = JSON.parseObject(obj);
		String code = null;
		String msg = null;
		if (json.containsKey("code")) {
			code = json.getString("code");
		}
		if (json.containsKey("msg")) {
			msg = json.getString("msg");
		}
		if (json.containsKey("cnt")) {
			result.put("cnt", json.getInteger("cnt").intValue());
		}
		
		if (!ValidateUtils.isNullStr(code))
			result.put("code", code);
		if (!ValidateUtils.isNullStr(msg))
			result.put("msg", msg);
		String data = json.getString("data");
		LogUtils.e("data" + data, false);
		// "data" holds one className object parsed from the object text, or "" under the same
		// conditions as the list variant.
		result.put(
				"data",
				(data != null) && !data.equals("") && (className != null) ? JSON
						.parseObject(data, className) : "");
		return result;
	}

	public static Map<String, Object> getJsonNoClass(String obj, String... param) {
		Map<String, Object> result = new HashMap<String, Object>();
		JSONObject json = JSON.parseObject(obj);
		// These defaults are "" rather than null, so a missing key and a blank value are both
		// skipped by the checks below.
		String code = "";
		String host = "";
		String port = "";
		String lab_url = "";
		if (json.containsKey("code")) {
			code = json.getString("code");
		}

		if (json.containsKey("host")) {
			host = json.getString("host");
		}
		if (json.containsKey("port")) {
			port = json.getString("port");
		}
		if (json.containsKey("lab_url")) {
			lab_url = json.getString("lab_url");
		}
		String msg = "";
		if (json.containsKey("msg")) {
			msg = json.getString("msg");
		}

		if (json.containsKey("cnt")) {
			result.put("cnt", json.getInteger("cnt").intValue());
		}
		if (code != null && !code.equals(""))
			result.put("code", code);
		if (host != null && !host.equals(""))
			result.put("host", host);
		if (port != null && !port.equals(""))
			result.put("port", port);
		if (lab_url != null && !lab_url.equals(""))
			result.put("lab_url", lab_url);
		if (msg != null && !msg.equals(""))
			result.put("msg", msg);
		String data = json.getString("data");
		LogUtils.e("data" + data, false);
		Object parse = "";
		if ((data != null) && !data.equals("")) {
			// The param names choose fields from the data object. One name stores that field's
			// string; two or more store a list in param order. For example, param {"a","b"} gives
			// [a, b], with null for a field the object lacks. No names, or empty data, leave "".
			if (param != null && param.length > 0) {
				// data must itself be JSON object text here; json is reused for it, so the outer
				// envelope is no longer reachable below.
				json = JSON.parseObject(data);
				int cnt = param.length;
				if (cnt > 1) {
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < cnt; i++) {
						list.add(json.getString(param[i]));
					}
					parse = list;
				} else {
					parse = json.getString(param[0]);
				}
			}
		}

		result.put("data", parse);
		return result;
	}

	public static Map<String, Object> getZXingParse(String res, Class<?> className) {
		Map<String, Object> result = new HashMap<String, Object>();
		// The whole string is parsed as one className object with no envelope; the result is ""
		// when res is empty or no class is given.
		result.put(
				"data",
				(!ValidateUtils.isNullStr(res)) && (className != null) ? JSON
						.parseObject(res, className) : "");
		return result;
	}

	public static Map<String, Object> getMqttParse(String result) {
		Map<String, Object> map = new HashMap<String, Object>();
		// null, "", "{}" and "[]" all give an empty map without parsing. Otherwise all three keys
		// are put, with null values for any the object lacks.
		if (result != null && !result.equals("{}") && !result.equals("[]")
				&& !"".equals(result)) {
			JSONObject json = JSON.parseObject(result);
			map.put("MsgKey", json.getString("MsgKey"));
			map.put("liveIdPlayKey", json.getString("liveIdPlayKey"));
			map.put("liveTestIdKey", json.getString("liveTestIdKey"));
		}
		return map;
	}

	public static Map<String, Object> getOnLinePayParse(String result) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The same emptiness guard applies here; code and msg go into the map only when they are
		// non-empty.
		if (result != null && !result.equals("{}") && !result.equals("[]")
				&& !"".equals(result)) {
			JSONObject json = JSON.parseObject(result);
			String code = "";
			if (json.containsKey("code")) {
				code = json.getString("code");
			}
			String msg = "";
			if (json.containsKey("message")) {
				msg = json.getString("msg");
			}
			if (code != null && !code.equals("")) {
				map.put("code", code);
			}
			if (msg != null && !msg.equals("")) {
				map.put("msg", msg);
			}
		}
		return map;
	}
}
