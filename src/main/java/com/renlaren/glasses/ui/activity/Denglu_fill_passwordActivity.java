/*
 * Lets a known phone number sign in, either by typing a password or by switching to an SMS code.
 * The phone number comes from the launching intent. A password tap is checked locally and then
 * sent by Fill_passwordAsytask, whose raw reply goes to RegLoginJsonService.LoginAfterForward. The
 * other link runs requestVerify to ask for a "login" code and, on status 200, opens
 * Denglu_fill_verification_codeActivity with the bundle from getPhone. Both tasks use the service
 * created in onInit, so onInit must run before any click.
 */
package com.renlaren.glasses.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ParamsKey;
import com.renlaren.glasses.net.service.RegLoginJsonService;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 登入，输入密码界面 
 */  
public class Denglu_fill_passwordActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "Denglu_fill_passwordActivity";
	private String userphone;
	private int way;
	private TextView enterImagview;
	private TextView fromPhonenumber_to_enter_text;
	private EditText fill_password_text;
	private Intent intent;
	private RegLoginJsonService regLoginService;


	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.denglu_fill_password);
		regLoginService=new RegLoginJsonService(mActivity);
		// The launching intent must carry extras with "phone" and "way"; getExtras() returns null
		// when the intent has no extras at all.
		userphone = getIntent().getExtras().getString("phone");
		way=getIntent().getExtras().getInt("way");
		layoutSet();
		// Adds this screen to the shared ParamsKey.list, as the other sign-in screens also do.
		ParamsKey.list.add(Denglu_fill_passwordActivity.this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.from_phonenumber_to_enter:
			new requestVerify().execute(userphone,"login");
			break;
		case R.id.fill_password_enter_imageView:
			String fillPwd = fill_password_text.getText().toString();
			// An empty input is reported first. Only a non-empty value reaches the
			// StringUtil.isPassword format check, and only a value passing both checks is sent.
			if(!StringUtil.checkStr(fillPwd)){
				ToastUtil.showToast(mActivity, 0, "请填写密码", false);
			}else if(!StringUtil.isPassword(fillPwd)){
				ToastUtil.showToast(mActivity, 0, "账号或密码错误请重新填写", false);
			}
			else {
				new Fill_passwordAsytask().execute();
			}
			break;
		case R.id.leftImg:
			finish();
			break;
		default:
			break;
		}
	}

	/**设置布局界面*/
	public void layoutSet() {
		
		setCentreTextView(R.string.fill_password);
		hideRightBtn();
		setLeftBtnBg(R.drawable.back_up_down, this);

		fill_password_text = (EditText) findViewById(R.id.fill_passwordText);
		fromPhonenumber_to_enter_text = (TextView) findViewById(R.id.from_phonenumber_to_enter);
		enterImagview = (TextView) findViewById(R.id.fill_password_enter_imageView);
		fromPhonenumber_to_enter_text.setOnClickListener(this);
		enterImagview.setOnClickListener(this);
	}
	
	/**bundle传数据*/
	public Bundle getPhone() {
		Bundle bundle = new Bundle();
		bundle.putString("phone", userphone);
		// way is fixed to 2 so that the code screen posts its code with type "login", which
		// matches the "login" code request sent by requestVerify.
		bundle.putInt("way", 2);
		return bundle;
	}
	
	public class requestVerify extends MyAsyncTask{
		public requestVerify() {
			super();
			
		}

		@Override
		protected Object doInBackground(Object... params) {
			return  regLoginService.getSmsVerify((String) params[0],(String) params[1]);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result!=null){
				try {
					JSONObject obj = new JSONObject((String) result);
					// Only status 200 moves on to the code screen. Any other status shows
					// error_detail if it has text and otherwise stays silent; a null result or
					// unparsable JSON shows nothing.
					if(200 == obj.optInt("status")){
						IntentUtil.activityForward(mActivity, Denglu_fill_verification_codeActivity.class, getPhone(), false);
					}else{
						String error_Info = obj.optString("error_detail");
						if(StringUtil.checkStr(error_Info)){
							ToastUtil.showToast(mActivity, 0, error_Info, false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	public class Fill_passwordAsytask extends MyAsyncTask {
		public Fill_passwordAsytask() {
			super();
		}

		@Override
		protected Object doInBackground(Object... params) {
			YokaLog.d(TAG, "Fill_passwordAsytask==userphone is "+userphone);
			return regLoginService.sendPasswordToService(userphone, fill_password_text.getText().toString());
		}
		
		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			YokaLog.d(TAG, "Fill_passwordAsytask==data is "+object);
			// The raw response string and the phone are handed to LoginAfterForward, which decides
			// what follows the sign-in attempt.
			regLoginService.LoginAfterForward((String)object, userphone, mActivity);
		}
	}
	
}
