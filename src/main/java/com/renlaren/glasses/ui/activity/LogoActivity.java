/*
 * Splash screen that sets push tags, starts background loading and then moves on to either the
 * start-image page or the main page after roughly three seconds or more. Without a network it
 * skips loading and forwards after DELAYED_TIME through the handler. With a network it starts
 * DownloadService and runs AsyncLoad, which fetches payment info, the app version, the start image
 * and the menu. AsyncLoad also records in isopen whether the start image is switched on. The
 * start-image page is chosen only when isopen is true and the image exists, so the offline path
 * always goes to the main page.
 */
package com.renlaren.glasses.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.renlaren.glasses.R;
import com.renlaren.glasses.db.DeviceParamsDB;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.db.service.InitDataService;
import com.renlaren.glasses.model.Menu;
import com.renlaren.glasses.model.StartImg;
import com.renlaren.glasses.net.service.ImgJsonService;
import com.renlaren.glasses.net.service.JsonDataService;
import com.renlaren.glasses.net.service.MenuJsonService;
import com.renlaren.glasses.net.service.ZhifuService;
import com.renlaren.glasses.ui.service.DownloadService;
import com.renlaren.glasses.utils.ImgDownloadUtil;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class LogoActivity extends BaseActivity implements TagAliasCallback,Handler.Callback {
	private static final String TAG = "LogoActivity";
	private long startTime;
	private long endTime;
	private Handler mHandler;
	private static final int DELAYED_TIME = 3000;
	private ImgJsonService imgService;
	private boolean isopen = false;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls stay ahead
		// of it.
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.logo);
		mHandler = new Handler(this);
		setJpushTag();
		new InitDataService(mActivity).initSNSData();
		imgService = new ImgJsonService(mActivity);
		initData();
	}
	/**用设备、用户、版本和渠道信息设置JPush的标签*/
	private void setJpushTag() {
		YokaLog.d(TAG,"调用JPush API设置Tag==deviceId is "+ DeviceParamsDB.deviceId
				+",userId is "+ UserData.userId
				+",userPhone is "+ UserData.userPhone
				+",appVersion is "+ DeviceParamsDB.appVersion);
		// LinkedHashSet keeps insertion order and drops duplicate values; each value is added only
		// when StringUtil.checkStr accepts it.
		Set<String> tagSet = new LinkedHashSet<String>();
		if(StringUtil.checkStr(DeviceParamsDB.deviceId)){
			tagSet.add(DeviceParamsDB.deviceId);
		}
		if(StringUtil.checkStr(UserData.userId)){
			tagSet.add(UserData.userId);
		}
		if(StringUtil.checkStr(DeviceParamsDB.appVersion)){
			// The version gets a "v" prefix, so a version of 3 becomes the tag "v3".
			tagSet.add("v"+DeviceParamsDB.appVersion);
		}
		if(StringUtil.checkStr(UserData.userPhone)){
			tagSet.add(UserData.userPhone);
		}
		if(StringUtil.checkStr(DeviceParamsDB.channelID)){
			tagSet.add(DeviceParamsDB.channelID);
		}
		// The push call is made only when a context exists and at least one tag was collected.
		if(mContext!=null&&tagSet.size()>0){
			JPushInterface.setAliasAndTags(mContext, "", tagSet, this);
		}
	}

	private void initData() {
		if(!NetworkUtil.isConnected(mContext)){
        	mHandler.sendEmptyMessageDelayed(1, DELAYED_TIME);
		}else{
			mActivity.startService(new Intent(mActivity, DownloadService.class));
			new AsyncLoad().execute();
		}
	}

	private class AsyncLoad extends AsyncTask<Void, Void, ArrayList<Menu>>{
		@Override
		protected ArrayList<Menu> doInBackground(Void... params) {
			// startTime is taken on the worker thread and read in onPostExecute to measure how
			// long loading took.
			startTime = System.currentTimeMillis();
			JsonDataService jsonService = new JsonDataService(mActivity);
			ZhifuService zhifuService = new ZhifuService(mActivity);
			// Caching is turned off so these calls fetch fresh data; imgService is switched back
			// to caching in activityForward.
			zhifuService.setNeedCach(false);
			zhifuService.getAlipayInfo();
			jsonService.getVersion();
			/**获取开屏图*/
			imgService.setNeedCach(false);
			StartImg startImg = imgService.getStartImg();
			// Only the exact flag "open" sets isopen; a null image or any other flag leaves it
			// false.
			if(startImg!=null&&"open".equals(startImg.flag)){
				isopen = true;
			}
			MenuJsonService service = new MenuJsonService(mActivity);
			return service.getMenuList();
		}
		@Override
		protected void onPostExecute(ArrayList<Menu> result) {
			super.onPostExecute(result);
			endTime = System.currentTimeMillis();
			long differtime = endTime-startTime;
			YokaLog.d(TAG, "differtime is "+differtime+",startTime is "+startTime+",endTime is "+endTime);
			// A short load still waits a full DELAYED_TIME more rather than the remainder: a load
			// of 1200 ms forwards at about 4200 ms, while a load of 3500 ms forwards at once.
			if(differtime<DELAYED_TIME){
				mHandler.sendEmptyMessageDelayed(1, DELAYED_TIME);
			}else{
				activityForward();
			}
		}
	}
	/**跳转逻辑为:开屏图已存在且isopen为true时进入ShowStartImgActivity页面，
	 * 否则进入SlidingPresentshopActivity页面*/
	private void activityForward() {
		// With caching switched back on, the start image is requested again for the existence
		// check.
		imgService.setNeedCach(true);
		if(ImgDownloadUtil.checkImgExist(imgService.getStartImg())&&isopen){
			IntentUtil.activityForward(mActivity, ShowStartImgActivity.class, null, true);
		}else{
			IntentUtil.activityForward(mActivity, SlidingPresentshopActivity.class, null, true);
		}
	}
	@Override
	public void gotResult(int responseCode, String alias, Set<String> tags) {
		YokaLog.d(TAG,"gotResult()==arg0 is "+responseCode+",arg1 is "+alias+",arg2.toString is "+tags.toString());
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activityForward();
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback, as
		// Handler.Callback defines.
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
