/*
 * Looks up a goods id from a scanned code by sending GET goods/code with the code as sku. On
 * status 200 it returns data.goods_id. On any other status it shows error_detail as a toast, if
 * present, and returns null.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SaoyisaoService {
	private static final String TAG="SaoyisaoService";
	private Context mContext;
	private NetRequestService mNetRequService;
	public int  code=-1;
	public boolean mNeedCach=false;
	
	public SaoyisaoService(Context context) {
		super();
		mContext = context;
		mNetRequService = new NetRequestService(mContext);
	}

	public void setNeedCach(boolean isNeedCach){
		mNeedCach=isNeedCach;
	}
	
	
	public String getGoodsIdBySao( String tiaoma){
		// The scanned code is appended to the query string without an encoding step.
		String method="goods/code?sku="+tiaoma;
		String str=mNetRequService.requestData("GET", method, null, mNeedCach);
		if (!StringUtil.checkStr(str)) {
			return null;
		}
		try {
			JSONObject  obj_index=new JSONObject(str);
			if (200==obj_index.optInt("status")) {
				JSONObject obj_data=obj_index.optJSONObject("data");
				if (obj_data!=null) {
					// optString returns "" when goods_id is missing, so the caller can receive an
					// empty string rather than null.
					return obj_data.optString("goods_id");
				}
			}else {
				String errorStr=obj_index.optString("error_detail");
				if (StringUtil.checkStr(errorStr)) {
					ToastUtil.showToast(mContext, 0, errorStr, false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	
	
	
}
