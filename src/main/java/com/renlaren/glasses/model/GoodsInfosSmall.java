package com.renlaren.glasses.model;

/**
 *  项目名称：商品搜索列表对应的数据对象 数據对象中list数据 列表数据中对应的是否隐形 自己数据对象中模糊处理对象
 *
 */

public class GoodsInfosSmall {

    /**
     * Same fields as GoodsInfosBig; coordinates and sizes are kept as strings.
     */
    public String img; //小图片 "img": "<svg></svg>"

    public String x; //图片 x值 "x": "50"

    public String y; //图片 y值 "y": "50"

    public String w; //图片 宽 "w": "150"

    public String h; //图片 高 "h": "105"
}
