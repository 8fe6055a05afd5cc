package com.renlaren.glasses.model;

import java.util.ArrayList;

public class WaitingPayItem {
    public String order_id;   //	订单id
    public String order_sn; //	订单号
    public String order_amount; //	订单总价
    public String order_status; //	状态码wait_payment 待支付 wait_confirm待确认 wait_shipment待发货 wait_receipt待收货 wait_services待评价 wait_complete已完成
    public String order_status_txt; //	状态描述
    public String order_status_alert; //	状态错误码 >100 客服处理
    public ArrayList<InnerGoods> goods; //	商品数据
    public String payment_code; //	支付方式code  cash 线下 alipay支付宝支付
    public String goods_id; //	商品ID 只有单商品订单返回，多商品订单为空
    public String goods_name; //	商品名称 只有单商品订单返回，多商品订单为空
    public String goods_image; //	商品图片  只有单商品订单返回，多商品订单为空
    public String price; //	商品售价 只有单商品订单返回，多商品订单为空
    public String goods_amount; //	商品数量  只有单商品订单返回，多商品订单为空
    public String shipping_name;
    public String shipping_code;
    public String quantity;
}
