package com.norveto.pengyun.util;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class ValidateUtils {

	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
	// 6-18位字符，由字母和数字组成
	private static final Pattern PWD = Pattern.compile("[A-Za-z0-9]{6,18}");
	// 大陆手机号：1开头的11位数字
	private static final Pattern MOBILE = Pattern.compile("1[3-9][0-9]{9}");

	/**
	 * True for null and for a value whose text is empty. The text "null", blanks and empty
	 * collections ("[]") are not empty.
	 */
	public static boolean isNullStr(Object obj) {
		return obj == null || obj.toString().length() == 0;
	}

	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}

	public static boolean isPwd(String str) {
		return str != null && PWD.matcher(str).matches();
	}

	public static boolean isMobileNO(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}
}
