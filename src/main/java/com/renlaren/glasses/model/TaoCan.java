/*
 * Plain holder of one item's price, thumbnail, ids, name and category id, filled field by field.
 */
package com.renlaren.glasses.model;

public class TaoCan{

    public String price;
    public String default_thumb;
//    是套餐返回的商品ID   非套餐和普通商品返回是用own_id
    public int glass_id;
    public int store_id;
    public String glass_name;
    public String cate_id;
}
