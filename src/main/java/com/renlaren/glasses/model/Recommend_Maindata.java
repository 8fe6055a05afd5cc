/*
 * Status code plus a list of Recommend_data entries that starts empty rather than null.
 */
package com.renlaren.glasses.model;

import java.util.ArrayList;

/**
 *  项目名称：推荐数据
 */
public class Recommend_Maindata {
	public int status;
	public ArrayList<Recommend_data> data = new ArrayList<Recommend_data>();
 
}
