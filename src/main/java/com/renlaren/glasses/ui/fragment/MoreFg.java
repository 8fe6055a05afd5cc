/*
 * Builds the "more" screen inside the sliding activity: a header photo, shortcuts to scanning,
 * feedback, update check, recommendations, about, settings, account switching, invite sharing and
 * logout. Taps are dispatched by view id in onClick once a network check passes. Most taps open
 * another activity, while invite, logout, coupon count and photo upload run in AsyncTasks whose
 * results touch the views on the main thread. The fragment registers itself with the host activity
 * as photo listener, so a finished pick or capture reaches showPhotoByData, which shows the local
 * image file and uploads it. A receiver for the "more" action is registered in initView and
 * unregistered in onDestroy, and logout sends that action.
 */
package com.renlaren.glasses.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.db.service.UserDataService;
import com.renlaren.glasses.model.Helpshare;
import com.renlaren.glasses.net.service.HelpJsonService;
import com.renlaren.glasses.net.service.JsonDataService;
import com.renlaren.glasses.net.service.UploadPhotoService;
import com.renlaren.glasses.net.service.YouhuiquanJsonService;
import com.renlaren.glasses.ui.activity.About_yokaActivity;
import com.renlaren.glasses.ui.activity.AcountSettingActivity;
import com.renlaren.glasses.ui.activity.CaptureActivity;
import com.renlaren.glasses.ui.activity.ChangeAccountActivity;
import com.renlaren.glasses.ui.activity.Dednglu_set_passwordActivity;
import com.renlaren.glasses.ui.activity.Denglu_enterActivity;
import com.renlaren.glasses.ui.activity.FeedbackActivity;
import com.renlaren.glasses.ui.activity.Recommend_Activity;
import com.renlaren.glasses.ui.activity.RegisterActivity;
import com.renlaren.glasses.ui.activity.SlidingPresentshopActivity;
import com.renlaren.glasses.ui.service.CheckUpdate;
import com.renlaren.glasses.utils.ImageTools;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.MyAsyncTask;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.PopupShareMenuUtil;
import com.renlaren.glasses.utils.ScreenUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.TakePhotoUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class MoreFg extends SlidingBaseFragment implements View.OnClickListener, SlidingPresentshopActivity.PhotoListener{
	private Button logout_btn;
	private TextView order_count_txt;
	private LinearLayout root;
	private JsonDataService mJsonService;
	private Receiver mReceiver;
	private String TAG = "MoreFGRECIVER";
	private ImageView photo_img;
	private TextView youhuiquan_count_txt;
	/**
	 * Screen width in pixels, read in initView before any layout params are built from it.
	 */
	int width = 0;
	private Handler handler;
	private boolean isClickYouhuquan = false;
	/**
	 * Set when logout sends the user to the set-password screen instead of logging out.
	 */
	private boolean isSetpwd = false;
	@Override
	protected int setContentView() {
		return R.layout.more;
	}

	@Override
	protected void initView() {
		width = ScreenUtil.getWidth(mActivity);
		// Without this registration, photo results from the host activity never reach
		// showPhotoByData.
		mActivity.setPhotoListener(this);
		findViewById(R.id.sao_yi_sao).setOnClickListener(this);
		findViewById(R.id.suges_feedback).setOnClickListener(this);
		findViewById(R.id.check_update).setOnClickListener(this);
		findViewById(R.id.app_recom).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.invite_friends).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);
		findViewById(R.id.photo_rl).setOnClickListener(this);
		findViewById(R.id.change_account).setOnClickListener(this);
		logout_btn = (Button) findViewById(R.id.logout_btn);
		logout_btn.setOnClickListener(this);
		mJsonService = new JsonDataService(mActivity);
		handler = new Handler();
		// Registered against mActivity, so onDestroy must unregister through the same activity to
		// avoid leaking the receiver.
		registerReceiver();
		photo_img = (ImageView) findViewById(R.id.photo_img);
		youhuiquan_count_txt = (TextView) findViewById(R.id.youhuiquan_count_txt);
		// The header starts at half the screen width in height, e.g. 1080 px wide gives 1080x540.
		// showPhotoImg changes it to two thirds (1080x720) once an image loads.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width/2);
		photo_img.setLayoutParams(params );
		// A null path with no upload shows only the cached local image, if its file exists.
		showPhotoImg(null,false);
	}


	@Override
	public void onClick(View v) {
		// The network check covers every button, including those that only open local screens.
		if(!NetworkUtil.isConnected(mActivity)){
			ToastUtil.showToast(mActivity, R.string.POOR_NETWORK_STATUS, true);
		}else {
			switch (v.getId()) {
			case R.id.logout_btn:
				exitLogin();
				break;
			case R.id.photo_rl:
				// A user with no id is sent to login instead of the picker.
				if(!StringUtil.checkStr(UserData.userId)){
					IntentUtil.activityForward(mActivity, Denglu_enterActivity.class, null, false);
				}else{
					TakePhotoUtil.ShowPickDialog(mActivity);
				}
				break;
			case R.id.sao_yi_sao://扫一扫
				Intent it = new Intent(mActivity,CaptureActivity.class);
				mActivity.startActivity(it);
				break;
			case R.id.suges_feedback://意见反馈
				IntentUtil.activityForward(mActivity, FeedbackActivity.class, null, false);
				break;
			case R.id.check_update://检查更新		
				checkUpdate();
				break;
			case R.id.app_recom://应用推荐			
				IntentUtil.activityForward(mActivity, Recommend_Activity.class, null, false);
				break;
			case R.id.about://关于		
				IntentUtil.activityForward(mActivity, About_yokaActivity.class, null, false);
				break;
			case R.id.invite_friends://邀请好友
				showPopuWindowShare();
				break;
			case R.id.setting://设置	
				IntentUtil.activityForward(mActivity, AcountSettingActivity.class, null, false);
				break;
			case R.id.change_account://切换账号
				ForwardWhichPage(ChangeAccountActivity.class);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Logged-in users go straight to clazz. Otherwise the bundle carries "isfinish" = 1 to login
	 * if a phone number is stored, or to registration if not.
	 */
	private void ForwardWhichPage(Class clazz) {
		if(StringUtil.checkStr(UserData.userId)){
			IntentUtil.activityForward(mActivity, clazz, null, false);
        }else{
        	Bundle bundle = new Bundle();
    		bundle.putInt("isfinish", 1);
    		if(StringUtil.checkStr(UserData.userPhone)){
    			IntentUtil.activityForward(mActivity, Denglu_enterActivity.class, bundle, false);
    		}else{
    			IntentUtil.activityForward(mActivity, RegisterActivity.class, bundle, false);
    		}
        }
	}

	private void showPopuWindowShare() {
		new AsyInviteReq(mActivity).execute();
	}
	
	/**
	 * Fetches the share title, description and link off the main thread. A null result shows no
	 * popup.
	 */
	private class AsyInviteReq extends MyAsyncTask{

		protected AsyInviteReq(Context context) {
			super(context);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return new HelpJsonService(mActivity).getHelpshareInfo();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result!=null){
				// The cast assumes the service returns a Helpshare whenever the result is not
				// null.
				Helpshare helpshare = (Helpshare)result;
				String title = helpshare.title;
		        String desc = helpshare.desc;
		        String url = helpshare.url;
		        PopupShareMenuUtil.showPopupWindow(mActivity, root, null, url, title, desc);
			}
		
		}
		
	}

	private void checkUpdate() {
		CheckUpdate update = new CheckUpdate(mActivity);
		update.checkUpdate();
	}

	
	/**
	 * A dropped network gives a toast; otherwise the user must confirm before anything is cleared.
	 */
	private void exitLogin() {
		if(!NetworkUtil.isConnected(mActivity)){
			ToastUtil.showToast(mActivity,R.string.network_exception,null, true);
		}else{
			showAlertDialog();
		}		
	}

	private void showAlertDialog(){
		Dialog alertDialog = new AlertDialog.Builder(mActivity)
						    .setMessage(R.string.is_logout_account)
						    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
						        	// A haspwd of zero or less leads to the set-password screen,
						        	// and the session is left as it is.
						        	if(UserData.haspwd<=0){
						        		isSetpwd = true;
						        		IntentUtil.activityForward(mActivity, Dednglu_set_passwordActivity.class, null, false);
						        	}else{
						        		// Stored session data is cleared right away; the user id stays
						        		// until ExitLogin has sent it with the logout request, then
						        		// ExitLogin clears it and re-sends the "more" broadcast, so
						        		// listeners get that broadcast twice.
						        		new ExitLogin().execute();
										UserDataService userService = new UserDataService(mActivity);
										userService.clearData();
										sendBroadCast();
										ToastUtil.showToast(mActivity,R.string.logout_success, true);
										logout_btn.setVisibility(View.GONE);
						        	}
						        }
						    }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
						        }
						    }).create();
		alertDialog.show();
	}
    /**
     * The returned code is not checked, so the user id and stored data are cleared on any result,
     * including a failed request.
     */
    private class ExitLogin extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			return mJsonService.logout();
		}
		@Override
		protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				UserData.userId = null;
				UserDataService userService = new UserDataService(mActivity);
				userService.clearData();
				sendBroadCast();
		}
    }
    /**
     * Listens only for the "more" action; the same action is sent by sendBroadCast.
     */
    private void registerReceiver() {
    	mReceiver = new Receiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("more");
		mActivity.registerReceiver(mReceiver, filter);
	}
	/**
	 * Nulling the field makes a second call a no-op rather than unregistering twice.
	 */
	private void unRegisterReceiver() {
		if(mReceiver!=null){
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
		
	private class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			YokaLog.d(TAG, "MOREFg==onReceive() is "+intent.getAction());
			// Hands the broadcast to the fragment's Handler as an empty message with what = 8.
			if("more".equals(intent.getAction())){
				handler.sendEmptyMessage(8);
			}
		}
		
	}
		
	/**
	 * Sent through the activity to every matching receiver, including this fragment's own.
	 */
	private void sendBroadCast(){
    	Intent intent = new Intent();
    	intent.setAction("more");
    	mActivity.sendBroadcast(intent);
    }
		
		@Override
		public void onResume() {
			super.onResume();
			// 登录后才显示退出按钮
			logout_btn.setVisibility(StringUtil.checkStr(UserData.userId) ? View.VISIBLE : View.GONE);
			// The coupon count is requested again on every resume while a user id is set.
			if(StringUtil.checkStr(UserData.userId)){
				requestMarkCount();
			}
		}

		@Override
		public void onDestroy() {
			unRegisterReceiver();
			super.onDestroy();
		}
		
		/**
		 * Reads "coupon_cnt" as a string. A count above zero makes the badge visible; a null map,
		 * empty string or zero leaves the badge as it was.
		 */
		private class AsyMarkCount extends AsyncTask<Void, Void, Map<String, Object>> {
			
			@Override
			protected Map<String, Object> doInBackground(Void... params) {
				return new YouhuiquanJsonService(mActivity).getYouhuiquanCount();
			}

			@Override
			protected void onPostExecute(Map<String, Object> map) {
				super.onPostExecute(map);
				if(map!=null){
					String coupon_cnt =  (String) map.get("coupon_cnt");
					if(StringUtil.checkStr(coupon_cnt)){
						int coupon_cntNum = Integer.parseInt(coupon_cnt);
						if(coupon_cntNum>0){
							youhuiquan_count_txt.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
		private void requestMarkCount(){
			new AsyMarkCount().execute();
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			YokaLog.d(TAG,"onActivityResult()==requestCode is "+requestCode+",resultCode is "+resultCode+",RESULT_OK is "+mActivity.RESULT_OK);
			if(resultCode == mActivity.RESULT_OK){
				switch (requestCode) {
				case 0:// 这里是获得拍照后图片
					// The camera writes to image.jpg at the external storage root; a missing or
					// unreadable file keeps the current photo.
					Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/image.jpg");  
					if(bitmap == null){// 照片文件不存在或无法解码，保留原来的图片
						break;
					}
				    // Each side shrinks to a fifth, e.g. 3000x4000 becomes 600x800. The full-size
				    // bitmap is recycled only after the copy exists.
				    Bitmap newBitmap = ImageTools.zoomBitmap(bitmap,bitmap.getWidth() / 5, bitmap.getHeight() / 5);  
				    bitmap.recycle();
				    photo_img.setImageBitmap(newBitmap);
				    // The scaled copy is saved under the current time in milliseconds as its name,
				    // so each capture gets a new file.
				    ImageTools.savePhotoToSDCard(newBitmap, Environment.getExternalStorageDirectory()  
			             .getAbsolutePath(), String.valueOf(System.currentTimeMillis()));  

					break;
				case 1:// 这里得到图片
					 ContentResolver resolver = mActivity.getContentResolver();  
					 Uri originalUri = data.getData();  
					try {
						// Decodes the picked image at full size before scaling it to a fifth per
						// side, the same as the camera path.
						Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
						if(photo != null){
							Bitmap smallBitmap = ImageTools.zoomBitmap(photo,photo.getWidth() / 5, photo.getHeight() /5);
							photo.recycle();
							photo_img.setImageBitmap(smallBitmap);
						}
					
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}  
					
					 break;
				case 2:// 当选择拍照时调用
					if (data != null) {
						data.getData();
						System.out.println("Data");
					} else {
						System.out.println("File");
						String fileName = mActivity.getSharedPreferences("temp", Context.MODE_WORLD_WRITEABLE).getString("tempName", "");
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
					}
					break;
				case 3:// 当选择从本地获取图片时
		            	Bitmap photo = null;  
						// The URI's path is tried as a file first; if that decodes nothing, the
						// "data" extra bitmap from the intent is used instead.
						Uri photoUri = data.getData();  
						if (photoUri != null) {  
							photo = BitmapFactory.decodeFile(photoUri.getPath());  
						}   
						if (photo == null) {  
							Bundle extra = data.getExtras();  
							if (extra != null) {  
								photo = (Bitmap) extra.get("data");  
								ByteArrayOutputStream stream = new ByteArrayOutputStream();  
								photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);  
							}  
						}  
						photo_img.setImageBitmap(photo);
					
					break;
				default:
					break;
				}
			}
		}


		/**
		 * 
		 * @param imgPath
		 * @param needUpload  是否需要重新上传
		 */
		private void showPhotoImg(String imgPath,boolean needUpload){
			// The local path replaces the argument whenever that file exists, so imgPath matters
			// only when it is missing.
			String localimgPath = TakePhotoUtil.localimgPath;
			
			if(new File(localimgPath).exists()){
				imgPath = localimgPath;
			}
			if(StringUtil.checkStr(imgPath)){
				File imgFile = new File(imgPath);
				if(imgFile.exists()){
					int width = ScreenUtil.getWidth(mActivity);
					Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
					if(bitmap!=null && !bitmap.isRecycled()){
						
						// Height becomes two thirds of the screen width, e.g. 1080 gives 720.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width*2/3);
						photo_img.setLayoutParams(params );
						// Set as the background, not the image source, so it sits under any bitmap
						// set by onActivityResult.
						photo_img.setBackground(new BitmapDrawable(bitmap));
						// Only uploads once the file has decoded into a usable bitmap.
						if(needUpload)
							new AsyUpload().execute(imgPath);
					}
				}
			}
		}
		
		/**
		 * Uploads the file under the "touxiang" label, passing its byte length as a string. The
		 * boolean result picks the success or failure toast.
		 */
		private class AsyUpload extends AsyncTask<String, String, Boolean>{

			@Override
			protected Boolean doInBackground(String... params) {
				String imgpath = params[0];
				File uploadFile = new File(imgpath);
				UploadPhotoService service = new UploadPhotoService(mActivity);
				return service.uploadPhoto("touxiang", String.valueOf(uploadFile.length()), uploadFile);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					ToastUtil.showToast(mActivity, 0, "上传图片成功", true);
				}else{
					ToastUtil.showToast(mActivity, 0, "上传图片失败", true);
				}
			}
			
			
			
		}
		/**
		 * Only calls super, so the fragment keeps default configuration handling.
		 */
		@Override
		public void onConfigurationChanged(Configuration config) {
			super.onConfigurationChanged(config);
		}

		@Override
		public void showPhotoByData(Uri picdata) {
			File uriFile = TakePhotoUtil.tempFile;
			if(uriFile!=null && uriFile.exists()){
				showPhotoImg(TakePhotoUtil.localimgPath,true);
			}
		}

}
