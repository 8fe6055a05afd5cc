/*
 * Fetches coupon data through NetRequestService and turns the JSON replies into model objects or a
 * map. getYouhuiquanInfo requests one page of coupons filtered by state, reads the paging fields
 * from the "data" object and hands its "list" array to getYouhuiquanList, which builds one
 * YouhuiquanItem per element. getYouhuiquanCount gets a raw reply from getYouhuiquanStr and
 * converts its "data" object into a map, but only when the reply's status is 200. Every request
 * passes mNeedCach, so setNeedCach must be called before a fetch for it to take effect.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.model.Youhuiquan;
import com.renlaren.glasses.model.YouhuiquanItem;
import com.renlaren.glasses.utils.JsonUtil;
import com.renlaren.glasses.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouhuiquanJsonService {
	private static final String TAG = "YouhuiquanJsonService";
	public int code = -1;
	/**
	 * Passed as the last argument of every requestData call this instance makes; it starts as
	 * false.
	 */
	public boolean mNeedCach = false;
	private Context mContext = null;
	private NetRequestService mNetRequService = null;

	public YouhuiquanJsonService(Context context) {
		this.mContext = context;
		mNetRequService = new NetRequestService(mContext);
	}

	public void setNeedCach(boolean needCach) {
		mNeedCach = needCach;
	}

	/**
	 * Returns null when StringUtil.checkStr rejects the reply, when the reply is not valid JSON,
	 * or when it has no "data" object; unlike getYouhuiquanCount it never looks at "status".
	 * Example: state "1" and page 2 request "coupon/index?state=1&page=2".
	 */
	public Youhuiquan getYouhuiquanInfo(String state, int page) {
		String lableUrl = "coupon/index?state=" + state + "&page=" + page;
		String youhuiquanStr = mNetRequService.requestData("GET",
				lableUrl, null, mNeedCach);
		Youhuiquan youhuiquan = null;
		if (StringUtil.checkStr(youhuiquanStr)) {
			try {
				JSONObject obj = new JSONObject(youhuiquanStr);
				JSONObject data = obj.optJSONObject("data");
				if (data == null) {
					youhuiquan = null;
				} else {
					youhuiquan = new Youhuiquan();
					String count = data.optString("count");
					// With org.json's opt methods, a missing key gives 0 or false here and "" for
					// count instead of throwing.
					int pages = data.optInt("pages");
					boolean next = data.optBoolean("next");
					JSONArray list = data.optJSONArray("list");
					youhuiquan.count = count;
					youhuiquan.pages = pages;
					youhuiquan.next = next;
					// The list stays null when "data" has no "list" array.
					youhuiquan.list = getYouhuiquanList(list);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return youhuiquan;
	}

	/**
	 * Builds one item per array element, in array order; every field is read with optString or
	 * optInt, so a missing key becomes "" or 0 rather than an exception.
	 */
	private ArrayList<YouhuiquanItem> getYouhuiquanList(JSONArray spacearray) {
		if (spacearray == null) {
			return null;
		}
		ArrayList<YouhuiquanItem> arrayList = new ArrayList<YouhuiquanItem>();

		for (int i = 0; i < spacearray.length(); i++) {
			JSONObject jsobj = spacearray.optJSONObject(i);
			YouhuiquanItem youhuiquanItem = new YouhuiquanItem();
			youhuiquanItem.ucpn_id = jsobj.optString("ucpn_id");
			youhuiquanItem.coupon_sn = jsobj.optString("coupon_sn");
			youhuiquanItem.cpn_id = jsobj.optString("cpn_id");
			youhuiquanItem.amount = jsobj.optString("amount");
			youhuiquanItem.state = jsobj.optInt("state");
			youhuiquanItem.user_id = jsobj.optString("user_id");
			youhuiquanItem.user_name = jsobj.optString("user_name");
			youhuiquanItem.order_id = jsobj.optString("order_id");
			youhuiquanItem.goods_amount = jsobj.optString("goods_amount");
			youhuiquanItem.order_amount = jsobj.optString("order_amount");
			youhuiquanItem.ctime = jsobj.optString("ctime");
			youhuiquanItem.utime = jsobj.optString("utime");
			youhuiquanItem.title = jsobj.optString("title");// -- 代金券名称
			youhuiquanItem.alt = jsobj.optString("alt");// -- 说明
			youhuiquanItem.url = jsobj.optString("url");
			youhuiquanItem.from_time = jsobj.optString("from_time");
			youhuiquanItem.end_time = jsobj.optString("end_time");
			youhuiquanItem.min_order_amount = jsobj
					.optString("min_order_amount");
			youhuiquanItem.money = jsobj.optString("money");
			youhuiquanItem.times = jsobj.optString("times");
			youhuiquanItem.coupon_text = jsobj.optString("coupon_text");
			youhuiquanItem.admin_id = jsobj.optString("admin_id");
			youhuiquanItem.ip = jsobj.optString("ip");
			youhuiquanItem.alert_time = jsobj.optString("alert_time");
			youhuiquanItem.state_str = jsobj.optString("state_str");

			arrayList.add(youhuiquanItem);
		}
		return arrayList;
	}

	/**
	 * Returns the unparsed reply from the InterfaceParams.ORDER_UNPAYCNT endpoint;
	 * getYouhuiquanCount parses it.
	 */
	public String getYouhuiquanStr() {
		String lableUrl = InterfaceParams.ORDER_UNPAYCNT;
		return mNetRequService.requestData("GET",
				lableUrl, null, mNeedCach);
	}

	/**
	 * Returns null unless the reply parses and its "status" is 200; the map comes from
	 * JsonUtil.jsonObjtoMap applied to "data", which may itself be null when that key is absent.
	 */
	public Map<String, Object> getYouhuiquanCount() {
		Map<String, Object> youhuiquanCount = null;
		String str = getYouhuiquanStr();

		if (StringUtil.checkStr(str)) {
			try {
				JSONObject obj = new JSONObject(str);
				int status = obj.optInt("status");
				if (200 == status) {
					JSONObject jsonobj = obj.optJSONObject("data");
					youhuiquanCount = JsonUtil.jsonObjtoMap(jsonobj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return youhuiquanCount;
	}

}
