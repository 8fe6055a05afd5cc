/*
 * Flat record of one item in the favorites list; every field is public except if_glass, which is
 * reached through its getter and setter.
 */
package com.renlaren.glasses.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * 项目名称：收藏夹中数据对象
 */

public class LoveGoodsItem {
    public String goods_name;
    public long ctime;
    public String goods_id;
    public int price;
    public boolean liked;
    public String brand_name;
    private String if_glass;
    public String title_desc;
    public int market_price;
 /**
  * Tags appear twice, as the list tag_arr and as the single string tags; nothing here keeps the
  * two in step.
  */
 public ArrayList<String> tag_arr;
  public String tags;
   public String default_image;
public  String cate_name;
    public Map<String,Object> sale_type_info;
    public int weight;
    public int stock;
    public int wishes;
    public String sale_type;
    public String default_thumb;

    public String getIf_glass() {
        return if_glass;
    }

    public void setIf_glass(String if_glass) {
        this.if_glass = if_glass;
    }
}
