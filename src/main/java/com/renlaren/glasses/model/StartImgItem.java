/*
 * Five string fields describing one start image entry.
 */
package com.renlaren.glasses.model;

/**
 * 项目名称： 每个图片对象数据
 */

public class StartImgItem {
    public String image_id;
    public String title;
    public String phone_type;
    public String desc;
    public String url;
}
