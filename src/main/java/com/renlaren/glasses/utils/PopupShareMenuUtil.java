/*
 * Shows a list dialog of three share targets. The chosen one opens SNSShareActivity with the share
 * title, link and image URL.
 */
package com.renlaren.glasses.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.renlaren.glasses.ui.activity.SNSShareActivity;

/**
 * 分享菜单：新浪微博、腾讯微博、QQ空间
 */
public class PopupShareMenuUtil {

	/**
	 * Order matters here: an item's index plus one is passed on as sourceid, so reordering this
	 * array changes which target opens.
	 */
	private static final String[] SHARE_ITEMS = { "新浪微博", "腾讯微博", "QQ空间" };

	/**
	 * @param parent 未使用（弹框居中显示），可为null
	 * @param content 分享描述
	 */
	public static void showPopupWindow(final Activity activity, View parent, final String imgUrl,
			final String shareUrl, final String title, String content) {
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(SHARE_ITEMS, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, SNSShareActivity.class);
						// 1 新浪微博，2 腾讯微博，3 QQ空间
						intent.putExtra("sourceid", which + 1);
						// The title is sent under the key "shopname".
						intent.putExtra("shopname", title);
						intent.putExtra("shareurl", shareUrl);
						intent.putExtra("imgurl", imgUrl);
						activity.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}
}
