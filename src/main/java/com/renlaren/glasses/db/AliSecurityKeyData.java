package com.renlaren.glasses.db;

/**
 * 支付信息
 */
public class AliSecurityKeyData {
    /**
     * 商户的id
     *
     */
    public static String ALIPAY_PARTNER_ID;
    /**
     * 收款账号
     */
    public static String ALIPAY_SELLER_ID;
    /**
     * 商户私钥
     */
    public static String ALIPAY_PRIVATE_KEY;
    /**
     * 支付宝公钥
     */
    public static String ALIPAY_PUBLIC_KEY;
}
