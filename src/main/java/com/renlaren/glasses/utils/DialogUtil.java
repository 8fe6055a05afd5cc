/*
 * Shows a yes/no dialog. Confirming finishes the given Activity. Cancelling only dismisses the
 * dialog, because the negative button has a null listener.
 */
package com.renlaren.glasses.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renlaren.glasses.R;

/**
 * 对话框工具
 */
public class DialogUtil {

	/**
	 * 确认是否离开当前页面，确定时关闭activity
	 */
	public static void showConfirmCancleDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage("确定要离开当前页面吗？")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton(R.string.cancle, null).create().show();
	}
}
