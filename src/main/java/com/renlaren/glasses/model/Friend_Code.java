/*
 * Bean with private coupon_sn, money and an int check count, reached through plain getters and
 * setters; money is kept as text, not as a number.
 */
package com.renlaren.glasses.model;

/**
 * 项目名称：推荐好友优惠码
 */
public class Friend_Code {
	private String coupon_sn;
	private String money;
	private int check__CodNum;
	public int getCheck__CodNum() {
		return check__CodNum;
	}
	public void setCheck__CodNum(int check__CodNum) {
		this.check__CodNum = check__CodNum;
	}
	public String getCoupon_sn() {
		return coupon_sn;
	}
	public void setCoupon_sn(String coupon_sn) {
		this.coupon_sn = coupon_sn;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	

}
