/*
 * One category block: its name, its id and the courses listed under it.
 */
package com.norveto.pengyun.bean;

import java.util.List;

/**
 * Home page course block of one category.
 */
public class MainCourseBean {

	private String name;
	private int classifyId;
	/**
	 * Null when the block carries no courses.
	 */
	private List<CourseBean> courseInfo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(int classifyId) {
		this.classifyId = classifyId;
	}

	public List<CourseBean> getCourseInfo() {
		return courseInfo;
	}

	public void setCourseInfo(List<CourseBean> courseInfo) {
		this.courseInfo = courseInfo;
	}
}
