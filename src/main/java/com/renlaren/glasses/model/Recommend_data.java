/*
 * One recommendation entry: an int id, text fields, and sort kept as a string.
 */
package com.renlaren.glasses.model;

/**
 *  项目名称：推荐数据项
 */
public class Recommend_data { 
	public int id;
	public String title;
	public String desc;
	public String img;
	public String url;
	public String sort;
}
