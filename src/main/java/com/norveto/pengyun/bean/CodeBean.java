package com.norveto.pengyun.bean;

/**
 * Reply of checkCode: the expected SMS code and the token for forgetPwd.
 */
public class CodeBean {

	private String encryCode;
	private String tokenStr;

	public String getEncryCode() {
		return encryCode;
	}

	public void setEncryCode(String encryCode) {
		this.encryCode = encryCode;
	}

	public String getTokenStr() {
		return tokenStr;
	}

	public void setTokenStr(String tokenStr) {
		this.tokenStr = tokenStr;
	}
}
