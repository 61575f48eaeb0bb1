/*
 * Plain course record. It is Serializable because DetailActivity receives it as the "courseBean"
 * intent extra, and reads only courseId, siteId, organId and title from it.
 */
package com.norveto.pengyun.bean;

import java.io.Serializable;

/**
 * Course as listed on the home page, in lists and on the detail page.
 */
public class CourseBean implements Serializable {

	/**
	 * Keeps intent extras readable across builds while the field layout is the same.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Ids are kept as strings, except organId, which is an int. DetailActivity copies courseId,
	 * siteId and organId into its own fields.
	 */
	private String courseId;
	private String siteId;
	private int organId;
	private String title;
	private String imgUrl;
	private String imgDetailUrl;
	private String shareUrl;
	private String summary;
	private String subjectName;
	private String organName;
	private String teaName;
	private String speakerName;
	/**
	 * Counters default to 0 when the source omits them.
	 */
	private int playNum;
	private int watchCnt;
	private int supportCnt;
	/**
	 * Flags are stored as ints rather than booleans, so callers compare values and do not test
	 * truth.
	 */
	private int isCollect;
	private int isSupport;
	private int videoNum;
	private int videoStudiedNum;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public int getOrganId() {
		return organId;
	}

	public void setOrganId(int organId) {
		this.organId = organId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgDetailUrl() {
		return imgDetailUrl;
	}

	public void setImgDetailUrl(String imgDetailUrl) {
		this.imgDetailUrl = imgDetailUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getOrganName() {
		return organName;
	}

	public void setOrganName(String organName) {
		this.organName = organName;
	}

	public String getTeaName() {
		return teaName;
	}

	public void setTeaName(String teaName) {
		this.teaName = teaName;
	}

	public String getSpeakerName() {
		return speakerName;
	}

	public void setSpeakerName(String speakerName) {
		this.speakerName = speakerName;
	}

	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	public int getWatchCnt() {
		return watchCnt;
	}

	public void setWatchCnt(int watchCnt) {
		this.watchCnt = watchCnt;
	}

	public int getSupportCnt() {
		return supportCnt;
	}

	public void setSupportCnt(int supportCnt) {
		this.supportCnt = supportCnt;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public int getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(int isSupport) {
		this.isSupport = isSupport;
	}

	public int getVideoNum() {
		return videoNum;
	}

	public void setVideoNum(int videoNum) {
		this.videoNum = videoNum;
	}

	public int getVideoStudiedNum() {
		return videoStudiedNum;
	}

	public void setVideoStudiedNum(int videoStudiedNum) {
		this.videoStudiedNum = videoStudiedNum;
	}
}
