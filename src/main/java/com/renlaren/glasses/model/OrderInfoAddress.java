/*
 * Address fields attached to an order, a subset of those in Address.
 */
package com.renlaren.glasses.model;

/**
 * 项目名称：订单中账号地址对象
 */

public class OrderInfoAddress {
    public String addr_id;
    public String address;
    public String consignee;
    public String phone_mob;
    public String region_name;
}
