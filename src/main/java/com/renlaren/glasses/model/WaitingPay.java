/*
 * One page of an order list: total count, page count, next-page flag and items.
 */
package com.renlaren.glasses.model;

import java.util.ArrayList;

public class WaitingPay {
    public String count; //	订单总数量
    public int pages; //	总页数
    public boolean  next; //	下一页
    public ArrayList<WaitingPayItem> list;
}
