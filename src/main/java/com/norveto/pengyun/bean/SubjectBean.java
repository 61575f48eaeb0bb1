/*
 * Serializable subject. It can be built locally with a sortId to act as a sort option.
 */
package com.norveto.pengyun.bean;

import java.io.Serializable;

/**
 * Subject of a category; also used locally as a sort choice (sortId).
 */
public class SubjectBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String subjectId;
	private String subjectName;
	/**
	 * Stays 0 for subjects parsed from a reply.
	 */
	private int sortId;

	public SubjectBean() {
	}

	/**
	 * The arguments come in the order name, sortId, id, which differs from the field order, so
	 * callers must match it.
	 */
	public SubjectBean(String subjectName, int sortId, String subjectId) {
		this.subjectName = subjectName;
		this.sortId = sortId;
		this.subjectId = subjectId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public int getSortId() {
		return sortId;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}
}
