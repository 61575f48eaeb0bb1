/*
 * Serializable course category that carries its subjects and URLs. A padding flag marks blank
 * cells, which makes it possible to fill out a grid.
 */
package com.norveto.pengyun.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Course category with its subjects. A bean made with ClassifyBean(true) is a placeholder that
 * pads the home grid and is not drawn.
 */
public class ClassifyBean implements Serializable {

	/**
	 * Fixed so that serialized instances stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private int classifyId;
	private String name;
	private String nameUs;
	private String homePageUrl;
	private String classifyUrl;
	private List<SubjectBean> subjectInfo;
	/**
	 * False for parsed beans. Only the boolean constructor sets it.
	 */
	private boolean isNull;

	public ClassifyBean() {
	}

	/**
	 * Leaves every other field at its default, so placeholders have a null name and a null subject
	 * list.
	 */
	public ClassifyBean(boolean isNull) {
		this.isNull = isNull;
	}

	public boolean isNull() {
		return isNull;
	}

	public int getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(int classifyId) {
		this.classifyId = classifyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameUs() {
		return nameUs;
	}

	public void setNameUs(String nameUs) {
		this.nameUs = nameUs;
	}

	public String getHomePageUrl() {
		return homePageUrl;
	}

	public void setHomePageUrl(String homePageUrl) {
		this.homePageUrl = homePageUrl;
	}

	public String getClassifyUrl() {
		return classifyUrl;
	}

	public void setClassifyUrl(String classifyUrl) {
		this.classifyUrl = classifyUrl;
	}

	public List<SubjectBean> getSubjectInfo() {
		return subjectInfo;
	}

	public void setSubjectInfo(List<SubjectBean> subjectInfo) {
		this.subjectInfo = subjectInfo;
	}
}
