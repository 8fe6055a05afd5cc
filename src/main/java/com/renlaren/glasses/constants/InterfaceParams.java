/*
 * Relative server endpoint paths, each a resource/action pair such as user/login or cart/save,
 * grouped by help, sms, notify, vbar, user, love, favorite, coupon, order, address, refund,
 * transfer, goods, cart and payment. Only PAYMENT_PAYFORM begins with a slash; every other value
 * is bare. Names do not always match values: ORDER_WALLETSUBMIT holds order/submit, LOVE_GOODS
 * holds favorite/goods, and AGREEMENT_AGREEMENT holds help/agreement.
 */
package com.renlaren.glasses.constants;

/**
 * Every member is a static final String literal, so the compiler inlines each value into callers,
 * and changing one needs callers rebuilt.
 */
public class InterfaceParams {

	/**
	 * menu/index is the only menu endpoint, set apart from the commented groups below.
	 */
	public static final String MENU_INDEX = "menu/index";
	// 基本信息
	// 首次启动提示信息
	public final static String HELP_START = "help/start";
	// 在线反馈
	public final static String HELP_FEEDBACK = "help/feedback";
	// 获取注册协议
	public final static String AGREEMENT_AGREEMENT = "help/agreement";
	/**
	 * Share endpoint under help, alongside start, feedback, agreement, version and alipay.
	 */
	public final static String HELP_SHARE = "help/share";
	// 版本更新
	public final static String HELP_VERSION = "help/version";
	/**
	 * Sits under help, not with the payment paths at the end of the class.
	 */
	public final static String HELP_ALIPAY = "help/alipay";
	// Friendly Links
	public final static String LINK_INFO = "links/info";

	// 获取手机验证码
	public final static String SMS_VERIFY = "sms/verify";

	//手机验证码登陆
	public final static String SMS_LOGIN = "sms/login";
	/**
	 * The only notify endpoint in this class.
	 */
	public final static String NOTIFY_SET = "notify/set";
	// 获取店面的简单信息
	public final static String VBAR_BARS = "vbar/bars";
	// 创建一个浏览器用户,返回用户的Token和Id
	public final static String USER_CREATE = "user/create";
	
	// 检测用户是否存在
	public final static String USER_CHECK     = "user/check";
	
	// 用户密码登陆
	public final static String USER_LOGIN        = "user/login";
	
	// 退出登录
	public final static String USER_LOGOUT        = "user/logout";
	/**
	 * 上传用户头像
	 */
	public final static String user_avatar = "user/avatar";
	/*
	 * 该请求返回用户的相关信息
	 */
	public final static String USER_INFO = "user/info";
	// 快递信息查询接口
	public final static String TRANSFER_INFO = "transfer/info";
	// 用户喜爱的商品
	public final static String USER_LOVE = "user/love";
	// 设置用户喜爱的商品
	public final static String LOVE_SET = "love/set";
	// 收藏的商品信息
	public final static String LOVE_GOODS = "favorite/goods";
	//获取可以使用的优惠券
	
	public final static String COUPON_INDEX = "coupon/index";
	// 验证F码
	public final static String COUPON_FCODE = "coupon/fcode";
	
	// 获取待付款订单的数量
	public final static String ORDER_UNPAYCNT = "order/unpaycnt";
	// 添加或更新收货地址
	public final static String ADDRESS_SAVE = "address/save";
	// 获取某个用户所有的地址信息
	public final static String ADDRESS_INDEX = "address/index";
	// 设置默认收货地址 ADDRESS_SETDEFAULT
	public final static String ADDRESS_SETDEFAULT = "address/setDefault";
	// 删除收货地址
	public final static String ADDRESS_DELETE = "address/delete";
	// 所有订单信息
	public final static String ORDER_INDEX = "order/index";
	// 某个具体订单信息
	public final static String ORDER_INFO = "order/info";
	// 取消订单.cancel
	public final static String ORDER_CANCLE = "order/cancel";
	// 申请退款
	public final static String REFUND_APPLY = "refund/apply";
	// 提交订单
	public final static String ORDER_WALLETSUBMIT = "order/submit";
	// 某个商品的详细信息
	public final static String GOODS_INFO = "goods/info";
	// 获取商品的 CODE
	public final static String goods_code = "goods/code";
	/**
	 * Part of the goods group; like goods_code it uses a lower-case name.
	 */
	public static final String goods_glass = "goods/glass";
	// 查询某些商品某些型号的库存
	public final static String GOODS_STOCK = "goods/stock";
	// 根据商品名称、分类Id、品牌Id来查询符合条件的商品
	public final static String GOODS_SEARCH = "goods/search";
	// 提交到支付服务的form表单
	public final static String PAYMENT_PAYFORM = "/payment/payform";

	/**
	 * 修改购物车信息
	 */
	public static final String cart_save = "cart/save";
	/**
	 * 商品数量变化时，修改购物车信息
	 */
	public static final String cart_goods = "cart/goods";
	
	/**
	 *删除购物车信息
	 */
	public static final String cart_delete = "cart/delete";
	
	/**
	 * 获取购物车物品
	 */
	public static final String order_cart = "order/cart";
	/**
	 * 提交购物车的物品
	 */
	public static final String order_cartSubmit = "order/cartSubmit";
	/**
	 * 	统一支付提交
	*/
	public static final String payment_unipaysubmit = "payment/unipaysubmit";

}
