package com.renlaren.glasses.model;

/**
 *  项目名称：商品搜索列表对应的数据对象 筛选对象中的值
 *
 */

public class FilterItem {
    public String name; //筛选对象中的值

    /**
     * Both fields are strings; GoodsFilter.list holds these items.
     */
    public String val; //值
}
