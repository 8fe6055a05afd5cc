/*
 * Wraps the shopping-cart endpoints: listing, adding, deleting, confirming an order from cart
 * items, and submitting it, plus a raw single-item order request. Every call goes through
 * NetRequestService.requestData with the shared mNeedCach flag. The list and confirm calls parse
 * JSON into Gouwuche and OrderInfo models, and the confirm step builds its nested goods, address
 * and coupon models through private helpers. Add and delete reduce the reply to a boolean that is
 * true only on status 200, while getorder_indexStr and cartSubmit return the raw reply string.
 * Endpoint paths come from InterfaceParams, except delete, which builds its own path.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.constants.ParamsKey;
import com.renlaren.glasses.model.Gouwuche;
import com.renlaren.glasses.model.OrderInfo;
import com.renlaren.glasses.model.OrderInfoAddress;
import com.renlaren.glasses.model.OrderInfoCoupon;
import com.renlaren.glasses.model.OrderInfoGoods;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GouwucheService {
	private static final String TAG = "GouwucheService";
	private NetRequestService mNetRequService;
	private Context mContext;
	/**
	 * Passed to every requestData call in this class; false until setNeedCach changes it.
	 */
	public boolean mNeedCach = false;

	public GouwucheService(Context context) {
		this.mContext = context;
		mNetRequService  = new NetRequestService(mContext);
	}

	public void setNeedCach(boolean needCach) {
		mNeedCach = needCach;
	}

	/**
	 * 获取购物车列表
	 */
	public ArrayList<Gouwuche> getGouwucheList() {
		String params = InterfaceParams.cart_goods;
		String str = mNetRequService.requestData("GET",params,null,mNeedCach);
		if (!StringUtil.checkStr(str)) {
			return null;
		}
		ArrayList<Gouwuche> list = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			if (200==jsonObject.optInt("status")) {
				jsonObject = jsonObject.optJSONObject("data");
				if (jsonObject == null) {
					return null;
				}
				JSONArray dataArray=jsonObject.optJSONArray("list");
				if (null!=dataArray) {
					list = new ArrayList<Gouwuche>();
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.optJSONObject(i);
						Gouwuche gouwuche = new Gouwuche();
						gouwuche.id = obj.optInt("id");
						gouwuche.goods_id = obj.optInt("goods_id");
						gouwuche.goods_name = obj.optString("goods_name");
						gouwuche.default_thumb = obj.optString("default_thumb");
						gouwuche.price = obj.optString("price");
						// optDouble yields NaN, not 0, when market_price is missing or not
						// numeric, while the int fields below default to 0.
						gouwuche.market_price = obj.optDouble("market_price");
						gouwuche.stock = obj.optInt("stock");
						gouwuche.sku = obj.optString("sku");
						gouwuche.quantity = obj.optInt("quantity");
						gouwuche.glass_id = obj.optInt("glass_id");
						gouwuche.ctime = obj.optLong("ctime");
						// The glass entry is kept as a raw JSONObject (null when absent) rather
						// than mapped to a model.
						gouwuche.glass = obj.optJSONObject("glass");
						gouwuche.goods_amount = obj.optInt("goods_amount");
						list.add(gouwuche);
					}
				}
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 加入到购物车
	 */
	public Boolean addGouwuche(int goods_id, int glass_id, int quantity,
			String eye_degree) {
		String params = InterfaceParams.cart_save;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("goods_id", String.valueOf(goods_id));
		paramsMap.put("glass_id", String.valueOf(glass_id));
		paramsMap.put("quantity", String.valueOf(quantity));
		paramsMap.put("eye_degree", eye_degree);
		String str = mNetRequService.requestData("POST", params,paramsMap,mNeedCach);
		if (!StringUtil.checkStr(str)) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(str);
			if (200==jsonObject.optInt("status")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 删除购物车的商品
	 */
	public boolean deleteGouwuche(String id){
		// id must not be null, since replace is called on it. Any double quotes are removed first,
		// so an id of "\"12\"" becomes the path cart/delete?id=12.
		String params = "cart/delete?id="+id.replace("\"", "");
		String str = mNetRequService.requestData("GET", params,null,mNeedCach);
		if (!StringUtil.checkStr(str)) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(str);
			if (200==jsonObject.optInt("status")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 购物车订单确认
	 * id 购物车id
	 */
	public OrderInfo gouwuche_orderindex(String id){
		String params = InterfaceParams.order_cart;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(ParamsKey.cart_ids, id);
		String str = mNetRequService.requestData("POST", params,paramsMap,mNeedCach);
		YokaLog.d(TAG, "购物车订单确认==str is "+str);
		if (!StringUtil.checkStr(str)) {
			return null;
		}
		OrderInfo orderInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			if (200!=jsonObject.optInt("status")) {
				return null;
			}
			jsonObject = jsonObject.optJSONObject("data");
			orderInfo=new OrderInfo();
			if (jsonObject == null) {
				return null;
			}
			orderInfo.user_id = jsonObject.optString("user_id");
			orderInfo.user_name = jsonObject.optString("user_name");
			// Both amounts are read with optInt, so a missing or fractional amount becomes 0 or is
			// truncated.
			orderInfo.goods_amount = jsonObject.optInt("goods_amount");
			orderInfo.order_amount = jsonObject.optInt("order_amount");
			// goods is read as a single object, not an array, so the OrderInfo holds one
			// OrderInfoGoods at most.
			orderInfo.goods=getOrderGoodsList(jsonObject.optJSONObject("goods"));
			orderInfo.address = getAddressInfo(jsonObject.optJSONObject("address"));
			orderInfo.coupon = getOrderInfoCouponList(jsonObject.optJSONArray("coupon"));
		} catch (JSONException e) {
			orderInfo =null;
			e.printStackTrace();
		}
		
		return orderInfo;
	}
	/**
	 * Copies five address fields as strings ("" when absent); a null object gives null.
	 */
	private OrderInfoAddress getAddressInfo(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		OrderInfoAddress orderInfoAddress =new OrderInfoAddress();
		orderInfoAddress.consignee  = obj.optString("consignee");
		orderInfoAddress.phone_mob  = obj.optString("phone_mob");
		orderInfoAddress.region_name= obj.optString("region_name");
		orderInfoAddress.address    = obj.optString("address");
		orderInfoAddress.addr_id    = obj.optString("addr_id");
		return orderInfoAddress;
	}
	/**
	 * Sends goods_id and quantity as a POST form and returns the reply unparsed, leaving status
	 * handling to the caller.
	 */
	public String  getorder_indexStr(String goods_id,String quantity){
		String params = InterfaceParams.ORDER_INDEX;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("goods_id", goods_id);
		paramsMap.put("quantity", quantity);
		return mNetRequService.requestData("POST", params,paramsMap,mNeedCach);
	}

	/**
	 * A null array gives null and an empty array an empty list. Every coupon field is kept as a
	 * string except min_order_amount, which is a double and is NaN when missing.
	 */
	private ArrayList<OrderInfoCoupon> getOrderInfoCouponList(
			JSONArray optJSONArray) {
		int length = 0;
		if (optJSONArray == null) {
			return null;
		}
		ArrayList<OrderInfoCoupon> list=new ArrayList<OrderInfoCoupon>();
		length = optJSONArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = optJSONArray.optJSONObject(i);
			OrderInfoCoupon orderInfoCoupon=new OrderInfoCoupon();
			orderInfoCoupon.ucpn_id=jsonObject.optString("ucpn_id");
			orderInfoCoupon.coupon_sn =jsonObject.optString("coupon_sn");
			orderInfoCoupon.cpn_id=jsonObject.optString("cpn_id");
			orderInfoCoupon.amount=jsonObject.optString("amount");
			orderInfoCoupon.state=jsonObject.optString("state");
			orderInfoCoupon.user_id=jsonObject.optString("user_id");
			orderInfoCoupon.user_name=jsonObject.optString("user_name");
			orderInfoCoupon.order_id=jsonObject.optString("order_id");
			orderInfoCoupon.goods_amount=jsonObject.optString("goods_amount");
			orderInfoCoupon.order_amount=jsonObject.optString("order_amount");
			orderInfoCoupon.ctime=jsonObject.optString("ctime");
			orderInfoCoupon.utime=jsonObject.optString("utime");
			orderInfoCoupon.title=jsonObject.optString("title");
			orderInfoCoupon.alt=jsonObject.optString("alt");
			orderInfoCoupon.url=jsonObject.optString("url");
			orderInfoCoupon.from_time=jsonObject.optString("from_time");
			orderInfoCoupon.end_time=jsonObject.optString("end_time");
			orderInfoCoupon.min_order_amount=jsonObject.optDouble("min_order_amount");
			orderInfoCoupon.money=jsonObject.optString("money");
			orderInfoCoupon.times=jsonObject.optString("times");
			orderInfoCoupon.coupon_text=jsonObject.optString("coupon_text");
			orderInfoCoupon.admin_id=jsonObject.optString("admin_id");
			orderInfoCoupon.ip=jsonObject.optString("ip");
			orderInfoCoupon.alert_time=jsonObject.optString("alert_time");
			orderInfoCoupon.state_str=jsonObject.optString("state_str");
			list.add(orderInfoCoupon);
		}
		return list;
	}

	/**
	 * Unlike GoodsDetail, price and market_price are kept as strings here, so "19.90" is not
	 * truncated. Missing keys become "".
	 */
	private OrderInfoGoods getOrderGoodsList(JSONObject goods) {
		if (goods == null) {
			return null;
		}
		OrderInfoGoods orderInfoGoods =new OrderInfoGoods();
		orderInfoGoods.goods_id   =goods.optString("goods_id");
		orderInfoGoods.store_id = goods.optString("store_id");
		orderInfoGoods.goods_name = goods.optString("goods_name");
		orderInfoGoods.cate_id = goods.optString("cate_id");
		orderInfoGoods.cate_name = goods.optString("cate_name");
		orderInfoGoods.brand_id = goods.optString("brand_id");
		orderInfoGoods.status = goods.optString("status");
		orderInfoGoods.sale_type = goods.optString("sale_type");
		orderInfoGoods.if_codpay = goods.optString("if_codpay");
		orderInfoGoods.erp_id = goods.optString("erp_id");
		orderInfoGoods.recommend = goods.optString("recommend");
		orderInfoGoods.ctime = goods.optString("ctime");
		orderInfoGoods.utime = goods.optString("utime");
		orderInfoGoods.sale_time = goods.optString("sale_time");
		orderInfoGoods.default_thumb = goods.optString("default_thumb");
		orderInfoGoods.default_image = goods.optString("default_image");
		orderInfoGoods.cate_id_1 = goods.optString("cate_id_1");
		orderInfoGoods.cate_id_2 = goods.optString("cate_id_2");
		orderInfoGoods.price = goods.optString("price");
		orderInfoGoods.market_price = goods.optString("market_price");
		orderInfoGoods.cost_price = goods.optString("cost_price");
		orderInfoGoods.tags = goods.optString("tags");
		orderInfoGoods.sku = goods.optString("sku");
		orderInfoGoods.stock = goods.optString("stock");
		orderInfoGoods.freight_template_id = goods.optString("freight_template_id");
		orderInfoGoods.share_title = goods.optString("share_title");
		orderInfoGoods.share_desc = goods.optString("share_desc");
		orderInfoGoods.title_desc = goods.optString("title_desc");
		orderInfoGoods.description = goods.optString("description");
		orderInfoGoods.quantity = goods.optString("quantity");
		
		return orderInfoGoods;
	}

	/**
	 * 购物车订单提交
	 */
	public String cartSubmit(String id,String quantity,String ucpn_id,
			String addr_id,String consignee,String region_id,String region_name,String address,
			String phone_mob,String buyer_mob,String payment_code,String coupon_sn) {
		// Only id and addr_id are logged; the other contact details are not.
		YokaLog.d(TAG, "购物车订单提交==id is "+id+",addr_id is "+addr_id);
		// Returns the raw reply unparsed. Each argument is put into the POST form as given,
		// including null values.
		String params = InterfaceParams.order_cartSubmit;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", id);
		paramsMap.put("ucpn_id", ucpn_id);
		paramsMap.put("addr_id", addr_id);
		paramsMap.put("consignee", consignee);
		paramsMap.put("region_id", region_id);
		paramsMap.put("region_name", region_name);
		paramsMap.put("address", address);
		paramsMap.put("phone_mob", phone_mob);
		paramsMap.put("payment_code", payment_code);
		paramsMap.put("buyer_mob", buyer_mob);
		paramsMap.put("coupon_sn", coupon_sn);
		return mNetRequService.requestData("POST", params,paramsMap,mNeedCach);
	}
}
