/*
 * Customer service contacts: a QQ number, a hotline and an address, all held as strings.
 */
package com.norveto.pengyun.bean;

/**
 * Customer service contacts returned by getContactInfo.
 */
public class KeFuBean {

	private String qq;
	private String hotline;
	private String address;

	/**
	 * The accessor names use "QQ", while the field is "qq".
	 */
	public String getQQ() {
		return qq;
	}

	public void setQQ(String qq) {
		this.qq = qq;
	}

	public String getHotline() {
		return hotline;
	}

	public void setHotline(String hotline) {
		this.hotline = hotline;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
