/*
 * Shows the account settings screen, where three switch images reflect whether Sina weibo, QQ
 * weibo and QQ tokens are stored, and where the cache can be cleared and the user logged out.
 * Tapping a switch does one of two things: if the account already counts as bound, it opens an
 * unbind confirmation; otherwise it turns the switch on and starts that platform's login with
 * mHandler attached. Login outcomes come back two ways. onActivityResult hands results to the QQ
 * SDK, the QQ weibo flow or the Sina SSO handler, and handleMessage sets a switch and saves the
 * SNS data. The switches are redrawn from the stored tokens on every onResume, so they show the
 * saved state after any flow returns.
 */
package com.renlaren.glasses.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.UserDataConstants;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.db.service.InitDataService;
import com.renlaren.glasses.db.service.UserDataService;
import com.renlaren.glasses.net.service.JsonDataService;
import com.renlaren.glasses.utils.ClearCachUtil;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.renlaren.share.QQSpaceShare;
import com.renlaren.share.QQweiboShare;
import com.renlaren.share.SinaweiboShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONObject;

/**
 * 账户设置
 *
 */
public class AcountSettingActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    
    private ListView account_setting_listview;
    /**
     * These helpers are created afresh on each tap in bindAccount and stay null until their switch
     * is tapped, which is why clearBindAccount and onActivityResult check for null first.
     */
    private SinaweiboShare mSinaweiboShare ;
    private QQweiboShare mQQweiboShare ;
    private QQSpaceShare mQQSpaceShare;
    private TextView logout_btn;
    /**
     * Built in onInit with this activity as the callback and handed to the share helpers, so their
     * login outcomes arrive in handleMessage.
     */
    private Handler mHandler;
    private Tencent mTencent;
    
    private static final String TAG = "AccountSettingActivity";
    /**
     * Switches for Sina weibo, QQ weibo and QQ, matching snsID 1, 2 and 3 in bindAccount and
     * clearBindAccount.
     */
    private ImageView sipButton1, sipButton2, sipButton3;
    
    private boolean isSetpwd = false;
    /**
     * Created in onInit and used only by ExitLogin for the logout request.
     */
    private JsonDataService mJsonService;
    
    @Override
    protected void onInit(Bundle savedInstanceState) {
    	super.onInit(savedInstanceState);
    	setContentView(R.layout.account_setting);
        // Views are bound before mHandler exists; this works because mHandler is only read when a
        // switch is tapped, after onInit has returned.
        initView();
        mHandler = new Handler(this);
        mJsonService = new JsonDataService(mActivity);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Re-reading the tokens each time the screen comes back, for example after a login
    	// activity finishes, keeps the switches in line with what is stored.
    	initBindView();
    }
    
    private void initView() {
        setLeftBtnBg(R.drawable.back_up_down, this);
        setCentreTextView("设置");
        hideRightBtn();
        sipButton1 = (ImageView)findViewById(R.id.sipButton1);
        sipButton2 = (ImageView)findViewById(R.id.sipButton2);
        sipButton3 = (ImageView)findViewById(R.id.sipButton3);
        sipButton1.setOnClickListener(this);
        sipButton2.setOnClickListener(this);
        sipButton3.setOnClickListener(this);
        findViewById(R.id.clearcach).setOnClickListener(this);
        logout_btn = (TextView) findViewById(R.id.logout_btn);
        // The logout button is shown and given a listener only when a user id is stored; otherwise
        // it is gone and cannot be clicked.
        if(StringUtil.checkStr(UserData.userId)){
        	logout_btn.setVisibility(View.VISIBLE);
        	logout_btn.setOnClickListener(this);
        }else{
        	logout_btn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only the image changes; the view keeps no checked flag, and initBindView works out on or off
     * from the stored tokens.
     */
    private void setCheckboxBg(ImageView imageView, boolean isChecked) {
        if (isChecked) {
            imageView.setImageResource(R.drawable.switch_on);
        } else {
            imageView.setImageResource(R.drawable.switch_off);
        }
    }
    
    /**
     * Each switch is on exactly when its token string passes StringUtil.checkStr.
     */
    private void initBindView() {
        YokaLog.d(TAG, "账号绑定的状态==sinaToken is " + UserDataConstants.sinaToken + ",qqweiboToken is " + UserDataConstants.qqweiboToken + ",qqToken is " + UserDataConstants.qqToken);
        if (StringUtil.checkStr(UserDataConstants.sinaToken)) {
            setCheckboxBg(sipButton1, true);
        } else {
            setCheckboxBg(sipButton1, false);
        }
        
        if (StringUtil.checkStr(UserDataConstants.qqweiboToken)) {
            setCheckboxBg(sipButton2, true);
        } else {
            setCheckboxBg(sipButton2, false);
        }
        
        if (StringUtil.checkStr(UserDataConstants.qqToken)) {
            setCheckboxBg(sipButton3, true);
        } else {
            setCheckboxBg(sipButton3, false);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sipButton1:{
                bindAccount(1, UserDataConstants.sinaUid,sipButton1);
                break;
            }
                
            case R.id.sipButton2:{
                // The QQ weibo uid is passed here, but bindAccount decides bound or not from
                // qqweiboToken in that case, not from the uid.
                bindAccount(2, UserDataConstants.qqweiboUid,sipButton2);
                break;
            }
            case R.id.sipButton3: {
                bindAccount(3, UserDataConstants.qqUid,sipButton3);
                break;
            }
            case R.id.clearcach:{
                ClearCachUtil clearUtil = new ClearCachUtil(mActivity);
                clearUtil.clearCach();
                break;
            }                
            case R.id.logout_btn:{
            	exitLogin();
            	break;
            }
            case R.id.leftImg: {
                finish();
                break;
            }
                
            default:
                break;
        }
    }
    
    
    /**
     * 
     * 【绑定账号】<br/>
     *
     * @param snsID 微博ID
     * @param uid 绑定账号的ID
     * @param sipButton 切换按钮视图
     */
    private void bindAccount(int snsID, String uid, ImageView sipButton){
        // A new helper replaces any earlier one on every tap. When bound, only the unbind dialog
        // appears. When not, the switch is turned on before login starts, and handleMessage or the
        // next initBindView settles it afterwards.
        switch (snsID) {
            case 1: {
                mSinaweiboShare = new SinaweiboShare(mActivity);
                if (StringUtil.checkStr(uid)) {
                    showAlertDialog(snsID, sipButton);
                } else {
                    setCheckboxBg(sipButton, true);
                    mSinaweiboShare.setHandler(mHandler, true);
                    mSinaweiboShare.sinaAuthLogin(false, false, null);
                }
                break;
            }
            case 2: {
                mQQweiboShare = new QQweiboShare(mActivity);
                if (StringUtil.checkStr(UserDataConstants.qqweiboToken)) {
                    showAlertDialog(snsID, sipButton);
                } else {
                    setCheckboxBg(sipButton, true);
                    mQQweiboShare.setHandler(mHandler, true);
                    mQQweiboShare.qqWeiboAuthLogin();
                }
                break;
            }
            case 3: {
                mQQSpaceShare = new QQSpaceShare(mActivity);
                if (StringUtil.checkStr(uid)) {
                    showAlertDialog(snsID, sipButton);
                } else {
                    setCheckboxBg(sipButton, true);
                    mQQSpaceShare.setHandler(mHandler);
                    mQQSpaceShare.setIsBind(true);
                    mQQSpaceShare.qqAuthLogin();
                }
                break;
            }
                
            default:
                break;
        }
    }
    
    /**
     * Runs from the unbind dialog, which bindAccount shows only after creating the matching
     * helper, so the field for snsID is set by then. The switch goes off and the save runs for any
     * snsID, including an unknown one.
     */
    private void clearBindAccount(int snsID, ImageView sipButton) {
    	switch (snsID) {
    	case 1: {
    		if (mSinaweiboShare != null) {
    			mSinaweiboShare.clearSinaData();
    		}
    		break;
    	}
    	case 2: {
    		if (mQQweiboShare != null) {
    			mQQweiboShare.clearQQWeiboData();
    		}
    		break;
    	}
    	case 3: {
    		if (mQQSpaceShare != null) {
    			mQQSpaceShare.clearQQData();
    		}
    		break;
    	}
    		
    	default:
    		break;
    	}
    	setCheckboxBg(sipButton, false);
    	// The same save handleMessage makes after each message, so every binding change on this
    	// screen ends with it.
    	new InitDataService(mActivity).saveSNSData();
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        YokaLog.d(TAG, "onActivityResult()==requestCode is " + requestCode + ",resultCode is " + resultCode);
        // QQ login results go to the QQ SDK first; QQ weibo and Sina results are handled
        // whichever switches were tapped before.
        if (mQQSpaceShare != null && mQQSpaceShare.mTencent.onActivityResult(requestCode, resultCode, data)) {
            // QQ login results are handled by the QQ SDK
        } else if(requestCode == 10){
            // Only resultCode 1 with an OAuthV1 of status 0 goes on to binding. Anything else is
            // dropped, and the switch bindAccount turned on is reset by initBindView when onResume
            // follows.
            if (resultCode == 1) {
                OAuthV1 oAuth1 = (OAuthV1) data.getExtras().getSerializable("oauth");
                System.out.println("onActivityResult()==oAuth1 is " + oAuth1);
                if (oAuth1.getStatus() == 0)
                    try {
                        mQQweiboShare.qqWeiboBindLogin(oAuth1, false, false, null, null);
                    } catch (Exception e) {
                        // A failed bind is printed and swallowed, leaving the switch to
                        // initBindView.
                        e.printStackTrace();
                    }
            }
        } else {
            // Every other request code is offered to the Sina SSO handler, but only if a Sina
            // helper exists and has one.
            if (mSinaweiboShare != null) {
                SsoHandler ssoHandler = mSinaweiboShare.getSsoHandler();
                YokaLog.d(TAG, "onActivityResult()==ssoHandler is " + ssoHandler);
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Codes map to switches as follows: 101 turns QQ on, 102 turns QQ weibo on, 103 turns Sina
        // on and -103 turns Sina off; any other code changes no switch.
        switch (msg.what) {
            case 102:{
                setCheckboxBg(sipButton2, true);
                break;
            }
            case 101:{
                setCheckboxBg(sipButton3, true);
                break;
            }
            case 103:{
                setCheckboxBg(sipButton1, true);
                break;
            }
            case -103: {
                setCheckboxBg(sipButton1, false);
                break;
            }
                
            default:
                break;
        }
        // Runs for every message, including codes no case handles.
        new InitDataService(mActivity).saveSNSData();
        // Returning false means the Handler's own handleMessage is also called.
        return false;
    }
    
    
    /**
     * Unbind confirmation; only the confirm button calls clearBindAccount, and cancel just closes
     * the dialog.
     */
    private void showAlertDialog(final int snsID,final ImageView sipButton) {
        Dialog alertDialog = new AlertDialog.Builder(this).setMessage("您确定要解除绑定吗？").setPositiveButton("确定",
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				clearBindAccount(snsID, sipButton);
        			}
        		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        			}
        		}).create();
        alertDialog.show();
    }
    
	private void exitLogin(){
		// Logout needs a server request, so it is refused with a toast while offline.
		if(!NetworkUtil.isConnected(mActivity)){
			ToastUtil.showToast(mActivity, R.string.network_exception, null, true);
		}else{
			showAlertDialog();
		}
	}
	
	/**
	 * This no-argument overload is the logout confirmation, separate from the unbind one above.
	 */
	private void showAlertDialog(){
		Dialog alertDialog = new AlertDialog.Builder(mActivity).setMessage(R.string.is_logout_account)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The logout request runs in the background while stored user data is
						// cleared at once. The user id goes with the request; ExitLogin clears it
						// whatever status comes back.
						new ExitLogin().execute();
						UserDataService userService = new UserDataService(mActivity);
						userService.clearData();
						ToastUtil.showToast(mActivity, R.string.logout_success, true);
						logout_btn.setVisibility(View.GONE);
					}
				}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
	
	 /**
	  * onComplete forwards the response to doComplete, an empty hook meant for overriding; the
	  * error and cancel callbacks do nothing.
	  */
	 private class BaseUiListener implements IUiListener {

	    	@Override
	        public void onComplete(JSONObject response) {
	            doComplete(response);
	        }
	        
	        protected void doComplete(JSONObject values) {
	        }

	        @Override
	        public void onError(UiError e) {
	        }

			@Override
			public void onCancel() {
			}

	    }
		
		/**
		 * onPostExecute runs on the main thread and repeats the clearData already done in the
		 * dialog, this time also nulling UserData.userId; the returned Integer is never read.
		 */
		private class ExitLogin extends AsyncTask<Void, Void, Integer>{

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
			}
		}
}
