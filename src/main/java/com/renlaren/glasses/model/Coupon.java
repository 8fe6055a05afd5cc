/*
 * Mutable bean for an order-time coupon offer: an integer amount, an activity id, a date and a
 * title, each with a plain getter and setter and no validation.
 */
package com.renlaren.glasses.model;

/**
 * 下单送红包（order/index 的 activity）
 */
public class Coupon {
	private int amount;
	private String activity_id;
	private String date;
	private String title;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
