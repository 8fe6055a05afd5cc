package com.renlaren.glasses.model;

import java.util.ArrayList;

/**
 *  项目名称：商品搜索列表对应的数据对象 数據对象
 *
 */

public class GoodsInfo {
    public int count; //数量 0

    /**
     * next tells whether another page exists; count is an int.
     */
    public boolean next; //是否有下一页

    public ArrayList<GoodsInfoItem> list; //列表数据

    public  ArrayList<GoodsFilter> filter; //筛选对象
}
