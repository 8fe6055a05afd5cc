package com.renlaren.glasses.model;

/**
 *  项目名称：商品搜索列表对应的数据对象 数據对象中list数据 销售承诺的内容
 *
 */

public class Promise {
    /**
     * Same key and value string shape as More_property and More_sale.
     */
    public String key; //商品销售特征值 key "key": "yingwen38"

    public String value; //商品销售属性根据key的值 "value": "NewMen"
}
