package com.norveto.pengyun.alipay;

import com.norveto.pengyun.util.ValidateUtils;

/**
 * Alipay result string, "resultStatus={9000};memo={...};result={...}", split into its parts.
 * resultStatus 9000 means paid, 8000 means the result is being confirmed, anything else failed.
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		if (ValidateUtils.isNullStr(rawResult))
			return;
		resultStatus = getValue(rawResult, "resultStatus");
	}

	/** The text between "key={" and the "}" that ends the part, or null when key is absent. */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
		if (start < 0)
			return null;
		start = raw.indexOf(prefix, start) + prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0)
			end = raw.lastIndexOf('}');
		return end < start ? null : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
