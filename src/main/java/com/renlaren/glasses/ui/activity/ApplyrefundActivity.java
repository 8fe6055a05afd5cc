/*
 * Collects a refund reason and card number for the order id in the launching intent and submits
 * them through MyOrderJsonService in AsyTuikuan. A reply with status 200 returns
 * TUIKUAN_RESULT_CODE to the caller and closes the screen, and any other reply shows a failure
 * toast.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.net.service.MyOrderJsonService;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 
 * 【申请退款】<br/>
 * 
 * 
 */
public class ApplyrefundActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit1, edit2;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.apply_refound);
		initView();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView(R.string.tuikuan_refound);
		hideRightBtn();
		findViewById(R.id.commit_tuikuan_refound).setOnClickListener(this);
		edit1 = (EditText) findViewById(R.id.edit1);
		edit2 = (EditText) findViewById(R.id.edit2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.commit_tuikuan_refound: {
				commit_tuikuan();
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

	private void commit_tuikuan() {
		new AsyTuikuan().execute();
	}

	private class AsyTuikuan extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			JSONObject object = null;
			// order_id is taken from the intent as is; the card number is required, but the reason
			// may be empty.
			String order_id = getIntent().getStringExtra("order_id");
			String desc = edit1.getText().toString();
			String card_no = edit2.getText().toString();
			if (!StringUtil.checkStr(card_no)) {
				ToastUtil.showToast(mActivity, 0, "您未提交支付卡号", true);
				// Returning null makes onPostExecute do nothing, so the screen stays open for the
				// card number to be entered.
				return object;
			}
			// 退款请求申请
			object = new MyOrderJsonService(mActivity).apply_refund(order_id, card_no, desc);
			return object;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONObject object = (JSONObject) result;
				// optInt gives 0 for a missing or non-numeric status, which counts as failure.
				if (200 == object.optInt("status")) {
					ToastUtil.showToast(mActivity, 0, "提交成功", true);
					// Tells the activity that started this one for a result that the refund was
					// submitted.
					setResult(ActionString.TUIKUAN_RESULT_CODE);
					finish();
				} else {
					ToastUtil.showToast(mActivity, 0, "提交失败", true);
				}
			}
		}

	}

}
