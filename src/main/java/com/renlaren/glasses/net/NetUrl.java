/*
 * Holds the server addresses and the URLs built from them. getHost reads the glasses.host system
 * property and falls back to ONLINE_HOST. The two payment callback getters take the online payment
 * URLs and replace their ONLINE_HOST prefix with whatever getHost returns.
 */
package com.renlaren.glasses.net;

public class NetUrl {

    //测试桥接地址
    public static final String TEST_HOST = "http://203.0.113.10/api/";
    //正式桥接地址
    public static final String ONLINE_HOST = "http://app.shop.example/api/";

    /**
     * 请求地址：系统属性 glasses.host 可覆盖 ONLINE_HOST
     */
    public static String getHost() {
        // Read on every call, so setting the property at run time changes later requests; with the
        // property unset, the result is ONLINE_HOST.
        return System.getProperty("glasses.host", ONLINE_HOST);
    }

    public static final String TEST_SHAREURL = "http://203.0.113.10/api/app_proxy.html?goods_id=";
    public static final String ONLINE_SHAREURL = "http://app.shop.example/api/app_proxy.html?goods_id=";

    public static String getShareurl(String goods_id) {
        // Uses its own fixed prefix plus goods_id, independent of getHost and the glasses.host
        // property.
        return "http://wx.shop.example/index.php?goods_id="+goods_id;
    }

    //测试地址
    public static final String ALI_ZHIFU_TEST = "http://203.0.113.10/api/payment/payform?type=alipay";
    public static final String ALI_ZHIFU_ONLINE = "http://app.shop.example/api/payment/payform?type=alipay";


    /**
     * 获取支付宝回调地址    该方法主要用于   内部app使用支付宝支付时的回调
     */
    public static String getZhifuWebCallBack() {
        // The payment URL starts with ONLINE_HOST, so replace swaps that prefix for the current
        // host; with no override the URL comes back unchanged.
        return ALI_ZHIFU_ONLINE.replace(ONLINE_HOST, getHost());
    }

    //测试地址
    public static final String ALI_ZHIFU_CLIENT_TEST = "http://203.0.113.10/api/payment/alipay?type=appalipay";
    public static final String ALI_ZHIFU_CLIENT_ONLINE = "http://app.shop.example/api/payment/alipay?type=appalipay";

    public static String getZhifuClientCallBack() {
        // Same prefix swap as getZhifuWebCallBack, applied to the client payment URL.
        return ALI_ZHIFU_CLIENT_ONLINE.replace(ONLINE_HOST, getHost());
    }
}
