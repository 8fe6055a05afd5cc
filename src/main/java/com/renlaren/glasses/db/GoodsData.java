/*
 * Keeps a goods list, a filter list and one selected goods record in static fields, so every class
 * in the process reads and overwrites the same values; both lists start empty, not null.
 */
package com.renlaren.glasses.db;

import com.renlaren.glasses.model.GoodsFilter;
import com.renlaren.glasses.model.GoodsInfoItem;

import java.util.ArrayList;

/**
 * 接入共用数据.各个包间共享
 * 
 * 
 */
public class GoodsData {
    /**
     * 商品对象
     */
    public static ArrayList<GoodsInfoItem> goodsInfoList = new ArrayList<GoodsInfoItem>();
    /**
     * 筛选对象
     */
    public static ArrayList<GoodsFilter> filter =  new ArrayList<GoodsFilter>();

    /**
     * 保存商品的名称.价格.图片.
     */
    public static  String goods_name;

    /**
     * The price is kept as a string here, while GoodsInfoItem uses int prices.
     */
    public static  String goods_price;

    public static String goods_image;

    public static  String goods_id;
    /**
     * 商品数量
     */
    public static  String goods_num;

    /**
     * 图片的CDN
     */
    public  static String cdn_domain = "http://files.example/data/files";

}
