/*
 * Shows a centred toast after liking or unliking: the public method inflates a fresh love_toast
 * layout on each call, and the private one fills in its text and image and shows it through one
 * reused Toast.
 */
package com.renlaren.glasses.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaren.glasses.R;

/**
 * 喜欢/取消喜欢时居中显示的自定义Toast
 */
public class ShowloveToast {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Created on the first show and kept, so later calls only swap its view and duration.
	 */
	private Toast loveToast = null;

	public ShowloveToast(Context context, LayoutInflater inflater) {
		mContext = context;
		mInflater = inflater;
	}

	public void showloveToast(boolean liked) {
		View layout = mInflater.inflate(R.layout.love_toast, null);
		// liked gives the have_love image with "收藏成功", otherwise not_love with "取消收藏"; always
		// short.
		showloveToast(mContext, layout, liked ? R.drawable.detail_have_love : R.drawable.detail_not_love,
				liked ? "收藏成功" : "取消收藏", false);
	}

	/**
	 * 显示自定义Toast
	 * 
	 * @param context
	 * @param layout
	 * @param imgId
	 * @param text
	 * @param showLong
	 */
	private void showloveToast(Context context, View layout, int imgId,
			String text, boolean showLong) {
		if (loveToast == null) {
			loveToast = new Toast(context);
		}
		loveToast.setDuration(showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		loveToast.setView(layout);

		// The layout must contain love_text and love_img.
		TextView love_text = (TextView) layout.findViewById(R.id.love_text);
		love_text.setText(text);
		ImageView love_img = (ImageView) layout.findViewById(R.id.love_img);
		love_img.setBackgroundResource(imgId);

		loveToast.setGravity(Gravity.CENTER, 0, 0);
		loveToast.show();
	}
}
