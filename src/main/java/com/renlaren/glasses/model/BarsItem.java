package com.renlaren.glasses.model;

import java.util.Map;

/**
 * 描述：map的bars 中的数据
 *
 *
 */

public class BarsItem {
    public String img; //二级页面的栏目图片

    public String url; //地址


    public String title; //栏目名称

    public String utime; //时间： "1464153834"

    public int target; //： 0

    public String bar_id; //id

    /**
     * Search parameters stay a loose map, so the value types depend on the response.
     */
    public Map<String ,Object> search;
}
