/*
 * List of StartImgItem entries with a count, a flag and its own cdn_domain string.
 */
package com.renlaren.glasses.model;

import java.util.ArrayList;

/**
 * 项目名称：启动页开始图片集合
 */
public class StartImg {
    public int count;
    public ArrayList<StartImgItem> list;
    public String flag;
    public  String cdn_domain;
}
