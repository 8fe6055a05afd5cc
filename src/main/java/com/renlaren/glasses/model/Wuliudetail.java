/*
 * Holds one shipment tracking entry: its text and two time strings.
 */
package com.renlaren.glasses.model;

public class Wuliudetail {
    public String context;	//	物流内容
    public String time;	//	物流运输时间
    public String ftime;
}
