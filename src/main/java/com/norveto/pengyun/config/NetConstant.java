package com.norveto.pengyun.config;

/**
 * Network settings.
 */
public class NetConstant {

	/** Registration page, opened in RegisterActivity's WebView. */
	public static final String REG_URL = "https://api.courses.example/login/loginMobileRegist.php";

	/** Platform id sent as "boxType" with the version check. */
	public static final String BOX_TYPE = "android";
}
