/*
 * Deletes the on-disk image cache directory that ImageLoad fills, on a background thread while a
 * progress dialog is shown, then shows a success toast.
 */
package com.renlaren.glasses.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

public class ClearCachUtil {

	private Context mContext;
	public ClearCachUtil(Context con){
		mContext  = con ;
	}
	
	public void clearCach(){
		new AsyClearCach().execute();
	}
	
	
	private class AsyClearCach extends AsyncTask<Void, Void, Void>{

		private  ProgressDialog  pdialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 // The dialog is created on the UI thread before the work starts, so mContext must be
			 // a context that can host a dialog window.
			 pdialog = ProgressDialog.show(mContext, "", "正在清除缓存中...");
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			FileUtil.deleteFiles(ImageLoad.defaultImgDir);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ToastUtil.showToast(mContext, 0, "清除缓存图片成功", true);
			if(pdialog !=null && pdialog.isShowing()){
				pdialog.dismiss();
				pdialog = null ;
			}
		}
		
	}
}
