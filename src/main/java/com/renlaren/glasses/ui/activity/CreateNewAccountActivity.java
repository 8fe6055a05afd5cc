/*
 * Starts sign-up or login by phone number. onClick checks that the number is filled in and well
 * formed and that the terms checkbox is ticked. It then runs CheckAsytask, which asks the server
 * whether the number is registered. A registered number goes to the password screen with way 2. A
 * new number triggers requestVerify, which asks for an SMS code and, on success, opens the
 * verification-code screen with way 1. Both tasks show the server's error_detail on any non-200
 * status.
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

/** 注册一个新用户账号  fill_phonenumber*/
public class CreateNewAccountActivity extends BaseActivity implements View.OnClickListener {
	private EditText fill_number_edit;
	private TextView nextstep_imagview, clause_policy_text;
	private TextView header;
	private CheckBox agree_chekbox;
	public static String getPhoneNumber = "getphoneNumber";
	private JsonDataService mJsonDataService;
	public static String REG = "reg";
	private boolean sign = false;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.denglu_fill_phone_number);
		mJsonDataService = new JsonDataService(mActivity);
		layoutSet();
		// Adds this activity to the shared ParamsKey.list, as the login screen also does.
		ParamsKey.list.add(this);
	}

	public void layoutSet() {
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView(R.string.fill_phonenumber);
		hideRightBtn();

		agree_chekbox = (CheckBox) findViewById(R.id.agree_checkbox);
		clause_policy_text = (TextView) findViewById(R.id.clause_policy);
		fill_number_edit = (EditText) findViewById(R.id.yourself_number_text);
		nextstep_imagview = (TextView) findViewById(R.id.next_step);// 下一步
		clause_policy_text.setOnClickListener(this);
		nextstep_imagview.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.clause_policy:// 条款政策
			// The policy page loads its text over the network, so it is not opened while offline.
			if (!NetworkUtil.isConnected(mActivity)) {
				ToastUtil.showToast(mActivity, R.string.network_exception, true);
				return;
			}
			IntentUtil.activityForward(CreateNewAccountActivity.this, Denglu_clause_policyActivity.class, null, false);
			break;

		case R.id.next_step:// 下一步

			// 判断手机号码格式
			if (!StringUtil.checkStr(fill_number_edit.getText().toString())) {
				ToastUtil.showToast(mActivity, 0, "请填写手机号 ", false);
				return;
			}
			if (!StringUtil.isMobileNO(fill_number_edit.getText().toString()))// 判断手机号格式是否正确
			{
				ToastUtil.showToast(mActivity, 0, "请输入正确的手机号", false);
				return;
			}

			if (!agree_chekbox.isChecked()) {
				ToastUtil.showToast(mActivity, 0, "请阅读并同意使用条款和隐私政策", false);
				return;
			}

			new CheckAsytask().execute();
			break;
		case R.id.leftImg:// 返回;
			finish();
			break;
		}
	}

	/**
	 * Builds the extras that both forward paths share. Callers add "way" so the next screen knows
	 * which branch led to it.
	 */
	public Bundle getPhone() {
		Bundle bundle = new Bundle();
		bundle.putString("phone", fill_number_edit.getText().toString());
		return bundle;
	}

	// 提示服务器返回的错误信息
	public void errot_info(JSONObject object) {
		String error_info = object.optString("error_detail");
		if (StringUtil.checkStr(error_info)) {
			ToastUtil.showToast(mActivity, 0, error_info, true);
		}
	}

	/*
	 * 判断手机号是否注册过的网络请求
	 */

	private class CheckAsytask extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			// Reads the edit text again at run time, so an edit made after tapping next changes
			// the number that is checked.
			return mJsonDataService.getUseCheckMessage(fill_number_edit.getText().toString());

		}

		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			// A null response, or one that fails to parse as JSON, is dropped after its stack
			// trace is printed, which leaves the user on this screen.
			if (obj != null) {
				try {
					JSONObject jsonObject = new JSONObject((String) obj);
					switch (jsonObject.optInt("status")) {
					case 200:
						jsonObject = jsonObject.optJSONObject("data");
						// A 200 response without a data object does nothing.
						if (jsonObject != null) {
							if (jsonObject.optBoolean("exist")) {
								Bundle bundle = getPhone();
								bundle.putInt("way", 2);
								IntentUtil.activityForward(mActivity, Denglu_fill_passwordActivity.class, bundle, false);
							} else {
								new requestVerify().execute();
							}

						}
						break;

					default:
						errot_info(jsonObject);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class requestVerify extends MyAsyncTask {

		@Override
		protected String doInBackground(Object... params) {
			// Passes the literal "reg" as the second argument, the same text as the REG field. The
			// number is again read from the edit text when the task runs.
			return mJsonDataService.getSmsVerify(fill_number_edit.getText().toString(), "reg");
		}

		protected void onPostExecute(Object obj) {
			YokaLog.d("CreateNewAccountActivity", "CreateNewAccountActivity==obj is " + obj);
			super.onPostExecute(obj);
			if (obj != null) {
				try {
					JSONObject jsonObject = new JSONObject((String) obj);
					switch (jsonObject.optInt("status")) {
					case 200:
						if (jsonObject != null) {
							Bundle bundle = getPhone();
							bundle.putInt("way", 1);
							IntentUtil.activityForward(mActivity, Denglu_fill_verification_codeActivity.class, bundle, false);
						}
						break;

					default:
						errot_info(jsonObject);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
