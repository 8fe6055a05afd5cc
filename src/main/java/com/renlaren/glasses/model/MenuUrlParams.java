/*
 * Link parameters for a menu entry; unlike in Menu, url here is a map of extra data and the plain
 * address goes in weburl.
 */
package com.renlaren.glasses.model;

import java.util.Map;

/**
 * 项目名称：链接传递参数的参数
 */
public class MenuUrlParams { 
	public String id;  
	public String alt;
	public String parent_id; 
	public String ukey;   
	public Map<String, Object> url; //拓展字段（用于存储整体数据中的子栏目以及URL链接）
	public String utype; //链接类型 
	public String title; //标题
	public String loc_id;
	public String sort;
	public String status;
	public String weburl;
	public String type;
	
}
