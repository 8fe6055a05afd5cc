/*
 * Shows the app's about screen. On start it loads a VersionMessage in the background and fills
 * eight text views from it, plus the installed version from DeviceParamsDB. The only click handler
 * is attached to the left title button and closes the screen.
 */
package com.renlaren.glasses.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.db.DeviceParamsDB;
import com.renlaren.glasses.model.VersionMessage;
import com.renlaren.glasses.net.service.JsonDataService;
import com.renlaren.glasses.utils.ToastUtil;

public class About_yokaActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "About_yokaActivity";

	private TextView text1 = null;
	private TextView text2 = null;
	private TextView text3 = null;
	private TextView text4 = null;
	private TextView text5 = null;
	private TextView text6 = null;
	private TextView text7 = null;
	private TextView text8 = null;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.about_yoka);
		layoutSet();
	}

	private void layoutSet() {
		hideRightBtn();
		setCentreTextView(R.string.about);
		setLeftBtnBg(R.drawable.back_up_down, this);
		initData();
	}

	private void initData() {
		(new LoadData()).execute();
	}

	@Override
	public void onClick(View v) {
		// Every view id falls to the default branch, so any click sent to this listener finishes
		// the activity.
		switch (v.getId()) {

		default:
			finish();
			break;
		}
	}

	/**
	 * Tries the request with the cache flag on and retries with it off only when that returns
	 * null; if both return null, a network error toast appears and the views stay unfilled.
	 */
	private class LoadData extends AsyncTask<Void, Void, VersionMessage> {

		@Override
		protected VersionMessage doInBackground(Void... params) {
			JsonDataService jsonDataService = new JsonDataService(mActivity);
			jsonDataService.setNeedCach(true);
			VersionMessage versionInfo = jsonDataService.getVersion();
			if (versionInfo == null) {
				jsonDataService.setNeedCach(false);
				versionInfo = jsonDataService.getVersion();
			}
			return versionInfo;
		}

		@Override
		protected void onPostExecute(VersionMessage vm) {
			super.onPostExecute(vm);
			if (vm == null) {
				ToastUtil.showToast(mActivity, R.string.network_exception, true);
			} else {
				// The views are looked up only after a successful load, so the text fields stay
				// null when loading fails.
				text1 = (TextView) findViewById(R.id.text1);
				text2 = (TextView) findViewById(R.id.text2);
				text3 = (TextView) findViewById(R.id.text3);
				text4 = (TextView) findViewById(R.id.text4);
				text5 = (TextView) findViewById(R.id.text5);
				text6 = (TextView) findViewById(R.id.text6);
				text7 = (TextView) findViewById(R.id.text7);
				text8 = (TextView) findViewById(R.id.text8);

				text1.setText(vm.appName);
				text2.setText(vm.appDesc);
				text3.setText("版本：" + DeviceParamsDB.appVersion);
				text4.setText(vm.companyWeb);
				text5.setText(vm.qqGroup);
				// text6 and text7 are not filled in order: text7 gets the company name and text6
				// the service phone.
				text7.setText(vm.companyName);
				text6.setText(vm.serviceTel);
				text8.setText(vm.copyright);
			}
		}

	}

}
