/*
 * Lists the lens packages that fit a prescription passed in by the caller. onInit builds the list
 * view and its adapter, copies the intent extras into int fields, then starts a background request
 * whose result fills the adapter. The task reads those fields, so they must be set before it runs.
 * An empty or missing result shows a toast and closes the screen.
 */
package com.renlaren.glasses.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.TaoCan;
import com.renlaren.glasses.net.service.TaocanJsonService;
import com.renlaren.glasses.ui.adapter.TaoCanAdapter;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 选择套餐页面
 * 
 */

public class ChooseTaocanActivity extends BaseActivity implements
		View.OnClickListener {

	private ArrayList<TaoCan> taoCanList;
	/**
	 * The jinshi and sanguang degree fields hold the double extras scaled by 100. jinshi_tongju
	 * and the zhouwei fields keep the int extras unchanged. All of them stay 0 when their extra is
	 * absent, and goods_id also stays 0 unless its string extra passes StringUtil.checkStr.
	 */
	private int goods_id, jinshi_left, jinshi_right, jinshi_tongju,
	sanguang_left, sanguang_right, sanguang_zhouwei_left, sanguang_zhouwei_right;
	private ListView taocan_listview;
	private TaoCanAdapter mTaoCanAdapter;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.choose_taochan);
		// Order matters here. The adapter must exist before the task's onPostExecute uses it, and
		// initParams must fill the fields before initData starts the task that reads them.
		initView();
		initParams();
		initData();
	}

	private void initParams() {
		Intent intent = getIntent();
		String _goods_id = intent.getStringExtra("goods_id");
		if (StringUtil.checkStr(_goods_id)) {
			goods_id = Integer.parseInt(_goods_id);
		}
		// Scaling by 100 and rounding turns the double into an int, so -2.25 becomes -225 and 1.75
		// becomes 175. Rounding stops a product that lands just below a whole number from being
		// cut down by the cast.
		jinshi_left = (int) Math.round(intent.getDoubleExtra("leftdushu", 0) * 100);
		jinshi_right = (int) Math.round(intent.getDoubleExtra("rightdushu", 0) * 100);
		jinshi_tongju = intent.getIntExtra("tongJu", 0);
		sanguang_left = (int) Math.round(intent.getDoubleExtra("leftshanguangDushu", 0) * 100);
		sanguang_right = (int) Math.round(intent.getDoubleExtra("rightshanguangDushu", 0) * 100);
		sanguang_zhouwei_left = intent.getIntExtra("zhouwei_left", 0);
		sanguang_zhouwei_right = intent.getIntExtra("zhouwei_right", 0);

	}
	
	private void initData() {
		new AsyTaocan().execute();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView("选择镜片套餐");
		findViewById(R.id.rightTxt).setVisibility(View.GONE);
		taocan_listview = (ListView) findViewById(R.id.taocan_listview);
		taocan_listview.setAdapter(mTaoCanAdapter = new TaoCanAdapter(
				mActivity, mImgLoad));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightTxt:
			commit();
			break;
		default:
			break;
		}

	}

	private void commit() {
	}

	
	private class AsyTaocan extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return new TaocanJsonService(mActivity).getTaocanList(goods_id, jinshi_left, jinshi_right, jinshi_tongju,
					sanguang_left, sanguang_right, sanguang_zhouwei_left, sanguang_zhouwei_right);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			taoCanList = (ArrayList<TaoCan>) result;
			// A null or empty list shows a toast saying no lens fits the degrees, then finishes
			// the activity, which sends the user back to choose again.
			if (taoCanList != null&&taoCanList.size()>0) {
				mTaoCanAdapter.setData(taoCanList);
				mTaoCanAdapter.notifyDataSetChanged();
			}else{
				ToastUtil.showToast(mActivity, 0, "没有适合您度数的镜片，请重新选择度数", true);
				mActivity.finish();
			}
		}

	}

}
