/*
 * A quality name paired with its stream URL. DetailActivity creates three per lesson and compares
 * them by reference.
 */
package com.norveto.pengyun.bean;

/**
 * A video quality choice (标清/高清/超清) and its URL.
 */
public class DefinitionBean {

	private String name;
	private String url;

	public DefinitionBean() {
	}

	/**
	 * An empty URL makes DetailActivity leave this quality out of the list.
	 */
	public DefinitionBean(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
