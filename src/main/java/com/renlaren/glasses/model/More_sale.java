package com.renlaren.glasses.model;

/**
 *  项目名称：商品搜索列表对应的数据对象 数據对象中list数据 更多的运营销售的内容
 *
 */

public class More_sale {
    /**
     * Same key and value string shape as More_property and Promise.
     */
    public String key; //商品更多销售特征值 key "key": "yingwen38"

    public String value; //商品更多销售属性根据key的值 "value": "NewMen"
}
