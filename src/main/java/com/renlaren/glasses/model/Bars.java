/*
 * Holds a count, a time string and a list of BarsItem entries; the list stays null until assigned.
 */
package com.renlaren.glasses.model;

import java.util.ArrayList;

/**
 * 描述：map的bars...
 *
 *
 */

public class Bars {
    public int count; //数量： 0

    public String  utime; //周期时间：1461581472

    public ArrayList<BarsItem> list; //列表数据
}
