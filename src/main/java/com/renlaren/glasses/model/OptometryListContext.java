/*
 * Prescription values kept in ten private fields, each reached only through a plain getter and
 * setter with no checks. The dushu fields are doubles, while the Zhouwei, count, tongJu and
 * isSanGuang fields are ints. A fractional value meant for an int field must be converted by the
 * caller first.
 */
package com.renlaren.glasses.model;

/**
 * 项目名称：验光处方详细
 */
public class OptometryListContext {
	/**
	 * All ten fields start at zero, so an unset value cannot be told apart from a real zero.
	 */
	private double leftdushu;
	private double rightdushu;
	/**
	 * Stored as an int, unlike the double dushu fields above.
	 */
	private int leftshanguangZhouwei;
	private int rightshanguangZhouwei;
	private double leftshanguangDushu;
	private double rightshanguangDushu;
	private int count_left;
	private int count_right;
	private int tongJu;
	/**
	 * An int rather than a boolean; no allowed values are enforced, so any int is stored.
	 */
	private int isSanGuang;
	public double getLeftdushu() {
		return leftdushu;
	}

	public void setLeftdushu(double leftdushu) {
		this.leftdushu = leftdushu;
	}

	public double getRightdushu() {
		return rightdushu;
	}

	public void setRightdushu(double rightdushu) {
		this.rightdushu = rightdushu;
	}

	public int getLeftshanguangZhouwei() {
		return leftshanguangZhouwei;
	}

	public void setLeftshanguangZhouwei(int leftshanguangZhouwei) {
		this.leftshanguangZhouwei = leftshanguangZhouwei;
	}

	public int getRightshanguangZhouwei() {
		return rightshanguangZhouwei;
	}

	public void setRightshanguangZhouwei(int rightshanguangZhouwei) {
		this.rightshanguangZhouwei = rightshanguangZhouwei;
	}

	public double getLeftshanguangDushu() {
		return leftshanguangDushu;
	}

	public void setLeftshanguangDushu(double leftshanguangDushu) {
		this.leftshanguangDushu = leftshanguangDushu;
	}

	public double getRightshanguangDushu() {
		return rightshanguangDushu;
	}

	public void setRightshanguangDushu(double rightshanguangDushu) {
		this.rightshanguangDushu = rightshanguangDushu;
	}

	public int getCount_left() {
		return count_left;
	}

	public void setCount_left(int count_left) {
		this.count_left = count_left;
	}

	public int getCount_right() {
		return count_right;
	}

	public void setCount_right(int count_right) {
		this.count_right = count_right;
	}

	public int getTongJu() {
		return tongJu;
	}

	public void setTongJu(int tongJu) {
		this.tongJu = tongJu;
	}

	public int getIsSanGuang() {
		return isSanGuang;
	}

	public void setIsSanGuang(int isSanGuang) {
		this.isSanGuang = isSanGuang;
	}

	
}
