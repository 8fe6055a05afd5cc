package com.renlaren.glasses.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.renlaren.glasses.R;

/******
 * 异步加载数据，构造时显示加载对话框，onPostExecute时关闭
 * (BaseActivity.MyAsyncTask 继承此类，用它自己的对话框)
 *******/
public abstract class MyAsyncTask extends AsyncTask<Object, Object, Object> {

	private ProgressDialog mDialog;

	protected MyAsyncTask() {
	}

	/**
	 * The dialog needs a window, so context must be an Activity. Construct tasks on the UI thread.
	 */
	protected MyAsyncTask(Context context) {
		mDialog = ProgressDialog.show(context, "",
				context.getResources().getString(R.string.data_loading_waiting));
	}

	@Override
	protected abstract Object doInBackground(Object... params);

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
