package com.norveto.pengyun.bean;

import java.util.List;

/**
 * Holds the full category list of the home page.
 */
public class ClassifyListBean {

	private List<ClassifyBean> classifyList;

	public List<ClassifyBean> getClassifyList() {
		return classifyList;
	}

	public void setClassifyList(List<ClassifyBean> classifyList) {
		this.classifyList = classifyList;
	}
}
