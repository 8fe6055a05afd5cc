/*
 * Fetches the package options for a product from prescription values. The integer inputs are
 * converted to the request format, POSTed, and the reply's "data" array is mapped to TaoCan
 * objects. The result is null on an empty reply, a non-200 status, a missing array or a
 * JSONException, and an empty list when the array is empty.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.model.TaoCan;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 与套餐购买相关的Service */

public class TaocanJsonService {
	private static final String TAG="GoodsDetailJsonService";
	private Context mContext;
	private NetRequestService mNetRequService;
	public int  code=-1;
	public boolean mNeedCach=false;
	
	public TaocanJsonService(Context context) {
		super();
		mContext = context;
		mNetRequService = new NetRequestService(mContext);
	}

	
	public void setNeedCach(boolean isNeedCach){	mNeedCach=isNeedCach;	}
	
	//参数依次为：商品ID:goods_id，左眼近视度：jinshi_left，右眼近视度：jinshi_right，瞳距：jinshi_tongju，
	//左眼散光：sanguang_left，右眼散光：sanguang_right，左眼轴位：sanguang_zhouwei_left，右眼轴位：sanguang_zhouwei_right
	public ArrayList<TaoCan> getTaocanList(int goods_id, int jinshi_left, int jinshi_right, int jinshi_tongju, int sanguang_left, int sanguang_right,
			int sanguang_zhouwei_left, int sanguang_zhouwei_right) {
		String method=InterfaceParams.goods_glass;
		Map<String, String> map=new HashMap<String, String>();
		map.put("goods_id", ""+goods_id);
		// Degrees arrive in hundredths and are divided by 100.0, so -350 is sent as "-3.5" and 0
		// as "0.0". The astigmatism values below follow the same rule.
		map.put("jinshi_left", ""+(jinshi_left/100.0));
		map.put("jinshi_right", ""+(jinshi_right/100.0));
		// A pupil distance of 0 means none was given, and "40" is sent in its place; any other
		// value is sent unchanged.
		if (jinshi_tongju ==0) {
			map.put("tongju", "40");
		}else {
			map.put("tongju", ""+jinshi_tongju);
		}
		map.put("sanguang_left", ""+(sanguang_left/100.0));
		map.put("sanguang_right", ""+(sanguang_right/100.0));
		// Axis values are sent as plain integers with no scaling.
		map.put("zhouwei_left", ""+sanguang_zhouwei_left);
		map.put("zhouwei_right", ""+sanguang_zhouwei_right);
		String str=mNetRequService.requestData("POST", method, map, mNeedCach);
		YokaLog.d(TAG, "取得套餐列表数据=="+"str is "+str);
		if (!StringUtil.checkStr(str)){
			return null;
		}
		try {
			JSONObject obj_index=new JSONObject(str);
			if (200!=obj_index.optInt("status")) {
				return null;
			}
			JSONArray obj_data=obj_index.optJSONArray("data");
			if (obj_data==null) {
				return null;
			}
			ArrayList<TaoCan> alist=new ArrayList<TaoCan>();
			for (int i = 0; i < obj_data.length(); i++) {
				TaoCan taocan=new TaoCan();
				JSONObject obj_each=obj_data.optJSONObject(i);
				taocan.default_thumb=obj_each.optString("default_thumb");
				taocan.cate_id=obj_each.optString("cate_id");
				// glass_id and store_id are read as ints and become 0 when missing; the other
				// fields stay strings.
				taocan.glass_id=obj_each.optInt("glass_id");
				taocan.glass_name=obj_each.optString("glass_name");
				taocan.price=obj_each.optString("price");
				taocan.store_id=obj_each.optInt("store_id");
				alist.add(taocan);
			}
			return alist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}
