/*
 * Shows shipment tracking for one order item. The static details (image, name, quantity, price,
 * carrier, number) come straight from intent extras. The tracking steps are fetched by AsyWuliu
 * through WuliudetailJsonService using the "wuliu_com" and "order_sn" extras. On a result,
 * dataForData turns each Wuliudetail into a map keyed "context" and "time" and stores the count in
 * code, then addview inflates one row per map. createView2 relies on that count to style the final
 * row and on index 0 to highlight the first, so dataForData must run before rows are built.
 */
package com.renlaren.glasses.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.Wuliudetail;
import com.renlaren.glasses.net.service.WuliudetailJsonService;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class WuliuDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Parallel arrays: text view ID[i] of each row shows the map value stored under key[i].
	 */
	private int[] ID = { R.id.TEXT1, R.id.TEXT2, };
	private String[] key = { "context", "time" };
	private ImageView bottomLine;
	private LinearLayout layout;
	/**
	 * Entry count of the last list passed through dataForData, 0 before any; createView2 compares
	 * it with j + 1 to find the final row.
	 */
	private int code;

	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.wuliu_detail);
		initHeadview();
		// The tracking request is started before initView fills the static fields; rows are added
		// later in onPostExecute.
		initData();
		initView();
	}

	private void initHeadview() {
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView(R.string.wuliu_detail);
		hideRightBtn();
	}

	/**
	 * 初始化数据，加载物流信息
	 */
	private void initData() {
		new AsyWuliu().execute();
	}

	public void initView() {
		Bundle bundle = getIntent().getExtras();
		String imgurl = bundle.getString("img_url");
		String good_name = bundle.getString("goods_name");
		String good_quantity = bundle.getString("goods_quantity");
		String good_price = bundle.getString("goods_price");
		String goods_com = bundle.getString("wuliu_com");
		String goods_sn = bundle.getString("order_sn");

		ImageView imgweb = (ImageView) findViewById(R.id.goods_img_wuliu);
		mImgLoad.loadImg(imgweb, imgurl, 0);
		TextView goodsname = (TextView) findViewById(R.id.goods_name_wuliu);
		goodsname.setText(good_name);
		TextView goodsnum = (TextView) findViewById(R.id.goods_num_wuliu);
		goodsnum.setText("x" + good_quantity);
		TextView goodsprice = (TextView) findViewById(R.id.goods_price);
		goodsprice.setText("￥" + good_price);
		TextView peisong = (TextView) findViewById(R.id.peisong_way);
		peisong.setText("配送方式：" + goods_com);
		TextView kuaidi = (TextView) findViewById(R.id.kuaidi_num);
		kuaidi.setText("快递单号：" + goods_sn);
	}

	/**
	 * 将物流信息转换为Map列表
	 * 
	 * @param arrayJson
	 */
	private ArrayList<Map<String, String>> dataForData(ArrayList<Wuliudetail> arrayJson) {
		// A null input gives null; an empty list gives an empty list and leaves code untouched.
		ArrayList<Map<String, String>> wuliuList = null;
		if (arrayJson == null) {
			wuliuList = null;
		} else {
			wuliuList = new ArrayList<Map<String, String>>();
			for (int i = 0; i < arrayJson.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				Wuliudetail wuliudt = arrayJson.get(i);
				map.put("context", wuliudt.context);
				map.put("time", wuliudt.time);
				wuliuList.add(map);
				// True only on the last pass, so code ends equal to the list size.
				if ((i + 1) == arrayJson.size()) {
					code = arrayJson.size();
				}
			}
		}
		return wuliuList;
	}

	/**
	 * 显示物流信息的方法，添加view
	 * 
	 * @param data
	 */
	private void addview(ArrayList<Map<String, String>> data) {
		bottomLine = (ImageView) findViewById(R.id.dash_line1);
		layout = (LinearLayout) findViewById(R.id.addview);
		// Rows are appended, in the order of data, after any children the addview layout already
		// holds.
		for (int i = 0; i < data.size(); i++) {
			Map<String, String> map = data.get(i);
			layout.addView(createView2(ID, map, key, i));
		}
	}

	/**
	 * 根据后台返回的数据封装数据
	 * 
	 * @param ID
	 * @param map
	 * @param CONTENT
	 * @param j
	 */
	private View createView2(int[] ID, Map<String, String> map, String[] CONTENT, int j) {
		// Row j gets light blue text, the blue dot icon and a hidden shuxian1 when j is 0, and the
		// end image when code equals j + 1. With 3 entries, row 0 is highlighted, row 2 gets
		// xiao_fang_kuai_line and row 1 gets repeat_dash_line; a single entry is both first and
		// last.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(R.layout.copywuliudetail_item, null);
		view.setLayoutParams(lp);
		for (int i = 0; i < ID.length; i++) {
			TextView text = (TextView) view.findViewById(ID[i]);
			// 加载数据
			text.setText(map.get(CONTENT[i]).toString());
			// 判断是否是第一行，是的话改字体颜色
			if (j == 0) {
				text.setTextColor(getResources().getColor(R.color.light_blue));
				// 改变第一行的状态图片颜色
				ImageView firstImg = (ImageView) view.findViewById(R.id.xiaoyuanquan);
				firstImg.setImageResource(R.drawable.wuliu_blue_icon);
				View shuxianimg1 = view.findViewById(R.id.shuxian1);
				shuxianimg1.setVisibility(View.INVISIBLE);
			}
		}
		ImageView dashImg = (ImageView) view.findViewById(R.id.dash_line1);
		// 判断是不是最后一行，是的话改变图片
		if (code == (j + 1)) {
			dashImg.setBackgroundResource(R.drawable.xiao_fang_kuai_line);
		} else {
			dashImg.setBackgroundResource(R.drawable.repeat_dash_line);
		}
		return view;
	}

	/**
	 * 异步任务加载物流信息
	 */
	private class AsyWuliu extends MyAsyncTask {
		protected Object doInBackground(Object... params) {
			// Reads the same carrier and order_sn extras that initView displays.
			Bundle bundle = getIntent().getExtras();
			String wuliu_com = bundle.getString("wuliu_com");
			String goods_sn = bundle.getString("order_sn");
			return new WuliudetailJsonService(mActivity).transfer_info(wuliu_com, goods_sn, mActivity);
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result adds no rows, so only the static item details show.
			if (result != null) {
				ArrayList<Wuliudetail> arrayJson = (ArrayList<Wuliudetail>) result;
				YokaLog.d("WuliuDetailActivity", "WuliuDetailActivity========" + arrayJson);
				ArrayList<Map<String, String>> data = dataForData(arrayJson);
				addview(data);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The left header button closes the screen.
		case R.id.leftImg:
			finish();
			break;
		default:
			break;
		}
	}
}
