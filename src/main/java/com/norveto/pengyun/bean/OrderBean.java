/*
 * Holds the id of a new purchase order.
 */
package com.norveto.pengyun.bean;

/**
 * Reply of addPurchaseOrder.
 */
public class OrderBean {

	private String purchaseId;

	public String getPurchaseId() {
		return purchaseId;
	}

	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}
}
