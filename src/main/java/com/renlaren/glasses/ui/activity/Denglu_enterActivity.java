/*
 * Login screen. A tap on enter checks the phone number and password in order. AsyTask_enter then
 * sends them and passes the raw response, the phone and the activity to
 * RegLoginJsonService.LoginAfterForward, which decides what happens next. The other buttons close
 * the screen or open registration, phone-number sign-up or password recovery.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ParamsKey;
import com.renlaren.glasses.net.service.RegLoginJsonService;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;

/**
 * 登录界面额页面
 * 
 */
public class Denglu_enterActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText accent_phone_number, fillPassword;
	private Button rightImg_button;
	private TextView enter, creatNewUser;
	/**
	 * Set in onClick and read later by AsyTask_enter in the background, so they hold the values
	 * from the latest tap on enter.
	 */
	private String userphone, password;
	private ImageView leftImage;
	private RegLoginJsonService regLoginService;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.denglu_enter);
		layoutSet();
		// Created after layoutSet, but it is only used once a click starts the task.
		regLoginService = new RegLoginJsonService(this);
		ParamsKey.list.add(this);
	}

	void layoutSet() {
		findViewById(R.id.leftImg).setOnClickListener(this);
		findViewById(R.id.rightTxt).setOnClickListener(this);
		accent_phone_number = (EditText) findViewById(R.id.accounts_phoneNumber);
		fillPassword = (EditText) findViewById(R.id.enter_fill_password);
		enter = (TextView) findViewById(R.id.enter);
		enter.setOnClickListener(this);
		creatNewUser = (TextView) findViewById(R.id.creat_new_user);
		creatNewUser.setOnClickListener(this);
		findViewById(R.id.find_pwd).setOnClickListener(this);
		accent_phone_number.setFocusable(true);
		ParamsKey.list.add(this);
		setLeftBtnBg(R.drawable.close_up_down, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter: // 点击登录事件

			password = fillPassword.getText().toString();
			userphone = accent_phone_number.getText().toString();

			if (!StringUtil.checkStr(userphone)) {
				ToastUtil.showToast(mActivity, 0, "请输入有效用户名或密码~", false);
				return;
			}

			// A bad phone format and a bad password format show the same message, which does not
			// say which field is wrong.
			if (!StringUtil.isMobileNO(userphone)) {
				ToastUtil.showToast(mActivity, 0, "账号或密码错误请重新填写", false);
				return;
			}
			if (!StringUtil.checkStr(password)) {
				ToastUtil.showToast(mActivity, 0, "请填写密码~", false);
				return;
			}

			if (!StringUtil.isPassword(password)) {
				ToastUtil.showToast(mActivity, 0, "账号或密码错误请重新填写", false);
				return;
			}

			new AsyTask_enter().execute();
			break;
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightTxt:// 注册事件
			IntentUtil.activityForward(mActivity, RegisterActivity.class, null, false);
			break;
		case R.id.creat_new_user:// 手机号注册或登录
			IntentUtil.activityForward(mActivity, CreateNewAccountActivity.class, null, false);
			break;
		case R.id.find_pwd:// 忘记密码
			IntentUtil.activityForward(mActivity, FindPwdActivity.class, null, false);
			break;
		}
	}

	private class AsyTask_enter extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			return regLoginService.sendPasswordToService(userphone, password);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The result is cast straight to String and passed on, so LoginAfterForward handles a
			// failed or empty request.
			regLoginService.LoginAfterForward((String) result, userphone, mActivity);
		}

	}

}
