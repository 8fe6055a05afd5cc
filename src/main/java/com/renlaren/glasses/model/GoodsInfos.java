package com.renlaren.glasses.model;

/**
 *  项目名称：商品搜索列表对应的数据对象 数據对象中list数据 列表数据中对应的是否隐形 和 镜面偏光以及 镜框 等分类对象
 *
 */

public class GoodsInfos {
    public String key; //是否隐形 "key": "bg-hrmlk"

    public String title; //标题 "title": "隐形"

    /**
     * Holds one big and one small image object with the same fields.
     */
    public GoodsInfosBig goodsInfosBig;
    public GoodsInfosSmall goodsInfosSmall;

}
