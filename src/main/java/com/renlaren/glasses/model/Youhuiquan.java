package com.renlaren.glasses.model;

import java.util.ArrayList;

public class Youhuiquan {
    public String count; //	总优惠券数目
    public int pages; //	总页数
    public boolean next; //	是否还有下一页 true 有 false 无
    public ArrayList<YouhuiquanItem> list;
}
