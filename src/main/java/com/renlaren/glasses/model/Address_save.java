/*
 * Plain address record with public fields; it lacks the zipcode and is_default fields found in
 * Address.
 */
package com.renlaren.glasses.model;

/**
 * 项目名称：地址定义
 */
public class Address_save {
    public String addr_id;
    // 地址编号
    public String user_id;
    public String address;
    public String phone_mob;
    public String region_id;
    public String region_name;
    public String consignee;

}
