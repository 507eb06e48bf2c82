/* Stand-in for the QuickSDK channel SDK (sign-in and billing service): a plain stand-in, not the real SDK. */
package com.quicksdk.entity;

/**
 * Holds order fields given by setters; only the extras read back, and toString prints all six.
 */
public class OrderInfo {
	private String cpOrderID;
	private String goodsName;
	private String goodsID;
	private String extrasParams;
	private int count;
	private double amount;

	public void setCpOrderID(String cpOrderID) {
		this.cpOrderID = cpOrderID;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	public void setExtrasParams(String extrasParams) {
		this.extrasParams = extrasParams;
	}

	public String getExtrasParams() {
		return extrasParams;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		return "OrderInfo{cpOrderID=" + cpOrderID + ", goodsName=" + goodsName + ", goodsID=" + goodsID
				+ ", count=" + count + ", amount=" + amount + ", extras=" + extrasParams + "}";
	}
}
