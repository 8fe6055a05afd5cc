/*
 * Flat record of one order in the order list, with public fields. Nearly all values are strings,
 * including the amounts and most times. refund_status is an int, can_refund a boolean and add_time
 * a long. coupon, goods and address are untyped maps whose values callers must cast.
 */
package com.renlaren.glasses.model;

import java.util.Map;

/**
 * 项目名称：全部订单列表中的订单信息对象
 */
public class MyOrderInfo {
    public String order_id;
    public String out_trade_sn;
    public String payment_name;
    public String tn;
    public int refund_status;
    public String seller_id;
    public String buyer_id;
    public String seller_name;
    public String type;
    public String buyer_name;
    public String order_status;
    public boolean can_refund;
    public String pay_time;
    public String refund_status_txt;
    /**
     * add_time is a long while pay_time, ship_time and the other times are strings, so they need
     * different handling.
     */
    public long add_time;
    public String goods_amount;
    public String pay_message;
    public String order_amount;
    public String discount_amount;
    public String payment_id;
    public String payment_bank;
    public String shipping_name;
    public String order_sn;
    public String order_status_txt;
    public String discount_type;
    public String shipping_code;
    public String ship_time;
    public String receive_time;
    public String postscript;
    public String goods_name;
    public String finished_time;
    public String discount_itemid;
    public String rebate_total;
    public String order_time_txt;
    public String auto_closed_time;
    public String payment_code;
    public String channel_id;
    public String invoice_no;
    public String erp_sn;
    public String closed_time;
    public String order_time;
    public Map<String,Object> coupon;
    public Map<String,Object> goods;
    public Map<String,Object> address;
}
