package com.renlaren.glasses.model;

/**
 * 项目名称：地址定义
 */
public class Address {
    public String addr_id;
    // 地址编号
    public String user_id; //用户id
    public String address; //具体地址
    public String zipcode; //邮政编码
    public String phone_mob; //联系电话
    public String region_id;
    public String region_name; //省，市，区县
    public String consignee; //收件人
    /**
     * The default flag is an int holding 0 or 1, not a boolean.
     */
    public int is_default; //是否默认地址（0或1）

}
