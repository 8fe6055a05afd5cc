/*
 * One filter group: a display name, a key, and its list of FilterItem name-value options.
 */
package com.renlaren.glasses.model;

import java.util.ArrayList;

/**
 *  项目名称：商品搜索列表对应的数据对象 筛选对象
 *
 */

public class GoodsFilter {
    public String name; //名称

    public String key; //键名
   public ArrayList<FilterItem> list;
}
