/*
 * Cart entry with int ids and counts; price is text while market_price is a double, and glass
 * holds raw JSON.
 */
package com.renlaren.glasses.model;

import org.json.JSONObject;

/**
 * 项目名称：购物车商品
 */
public class Gouwuche {
    public int id;
    public int goods_id;
    public int glass_id;
    public int goods_amount;
    public int stock;
    public String goods_name;
    public JSONObject glass;
    public String default_thumb;
    public String sku;
    public String price;
    public long ctime;
    public double market_price;
    public int quantity;
}
