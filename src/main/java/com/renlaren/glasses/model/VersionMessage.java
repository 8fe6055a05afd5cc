/*
 * Plain holder of version and app information, all kept as strings: version code and number, its
 * description, download size and link, the must and show flags, share texts, service contacts and
 * company details.
 */
package com.renlaren.glasses.model;

public class VersionMessage {
    public String versionCode;
    public String versionNo;
    public String versionDesc;
    public String size;
    public String link;
    public String must;
    public String show;
    public String appName;
    public String appDesc;
    public String qqGroup;
    public String refund;
    public String shareBody;
    public String shareTitle;
//    客服电话
    public String serviceTel;
    public String companyName;
    public String companyWeb;
    public String copyright;
//    贴牌厂商连接
    public String linkMe;
}
