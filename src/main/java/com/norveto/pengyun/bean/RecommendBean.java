package com.norveto.pengyun.bean;

/**
 * Carousel item: type 1 means content is a course id, type 2 means content is a URL.
 */
public class RecommendBean {

	private String imgUrl;
	private int type;
	private String content;
	private String title;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
