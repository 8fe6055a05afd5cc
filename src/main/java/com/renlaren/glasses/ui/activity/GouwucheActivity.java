/*
 * Shows the user's shopping cart, lets rows be checked by tapping them, keeps a running subtotal,
 * deletes checked rows on the server and passes the checked ids and total on to the payment page.
 * AsyGouwucheList loads the cart once into gouwucheList and the adapter. Row taps write into the
 * adapter's mCheckedMap, which xiaoJi, getGouwucheIds and the delete task all read. The bottom bar
 * is hidden after loading and is shown through the handler only while the checked total is above
 * zero. Delete and pay both rebuild gouwuche_ids from mCheckedMap first, so the ids match the
 * checks at the moment of the click.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ParamsKey;
import com.renlaren.glasses.model.Gouwuche;
import com.renlaren.glasses.net.service.GouwucheService;
import com.renlaren.glasses.ui.adapter.GouwucheAdapter;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**购物车页面*/
public class GouwucheActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The number of checked rows: raised when a row click checks it, lowered when it unchecks it,
	 * back to 0 when the checked rows are deleted; passed to the payment page as check_count.
	 */
	private static final String TAG = "GouwucheActivity";
	private ListView gouwuche_list;
	private GouwucheAdapter mAdapter;
	private ArrayList<Gouwuche> gouwucheList;
	private TextView xiaoji,qujiesuan;
	private GouwucheService mGouwucheService;
	private String gouwuche_ids;
	public int totalPrice;
	private int count = 0;// 计结算商品数目
	/**
	 * Message 1 hides the bottom bar and 2 shows it; xiaoJi sends 1 when the checked total is 0
	 * and 2 otherwise.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				findViewById(R.id.bottom_ll).setVisibility(View.GONE);
				break;
			case 2:
				findViewById(R.id.bottom_ll).setVisibility(View.VISIBLE);
				break;
			}
		}
	};


	/**
	 * Filled by getGouwucheIds with the checked cart ids, then read by the delete task to drop the
	 * same rows locally.
	 */
	private ArrayList<Integer> gouwucheIds = new ArrayList<Integer>();
	/**
	 * Name of the last row tapped, whether that tap checked or unchecked it; sent to the payment
	 * page as goods_name.
	 */
	private String item_name;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.gouwuche);
		mGouwucheService = new GouwucheService(mActivity);
		initView();
		initData();
	}
	/**
	 * Scratch map for the delete task, keyed by position in gouwucheIds, holding whether that id
	 * matched the row being examined; cleared before each local removal.
	 */
	HashMap<Integer, Boolean> delmap = new HashMap<Integer, Boolean>();

	private void initData() {
		new AsyGouwucheList().execute();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.bt_back3, this);
		setCentreTextView("我的购物车");
		setRightTextview(R.string.delete_gowuche, this);

		xiaoji = (TextView) findViewById(R.id.xiaoji);
		emptyTextView = (TextView) findViewById(R.id.emptyTextView);
		emptyTextView.setVisibility(View.GONE);
		/** 首先初始化结算价格xiaoji Text为空 */
		xiaoji.setText("");
		qujiesuan = (TextView) findViewById(R.id.qujiesuan);
		qujiesuan.setOnClickListener(this);
		gouwuche_list = (ListView) findViewById(R.id.gouwuche_list);
		// The adapter receives the subtotal view and exposes mCheckedMap, keyed by cart item id,
		// which this activity writes and reads.
		gouwuche_list.setAdapter(mAdapter = new GouwucheAdapter(mActivity,mImgLoad,xiaoji));
		gouwuche_list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qujiesuan:
			forwardToPay();
			break;
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightTxt:
			delGouwuche();
			break;
		}
	}

	/** 结算进入支付页 */
	private void forwardToPay() {
		// Non-null only when at least one row is checked; the price check below decides whether to
		// continue.
		gouwuche_ids = getGouwucheIds();
		// totalPrice comes from the last xiaoJi run, so checked rows whose amounts add up to 0 are
		// treated like nothing checked.
		if (totalPrice <= 0) {
			ToastUtil.showToast(mActivity, 0, "您还未勾选任何商品~", false);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString(ParamsKey.cart_ids, gouwuche_ids);
			bundle.putString("goods_price", totalPrice+"");
			bundle.putString("check_count", count+"");
			bundle.putString("goods_name", item_name+"");
			IntentUtil.activityForward(mActivity, GowucheToOrderPayActivity.class, bundle, false);
		}
	}

	private void delGouwuche() {
		gouwuche_ids = getGouwucheIds();
		// getGouwucheIds has already shown a toast when it returns null, so this toast appears in
		// addition.
		if (gouwuche_ids == null) {
			ToastUtil.showToast(mActivity, 0, "您还未勾选任何购物车商品~", true);
		} else {
			new AsyDelGouwuche().execute();
		}
	}

	private String getGouwucheIds() {
		gouwucheIds.clear();// 每次获取前先清空购物车ID数组
		HashMap<Integer, Boolean> mCheckedMap = mAdapter.mCheckedMap;
		// An empty map means no row was ever tapped; a map holding only false values is caught
		// after the loop.
		if (mCheckedMap.size() > 0) {
			StringBuilder sb=new StringBuilder();
			for (Map.Entry<Integer, Boolean> map : mCheckedMap.entrySet()) {
				int gouwuche_id = map.getKey();
				Boolean isCheck = map.getValue();
				if (isCheck) {
					gouwucheIds.add(gouwuche_id);
					// Each id becomes " id, ", so ids 5 and 9 give " 5,  9, "; HashMap iteration
					// sets the order, which can differ from the list order.
					sb.append(" "+gouwuche_id+", ");
				}
			}
			YokaLog.d(TAG, "gouwucheIds.size is " + gouwucheIds.size()+"sb is "+sb.toString());
			if (gouwucheIds.size() > 0) {
				// Continuing the example, a quote goes in at the start and another before the last
				// space, the final comma is deleted and all spaces are removed, giving the text
				// 5,9 wrapped in double-quote characters.
				sb.replace(0, 0, "\"");
				sb.replace(sb.length()-1,sb.length()-1, "\"");
				sb = sb.deleteCharAt(sb.lastIndexOf(","));
				if(sb!=null){
					String ids= sb.toString().replace(" ", "");
					gouwuche_ids=ids;
					return ids;
				}
			} else {
				ToastUtil.showToast(mActivity, 0, "您还未勾选任何购物车商品~", true);
				return null;
			}
		} else {
			ToastUtil.showToast(mActivity, 0, "您还未勾选任何购物车商品~", true);
			return null;
		}
		return null;
	}

	private class AsyDelGouwuche extends MyAsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			// Reads gouwuche_ids, set by delGouwuche just before execute; the result is read as a
			// Boolean.
			return mGouwucheService.deleteGouwuche(gouwuche_ids);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			boolean isDel = (Boolean) result;
			if (isDel) {
				// Local removal and the success toast run only when the list was loaded with rows.
				if (gouwucheList != null && gouwucheList.size() > 0) {
					if (gouwucheIds.size() > 0) {
						delmap.clear();
						// Each row is compared with every checked id; on a match the row leaves
						// both the list and the checked map, and i is decreased because the next
						// row has shifted into index i.
						for (int i = 0; i < gouwucheList.size(); i++) {
							int id1 = gouwucheList.get(i).id;
							for (int j = 0; j < gouwucheIds.size(); j++) {
								int id2 = gouwucheIds.get(j);
								YokaLog.d(TAG, "id1 is " + id1 + ",id2 is " + id2 + ",id1 == id2 is " + (id1 == id2)
										+ ",gouwucheIds.toString is " + gouwucheIds.toString());
								delmap.put(j, id1 == id2);
								if (delmap.get(j)) {
									gouwucheList.remove(i);
									mAdapter.mCheckedMap.remove(id1);
									i--;
									break;
								}
							}
						}
						mAdapter.setData(gouwucheList);
						mAdapter.notifyDataSetChanged();
						// Every checked row was removed, so total and count are reset to zero
						// directly instead of running xiaoJi; the bottom bar visibility is left
						// unchanged.
						totalPrice = 0;
						count = 0;
						xiaoji.setText("小计:0");
					}
					// Clears the id string so a later delete has to rebuild it from fresh checks.
					gouwuche_ids = null;
					ToastUtil.showToast(mActivity, 0,"删除购物车成功", true);
				}
			} else {
				ToastUtil.showToast(mActivity, 0, "删除购物车失败", true);
			}
		}

	}

	private class AsyGouwucheList extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return mGouwucheService.getGouwucheList();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result shows the empty message and keeps the bottom bar hidden.
			if (result == null) {
				emptyTextView.setVisibility(View.VISIBLE);
				emptyTextView.setText("您的购物车里还没有任何东西哟~");
				gouwuche_list.setEmptyView(emptyTextView);
				findViewById(R.id.bottom_ll).setVisibility(View.GONE);
			} else {
				// The bar stays hidden after a load because nothing is checked yet; xiaoJi shows
				// it once the checked total is above 0.
				findViewById(R.id.bottom_ll).setVisibility(View.GONE);
				gouwucheList = (ArrayList<Gouwuche>) result;
				mAdapter.setData(gouwucheList);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	private boolean isChecked = true;
	public HashMap<Integer, Integer> priceMap = new HashMap<Integer, Integer>();

	private TextView emptyTextView;
	/** 点击某条数据时切换其勾选状态，记录到适配器的勾选表中并重新计算小计 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckBox checkBox = ((CheckBox) view.findViewById(R.id.checked));
		// The row's own CheckBox view is toggled, and its new state drives count and the checked
		// map.
		checkBox.toggle();
		count += checkBox.isChecked() ? 1 : -1;

		Gouwuche itemdata = (Gouwuche) gouwuche_list.getItemAtPosition(position);//获取到被点击的商品
		item_name = itemdata.goods_name;
		// Stored under the cart item id rather than the position, so entries stay tied to items
		// when positions shift after a delete.
		mAdapter.mCheckedMap.put(itemdata.id, checkBox.isChecked());
		xiaoJi();
	}

	protected void xiaoJi() {
		int priceSum = 0;
		// Only true entries count, and each is matched by id against gouwucheList, so ids whose
		// rows are gone add nothing; checked ids 5 (amount 30) and 9 (amount 50) sum to 80.
		for (Map.Entry<Integer, Boolean> map : mAdapter.mCheckedMap.entrySet()) {
			int key = map.getKey();
			boolean value = map.getValue();
			if (value) {
				/**遍历数据*/
				for (int i = 0; i < gouwucheList.size(); i++) {
					int id = gouwucheList.get(i).id;
					if (key == id) {
						int goods_amount = gouwucheList.get(i).goods_amount;
						priceSum += goods_amount;
					}
				}
			}
		}
		totalPrice = priceSum;
		// Posting through the handler queues the visibility change on the main thread to run after
		// this click handler returns.
		if (totalPrice == 0) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(2);
		}
		//总价按保留2位小数的格式显示
		DecimalFormat df = new DecimalFormat("######0.00"); 
		// totalPrice is an int, so the decimals are always .00; 80 shows as 80.00.
		xiaoji.setText("" + df.format(totalPrice));
	}

}
