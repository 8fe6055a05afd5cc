/*
 * Turns on fake bold on the TextView's Paint, which draws the text bolder.
 */
package com.renlaren.glasses.utils;

import android.widget.TextView;

/**
 * 价格文字加粗
 */
public class TextViewPaint {

	public void getTextPaint(TextView textView) {
		textView.getPaint().setFakeBoldText(true);
	}
}
