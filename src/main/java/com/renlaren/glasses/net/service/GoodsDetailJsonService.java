/*
 * Calls a product-detail endpoint and three small product endpoints (like, stock check, restock
 * notice) through NetRequestService GET requests, each built as a path with goods_id appended, all
 * passing the shared mNeedCach flag. getGoodsInfo parses the reply's "data" object into a
 * GoodsDetail, using three private helpers to turn key/value arrays into model lists and one
 * helper to collect image URLs. The other public methods return the raw reply, a parsed
 * JSONObject, or a stock count. setNeedCach only affects requests made after it is called.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.model.GoodsDetail;
import com.renlaren.glasses.model.More_property;
import com.renlaren.glasses.model.More_sale;
import com.renlaren.glasses.model.Promise;
import com.renlaren.glasses.utils.JsonUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.TextViewPaint;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailJsonService {
	private static final String TAG = "GoodsDetailJsonService";
	private NetRequestService mNetRequService;
	private Context mContext;
	private TextViewPaint textViewPaint = new TextViewPaint();
	public int code = -1;
	/**
	 * Passed as the last argument to every requestData call in this class; false unless
	 * setNeedCach changes it.
	 */
	public  boolean mNeedCach = false;

	public GoodsDetailJsonService(Context context){
		this.mContext = context;
		mNetRequService  = new NetRequestService(mContext);
	}
	public void setNeedCach(boolean needCach) {
		mNeedCach = needCach;
	}
	/**
	 * Returns null when StringUtil.checkStr rejects the reply, when the status is "200" but there
	 * is no data object, or when the reply is not valid JSON. A non-200 reply instead yields a
	 * GoodsDetail whose only filled field is error_detail, so callers must check that field as
	 * well as null.
	 */
	public GoodsDetail getGoodsInfo(String goods_id) {
		// goods_id is appended as given, with no URL encoding done here.
		String params = "goods/info?goods_id="+goods_id;
		String str = mNetRequService.requestData("GET", params,null,mNeedCach);
		YokaLog.d(TAG, "获取商品详情信息==getGoodsInfo==str is "+str);
		if (!StringUtil.checkStr(str)) {
			return null;
		}
		GoodsDetail goodsDetail = null;
		try {
			goodsDetail = new GoodsDetail();
			JSONObject jsonObject = new JSONObject(str);
			// The status is compared as text, and optString turns a numeric 200 into "200", so
			// both forms match. A missing status reads as "" and takes the error branch.
			if (!jsonObject.optString("status").equals("200") &&null!=jsonObject) {
				goodsDetail.error_detail = jsonObject.optString("error_detail");
			}else {
				JSONObject dataObj = jsonObject.optJSONObject("data");
				// A success reply without "data" gives null, not an empty GoodsDetail.
				if (dataObj == null) {
					return null;
				}
				goodsDetail.goods_id   = dataObj.optString("goods_id");
				goodsDetail.store_id   = dataObj.optString("store_id");
				goodsDetail.goods_name = dataObj.optString("goods_name");
				goodsDetail.cate_id    = dataObj.optString("cate_id");
				goodsDetail.cate_name  = dataObj.optString("cate_name");
				goodsDetail.brand_id   = dataObj.optString("brand_id");
				goodsDetail.status     = dataObj.optString("status");
				goodsDetail.sale_type  = dataObj.optString("sale_type");
				goodsDetail.if_codpay  = dataObj.optString("if_codpay");
				goodsDetail.if_glass   = dataObj.optString("if_glass");
				goodsDetail.erp_id     = dataObj.optString("erp_id");
				goodsDetail.ctime      = dataObj.optString("ctime");
				goodsDetail.utime      = dataObj.optString("utime");
				goodsDetail.recommend  = dataObj.optString("recommend");
				goodsDetail.sale_time  = dataObj.optString("sale_time");
				goodsDetail.default_thumb = dataObj.optString("default_thumb");
				goodsDetail.default_image = dataObj.optString("default_image");
				goodsDetail.cate_id_1 = dataObj.optString("cate_id_1");
				goodsDetail.cate_id_2 = dataObj.optString("cate_id_2");
				// optInt gives 0 when the key is missing or not numeric and truncates a fractional
				// price such as 19.9 to 19.
				goodsDetail.price     = dataObj.optInt("price");
				goodsDetail.market_price    = dataObj.optInt("market_price");
				goodsDetail.cost_price      = dataObj.optString("cost_price");
				goodsDetail.tags            = dataObj.optString("tags");
				// Each helper receives the whole data object and reads its own array, returning
				// null if that array is absent and an empty list if it is empty.
				goodsDetail.more_property   = getmore_property(dataObj);
				goodsDetail.promise         = getPromise(dataObj);
				goodsDetail.more_sale       = getMore_sale(dataObj);
				goodsDetail.sku             = dataObj.optString("sku");
				goodsDetail.stock           = dataObj.optString("stock");
				goodsDetail.freight_template_id = dataObj.optString("freight_template_id");
				goodsDetail.share_title     = dataObj.optString("share_title");
				goodsDetail.share_desc      = dataObj.optString("share_desc");
				goodsDetail.title_desc      = dataObj.optString("title_desc");
				goodsDetail.description     = dataObj.optString("description");
				goodsDetail.views           = dataObj.optString("views");
				goodsDetail.wishes          = dataObj.optString("wishes");
				goodsDetail.view_wishes     = dataObj.optString("view_wishes");
				goodsDetail.orders          = dataObj.optString("orders");
				goodsDetail.sales           = dataObj.optString("sales");
				goodsDetail.shares          = dataObj.optString("shares");
				goodsDetail.images          = getImages(dataObj.optJSONArray("images"));
				goodsDetail.cate_name_1     = dataObj.optString("cate_name_1");
				goodsDetail.cate_name_2     = dataObj.optString("cate_name_2");
				goodsDetail.brand_name      = dataObj.optString("brand_name");
				// optBoolean gives false when the key is missing; the strings "true" and "false"
				// are accepted as well as real booleans.
				goodsDetail.liked           = dataObj.optBoolean("liked");
				goodsDetail.notified        = dataObj.optBoolean("notified");
				goodsDetail.bar             = JsonUtil.jsonObjtoMap(dataObj.optJSONObject("bar"));
				goodsDetail.wishes 		    = dataObj.optString("wishes");
				goodsDetail.ad_footer       = dataObj.optString("ad_footer");
			}
		} catch (JSONException e) {
			goodsDetail = null;
			e.printStackTrace();
		}
		return goodsDetail;
	}

	/**
	 * Keeps the array order and takes only each element's image_url, which is "" if that key is
	 * missing. A missing array gives null and an empty array gives an empty list.
	 */
	private ArrayList<String> getImages(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		ArrayList<String> imgList = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			imgList.add(jsonArray.optJSONObject(i).optString("image_url"));
		}
		return imgList;
	}

	/**
	 * Builds one More_property per array element, in order, copying key and value as strings (""
	 * when absent).
	 */
	private ArrayList<More_property> getmore_property(JSONObject dataObj){
		if (dataObj==null){
			return null;
		}
		JSONArray jsonArray = dataObj.optJSONArray("more_property");
		if (jsonArray==null){
			return null;
		}
		ArrayList<More_property> list=new ArrayList<More_property>();
		for (int i=0;i<jsonArray.length();i++){
			JSONObject jsonObject=jsonArray.optJSONObject(i);
			More_property more_property=new More_property();
			more_property.key=jsonObject.optString("key");
			more_property.value=jsonObject.optString("value");
			list.add(more_property);
		}
		return list;
	}
	/**
	 * Same shape as getmore_property, but reads the more_sale array into More_sale objects.
	 */
	private ArrayList<More_sale> getMore_sale(JSONObject dataObj) {
		if (dataObj == null) {
			return null;
		}
		JSONArray more_saleJSONArray = dataObj.optJSONArray("more_sale");
		if (more_saleJSONArray == null) {
			return null;
		}
		ArrayList<More_sale> more_saleList = new ArrayList<More_sale>();
		for (int i = 0; i < more_saleJSONArray.length(); i++) {
			JSONObject obj = more_saleJSONArray.optJSONObject(i);
			More_sale more_sale = new More_sale();
			more_sale.key = obj.optString("key");
			more_sale.value = obj.optString("value");
			more_saleList.add(more_sale);
		}
		return more_saleList;
	}

	/**
	 * Same shape again, reading the promise array into Promise objects.
	 */
	private ArrayList<Promise> getPromise(JSONObject dataObj) {
		if (dataObj == null) {
			return null;
		}
		JSONArray promiseJSONArray = dataObj.optJSONArray("promise");
		if (promiseJSONArray == null) {
			return null;
		}
		ArrayList<Promise> promiseList = new ArrayList<Promise>();
		for (int i = 0; i < promiseJSONArray.length(); i++) {
			JSONObject obj = promiseJSONArray.optJSONObject(i);
			Promise promise = new Promise();
			promise.key = obj.optString("key");
			promise.value = obj.optString("value");
			promiseList.add(promise);
		}
		return promiseList;
	}

	/**
	 * 用户设置喜欢/取消心盒
	 */
	public String setLike(String goods_id,String type) {
		String params = "love/set?goods_id="+goods_id+"&type="+type;
		String str = mNetRequService.requestData("GET", params,null,mNeedCach);
		YokaLog.d(TAG, "用户设置喜欢/取消心盒==str is "+str);
		return str;
	}
	/**
	 * 检查商品库存
	 */
	public int checkGoodsStock(String goods_id){
		int stock=0;
		String params = "goods/stock?goods_id="+goods_id;
		String str = mNetRequService.requestData("GET", params,null,mNeedCach);
		YokaLog.d(TAG, "检查商品库存==str is "+str);
		if (!StringUtil.checkStr(str)) {
			return stock;
		}
		try {
			JSONObject jsonObject = new JSONObject(str);
			// optInt parses a string "200" as well as a number, unlike the text comparison in
			// getGoodsInfo.
			if (200==jsonObject.optInt("status")) {
				// A data object without stock also yields 0.
				stock=jsonObject.optJSONObject("data").optInt("stock");
			}else {
				String error_detail=jsonObject.optString("error_detail");
				ToastUtil.showToast(mContext, 0, error_detail, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stock;
	}
	/**
	 * 设置缺货提醒
	 */
	public JSONObject notify_set(String goods_id){
		JSONObject jsonObject = null;
		String params = "notify/set?goods_id="+goods_id;
		String str = mNetRequService.requestData("GET", params,null,mNeedCach);
		YokaLog.d(TAG, "设置缺货提醒==str is "+str);
		if (!StringUtil.checkStr(str)) {
			return jsonObject;
		}
		try {
			 jsonObject = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
