/*
 * Holds one lesson's id, name, type, learning state, length and four playback URLs. Each field has
 * a plain getter and setter with no checks, so any field is null or 0 until it is set. Because the
 * class is Serializable, an instance can go whole into an Intent extra or a Bundle.
 */
package com.norveto.pengyun.bean;

import java.io.Serializable;

/**
 * One lesson of a course directory; totalLength is in seconds, videoType 1 is free, learnState 1 is watched.
 */
public class VideoBean implements Serializable {

	/**
	 * Kept fixed so a serialized copy still reads back after compatible field changes; change it
	 * only when old streams must be rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String videoId;
	private String videoName;
	private int videoType;
	private int learnState;
	private long totalLength;
	private String fhdUrl;
	private String hdUrl;
	private String sdUrl;
	private String ldUrl;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public int getLearnState() {
		return learnState;
	}

	public void setLearnState(int learnState) {
		this.learnState = learnState;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public String getFhdUrl() {
		return fhdUrl;
	}

	public void setFhdUrl(String fhdUrl) {
		this.fhdUrl = fhdUrl;
	}

	public String getHdUrl() {
		return hdUrl;
	}

	public void setHdUrl(String hdUrl) {
		this.hdUrl = hdUrl;
	}

	public String getSdUrl() {
		return sdUrl;
	}

	public void setSdUrl(String sdUrl) {
		this.sdUrl = sdUrl;
	}

	public String getLdUrl() {
		return ldUrl;
	}

	public void setLdUrl(String ldUrl) {
		this.ldUrl = ldUrl;
	}
}
