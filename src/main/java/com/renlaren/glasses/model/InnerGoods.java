/*
 * One goods line inside an order; ids and quantity are ints, the three prices are strings, and
 * glass_name holds raw JSON.
 */
package com.renlaren.glasses.model;

import org.json.JSONObject;

/**
 * 项目名称：订单商品组
 */

public class InnerGoods {
    public String goods_image;
    public int order_id;
    public int quantity;
    public String cost_price;
    public String price;
    public String market_price;
    public int goods_id;
    public String goods_name;
    public JSONObject glass_name;
    public int glass_id;
}
