/*
 * User profile as returned by the server. It keeps the ids, login token, vip state and region
 * fields as plain values, with no logic.
 */
package com.norveto.pengyun.bean;

/**
 * Logged-in user as returned by login and improveUserInfo.
 */
public class UserBean {

	/**
	 * Ids and the token are strings.
	 */
	private String userId;
	private String userName;
	private String mobile;
	private String token;
	/**
	 * The vip flag is a string, while vipDays and userType are ints, so callers compare text for
	 * one and numbers for the others.
	 */
	private String isVip;
	private int vipDays;
	private int userType;
	private String icoPath;
	private String nickName;
	/**
	 * The meaning of sex is an int code, which callers map.
	 */
	private int sex;
	/**
	 * The province and city names each come with a separate id.
	 */
	private String province;
	private String provinceId;
	private String city;
	private String cityId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public int getVipDays() {
		return vipDays;
	}

	public void setVipDays(int vipDays) {
		this.vipDays = vipDays;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getIcoPath() {
		return icoPath;
	}

	public void setIcoPath(String icoPath) {
		this.icoPath = icoPath;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
