/*
 * One coupon offered on an order, with public fields; every value is a string except
 * min_order_amount.
 */
package com.renlaren.glasses.model;

/**
 *  项目名称：订单中优惠券对象
 */
public class OrderInfoCoupon {
     public String cpn_id;
     public String coupon_sn;
     public String title;
     public String money;
     public String times;
     public String from_time;
     public String end_time;
     public String state;
     /**
      * The only double here; order_amount and goods_amount below are strings and must be parsed
      * before they can be compared with it.
      */
     public double min_order_amount;
     public String admin_id;
     public String ctime;
     public String ucpn_id;
     public String user_id;
     public String user_name;
     public String state_str;
     public String order_id;
     public String ip;
     public String utime;
     public String alt;
     public String order_amount;
     public String goods_amount;
     public String amount;
     public String url;
     public String alert_time;
     public String coupon_text;
}
