/*
 * Shows the user's saved shipping addresses in a list and keeps that list current. Each time the
 * screen resumes, AsyAddress fetches the addresses from AddressJsonService in the background and
 * gives them to the adapter, or shows an empty-state image and text when none come back. Between
 * fetches, broadcasts for a deletion or a default change edit the shared addressList through
 * changeAddrList, and the adapter redraws from it. Tapping a row opens AddressDetailActivity with
 * that address's fields, and the right title text opens ModifyAddrssActivity.
 */
package com.renlaren.glasses.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.model.Address;
import com.renlaren.glasses.net.service.AddressJsonService;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ShouhuoAddreAdminActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "ShouhuoAddreAdminActivity";
	private ShouhuoAddreAdapter mAdapter;
	private ArrayList<Address> addressList;
	private AddressJsonService mAddressService;
	private Reciver mReciver = new Reciver();

	@Override
	protected void onInit(Bundle state) {
		super.onInit(state);
		setContentView(R.layout.shouhuo_address_adminastr);
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView(R.string.shouhuo_address_adminastr);
		setRightTextview(R.string.add_new_address, this);
		this.mAddressService = new AddressJsonService(mActivity);

		ListView shouhuo_addr_list = (ListView) findViewById(R.id.shouhuo_addr_list);
		shouhuo_addr_list.setAdapter(mAdapter = new ShouhuoAddreAdapter());
		shouhuo_addr_list.setOnItemClickListener(this);
		// Both actions go to one receiver, which tells them apart by action string; it stays
		// registered until onDestroy.
		IntentFilter filter = new IntentFilter(ActionString.DEL_SHOUHUOREN_ADDR);
		filter.addAction(ActionString.SET_SHOUHUOREN_ADDR);
		registerReceiver(mReciver, filter);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the receiver registered in onInit is released
		// along with the activity.
		unregisterReceiver(mReciver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightTxt:
			Bundle bundle = new Bundle();
			// The edit screen gets only addr_key 1 and no address fields, unlike the detail
			// screen, which gets a full address.
			bundle.putInt("addr_key", 1);
			IntentUtil.activityForward(mActivity,
					ModifyAddrssActivity.class, bundle, false);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		YokaLog.d(TAG, TAG + "==" + "position"
				+ position);
		// position indexes addressList directly, because the adapter's getCount mirrors that
		// list's size.
		Address address = addressList.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("addr_id",
				address.addr_id);
		bundle.putString("shouhuoren_name", address.consignee);
		bundle.putString("shouhuoren_mob",
				address.phone_mob);
		bundle.putString("shouhuoren_area", address.region_name);
		bundle.putString("detail_address",
				address.address);
		IntentUtil.activityForward(mActivity,
				AddressDetailActivity.class, bundle, false);
	}

	public void onResume() {
		super.onResume();

		// Runs on every resume, not only on first launch, so coming back from the add or detail
		// screens fetches the list again.
		new AsyAddress().execute();
	}

	private class AsyAddress extends MyAsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			return mAddressService.getAddressList();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// A null result and an empty list both show the empty-state image and text; in that
			// branch addressList and the adapter are left as they were.
			if (result == null || ((ArrayList<?>) result).size() < 1) {
				setNodataDefaultImg(R.drawable.noaddressback, null);
				setNodataDefaultTxt(R.string.my_address_back);
				showNodataDefaultTxt();
			} else {// 有数据走这里

				// Stored as the shared list that getCount, getView, onItemClick and changeAddrList
				// all read.
				addressList = (ArrayList<Address>) result;
				hideNodataDefaultTxt();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private class ShouhuoAddreAdapter extends BaseAdapter {

		HashMap<Integer, ImageView> map = new HashMap<Integer, ImageView>();

		@Override
		public int getCount() {
			// addressList is null until the first fetch stores a list, so no rows are shown before
			// then.
			return addressList == null ? 0 : addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView nameText;
			TextView addresText;
			TextView addresDetailText;
			ImageView imageview;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh;
			// Only a new row is inflated and has its child views looked up; a recycled row reuses
			// the ViewHolder stored in its tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = mInflater.inflate(R.layout.change_address_item,
						null);
				vh.nameText = (TextView) convertView
						.findViewById(R.id.nameText);
				vh.addresText = (TextView) convertView
						.findViewById(R.id.addresText);
				vh.addresDetailText = (TextView) convertView
						.findViewById(R.id.addresDetailText);
				vh.imageview = (ImageView) convertView
						.findViewById(R.id.duigou);
				convertView.setTag(vh);
			} else
				vh = (ViewHolder) convertView.getTag();
			String consignee=addressList.get(position).consignee;
			String region_name=addressList.get(position).region_name;
			String address=addressList.get(position).address;
			int is_default=addressList.get(position).is_default;
			
			// Each text is set only when StringUtil.checkStr accepts it, so a rejected value
			// leaves whatever text the reused row already held.
			if (StringUtil.checkStr(consignee)) {
				vh.nameText.setText(consignee);
			}
			if (StringUtil.checkStr(region_name)) {
				vh.addresText.setText(region_name);
			}
			if (StringUtil.checkStr(address)) {
				vh.addresDetailText.setText(address);
			}
			// The check mark is hidden first and shown again only when is_default is above 0, so a
			// recycled row does not keep the previous entry's mark.
			if (vh.imageview.getVisibility() == View.VISIBLE) {
				vh.imageview.setVisibility(View.GONE);
			}
			if (is_default > 0) {
				if (vh.imageview.getVisibility() == View.GONE) {
					vh.imageview.setVisibility(View.VISIBLE);
				}
			}
			map.put(position, vh.imageview);
			// The row's own click listener builds the same bundle as onItemClick and opens the
			// same detail screen for this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					YokaLog.d(TAG, TAG + "==" + "position"
							+ position);
					Address address = addressList.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("addr_id",
							address.addr_id);
					bundle.putString("shouhuoren_name",
							address.consignee);
					bundle.putString("shouhuoren_mob",
							address.phone_mob);
					bundle.putString("shouhuoren_area",
							address.region_name);
					bundle.putString("detail_address",
							address.address);
					IntentUtil.activityForward(mActivity,
							AddressDetailActivity.class, bundle, false);
				}
			});
			return convertView;
		}
	}

	/**
	 * Rebuilds addressList as a new list. When isDel is true, the entry whose addr_id matches is
	 * dropped; otherwise that entry is kept and its is_default is set to 1. All other entries are
	 * copied unchanged and in order. For example, with ids a, b, c, deleting b gives a, c.
	 */
	private void changeAddrList(String addr_id, boolean isDel) {
		ArrayList<Address> newaddressList = new ArrayList<Address>();
		for (int i = 0; i < addressList.size(); i++) {
			Address addr = addressList.get(i);
			String addId = addr.addr_id;
			if (addId.equals(addr_id)) {
				if (isDel) {
					// 删除的地址不放入新列表
					continue;
				} else {
					addr.is_default = 1;
				}

			}
			newaddressList.add(addr);

		}
		addressList = newaddressList;

	}

	private class Reciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ActionString.DEL_SHOUHUOREN_ADDR)) {
				String addr_id = intent
						.getStringExtra("addr_id");
				changeAddrList(addr_id, true);
			} else if (action.equals(ActionString.SET_SHOUHUOREN_ADDR)) {
				String addr_id = intent
						.getStringExtra("addr_id");
				changeAddrList(addr_id, false);

			}
			// Redraws after either action; an action that matches neither branch still redraws the
			// unchanged list.
			mAdapter.notifyDataSetChanged();

		}

	}

}
