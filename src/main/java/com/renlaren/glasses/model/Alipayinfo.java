/*
 * Holds four Alipay strings per instance, matching the static fields of AliSecurityKeyData.
 */
package com.renlaren.glasses.model;

/**
 * 项目名称：支付宝支付信息
 */
public class Alipayinfo {
    public String ALIPAY_PARTNER_ID;
    public String ALIPAY_SELLER_ID;
    public String ALIPAY_PRIVATE_KEY;
    public String ALIPAY_PUBLIC_KEY;


}
