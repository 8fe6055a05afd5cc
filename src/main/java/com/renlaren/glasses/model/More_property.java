package com.renlaren.glasses.model;

/**
 *  项目名称：商品搜索列表对应的数据对象 数據对象中list数据 更多的属性
 *
 */

public class More_property {
    /**
     * Key and value pairs as strings, the same shape as More_sale and Promise.
     */
    public String key; //商品更多属性特征值 key "key": "yingwen38"

    public String value; //商品更多属性根据key的值 "value": "NewMen"
}
