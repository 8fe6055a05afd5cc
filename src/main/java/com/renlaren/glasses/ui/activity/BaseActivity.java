/*
 * Base for the app's screens. onCreate sets up shared helpers (the activity itself, the
 * application object, an inflater and an ImageLoad), locks portrait orientation, registers the
 * activity with the application's activity manager and initializes ShareSDK, then calls onInit,
 * where subclasses build their UI. The title-bar and empty-state helpers look up views by fixed
 * ids and do nothing when the current layout lacks them. The inner MyAsyncTask shows a loading
 * dialog when it is constructed and dismisses it in onPostExecute. That dialog is kept in one
 * activity field, which onDestroy also dismisses, and finish unregisters the activity that
 * onCreate registered.
 */
package com.renlaren.glasses.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.renlaren.glasses.RenlaRenApplication;
import com.renlaren.glasses.R;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.YokaLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有activity的基类，app里的activity都需要继承这个基类
 */
public class BaseActivity extends FragmentActivity{

	private static final String TAG = "BaseActivity";
	protected Activity mActivity;
	protected LayoutInflater mInflater;
	protected ImageLoad mImgLoad;
	/**
	 * Created while the activity is constructed, so runnables posted to it run on that thread's
	 * looper, normally the main thread.
	 */
	public Handler mHandler = new Handler();
	public String currentUID;

	/**
	 * Hook called last in onCreate, after the fields are set and the activity is registered.
	 * Subclasses call setContentView here, and the default does nothing.
	 */
	protected void onInit(Bundle savedInstanceState) {
	}

	protected RenlaRenApplication mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// The cast needs the application class to be RenlaRenApplication; any other class throws
		// ClassCastException here.
		mContext = (RenlaRenApplication) getApplicationContext();
		mInflater = LayoutInflater.from(mActivity);
		mImgLoad = new ImageLoad(mActivity);
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Paired with popActivity in finish.
		mContext.getActivityManager().pushActivity(this);
		ShareSDK.initSDK(mActivity, "YOUR_SHARESDK_APP_KEY");//初始化第三方SDK
		// Called last so that overrides can already use mActivity, mContext, mInflater and
		// mImgLoad.
		onInit(savedInstanceState);
	}
	//用友盟来统计Activity显示了多少毫秒
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so the library sees when the screen is
		// shown and hidden.
		MobclickAgent.onResume(mActivity);
	}

	protected void hideLeftBtn() {
		View img = findViewById(R.id.leftImg);
		if (img != null) {
			// INVISIBLE keeps the space the view takes in the layout, unlike GONE.
			img.setVisibility(View.INVISIBLE);
		}
	}

	protected void hideRightBtn() {
		View img = findViewById(R.id.rightImg);
		if (img != null) {
			img.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置中间文字
	 */
	protected void setCentreTextView(int id) {
		// The int overload passes a string resource id to setText; the String overload below sets
		// literal text.
		TextView textview = (TextView) findViewById(R.id.textview);
		if (textview != null) {
			textview.setText(id);
		}
	}
	protected void setCentreTextView(String text) {
		TextView textview = (TextView) findViewById(R.id.textview);
		if (textview != null) {
			textview.setText(text);
		}
	}
	/**
	 * 设置左边按钮背景
	 */
	protected void setLeftBtnBg(int id, OnClickListener listener) {
		// Like every setter here, this is a no-op when the id is not in the current layout.
		ImageView img = (ImageView) findViewById(R.id.leftImg);
		if (img != null) {
			img.setImageResource(id);
			img.setOnClickListener(listener);
		}

	}

	/**
	 * 设置右上按钮背景
	 * 
	 * @param id
	 * @param listener
	 */
	protected void setRightBtnBg(int id, OnClickListener listener) {
		ImageView img = (ImageView) findViewById(R.id.rightImg);
		if (img != null) {
			img.setImageResource(id);
			img.setOnClickListener(listener);
		}
	}
	/*
	设置无数据时的提示图
	 */
	protected void setNodataDefaultImg(int id, OnClickListener listener) {
		ImageView img = (ImageView) findViewById(R.id.nodata_default_img);
		if (img != null) {
			img.setImageResource(id);
			img.setOnClickListener(listener);
		}
	}
	/*
	设置无数据时的提示文字
	 */
	protected void setNodataDefaultTxt(int id) {
		TextView txt = (TextView) findViewById(R.id.nodata_default_txt);
		if (txt != null) {
			txt.setText(id);
		}
	}
	/*
	显示无数据时的提示
	 */
	protected void showNodataDefaultTxt() {
		View ll = findViewById(R.id.nodata_default_ll);
		if (ll != null) {
			ll.setVisibility(View.VISIBLE);
		}
	}
	/*
	隐藏无数据时的提示
	 */
	protected void hideNodataDefaultTxt() {
		View ll = findViewById(R.id.nodata_default_ll);
		if (ll != null) {
			// GONE also removes the view's space from the layout.
			ll.setVisibility(View.GONE);
		}
	}
    /**
     * 设置右边按钮文字
     * 
     * @param id
     * @param listener
     */
    protected void setRightBtnText(int id, OnClickListener listener) {
        // Casts rightImg to Button, while setRightBtnBg casts the same id to ImageView. Each works
        // only in layouts where rightImg is that type; otherwise it throws ClassCastException.
        Button text = (Button) findViewById(R.id.rightImg);
        if (text != null) {
            text.setText(id);
            text.setOnClickListener(listener);
        }
    }
    /**
     * 设置右边文字
     * 
     * @param id
     * @param listener
     */
    protected void setRightTextview(int id, OnClickListener listener) {
        TextView textView = (TextView) findViewById(R.id.rightTxt);
        if (textView != null) {
            textView.setText(id);
            textView.setOnClickListener(listener);
        }
    }


	/******
	 * 异步加载数据
	 *******/
	protected abstract class MyAsyncTask extends
			com.renlaren.glasses.utils.MyAsyncTask {
		/**
		 * Constructing a task shows the dialog at once, so it must happen on the UI thread while
		 * the activity is alive. pdialog is the activity's single field, so a newer task's dialog
		 * replaces the reference to an older one.
		 */
		protected MyAsyncTask() {
			pdialog = ProgressDialog.show(mActivity,"",
					mActivity.getResources().getString(
							R.string.data_loading_waiting));
		}

		@Override
		protected abstract Object doInBackground(Object... params);

		@Override
		protected void onPostExecute(Object result) {
			// Subclasses call super first, so the dialog is gone before their own handling runs. A
			// task started there gets a fresh dialog.
			super.onPostExecute(result);
			YokaLog.d("MyAsyncTask","MyAsyncTask==onPostExecute()" +result);
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
				pdialog =null;
			}
		}
	}

	private ProgressDialog pdialog;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the SDK that onCreate initialized and clears ImageLoad's cached bitmaps.
		ShareSDK.stopSDK(mActivity);
		mImgLoad.clearCachBitmap();
		// Only a dialog that is still showing is dismissed and cleared here.
		if(pdialog != null) {
			if(pdialog.isShowing()) {
				pdialog.dismiss();
				pdialog = null;
			}
		}
	}
	@Override
	public void finish() {
		super.finish();
        // Removes the activity from the manager it was pushed onto in onCreate.
        mContext.getActivityManager().popActivity(this);
	}
}
