/*
 * Flat record of one goods item's details, with public fields. Most values are strings, including
 * numbers such as stock and sales. price and market_price are doubles, and liked and notified are
 * booleans. Nested lists hold Promise, More_property and More_sale key-value pairs.
 */
package com.renlaren.glasses.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * 项目名称：商品详情
 */
public class GoodsDetail {
    public String goods_id;
    public String brand_id;
    public String brand_name;
    public String cate_id;
    public String cate_id_1;
    public String cate_id_2;
    public String cate_name;
    public String cate_name_1;
    public String cate_name_2;
    public String erp_id;
    public String goods_name;
    public String tags;
    /**
     * price and market_price are doubles, but cost_price just below is a String, so the three
     * cannot be compared without parsing.
     */
    public double price;
    public double market_price;
    public String cost_price;
    public String recommend;
    public String sale_time;
    public String sale_type;
    public String share_desc;
    public String share_title;
    public String sku;
    public String store_id;
    public String freight_template_id;
    public String title_desc;
    public String description;
    public String ad_footer;
    public String stock;
    public String sales;
    public ArrayList<String> images;
    public String default_image;
    public String default_thumb;
    public String wishes;
    public String views;
    public String orders;
    public String shares;
    public String status;
    public String if_codpay;
    public String view_wishes;
    public String utime;
    public String ctime;
    public boolean liked;
    public boolean notified;
    public String error_detail;
    public String if_glass;
    public ArrayList<Promise> promise;
    public ArrayList<More_property> more_property;
    public ArrayList<More_sale> more_sale;
    /**
     * Untyped map, so callers must cast its values.
     */
    public Map<String, Object> bar;



}
