/*
 * Plain record of one bar entry's id, titles, colors, image and two extra strings, all kept as
 * text.
 */
package com.renlaren.glasses.model;

/**
 * 描述：码表栏目...
 *
 *
 */

public class Bar {
    public String idx; //顶部栏目id

    public  String title; //标题

    public  String title_android; //android 标题

    public  String bgcolor;

    public  String bgimage;

    public String extra;

    public  String second;
}
