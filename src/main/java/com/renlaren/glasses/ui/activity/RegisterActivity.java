/*
 * Creates a new account from a phone number and a password typed twice. register checks the inputs
 * in a fixed order and stops at the first failure with a toast; only when every check passes does
 * AsyCommitData send the number and password to the server in the background. On a status 200
 * reply, the uid and token go into the static UserData fields and are persisted through
 * UserDataService. Then this screen and every activity collected in ParamsKey.list are finished.
 * The activity adds itself to that list in onInit, so a successful registration closes the whole
 * chain at once.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ParamsKey;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.db.service.UserDataService;
import com.renlaren.glasses.net.service.JsonDataService;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity implements OnClickListener {

	private EditText phone_num, pwd1, pwd2;
	private CheckBox checkBox;
	/**
	 * These are kept as fields because onPostExecute reads them after the task completes, to store
	 * the phone number and password.
	 */
	String phoneNum, pd1;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.denglu_enter_register);
		setLeftBtnBg(R.drawable.close_up_down, this);
		hideRightBtn();
		setCentreTextView(R.string.enter_regiser);
		initView();
		// Registers this screen in the shared list that a successful registration walks to finish
		// every screen in the flow.
		ParamsKey.list.add(this);
	}

	private void initView() {
		findViewById(R.id.register).setOnClickListener(this);
		phone_num = (EditText) findViewById(R.id.phone_num);
		pwd1 = (EditText) findViewById(R.id.pwd1);
		pwd2 = (EditText) findViewById(R.id.pwd2);
		findViewById(R.id.use_policy).setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.use_policy:// 使用条件
			// Only the policy page checks the network here; registration checks it later, inside
			// register.
			if (!NetworkUtil.isConnected(mActivity)) {
				ToastUtil.showToast(mActivity, R.string.network_exception, true);
				return;
			}
			IntentUtil.activityForward(mActivity,
					Denglu_clause_policyActivity.class, null, false);
			break;
		case R.id.register:
			register();
			break;
		case R.id.leftImg:
			finish();
			break;
		default:
			break;
		}
	}

	// 请求注册创建新账号
	private void register() {
		phoneNum = phone_num.getText().toString();
		pd1 = pwd1.getText().toString();
		String pd2 = this.pwd2.getText().toString();
		// 验证手机号
		if (!StringUtil.isMobileNO(phoneNum)) {
			ToastUtil.showToast(mActivity, 0, "请输入正确的手机号", true);

			// 验证密码
		} else if (!(StringUtil.isPassword(pd1) && StringUtil.isPassword(pd2))) {
			ToastUtil.showToast(mActivity, 0, "请输入6到13位的密码", true);
		} else if (!checkBox.isChecked()) {
			ToastUtil.showToast(mActivity, 0, "请阅读并同意使用条款和隐私政策",
					true);

		} else if (!NetworkUtil.isConnected(mActivity)) {
			ToastUtil.showToast(mActivity, R.string.network_exception, true);
		} else if (!pd1.equals(pd2)) {
			ToastUtil.showToast(mActivity, 0, "两次输入的密码不一致", true);
		} else {
			// 上传服务器注册请求号码
			commitData(phoneNum, pd1);
		}

	}

	private void commitData(String phoneNum, String pd1) {
		// The phone number goes first and the password second; doInBackground reads them in that
		// order as params[0] and params[1].
		new AsyCommitData().execute(phoneNum, pd1);
	}

	private class AsyCommitData extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			JsonDataService jsonService = new JsonDataService(mActivity);
			return jsonService.CreatNewAcount((String) params[0], (String) params[1]);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The result is cast straight to String. When checkStr rejects it, the user sees no
			// message at all.
			String resu = (String) result;
			if (StringUtil.checkStr(resu)) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(resu);
					// optInt returns 0 when "status" is missing, so a reply without a status is
					// treated as an error.
					if (200 != jsonObject.optInt("status")) {
						// 服务器返回错误信息
						String error_detail = jsonObject.optString("error_detail");
						// The error toast appears only when error_detail is present; otherwise the
						// failure is silent.
						if (StringUtil.checkStr(error_detail)) {
							ToastUtil.showToast(mActivity, 0, error_detail, true);
						}
						return;
					}

					// 注册成功，保存用户信息
					jsonObject = jsonObject.optJSONObject("data");
					UserData.userId = jsonObject.optString("uid");
					UserData.userToken = jsonObject.optString("accesstoken");
					UserData.userPhone = phoneNum;
					UserData.user_password = pd1;
					UserData.haspwd = 1;
					Map<String, String> detailMap = new HashMap<String, String>();
					detailMap.put("newuserid", UserData.userId);
					detailMap.put("newusertoken", UserData.userToken);
					detailMap.put("newuserphone", phoneNum);
					// The phone number itself is used as the key, mapped to the haspwd value "1".
					detailMap.put(phoneNum, String.valueOf(UserData.haspwd));
					new UserDataService(mActivity).saveData(detailMap);
					ToastUtil.showToast(mActivity, 0, "注册成功", true);
					RegisterActivity.this.finish();
					// Finishes every activity registered in ParamsKey.list, including this one;
					// the list is then cleared so it no longer holds finished activities.
					for (int i = 0; i < ParamsKey.list.size(); i++) {
						ParamsKey.list.get(i).finish();
					}
					ParamsKey.list.clear();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
