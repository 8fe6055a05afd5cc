/*
 * Asks for a phone number, checks with the server whether it has an account, then requests an SMS
 * code for sign-in or registration. A next-step tap validates the number's presence, its format
 * and the terms checkbox before CheckAsytask calls getUseCheckMessage. Its reply picks
 * requestVerify(2) with type "login" for an existing account, or requestVerify(1) with "reg"
 * otherwise. On status 200, requestVerify opens Denglu_fill_verification_codeActivity with the
 * phone and that way value.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ParamsKey;
import com.renlaren.glasses.net.service.JsonDataService;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.判断当前用户是否存在 2.转到相应的逻辑界面 
 *
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

	private TextView nextstep_imagview, clause_policy_text;
	private EditText fill_number_edit;
	private String userPhone;
	private JsonDataService mJsonDataService;
	private TextView header;
	private CheckBox agree_chekbox;
	public static String getPhoneNumber="getphoneNumber";
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.denglu_fill_phone_number);
		mJsonDataService=new JsonDataService(mActivity);
		layoutSet();
	}

	/** 设置界面布局 */
	public void layoutSet() {
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView(R.string.fill_phonenumber);
		hideRightBtn();
		
		agree_chekbox = (CheckBox) findViewById(R.id.agree_checkbox);
		clause_policy_text = (TextView) findViewById(R.id.clause_policy);
		fill_number_edit = (EditText) findViewById(R.id.yourself_number_text);
		nextstep_imagview = (TextView) findViewById(R.id.next_step);

		clause_policy_text.setOnClickListener(this);
		nextstep_imagview.setOnClickListener(this);
		ParamsKey.list.add(FindPwdActivity.this);
	}

	@Override
	public void onClick(View v) {
		 // Captured at the start of every click, before the switch, so CheckAsytask and
		 // requestVerify both work with the number as typed at the moment of the tap.
		 userPhone=fill_number_edit.getText().toString();
		switch (v.getId()) {
		case R.id.clause_policy:
			// The terms page opens only with a network connection; without one, a toast appears
			// and nothing else happens.
			if(!NetworkUtil.isConnected(mActivity)){
				ToastUtil.showToast(mActivity, R.string.network_exception, true);
				return;
			}
			IntentUtil.activityForward(this, Denglu_clause_policyActivity.class, null, false);
			break;
		case R.id.next_step:
			// 已有用户走登入验证；否则走注册验证
			if (!StringUtil.checkStr(fill_number_edit.getText().toString())) {
				ToastUtil.showToast(mActivity, 0, "请填写手机号", false);
			} else if (!StringUtil
					.isMobileNO(fill_number_edit.getText().toString())) {
				ToastUtil.showToast(mActivity, 0, "请输入正确的手机号", false);
			}
			else if(!agree_chekbox.isChecked()){
				ToastUtil.showToast(mActivity, 0, "请阅读并同意使用条款和隐私政策", false);
			}
			else {
				new CheckAsytask().execute();
			}
			break;
		case R.id.leftImg:
			finish();
			break;
		default:
			break;
		}

	}
	
	/**bundle传数据*/
	public Bundle getPhone(){
		Bundle bundle=new Bundle();
		bundle.putString("phone", fill_number_edit.getText().toString());
		return bundle;
	}


	/**
	 * Shows the server's error_detail when it has text; when it is empty, the fallback message
	 * asks the user to wait because requests came too fast.
	 */
	public void errot_info(JSONObject jsonobject){
		String error_Info=jsonobject.optString("error_detail");
		if (StringUtil.checkStr(error_Info)) {
			ToastUtil.showToast(mActivity, 0, error_Info, true);
		}else {
			ToastUtil.showToast(mActivity, 0, "您发送请求太快了，请休息一下稍后再试。", true);
		}
	}
	
	private class CheckAsytask extends MyAsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return  mJsonDataService.getUseCheckMessage(userPhone);
		}
		@Override
		protected void onPostExecute(Object data) {
			super.onPostExecute(data);
			YokaLog.d("onPostExecute", "onPostExecute()==data is "+data);
			// A null or empty reply does nothing, and a reply that is not valid JSON is only
			// printed to the stack trace.
			if(StringUtil.checkStr((String)data)){
				try {
					JSONObject jsonobject=new JSONObject((String)data);
					if(200==jsonobject.optInt("status")){
						jsonobject=jsonobject.optJSONObject("data");
						// A status 200 reply without a data object also ends silently, with no
						// code request.
						if(jsonobject!=null){
							// exist true means the number already has an account, so the code is
							// requested for sign-in (way 2); false requests one for registration
							// (way 1). The code screen maps these back to "login" and "reg".
							if(jsonobject.optBoolean("exist")){
								// 走登入逻辑
								new requestVerify(2).execute(userPhone,"login");
							}else{
								// 走注册逻辑
								new requestVerify(1).execute(userPhone,"reg");
							}
						}
					}
					else{
						errot_info(jsonobject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public class requestVerify extends MyAsyncTask{
		/**
		 * 1 for registration, 2 for sign-in; it is forwarded unchanged to the code screen as
		 * "way".
		 */
		int way = 0;
		public requestVerify(int way) {
			super();
			this.way = way;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mJsonDataService.getSmsVerify((String) params[0],(String) params[1]);
		}
		
		@Override
		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			if(StringUtil.checkStr((String)obj)){
				try {
					JSONObject jsonObject = new JSONObject((String)obj);
					if(200==jsonObject.optInt("status")){
						Bundle bundle=new Bundle();
						// The code screen gets the userPhone the code was sent to, whatever the
						// field holds by now.
						bundle.putString("phone", userPhone);
						bundle.putInt("way", way);
						IntentUtil.activityForward(mActivity, Denglu_fill_verification_codeActivity.class, bundle, false);
					}else{
						errot_info(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
