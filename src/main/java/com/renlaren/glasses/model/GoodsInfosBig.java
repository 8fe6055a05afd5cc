package com.renlaren.glasses.model;

/**
 *  项目名称：商品搜索列表对应的数据对象 数據对象中list数据 列表数据中对应的是否隐形 自己数据对象中的模糊处理对象
 *
 */

public class GoodsInfosBig {
    /**
     * Position and size values are strings such as "50" and "150", not numbers, and img holds SVG
     * markup as text.
     */
    public String img; //图片 "img": "<svg><rect x=\"-393\" y=\"-297\" width=\"450\" height=\"371\" fill=\"rgb(255,255,255)\" filter=\"url(#blur)\" rx=\"100\" ry=\"100\"></rect></svg>"

    public String x; //图片 x值 "x": "50"

    public String y; //图片 y值 "y": "50"

    public String w; //图片 宽 "w": "150"

    public String h; //图片 高 "h": "105"
}
