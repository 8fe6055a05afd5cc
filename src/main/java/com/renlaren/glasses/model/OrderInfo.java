/*
 * Order summary with public fields plus one getter and setter pair for Coupon_Class; amounts are
 * ints here, unlike the string amounts in OrderInfoCoupon.
 */
package com.renlaren.glasses.model;

import java.util.ArrayList;

/**
 * 项目名称：订单的信息
 */
public class OrderInfo {
     public String user_id;
     public String user_name;
     public ArrayList<OrderInfoCoupon> coupon;
     public OrderInfoGoods goods;
     public Coupon Coupon_Class;
     public OrderInfoAddress address;
     public int order_amount;
     public int goods_amount;

    public Coupon getCoupon_Class() {
        return Coupon_Class;
    }

    public void setCoupon_Class(Coupon coupon_Class) {
        Coupon_Class = coupon_Class;
    }
}
