/*
 * Goods details carried inside an order. Every field is a String, including price, quantity and
 * stock, so callers must parse numbers themselves. It overlaps GoodsDetail but lacks its lists and
 * adds quantity and if_yinxing.
 */
package com.renlaren.glasses.model;

/**
 * 项目名称：订单中商品对象
 */

public class OrderInfoGoods {
    public String goods_id;
    public String erp_id;
    public String goods_name;
    public String tags;
    public String cate_id;
    public String cate_name;
    public String cate_id_1;
    public String cate_id_2;
    public String brand_id;
    public String price;
    public String cost_price;
    public String market_price;
    /**
     * A String, unlike the int quantity in InnerGoods and Gouwuche.
     */
    public String quantity;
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
    public String default_image;
    public String default_thumb;
    public String status;
    public String if_codpay;
    public String utime;
    public String ctime;
    public String if_glass;
    public String if_yinxing;
    public String stock;
}
