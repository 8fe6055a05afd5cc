/*
 * Queries shipment tracking for a carrier code and tracking number. A list of tracking entries
 * comes back only when status is 200, data exists and data.state is neither 0 nor 2. State 0,
 * state 2 and a non-200 status each show a toast on the context argument and return null; missing
 * data or a failed parse return null silently.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.model.Wuliudetail;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.URLEncodUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuliudetailJsonService {
	private static final String TAG="MenuJsonService";
	private Context mContext;
	private NetRequestService mNetRequService;
	public boolean mNeedCach=false;
	
	public WuliudetailJsonService(Context context) {
		super();
		mContext = context;
		mNetRequService = new NetRequestService(mContext);
	} 

	public void setNeedCach(boolean isNeedCach){
		mNeedCach=isNeedCach;
	}
	
	//物流公司代码,单号
	public  ArrayList<Wuliudetail> transfer_info(String com,String sn,Context context){
		// Both values are URL-encoded before being put into the query string, so characters such
		// as & or spaces in them cannot split the parameters.
		com=URLEncodUtil.getEncodeStr(com);//对参数进行URL编码
		sn=URLEncodUtil.getEncodeStr(sn);//对参数进行URL编码
		YokaLog.d(TAG, "查询订单的物流信息=="+"com is "+com+","+"sn is "+sn);
		String method="transfer/info?com="+com+"&sn="+sn;
		String str= mNetRequService.requestData("GET", method, null,
				mNeedCach);
		YokaLog.d(TAG, "查询订单的物流信息=="+"str is "+str);
		if (!StringUtil.checkStr(str)) {
			return null;
		}
		try {
			JSONObject obj_index=new JSONObject(str);
			if (200==obj_index.optInt("status")) {
				JSONObject obj_data=obj_index.optJSONObject("data");
				if (obj_data==null) {
					return null;
				}
				int state=obj_data.optInt("state");
				// State 0 means no records yet and 2 means still fetching. Any other state value
				// falls through to parsing the entries.
				if (0==state) {
					ToastUtil.showToast(context, 0, "物流公司还没有更新记录哦~", false);
					return null;
				} else if(2==state){
					ToastUtil.showToast(context, 0, "正在为您获取物流信息,请稍后再试~", false);
					return null;
				} else{
					// The entries sit in a second "data" array nested inside the outer data
					// object.
					JSONArray obj_array=obj_data.optJSONArray("data");
					if (obj_array==null) {
						return null;
					}
					ArrayList<Wuliudetail> alist=new ArrayList<Wuliudetail>();
					for (int i = 0; i < obj_array.length(); i++) {
						Wuliudetail wuliu=new Wuliudetail();
						JSONObject obj_each=obj_array.optJSONObject(i);
						wuliu.context=obj_each.optString("context");
						wuliu.time=obj_each.optString("time");
						wuliu.ftime=obj_each.optString("ftime");
						alist.add(wuliu);
					}
					return alist;
				}
			}else {
				// A non-200 status reuses the same retry message as state 2.
				ToastUtil.showToast(context, 0, "正在为您获取物流信息,请稍后再试~", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
