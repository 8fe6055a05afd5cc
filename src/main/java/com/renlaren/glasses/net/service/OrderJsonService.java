/*
 * Wraps the order confirmation and order submission endpoints. Each call builds a form map and
 * POSTs it through NetRequestService, passing mNeedCach as the cache flag as it stands at call
 * time. order_index parses the reply into an OrderInfo, handing the goods object, the address
 * object and the coupon array to three private helpers; each helper returns null when its JSON
 * node is absent. getorder_indexStr and order_submit skip parsing and return the raw response
 * string to the caller.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.model.Coupon;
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

public class OrderJsonService {
	private static final String TAG="OrderJsonService";
	private Context mContext;
	private NetRequestService mNetRequService;
	public int  code=-1;
	/**
	 * Read on every request in this class, so setNeedCach must be called before the request it
	 * should affect.
	 */
	public boolean mNeedCach=false;
	
	public OrderJsonService(Context context) {
		super();
		mContext = context;
		// Each service instance builds and owns its own NetRequestService on the context it was
		// given.
		mNetRequService = new NetRequestService(mContext);
	}

	public void setNeedCach(boolean isNeedCach){
		mNeedCach=isNeedCach;
	}
	
	
	/**
	 * Returns null when the reply fails StringUtil.checkStr, when status is not 200, when "data"
	 * is missing or when JSONException is thrown. taocan_Glass_id travels under the key
	 * "glass_id".
	 */
	public OrderInfo order_index( String goods_id,String quantity,String taocan_Glass_id){
		String method=InterfaceParams.ORDER_INDEX;
		Map<String, String> map=new HashMap<String, String>();
		map.put("goods_id", goods_id);
		map.put("quantity", quantity);
		map.put("glass_id", taocan_Glass_id);
		String str=mNetRequService.requestData("POST", method, map, mNeedCach);
		YokaLog.d(TAG, "订单确认接口=="+"str is "+str);
		if (!StringUtil.checkStr(str)){
			return null;
		}
		Coupon coupon = new Coupon();
		try {
			JSONObject obj_index=new JSONObject(str);
			// optInt yields 0 for a missing or non-numeric status, so a reply without "status"
			// counts as a failure.
			if (200!=obj_index.optInt("status")) {
				return null;
			}
			JSONObject obj_data=obj_index.optJSONObject("data");
			if (obj_data==null) {
				return null;
			}
			OrderInfo orderInfo=new OrderInfo();
			orderInfo.user_id=obj_data.optString("user_id");
			orderInfo.user_name=obj_data.optString("user_name");
			// optInt truncates a decimal amount, so 99.9 becomes 99; a missing field becomes 0.
			orderInfo.goods_amount=obj_data.optInt("goods_amount");
			orderInfo.order_amount=obj_data.optInt("order_amount");
			//订单里面的商品信息
			orderInfo.goods=getOrderGoodsList(obj_data.optJSONObject("goods"));
			//默认地址信息
			orderInfo.address=getAddressInfo(obj_data.optJSONObject("address"));
			//送优惠券
			orderInfo.coupon=getOrderInfoCouponList(obj_data.optJSONArray("coupon"));
			
			//解析送红包（没有活动或缺少字段时金额为0）
			JSONObject Obj_Activity = obj_data.optJSONObject("activity");
			// An absent activity is replaced by an empty object. The Coupon set below therefore
			// always exists, with amount 0 and empty strings, and is never null on success.
			if (Obj_Activity == null) {
				Obj_Activity = new JSONObject();
			}
			
			int amount = Obj_Activity.optInt("amount");
			String activity_id = Obj_Activity.optString("activity_id");
			String title = Obj_Activity.optString("title");
			String date = Obj_Activity.optString("date");
			
			coupon.setAmount(amount);
			coupon.setActivity_id(activity_id);
			coupon.setDate(date);
			coupon.setTitle(title);
			orderInfo.setCoupon_Class(coupon);
			return orderInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A null node gives a null address; each missing field becomes "" through optString.
	 */
	private OrderInfoAddress getAddressInfo(JSONObject obj_data){
		if (obj_data==null) {
			return null;
		}
		OrderInfoAddress orderInfoAddress = new OrderInfoAddress();
		orderInfoAddress.consignee=obj_data.optString("consignee");
		orderInfoAddress.phone_mob=obj_data.optString("phone_mob");
		orderInfoAddress.region_name=obj_data.optString("region_name");
		orderInfoAddress.address=obj_data.optString("address");
		orderInfoAddress.addr_id=obj_data.optString("addr_id");
		return orderInfoAddress;
	}
	
	/**
	 * Calls the same endpoint as order_index but sends no glass_id. The unparsed reply is
	 * returned, so status and empty-reply handling fall to the caller.
	 */
	public String getorder_indexStr( String goods_id,String quantity){
		String method=InterfaceParams.ORDER_INDEX;
		Map<String, String> map=new HashMap<String, String>();
		map.put("goods_id", goods_id);
		map.put("quantity", quantity);
		return mNetRequService.requestData("POST", method, map, mNeedCach);
	}
	
	/**
	 * A null array gives null and an empty array gives an empty list. Elements are read in order
	 * and should be JSON objects.
	 */
	private ArrayList<OrderInfoCoupon> getOrderInfoCouponList(JSONArray couponArray){
		if (couponArray==null) {
			return null;
		}
		ArrayList<OrderInfoCoupon> alist=new ArrayList<OrderInfoCoupon>();
		for (int i = 0; i < couponArray.length(); i++) {
			JSONObject obj_data=couponArray.optJSONObject(i);
			OrderInfoCoupon orderInfoCoupon=new OrderInfoCoupon();
			orderInfoCoupon.ucpn_id=obj_data.optString("ucpn_id");
			orderInfoCoupon.coupon_sn=obj_data.optString("coupon_sn");
			orderInfoCoupon.cpn_id=obj_data.optString("cpn_id");
			orderInfoCoupon.amount=obj_data.optString("amount");
			orderInfoCoupon.state=obj_data.optString("state");
			orderInfoCoupon.user_id=obj_data.optString("user_id");
			orderInfoCoupon.user_name=obj_data.optString("user_name");
			orderInfoCoupon.order_id=obj_data.optString("order_id");
			orderInfoCoupon.goods_amount=obj_data.optString("goods_amount");
			orderInfoCoupon.order_amount=obj_data.optString("order_amount");
			orderInfoCoupon.ctime=obj_data.optString("ctime");
			orderInfoCoupon.utime=obj_data.optString("utime");
			orderInfoCoupon.title=obj_data.optString("title");
			orderInfoCoupon.alt=obj_data.optString("alt");
			orderInfoCoupon.url=obj_data.optString("url");
			orderInfoCoupon.from_time=obj_data.optString("from_time");
			orderInfoCoupon.end_time=obj_data.optString("end_time");
			// This is the only numeric field here. optDouble returns NaN when the key is missing,
			// and any comparison against NaN is false.
			orderInfoCoupon.min_order_amount=obj_data.optDouble("min_order_amount");
			orderInfoCoupon.money=obj_data.optString("money");
			orderInfoCoupon.times=obj_data.optString("times");
			orderInfoCoupon.coupon_text=obj_data.optString("coupon_text");
			orderInfoCoupon.admin_id=obj_data.optString("admin_id");
			orderInfoCoupon.ip=obj_data.optString("ip");
			orderInfoCoupon.alert_time=obj_data.optString("alert_time");
			orderInfoCoupon.state_str=obj_data.optString("state_str");
			alist.add(orderInfoCoupon);
		}
		return alist;
	}
	
	/**
	 * Maps one goods object, not an array, into a single OrderInfoGoods. Every field is read with
	 * optString, so a numeric price of 128 is kept as the text "128".
	 */
	private OrderInfoGoods getOrderGoodsList(JSONObject obj_data){
		if (obj_data ==null) {
			return null;
		}
		OrderInfoGoods orderInfoGoods =new OrderInfoGoods();
		orderInfoGoods.goods_id=obj_data.optString("goods_id");
		orderInfoGoods.store_id=obj_data.optString("store_id");
		orderInfoGoods.goods_name=obj_data.optString("goods_name");
		orderInfoGoods.cate_id=obj_data.optString("cate_id");
		orderInfoGoods.cate_name=obj_data.optString("cate_name");
		orderInfoGoods.brand_id=obj_data.optString("brand_id");
		orderInfoGoods.status=obj_data.optString("status");
		orderInfoGoods.sale_type=obj_data.optString("sale_type");
		orderInfoGoods.if_codpay=obj_data.optString("if_codpay");
		orderInfoGoods.erp_id=obj_data.optString("erp_id");
		orderInfoGoods.recommend=obj_data.optString("recommend");
		orderInfoGoods.ctime=obj_data.optString("ctime");
		orderInfoGoods.utime=obj_data.optString("utime");
		orderInfoGoods.sale_time=obj_data.optString("sale_time");
		orderInfoGoods.default_thumb=obj_data.optString("default_thumb");
		orderInfoGoods.default_image=obj_data.optString("default_image");
		orderInfoGoods.cate_id_1=obj_data.optString("cate_id_1");
		orderInfoGoods.cate_id_2=obj_data.optString("cate_id_2");
		orderInfoGoods.price=obj_data.optString("price");
		orderInfoGoods.market_price=obj_data.optString("market_price");
		orderInfoGoods.cost_price=obj_data.optString("cost_price");
		orderInfoGoods.tags=obj_data.optString("tags");
		orderInfoGoods.sku=obj_data.optString("sku");
		orderInfoGoods.stock=obj_data.optString("stock");
		orderInfoGoods.freight_template_id=obj_data.optString("freight_template_id");
		orderInfoGoods.share_title=obj_data.optString("share_title");
		orderInfoGoods.share_desc=obj_data.optString("share_desc");
		orderInfoGoods.title_desc=obj_data.optString("title_desc");
		orderInfoGoods.description=obj_data.optString("description");
		orderInfoGoods.quantity=obj_data.optString("quantity");
		orderInfoGoods.if_glass=obj_data.optString("if_glass");
		orderInfoGoods.if_yinxing=obj_data.optString("if_yinxing");
		return orderInfoGoods;
	}
	
	//参数依次为商品ID,商品数量,优惠券ID，收件人地址ID和联系人，收件人区域ID和名称和地址，收件人电话，买家手机号，支付方式,套餐ID号
	public String order_submit(String goods_id, String quantity,
			String ucpn_id, String addr_id, String consignee, String region_id,
			String region_name, String address,String phone_mob,String buyer_mob,String payment_code,int taocan_glassId,String coupon_sn,String eye_degree) {
		YokaLog.d(TAG, "订单提交接口==goods_id is "+goods_id+","+"quantity is "+quantity+","+"ucpn_id is "+ucpn_id+","+"addr_id is "+
				addr_id+","+"consignee is "+consignee+","+"region_id is "+region_id+","+"region_name is "+region_name+","+"address is "+
				address+","+"phone_mob is "+phone_mob+","+"buyer_mob is "+buyer_mob+","+"payment_code is "+payment_code+" taocan_glassId is"+taocan_glassId);
		// Submission uses ORDER_WALLETSUBMIT, a different endpoint from the confirmation call in
		// order_index.
		String method=InterfaceParams.ORDER_WALLETSUBMIT;
		Map<String, String> map=new HashMap<String, String>();
		map.put("goods_id", goods_id);
		map.put("quantity", quantity);
		map.put("ucpn_id", ucpn_id);
		map.put("addr_id", addr_id);
		map.put("consignee", consignee);
		map.put("region_id", region_id);
		map.put("region_name", region_name);
		map.put("address", address);
		map.put("phone_mob", phone_mob);
		map.put("payment_code",payment_code);
		map.put("buyer_mob",buyer_mob);
		// The int glass id is turned into a string by concatenation, so 12 is sent as "12".
		map.put("glass_id",taocan_glassId+"");
		map.put("coupon_sn",coupon_sn);
		map.put("eye_degree", eye_degree);
		YokaLog.d(TAG, "ucpn_id="+ucpn_id+",address="+address);
		// The raw reply is returned unparsed, and the caller must check its status.
		return mNetRequService
				.requestData("POST", method, map, mNeedCach);
	}

}
