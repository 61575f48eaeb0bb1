package com.norveto.pengyun.bean;

/**
 * City read from assets/city.json; sortLetters is its initial letter (A-Z or #).
 */
public class CityBean {

	private String regionName;
	private String sortLetters;

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
