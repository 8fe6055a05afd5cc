/*
 * Three public strings, title, desc and url, for one help or share entry.
 */
package com.renlaren.glasses.model;

/**
 * 项目名称：帮助分享
 */
public class Helpshare {
    public  String title;
    public  String desc;
    public  String url;
}
