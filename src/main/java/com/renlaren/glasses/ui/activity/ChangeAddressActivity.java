/*
 * Shows the user's saved addresses in a list and returns the one they tap to the calling screen.
 * Each onResume sets the layout, sets up the title bar and starts an AsyncAddress task, which
 * fetches the list in the background. When the task finishes it either installs an AddressAdapter
 * or shows the no-data image and text. Tapping a row hides every ImageView the adapter has
 * recorded and shows the tapped row's one. It then puts that address's fields into an Intent, sets
 * it as the result with CHANGE_ADDR_RESULTCODE and finishes. The right title button opens the
 * address-management screen.
 */
package com.renlaren.glasses.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChangeAddressActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ChangeAddressActivity";
	/**
	 * Filled by initView; onPostExecute sets its adapter, so initView must run before the task is
	 * started.
	 */
	private ListView change_addr_list;
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The layout is set in onResume rather than onInit, so every return to this screen,
		// including from the management screen, rebuilds the views and reloads the list.
		setContentView(R.layout.change_address);
		initView();
		
		// The fetch runs in doInBackground off the main thread; the list or the no-data view is
		// applied in onPostExecute.
		new AsyncAddress().execute();
	}
	
	private void initView(){
		setLeftBtnBg(R.drawable.back_up_down,this);
		setCentreTextView(R.string.change_addres);
		setRightBtnText(R.string.shouhuo_address_adminastr, this);
		
		change_addr_list = (ListView) findViewById(R.id.change_addr_list);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightImg:
			//收货地址管理
			IntentUtil.activityForward(mActivity,ShouhuoAddreAdminActivity.class,null,false);
			break;
		default:
			break;
		}
	}
	
	private class AsyncAddress extends MyAsyncTask{

		@Override
		protected Object doInBackground(Object... arg0) {
			return new AddressJsonService(mActivity).getAddressList();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result and an empty list both lead to the no-data view; a non-null result is
			// cast unchecked, so the service must return an ArrayList<Address>.
			if(null != result && ((ArrayList<Address>)result).size() >= 1){
				change_addr_list.setAdapter(new AddressAdapter((ArrayList<Address>)result));
			}else{
				setNodataDefaultImg(R.drawable.noaddressback, null);
				setNodataDefaultTxt(R.string.my_address_back);
				showNodataDefaultTxt();
			}
		}
		
	}
	
	
	private class AddressAdapter extends BaseAdapter{
		ArrayList<Address> result;
		LayoutInflater mInflater;
		/**
		 * Maps a position to the ImageView of the row view last bound for it; because row views
		 * are reused, several positions can point at one ImageView, and entries are only added or
		 * overwritten, never removed.
		 */
		HashMap<Integer, ImageView> map = new HashMap<Integer, ImageView>();
		AddressAdapter(ArrayList<Address> result) {
			this.result = result;
			mInflater = LayoutInflater.from(mActivity);
		}
		
		@Override
		public int getCount() {
			
			return result == null? 0 : result.size();
		}

		@Override
		public Object getItem(int arg0) {
			
			// Returns the position itself rather than the Address; code that wants the data must
			// index result.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh=null;
			// Row views are reused through a ViewHolder stored as the view's tag, so findViewById
			// runs once per inflated row.
			if(null == convertView){
				vh = new ViewHolder();
				convertView = mInflater.inflate(R.layout.change_address_item, null);
				vh.nameText=(TextView) convertView.findViewById(R.id.nameText);
				vh.addresText=(TextView) convertView.findViewById(R.id.addresText);
				vh.addresDetailText=(TextView) convertView.findViewById(R.id.addresDetailText);
				vh.imageView=(ImageView) convertView.findViewById(R.id.duigou);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			// Final locals let the click listener below capture this position's address, not
			// whatever a reused view shows later.
			final String consignee = result.get(position).consignee;
			
			final String region_name = result.get(position).region_name;
			final String address = result.get(position).address;
			final String shouhuoren_mob = result.get(position).phone_mob;
			final int is_default = result.get(position).is_default;
			final String addr_id = result.get(position).addr_id;
			
			// Blank fields clear the text, so a recycled row keeps nothing of another address.
			if(StringUtil.checkStr(consignee)){
				vh.nameText.setText(consignee);
			}else{
				vh.nameText.setText("");
			}
			if(StringUtil.checkStr(region_name)){
				vh.addresText.setText(region_name);
			}else{
				vh.addresText.setText("");
			}
			if(StringUtil.checkStr(address)){
				vh.addresDetailText.setText(address);
			}else{
				vh.addresDetailText.setText("");
			}
			map.put(position,vh.imageView);
			
			// A fresh listener replaces any earlier one on a reused view, keeping each click tied
			// to the position bound last.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					xiaoshi(map);
					map.get(position).setVisibility(View.VISIBLE);
					Intent data = new Intent();
					data.putExtra("shouhuoren_name", consignee);
					data.putExtra("shouhuoren_mob", shouhuoren_mob);
					data.putExtra("shouhuoren_area", region_name);
					data.putExtra("detail_address", address);
					data.putExtra("addr_id",addr_id);
					
					// The caller receives name, phone, area, detail address and addr_id under
					// these keys.
					setResult(ActionString.CHANGE_ADDR_RESULTCODE, data);
					mActivity.finish();
				}
			});
			return convertView;
		}
		/**
		 * Sets every ImageView in the map to GONE, then calls notifyDataSetChanged so the list
		 * rebinds its visible rows.
		 */
		private void xiaoshi(HashMap<Integer, ImageView> map2) {
			for(Map.Entry<Integer, ImageView> entry : map2.entrySet()){
				entry.getValue().setVisibility(View.GONE);
			}
			notifyDataSetChanged();
		}
		
		private class ViewHolder{
			TextView nameText;
			TextView addresText;
			TextView addresDetailText;
			ImageView imageView;
		}
	}
	
	
}
