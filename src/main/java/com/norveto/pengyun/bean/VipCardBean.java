/*
 * Serializable holder for one VIP card type's id, name and price, read and written through plain
 * accessors.
 */
package com.norveto.pengyun.bean;

import java.io.Serializable;

/**
 * VIP card type: value is the price in yuan.
 */
public class VipCardBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String typeId;
	private String typeName;
	/**
	 * Text, not a number; parse it before any arithmetic.
	 */
	private String value;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
