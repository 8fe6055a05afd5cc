package com.renlaren.glasses.model;

import java.util.Map;

/**
 *  项目名称：商品搜索列表对应的数据对象 数據对象中list数据
 *
 */

public class GoodsInfoItem {
    public String goods_id; //商品id "goods_id": "14"

    public String goods_name; //商品名字 "goods_name": "prada 镜框"

    /**
     * price and market_price are ints, so fractional amounts cannot be held here.
     */
    public int price; //商品原价 商品有成本价，市场价.这就是原价整数 "price": 580

    public int market_price; //商品折扣价 "market_price": 580

    public String default_thumb; //商品默认图片 二级页面的栏目图片

   public String view_wishes;

    public boolean liked; //商品喜欢值 "liked": true

    /**
     * wishes is a String even though the example value is the number 1.
     */
    public String wishes; //商品想买值 "wishes": 1

    public  Map<String ,Object> sale_type_info; //详细信息对象

    public int sale_type; //商品类型定义 "sale_type": 0

    public String tags; //商品tag属性用  |分隔 "tags": "商务|时尚"

    public String cate_name; //商品种类 "cate_name": "镜架"

    public int stock; //商品库存 "stock": 10000

    public String weight; //商品重量 公斤 "weight": "2.000"

    public String brand_name; //商品品牌 "brand_name": "农人"


   /**
    * goodsInfos is a single nested object, not a list.
    */
   public GoodsInfos goodsInfos;
}
