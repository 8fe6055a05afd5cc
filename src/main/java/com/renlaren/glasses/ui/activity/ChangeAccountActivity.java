/*
 * Phone-number step of sign-in: the user enters a number, ticks the terms checkbox and taps next.
 * Validation then runs CheckAsytask, which asks the server whether the number exists. An existing
 * number goes to the password screen with way 2. A new number starts requestVerify, which requests
 * an SMS code with REG and, on success, opens the verification-code screen with way 1. Replies are
 * JSON strings where status 200 means success; any other status shows error_detail as a toast.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ChangeAccountActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "ChangeAccountActivity";
	private JsonDataService mJsonDataService;
	private TextView header;
	private CheckBox agree_chekbox;
	private TextView clause_policy_text;
	private EditText fill_number_edit;
	private TextView nextstep_imagview;
	public static String getPhoneNumber = "getphoneNumber";
	public static String REG = "reg";
	private boolean sign = false;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.denglu_fill_phone_number);
		mJsonDataService = new JsonDataService(mActivity);

		layoutSet();
		// Keeps a reference to this activity in the static list ParamsKey.list.
		ParamsKey.list.add(this);

	}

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

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.clause_policy:
			// The terms page opens only when a network is connected; otherwise a toast is shown
			// and nothing opens.
			if (!NetworkUtil.isConnected(mActivity)) {
				ToastUtil.showToast(mActivity, R.string.network_exception, true);
				return;
			}
			IntentUtil.activityForward(mActivity, Denglu_clause_policyActivity.class, null, false);
			break;
		case R.id.next_step:
			// Checks run in order: blank, mobile format, then the checkbox. The first failure
			// shows a toast and no request is sent.
			if (!StringUtil.checkStr(fill_number_edit.getText().toString())) {
				ToastUtil.showToast(mActivity, 0, "请输入正确的手机号", false);
				break;
			}
			if (!StringUtil.isMobileNO(fill_number_edit.getText().toString())) {
				ToastUtil.showToast(mActivity, 0, "请输入正确的手机号", false);
				break;
			}
			if (!agree_chekbox.isChecked()) {
				ToastUtil.showToast(mActivity, 0, "请阅读并同意使用条款和隐私政策", false);
				break;
			}
			new CheckAsytask().execute();
			
			break;
		
		default:
			break;
		}
	}

	/**
	 * way tells the next screen which path led there: 1 after an SMS code was requested for a new
	 * number, 2 for a number that already exists.
	 */
	public Bundle getPhone(int way) {
		Bundle bundle = new Bundle();
		bundle.putString("phone", fill_number_edit.getText().toString());
		bundle.putInt("way", way);
		return bundle;
	}
	/**
	 * Shows nothing when error_detail is missing or blank.
	 */
	public void errot_info(JSONObject jsonobject) {
		String error_detail = jsonobject.optString("error_detail");
		if (StringUtil.checkStr(error_detail)) {
			ToastUtil.showToast(mActivity, 0, error_detail, true);
		}
	}

	public class requestVerify extends MyAsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			// params[0] is the phone number and params[1] the request type (REG here), both cast
			// to String.
			return mJsonDataService.getSmsVerify((String)params[0], (String)params[1]);
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result ends silently, after super has closed the dialog.
			if (result == null) {
				return;
			}
			try {
				JSONObject jsonobject = new JSONObject((String) result);
				// optInt returns 0 when status is missing, so a reply without status counts as
				// failure.
				if (200 == jsonobject.optInt("status")) {
					IntentUtil.activityForward(mActivity, Denglu_fill_verification_codeActivity.class, getPhone(1), false);
				} else {
					errot_info(jsonobject);
				}
			} catch (JSONException e) {
				// Malformed JSON only prints a stack trace; the user sees no message.
				e.printStackTrace();
			}
		}
	}

	private class CheckAsytask extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			// Reads the EditText at the moment the background work runs, not when next was tapped.
			return mJsonDataService.getUseCheckMessage(fill_number_edit.getText().toString());
		}

		@Override
		protected void onPostExecute(Object data) {
			super.onPostExecute(data);
			YokaLog.d(TAG, "ChangeAccountActivity==data is " + data);
			if (data != null) {
				try {
					JSONObject jsonobject = new JSONObject((String) data);
					if (200 == jsonobject.optInt("status")) {
						// Replaces the reply with its inner data object; a missing data object
						// shows a toast and stops.
						jsonobject = jsonobject.optJSONObject("data");
						if (jsonobject == null) {
							ToastUtil.showToast(mActivity, 0, "data is null", true);
							return;
						}
						// optBoolean gives false when exist is missing, so such a number is
						// treated as unregistered and gets an SMS code request.
						if (jsonobject.optBoolean("exist")) {
							IntentUtil.activityForward(mActivity, Denglu_fill_passwordActivity.class, getPhone(2), false);
						} else {
							// 未注册，请求验证码
							new requestVerify().execute(fill_number_edit.getText().toString(), REG);
						}
					} else {
						errot_info(jsonobject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
