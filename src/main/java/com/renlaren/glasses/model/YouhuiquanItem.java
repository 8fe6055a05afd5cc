/*
 * Plain holder of one coupon record as returned by the server: ids, amount, state, titles, owner,
 * order amounts and several time fields, with the alert and link fields used depending on state.
 */
package com.renlaren.glasses.model;

public class YouhuiquanItem {
    public String ucpn_id; //	优惠券码
    public String amount; //	优惠券面额
    public String utime; //	优惠券使用时间
    /**
     * This is the only int field here, so it can be compared with -1, 1 and 2 directly; amounts
     * and times are strings and need parsing before any arithmetic.
     */
    public int state; //	状态码 -1 有问题 1待使用 2（已使用）
    public String state_str;
    public String cpn_id;
    public String coupon_sn;
    public String title;
    public String user_id;
    public String end_time;
    public String min_order_amount;
    public String ctime;
    public String times;
    public String admin_id;
    public String user_name;
    public String alt; //	state为-1的情况下提示消息
    public String alert_time; //	优惠券游戏活动到时时间，格式为时间戳，单位秒 state为1的情况下显示
    public String url; //	链接地址  state为-1的情况下提示消息
    public String ip;
    public String coupon_text;
    public String order_id;
    public String goods_amount;
    public String order_amount;
    public String money;
    public String from_time;
}
