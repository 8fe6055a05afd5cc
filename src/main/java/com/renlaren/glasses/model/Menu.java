/*
 * Menu node that can nest: list holds child Menu objects, giving a tree of any depth. Most fields
 * are public; tag_id, tag_title and Name are private and reached only through getters and setters.
 */
package com.renlaren.glasses.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * 项目名称：菜单
 */
public class Menu { 
	public String id;   //栏目id
	public String parent_id; //父栏目id
	public String ukey;   //链接
	public String utype; //链接类型
	public String title; //标题
	public Map<String,Object> extra; //拓展字段（用于存储整体数据中的子栏目以及URL链接）
	public String alt;
	public int file_id;
	public String image_url;
	public String loc_id;
	public String sort;
	public String status;
	public String url;
	public ArrayList<Menu> list;
	/**
	 * The setters store the given arrays as they are, so later changes made by the caller show
	 * through.
	 */
	private String[] tag_id;
	private String tag_title;
	private String[] Name;
	
	public String[] getTag_id() {
		return tag_id;
	}
	public void setTag_id(String[] tag_id) {
		this.tag_id = tag_id;
	}
	public String getTag_title() {
		return tag_title;
	}
	public void setTag_title(String tag_title) {
		this.tag_title = tag_title;
	}
	public String[] getName() {
		return Name;
	}
	public void setName(String[] name) {
		Name = name;
	}
}
