/*
 * Lets a user with no password set one. onClick checks the two fields and starts
 * SetPasswordAsytask, which sends the password. On status 200 it sets UserData.haspwd to 1, saves
 * that value through UserDataService and closes the screen. Other statuses show the server's
 * error_detail.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.db.service.UserDataService;
import com.renlaren.glasses.net.service.JsonDataService;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * 首次登录设置密码
 */
public class Dednglu_set_passwordActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView header;
	private ImageView leftImageView;
	private Button rightImageView;
	private EditText password, enter_password;
	private String pass1 = null, pass2;
	private JsonDataService mjJsonDataService;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.dednglu_set_password);
		mjJsonDataService = new JsonDataService(mActivity);
		layoutset();
	}

	private void layoutset() {
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView(R.string.set_password);
		setRightBtnText(R.string.complete, this);

		password = (EditText) findViewById(R.id.password);
		enter_password = (EditText) findViewById(R.id.password_again);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:// 左侧图标,返回
			finish();
			break;
		case R.id.rightImg:// 右侧,完成点击事件
			// pass1 and pass2 are kept in fields because the background task reads pass2 after
			// this method returns.
			pass1 = password.getText().toString();
			pass2 = enter_password.getText().toString();

			if (!StringUtil.checkStr(pass1)) {
				ToastUtil.showToast(mActivity, 0, "请填写密码", false);
				return;
			}

			// EditText.length() is the length of the text, so with the next check a password must
			// be 6 to 12 characters. For example, "abc12" (5 characters) and any 13-character
			// entry are both rejected.
			if (password.length() < 6) {
				ToastUtil.showToast(mActivity, 0, "密码不能小于6位", false);
				return;
			}

			if (password.length() > 12) {
				ToastUtil.showToast(mActivity, 0, "密码不能大于12位", false);
				return;
			}
			// pass2 equals pass1 only after this check passes, so the task can send pass2.
			if (!pass1.equals(pass2)) {
				ToastUtil.showToast(mActivity, 0, "密码输入不一致，请重新输入", false);
				return;
			}
			new SetPasswordAsytask().execute();

		}
	}

	// 提示服务器返回的错误信息
	public void errot_info(JSONObject object) {
		String error_info = object.optString("error_detail");
		if (StringUtil.checkStr(error_info)) {
			ToastUtil.showToast(mActivity, 0, error_info, true);
		}
	}

	private class SetPasswordAsytask extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			return mjJsonDataService.theFirstoutSet(pass2);
		}

		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			// A null or empty response is ignored and the screen stays open.
			if (obj != null && StringUtil.checkStr((String) obj)) {
				try {
					JSONObject jsonObject = new JSONObject((String) obj);
					if (jsonObject != null) {
						switch (jsonObject.optInt("status")) {
						case 200:
							ToastUtil.showToast(mActivity, 0, "密码设置成功", false);
							UserData.haspwd = 1;
							// Saves the flag as the string "1", keyed by the value held in
							// UserData.userPhone.
							new UserDataService(mActivity).saveData(Collections.singletonMap(UserData.userPhone, String.valueOf(UserData.haspwd)));
							finish();
							break;

						default:
							errot_info(jsonObject);
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
