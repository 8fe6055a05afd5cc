/*
 * Mutable statics holding the like state, like count and goods id of the last liked item.
 */
package com.renlaren.glasses.constants;

public class GlobalFlag {
	public static boolean isClickLike = false;  // 点亮心形的标志
	public static int wishes = 0;               // 心形的点赞数
	public static boolean isLike = false;         
	public static String goods_id = null;       // 点赞后的商品id
}
