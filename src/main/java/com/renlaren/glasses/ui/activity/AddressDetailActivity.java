/*
 * Shows one delivery address passed in through intent extras and offers three actions on it:
 * delete, make default or edit. Delete and set-default call AddressJsonService off the main
 * thread. On success they broadcast the address id and close the screen; on failure the screen
 * stays open with a toast. Editing opens ModifyAddrssActivity for a result and copies the returned
 * values back into both the views and the fields. addr_id from the extras is the key for every
 * server call and broadcast.
 */
package com.renlaren.glasses.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.net.service.AddressJsonService;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;

/**
 * 个人收货地址
 *
 */
public class AddressDetailActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * initParams fills these once from the extras and onActivityResult rewrites them after an
	 * edit; they are what the edit screen receives.
	 */
	private String addr_id, shouhuorenname,shouhuorenmob, shouhuorenarea,detailaddress; 
	private AddressJsonService addressService;
	private TextView shouhuoren_name, shouhuoren_mob, shouhuoren_area, detail_address;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.address_detail);
		addressService = new AddressJsonService(mActivity);
		// initParams must come first, because initview displays the fields it fills.
		initParams();
		initview();
	}
	
	private void initParams(){
		// Assumes the intent has extras; a missing key simply yields null, which initview then
		// skips.
		Bundle bundle = getIntent().getExtras();
		addr_id = bundle.getString("addr_id");
		shouhuorenname = bundle.getString("shouhuoren_name");
		shouhuorenmob = bundle.getString("shouhuoren_mob");
		shouhuorenarea = bundle.getString("shouhuoren_area");
		detailaddress = bundle.getString("detail_address");
	}
	
	private void initview(){
		 setLeftBtnBg(R.drawable.back_up_down, this);
	     setCentreTextView(R.string.detail_address);
	     setRightBtnText(R.string.modify_address, this);
	     findViewById(R.id.delete_shouhuo_address).setOnClickListener(this);
	     findViewById(R.id.set_default_shouhuo_address).setOnClickListener(this);

	     shouhuoren_name = (TextView)findViewById(R.id.shouhuoren_name);
	     shouhuoren_mob = (TextView)findViewById(R.id.shouhuoren_mob);
	     shouhuoren_area = (TextView)findViewById(R.id.shouhuoren_area);
	     detail_address = (TextView)findViewById(R.id.detail_address);
	     
	     // Each text is set only when checkStr passes, so a missing value keeps whatever the
	     // layout shows.
	     if(StringUtil.checkStr(shouhuorenname))
	    	 shouhuoren_name.setText(shouhuorenname);
	     
	     if(StringUtil.checkStr(shouhuorenmob))
	    	 shouhuoren_mob.setText(shouhuorenmob);
	     
	     if(StringUtil.checkStr(shouhuorenarea))
	    	 shouhuoren_area.setText(shouhuorenarea);
	     if(StringUtil.checkStr(detailaddress))
	    	 detail_address.setText(detailaddress);	     
	     
	       
	}

	@Override
	public void onClick(View v) {
		Bundle bundle ;
		switch (v.getId()) {				
			case R.id.delete_shouhuo_address:{	
				deleteAddr();
			}	
			break;
			case R.id.set_default_shouhuo_address:{
				setDefaultAddr();
			}
			break;
			case R.id.leftImg :
				finish();
				break;
			case R.id.rightImg:{
				 bundle = new Bundle();
				 bundle.putInt("addr_key", 2);
				 bundle.putString("shouhuoren_name", shouhuorenname);
				 bundle.putString("shouhuoren_mob", shouhuorenmob);
				 bundle.putString("shouhuoren_area", shouhuorenarea);
				 bundle.putString("detail_address", detailaddress);
				 bundle.putString("addr_id", addr_id);
				 // Request code 3 is the one onActivityResult checks for when the edit screen
				 // returns.
				 IntentUtil.startActivityForResult(mActivity, ModifyAddrssActivity.class, 
						 3, bundle);
			}
			break;
			default:
				break;
			}
	     
	}
	
	private void setDefaultAddr()
	{
		// Runs without a confirmation, unlike delete.
		new AsySetDefaultAddr().execute();
	}
	
	private void deleteAddr(){		
		// Only the confirm button starts AsyDeleteAddr; cancel does nothing.
		new AlertDialog.Builder(mActivity).setMessage(R.string.are_you_sure_delete_address)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new AsyDeleteAddr().execute();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 4 carries the edited values, with the phone under "shouhuoren_phone". The views
		// and the fields sent on the next edit both take them.
		if(requestCode == 3 && resultCode == 4){
			Bundle bundle = data.getExtras();
			shouhuoren_name.setText(shouhuorenname = bundle.getString("shouhuoren_name"));
			shouhuoren_area.setText(shouhuorenarea = bundle.getString("shouhuoren_area"));
			shouhuoren_mob.setText(shouhuorenmob = bundle.getString("shouhuoren_phone"));
			detail_address.setText(detailaddress = bundle.getString("detail_address"));
		}
	}
	
	
	
	
	/**
	 * 
	 * 【删除自己添加的配镜地址】<br/>
	 *
	 */
	private class AsyDeleteAddr  extends MyAsyncTask{

		@Override
		protected Object doInBackground(Object... params) {			
			// Returns the Boolean that onPostExecute casts to decide success.
			return addressService.address_delete(addr_id);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if((Boolean)result){
				ToastUtil.showToast(mActivity, R.string.delete_shouhuo_address_success,null, true);				
				// The deleted id is broadcast under DEL_SHOUHUOREN_ADDR before this screen closes.
				sendBroadcast(new Intent(ActionString.DEL_SHOUHUOREN_ADDR).putExtra("addr_id", addr_id));
				finish();
			}else{
				ToastUtil.showToast(mActivity, R.string.delete_shouhuo_address_fail, null, true);
			}
		}
	}
	
	
	/**
	 * 
	 * 【设置默认的收货地址】<br/>
	 *
	 */
	private class AsySetDefaultAddr extends MyAsyncTask
	{

		@Override
		protected Object doInBackground(Object... params) {			
			return addressService.setDefaultAddr(addr_id);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if((Boolean)result){
				ToastUtil.showToast(mActivity, R.string.set_default_shouhuo_address_success,null, true);				
				// The new default's id is broadcast under SET_SHOUHUOREN_ADDR before this screen
				// closes.
				sendBroadcast(new Intent(ActionString.SET_SHOUHUOREN_ADDR).putExtra("addr_id", addr_id));
				finish();
			}else{
				ToastUtil.showToast(mActivity, R.string.set_default_shouhuo_address_fail, null, true);
			}	
		}
		
	}	
	

}
