/*
 * Page of LoveGoodsItem entries with a size, a total kept as text, and a next-page flag.
 */
package com.renlaren.glasses.model;

import java.util.ArrayList;

/**
 * 项目名称：收藏夹
 */
public class LoveGoods {
   public int size;
    public ArrayList<LoveGoodsItem> list;
    public String total;
    public boolean next;
}
