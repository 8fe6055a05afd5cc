package com.renlaren.glasses.db;

/**
 * 共用参数
 */
public class DataList {
}
