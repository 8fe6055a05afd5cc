/*
 * Edits one delivery address. initView reads addr_key from the intent extras; for key 2 it
 * prefills the fields and keeps addr_id, otherwise the form starts empty. Tapping the area opens
 * the popup picker, which writes the chosen area back into that field. The right button validates
 * the input and runs AsySaveAddr, which saves through AddressJsonService in the background and
 * then finishes. When editing, it also returns the new values with result code 4.
 */
package com.renlaren.glasses.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.db.service.AddressAreaSelectService;
import com.renlaren.glasses.model.Address_save;
import com.renlaren.glasses.net.service.AddressJsonService;
import com.renlaren.glasses.utils.KeyBoardUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

/**
 * 新增(addr_key 1)/修改(addr_key 2)收货地址
 */
public class ModifyAddrssActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ModifyAddrssActivity";
	/**
	 * 1 adds and 2 modifies; any value other than 2 is handled like adding.
	 */
	private int addr_key;
	/**
	 * Stays null unless addr_key is 2, so saving a new address sends no id.
	 */
	private String addr_id;
	private EditText edit_name, edit_mob, edit_detail;
	private TextView shouhuoren_area;
	private ViewGroup root;
	private AddressJsonService addressService;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.modify_address);
		addressService = new AddressJsonService(mActivity);
		initView();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_up_down, this);
		setRightBtnText(R.string.complete, this);
		root = (ViewGroup) findViewById(R.id.root);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_mob = (EditText) findViewById(R.id.edit_mob);
		edit_detail = (EditText) findViewById(R.id.edit_detail);
		shouhuoren_area = (TextView) findViewById(R.id.shouhuoren_area);
		shouhuoren_area.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// getExtras() is null for an intent without extras, so callers must always pass a bundle
		// that holds addr_key.
		addr_key = bundle.getInt("addr_key");
		YokaLog.d(TAG, "initView()==addr_key is " + addr_key);
		if (addr_key == 2) {
			setCentreTextView("修改地址");
			addr_id = bundle.getString("addr_id");
			edit_name.setText(bundle.getString("shouhuoren_name"));
			edit_mob.setText(bundle.getString("shouhuoren_mob"));
			shouhuoren_area.setText(bundle.getString("shouhuoren_area"));
			edit_detail.setText(bundle.getString("detail_address"));
		} else {
			setCentreTextView(R.string.add_new_address);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.shouhuoren_area:
			KeyBoardUtil.hideKeyboard(mActivity, root);
			// The instance is not kept: its constructor already shows the popup, and the three
			// lists hold it as their click listener.
			new AddressAreaSelectService(mActivity, mInflater, root, shouhuoren_area);
			break;
		case R.id.rightImg:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		String name = edit_name.getText().toString();
		String mob = edit_mob.getText().toString();
		String area = shouhuoren_area.getText().toString();
		String detail = edit_detail.getText().toString();
		// Name, area and detail must pass StringUtil.checkStr; the phone number is checked on its
		// own so that it gets a specific message.
		if (!StringUtil.checkStr(name) || !StringUtil.checkStr(area) || !StringUtil.checkStr(detail)) {
			ToastUtil.showToast(mActivity, R.string.input_empty, null, true);
		} else if (!StringUtil.isMobileNO(mob)) {
			ToastUtil.showToast(mActivity, 0, "请输入正确的手机号", true);
		} else {
			new AsySaveAddr(name, area, detail, mob).execute();
		}
	}

	/**
	 * 保存地址，修改时把新值交回地址详情(result 4)
	 */
	private class AsySaveAddr extends MyAsyncTask {
		/**
		 * Copied when the button is tapped, so the background save and the returned result use the
		 * same values even if the fields change.
		 */
		String name, area, detail, mob;

		AsySaveAddr(String name, String area, String detail, String mob) {
			this.name = name;
			this.area = area;
			this.detail = detail;
			this.mob = mob;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return addressService.address_save(name, area, detail, mob, addr_id, null);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Address_save saved = (Address_save) result;
			// A null result counts as failure; the screen stays open so the user can try again.
			if (saved == null) {
				ToastUtil.showToast(mActivity, 0, "保存地址失败", true);
				return;
			}
			ToastUtil.showToast(mActivity, 0, "地址已保存", true);
			if (addr_key == 2) {
				Intent intent = new Intent();
				intent.putExtra("shouhuoren_name", name);
				intent.putExtra("shouhuoren_area", area);
				intent.putExtra("shouhuoren_phone", mob);
				intent.putExtra("detail_address", detail);
				// The phone number goes back under shouhuoren_phone although it was read from
				// shouhuoren_mob, so the receiver must read that key.
				setResult(4, intent);
			}
			finish();
		}
	}
}
