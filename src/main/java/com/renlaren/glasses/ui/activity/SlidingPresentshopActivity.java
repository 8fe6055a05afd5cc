/*
 * Hosts a three-pane sliding layout: a centre fragment in front, a left fragment behind it and a
 * right fragment as a secondary menu, all placed during onCreate. A broadcast receiver, registered
 * in onCreate and removed in onDestroy, forwards goods-info bundles and right-menu filter strings
 * to listeners that other code installs through the public setters. Activity results from picking
 * or taking a photo are sent to TakePhotoUtil for cropping, and the crop result goes to the
 * PhotoListener. The back key needs two presses within three seconds to leave.
 */
package com.renlaren.glasses.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import cn.sharesdk.framework.ShareSDK;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.renlaren.glasses.RenlaRenApplication;
import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.ui.fragment.CentreFg;
import com.renlaren.glasses.ui.fragment.LeftFg;
import com.renlaren.glasses.ui.fragment.RightFg;
import com.renlaren.glasses.ui.service.CheckUpdate;
import com.renlaren.glasses.utils.DisplayUtil;
import com.renlaren.glasses.utils.TakePhotoUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SlidingPresentshopActivity extends SlidingFragmentActivity {

	private final static String TAG="SlidingPresentshopActivity";
	
	public SlidingPresentshopActivity mActivity;
	private RenlaRenApplication app;

	public RenlaRenApplication mContext;
	public LayoutInflater mInflater;
	/**
	 * True only during the three seconds after a first back press; a second back press in that
	 * window is passed to the superclass instead of being consumed.
	 */
	private boolean canExit=false;

	private Receiver mReceiver;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets TakePhotoUtil's shared static temp file on every creation, before any photo
		// request can start.
		TakePhotoUtil.tempFile=new File(TakePhotoUtil.localimgPath);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
		
		mActivity = this;
		
		mContext = (RenlaRenApplication) getApplicationContext();
		// The same activity manager is told to pop every activity in onDestroy, so closing this
		// screen also clears the others it holds.
		mContext.getActivityManager().pushActivity(this);
		
		mInflater = LayoutInflater.from(mActivity);
    	
    	// Paired with unRegReceiver in onDestroy; mReceiver is non-null only between the two
    	// calls.
    	regReceiver();
    	
    	initSlidingMenu();
		// set the Above View
		setContentView(R.layout.center_content);
		// Each pane's layout must be set before its transaction, because the container ids are
		// only found in those layouts. commitAllowingStateLoss lets the commit go through even
		// after state is saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.centre_content_id, new CentreFg())
				.commitAllowingStateLoss();

		
		// set the Behind View
		setBehindContentView(R.layout.left_content);
		getSupportFragmentManager().beginTransaction().replace(R.id.left_content_id, new LeftFg()).commitAllowingStateLoss();
		// set the Secondary (right) View
		getSlidingMenu().setSecondaryMenu(R.layout.right_content);
		getSupportFragmentManager().beginTransaction().replace(R.id.right_content_id, new RightFg()).commitAllowingStateLoss();
		
		// Runs an automatic update check on every creation of this activity.
		CheckUpdate          update = new CheckUpdate(mActivity);
		update.setAutoUpdate(true);
		update.checkUpdate();
	}

	/**
	 * Configures both side menus to open by a swipe anywhere on the front view, with a 30-pixel
	 * shadow and full fade.
	 */
	public SlidingMenu initSlidingMenu(){
		// customize the SlidingMenu
		SlidingMenu menu = getSlidingMenu();

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		menu.setBehindOffset((int)(DisplayUtil.wh[0]*0.415625));
		// The second call replaces the first, so the front view keeps about 29.7 percent of the
		// screen width; a width of 640 gives an offset of 190 pixels.
		menu.setBehindOffset((int)(DisplayUtil.wh[0]*0.296875));

		menu.setFadeDegree(1.f);

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidth(30);
		menu.setShadowDrawable(getResources().getDrawable(R.drawable.sliding_shap));
		menu.setFadeEnabled(true);
		return menu;
	}
	public void showLeftContent() {
		toggle();
	}

	public void showCenterContent() {
		showContent();
	}

	public void showRightContent() {
		showSecondaryMenu();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean retval;
		// Only the first event of a press counts, so holding the key does not arm and confirm the
		// exit by itself.
		if (keyCode==KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0) {
			if(canExit){
				retval=super.onKeyDown(keyCode, event);
			}else{
				oneAgainExit();
				retval=true;
			}
		}else{
			retval=super.onKeyDown(keyCode, event);
		}
		return retval;
	}
	/**
	 * Arms the exit flag and shows the hint; the Timer clears it again on its own thread 3000 ms
	 * later.
	 */
	private void oneAgainExit(){
		canExit=true;
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				canExit=false;
			}
		}, 3000);
		ToastUtil.showToast(SlidingPresentshopActivity.this, R.string.one_again_exit,null,true);
	}
	protected void onDestroy() {
		super.onDestroy();
		unRegReceiver();

		mContext.getActivityManager().popAllActivity();
		ShareSDK.initSDK(mActivity, "YOUR_SHARESDK_APP_KEY");

	}
	
	/**
	 * Request code 1 is the gallery, 2 is the camera and 3 is the cropped result; super is called
	 * after every branch so fragments still receive the result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		YokaLog.d("refreshData", "onActivityResult==requestCode is "+requestCode+",resultCode is "+resultCode+",RESULT_OK is "+RESULT_OK);
		
		
		switch (requestCode) {  
		case 1: // 相册 
			if (data != null){
				//取到照相的资源给TakePhotoUtil处理
				TakePhotoUtil.startPhotoZoom(mActivity, data.getData());
			}
			break;
		case 2: // 拍照  
			
			// 取消拍照时没有照片可剪裁
			if (resultCode != RESULT_OK) {
				break;
			}
			// The camera result is read from a fixed file in external storage, not from the
			// returned Intent.
			File temp = new File(    
					Environment.getExternalStorageDirectory()   
					+ "/xiaoma.jpg"); 
			//剪裁图片
			TakePhotoUtil.startPhotoZoom(SlidingPresentshopActivity.this, Uri.fromFile(temp));      
			break;
		case 3:
			// A null Intent or no listener drops the cropped image silently.
			if(data != null){
				if(mPhotoListener != null){
					mPhotoListener.showPhotoByData(data.getData());
				}
			}
			break;
		default:  
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public interface SearchListener{
		public void search(String content);
		public void compareLove(Intent intent);
	}
	private SearchListener mListener;
	public void setSearchListener(SearchListener listener){
		mListener = listener;
	}
	
	
	public interface PhotoListener{
		public void showPhotoByData(Uri uri);
	}
	private PhotoListener mPhotoListener;
	public void setPhotoListener(PhotoListener listener){
		mPhotoListener = listener;
	}
	
	
	
	public interface GoodsInfoListener{
		public void showGoodsInfo(Bundle bundle);
	}
	private GoodsInfoListener mGoodsInfoListener;
	public void setGoodsInfoListener(GoodsInfoListener listener){
		mGoodsInfoListener = listener;
	}
	
	public interface RfgGoodsInfoListener{
		public void showRfgGoodsInfo (String params);
	}
	private RfgGoodsInfoListener mRfgGoodsInfoListener;
	public void setRfgGoodsInfoListener(RfgGoodsInfoListener listener){
		mRfgGoodsInfoListener = listener;
	}

	private void regReceiver() {
		mReceiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActionString.GOODS_INFO_ACTION);
		filter.addAction(ActionString.RIGHT_MENU_SAIXUAN);
		mActivity.registerReceiver(mReceiver, filter);
	}

	private void unRegReceiver() {
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	/**
	 * Dispatches by action only; each branch does nothing when its listener has not been set.
	 */
	private class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			YokaLog.d(TAG, TAG+"==onReceive()==action is "+action+",GOODS_INFO_ACTION is "+ActionString.GOODS_INFO_ACTION);
			
			if(ActionString.GOODS_INFO_ACTION == action || ActionString.GOODS_INFO_ACTION.equals(action)){
				// The whole extras bundle is forwarded unchanged to the goods-info listener.
				Bundle bundle = intent.getExtras();
				 YokaLog.d(TAG, TAG+"==GOODS_INFO_ACTION==bundle.toString is "+bundle.toString());
				 if(mGoodsInfoListener != null){
						mGoodsInfoListener.showGoodsInfo(bundle);
					}
			
			}else if(ActionString.RIGHT_MENU_SAIXUAN.equals(action)){
				
				// The string may be null when the extra is absent; it is passed on as is.
				String saixuanparams = intent.getStringExtra("right_params");
				
				if(mRfgGoodsInfoListener != null){
					mRfgGoodsInfoListener.showRfgGoodsInfo(saixuanparams);
				}
				
			}
		}
		
	}


	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
