/*
 * Wraps the order endpoints: a paged order list, order detail, cancel, refund application, and a
 * lookup by com and sn. Each method builds a request path, calls NetRequestService.requestData
 * with mNeedCach, so a set flag answers from the local cache only, and checks the string with
 * StringUtil.checkStr. The list and detail methods also require the JSON "status" to be 200 before
 * reading "data". Fields are read with opt* calls, so missing keys become "" for strings, 0 for
 * ints and false for booleans. A malformed JSON body yields null.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.model.InnerGoods;
import com.renlaren.glasses.model.MyOrderInfo;
import com.renlaren.glasses.model.WaitingPay;
import com.renlaren.glasses.model.WaitingPayItem;
import com.renlaren.glasses.utils.JsonUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.URLEncodUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderJsonService{
	private static final String TAG = "JsonDataService";
	private Context mContext;
	private NetRequestService mNetRequService;
	public int code=-1;
	public boolean mNeedCach = false;
	public MyOrderJsonService(Context context){
		mContext = context;
		mNetRequService = new NetRequestService(mContext);
	}
	
	public void setNeedCach(boolean needCach) {
		this.mNeedCach = needCach;
	}
	
	/*
	 * 待付款订单列表
	 * */
    public  WaitingPay getWaitingPayList(String status, int page){
    	// Neither value is URL-encoded here. Example: status "1" and page 2 give
    	// "order/orders?status=1&page=2".
    	String param="order/orders?status="+status+"&page="+page;
    	String str = mNetRequService.requestData("GET", param, null, mNeedCach);
    	YokaLog.d(TAG, "待付款订单列表"+"==getWaitingPayList()==str is "+str);
    	WaitingPay waitpay = null;
    	if(!StringUtil.checkStr(str)){
			return waitpay;
    	}
    	try{
    		JSONObject jsObo = new JSONObject(str);
    		// optInt returns 0 for a missing status, so a response without one is treated as a
    		// failure.
    		if(200 != jsObo.optInt("status")){
    			return waitpay;
    		}
    		// From here jsObo points at the inner "data" object, not the whole response.
    		jsObo = jsObo.optJSONObject("data");
    		if(null == jsObo ){
    			return waitpay;
    		}
    		waitpay = new WaitingPay();
    			
    		waitpay.count = jsObo.optString("count");
    		// list is null when "list" is absent. pages and next carry the paging state that the
    		// caller uses to request the next page.
    		waitpay.list = getList(jsObo.optJSONArray("list"));
    		waitpay.pages = jsObo.optInt("pages");
    		waitpay.next = jsObo.optBoolean("next");
    	}catch(JSONException e){
    		e.printStackTrace();
    		waitpay = null;
    	}
    	return waitpay;
    }

	/**
	 * Builds one WaitingPayItem per array element, in array order. The order-level amounts are
	 * kept as strings exactly as the server sent them.
	 */
	private ArrayList<WaitingPayItem> getList(JSONArray optJSONArray) {
		ArrayList<WaitingPayItem> list = null;
		if(null == optJSONArray){
			return list;
		}
		list = new ArrayList<WaitingPayItem>();
		WaitingPayItem waitPayItem = null;
		JSONObject jsonObject = null;
		for(int i=0; i<optJSONArray.length(); i++){
			jsonObject = optJSONArray.optJSONObject(i);
			waitPayItem = new WaitingPayItem();
			
			waitPayItem.order_id = jsonObject.optString("order_id");
			waitPayItem.order_sn = jsonObject.optString("order_sn");
			waitPayItem.order_status_txt = jsonObject.optString("order_status_txt");
			waitPayItem.order_status_alert = jsonObject.optString("order_status_alert");
			waitPayItem.order_status = jsonObject.optString("order_status");
			waitPayItem.goods_id = jsonObject.optString("goods_id");
			waitPayItem.goods_name = jsonObject.optString("goods_name");
			waitPayItem.payment_code = jsonObject.optString("payment_code");
			waitPayItem.order_amount = jsonObject.optString("order_amount");
			
			waitPayItem.goods_amount = jsonObject.optString("goods_amount");
			waitPayItem.price = jsonObject.optString("price");
			waitPayItem.quantity = jsonObject.optString("quantity");
			waitPayItem.shipping_code = jsonObject.optString("shipping_code");
			waitPayItem.shipping_name = jsonObject.optString("shipping_name");
			
			waitPayItem.goods_image = jsonObject.optString("goods_image");
			// Each order's own "goods" array is parsed separately, and the field is null when the
			// key is missing.
			waitPayItem.goods = getGoodsList(jsonObject.optJSONArray("goods"));
			
			list.add(waitPayItem);
		}
		return list;
	}
	
	/**
	 * Ids and quantity are read as ints, so a missing or non-numeric value becomes 0. Prices stay
	 * as strings.
	 */
	private ArrayList<InnerGoods> getGoodsList(JSONArray array) {
		ArrayList<InnerGoods> list = null;
		if (null == array) {
			return list;
		}
		list = new ArrayList<InnerGoods>();
		InnerGoods item = null;
		for (int pos = 0; pos < array.length(); pos++) {
			JSONObject jsonObj = array.optJSONObject(pos);
			item = new InnerGoods();
			
			item.order_id = jsonObj.optInt("order_id");
			item.goods_id = jsonObj.optInt("goods_id");
			item.goods_name = jsonObj.optString("goods_name");
			item.price = jsonObj.optString("price");
			item.cost_price = jsonObj.optString("cost_price");
			item.market_price = jsonObj.optString("market_price");
			item.quantity = jsonObj.optInt("quantity");
			item.goods_image = jsonObj.optString("goods_image");
			item.glass_id = jsonObj.optInt("glass_id");
			// Kept as the raw JSONObject, not converted. It is null when absent or not an object.
			item.glass_name = jsonObj.optJSONObject("glass_name");
			list.add(item);
		}
		return list;
	}
	private String getImgString(JSONArray array) {
		String img = null;
		return img;
	}

	/**
	 * The id is concatenated into the path without encoding. A non-200 status returns null, as
	 * does a missing "data" object.
	 */
	public MyOrderInfo getMyOrderinfo(String order_id){
		MyOrderInfo orderinfo = null;
		String param="order/info?order_id="+order_id;
		String  str = mNetRequService.requestData("GET", param, null, mNeedCach);
		if(! StringUtil.checkStr(str) ){
			return orderinfo;
		}
		try{
			JSONObject jsobj = new JSONObject(str);
			// This local variable shadows the public field code, which is left unchanged.
			int  code = jsobj.optInt("status");
			if(200 != code){
				return null;
			}
			jsobj = jsobj.optJSONObject("data");
			if(null == jsobj){
				return orderinfo;
			}
			orderinfo = new MyOrderInfo();
			
			orderinfo.order_sn = jsobj.optString("order_sn");
			orderinfo.order_time = jsobj.optString("order_time");
			orderinfo.order_id = jsobj.optString("order_id");
			orderinfo.payment_code = jsobj.optString("payment_code");
			orderinfo.seller_id = jsobj.optString("seller_id");
			orderinfo.seller_name = jsobj.optString("seller_name");
			orderinfo.discount_type = jsobj.optString("discount_type");
			orderinfo.discount_itemid = jsobj.optString("discount_itemid");
			orderinfo.discount_amount = jsobj.optString("discount_amount");
			orderinfo.buyer_id = jsobj.optString("buyer_id");
			orderinfo.buyer_name = jsobj.optString("buyer_name");
			orderinfo.order_status = jsobj.optString("order_status");
			orderinfo.refund_status = jsobj.optInt("refund_status");
			orderinfo.order_status_txt = jsobj.optString("order_status_txt");
			orderinfo.order_time_txt = jsobj.optString("order_time_txt");
			orderinfo.can_refund = jsobj.optBoolean("can_refund");
			orderinfo.refund_status_txt = jsobj.optString("refund_status_txt");
			orderinfo.order_amount = jsobj.optString("order_amount");//订单总价
			orderinfo.goods_amount = jsobj.optString("goods_amount");//货物总价
			// The nested address, goods and coupon objects are turned into maps, not model
			// classes.
			orderinfo.address = JsonUtil.jsonObjtoMap(jsobj.optJSONObject("address"));
			orderinfo.goods = JsonUtil.jsonObjtoMap(jsobj.optJSONObject("goods"));
			orderinfo.coupon = JsonUtil.jsonObjtoMap(jsobj.optJSONObject("coupon"));
			orderinfo.shipping_name = jsobj.optString("shipping_name");
			orderinfo.shipping_code = jsobj.optString("shipping_code");
			orderinfo.tn = jsobj.optString("tn");//订单支付流水号
		}catch(JSONException e){
			e.printStackTrace();
			orderinfo = null;
		}
		return orderinfo;
	}

	/**
	 * Returns true only when the JSON status is 200. An empty response, a failed request or a
	 * parse error all give false.
	 */
	public boolean order_cancel(String order_id){
		boolean result = false;
		String param = "order/cancel?order_id="+order_id;
		String str = mNetRequService.requestData("GET", param, null, mNeedCach);
		if(! StringUtil.checkStr(str) ){
			return result;
		}
		try{
			JSONObject jsonobj = new JSONObject(str);
			if(200 == jsonobj.optInt("status")){
				result = true;
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return result;
	}
	
	/*
	 * 申请退款
	 */
	
	public JSONObject apply_refund(String order_id, String card_no, String refund_desc){
		JSONObject obj = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("order_id", order_id);
		map.put("card_no", card_no);
		map.put("refund_desc", refund_desc);
		String param = InterfaceParams.REFUND_APPLY;
		String str = mNetRequService.requestData("POST", param, map, mNeedCach);
		if(! StringUtil.checkStr(str) ){
			return obj;
		}
		try{
			obj = new JSONObject(str);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Both arguments are URL-encoded, and the raw response string is returned unparsed; it is null
	 * on any failure in requestData.
	 */
	public String checkMyOrderinfo(String com, String sn){
		String param = "transfer/info?com="+URLEncodUtil.getEncodeStr(com)+"&sn="+URLEncodUtil.getEncodeStr(sn);
		return mNetRequService.requestData("GET", param, null, mNeedCach);
	}
}
