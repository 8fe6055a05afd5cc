/*
 * Posts a Runnable that builds and shows the Toast, choosing between the string resource and the
 * given text.
 */
package com.renlaren.glasses.utils;

import android.content.Context;
import android.widget.Toast;

import com.renlaren.glasses.RenlaRenApplication;

/**
 * Toast工具，可在任意线程调用：通过RenlaRenApplication.runOnUiThread切到主线程显示
 */
public class ToastUtil {

	/**
	 * @param resId 文字资源id，为0时显示text
	 * @param text  resId为0时显示的文字
	 * @param flag  true：长时间显示，false：短时间显示
	 */
	public static void showToast(final Context context, final int resId, final String text, final boolean flag) {
		RenlaRenApplication.mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A non-zero resId wins even when text is also given.
				String msg = resId != 0 ? context.getString(resId) : text;
				Toast.makeText(context, msg, flag ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(Context context, int resId, boolean flag) {
		// Resource-only form: text is null, so the string from resId is shown.
		showToast(context, resId, null, flag);
	}
}
