/*
 * Runs the order confirmation screen for one product and turns the user's choices into a submitted
 * order and a payment hand-off. The product's id, name, price, image, stock and if_glass flag come
 * from the launching intent, and AsyOrderIndex then fills in the address, coupons and server
 * activity amount. Quantity, address, coupon, dushu and taocan choices change through clicks and
 * through sub-activities whose results return in onActivityResult; showbottomPrice (or the
 * handler, for an F_Code) then recomputes the totals. Submitting runs CheckAsyncTask for the SMS
 * code, then AsyOrderCreate, then confitrmAndPay for web or client payment. Worker threads report
 * back through the shared main-thread handler, which also drives the countdown runnable.
 */
package com.renlaren.glasses.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaren.glasses.ActivityManager;
import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.db.service.AddressAreaSelectService;
import com.renlaren.glasses.model.Coupon;
import com.renlaren.glasses.model.Friend_Code;
import com.renlaren.glasses.model.OptometryListContext;
import com.renlaren.glasses.model.OrderInfo;
import com.renlaren.glasses.model.OrderInfoAddress;
import com.renlaren.glasses.model.OrderInfoCoupon;
import com.renlaren.glasses.model.OrderInfoGoods;
import com.renlaren.glasses.net.HttpRequestHeader;
import com.renlaren.glasses.net.service.GouwucheService;
import com.renlaren.glasses.net.service.OptometryListJsonService;
import com.renlaren.glasses.net.service.OrderJsonService;
import com.renlaren.glasses.utils.CheckCodeUtils;
import com.renlaren.glasses.utils.DialogUtil;
import com.renlaren.glasses.utils.Http_FCode;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.KeyBoardUtil;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.OptometryContext;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.renlaren.glasses.zhifu.ZhifubaoClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述:订单确认页面
 * 
 */

public class OrderConfirmActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = "OrderConfirmActivity";
	/**
	 * Purchase quantity. After every click, onClick clamps it back into the range 1..mGoods_stock.
	 */
	private int num = 1;
	/**
	 * Holds num times the unit price plus taocanPrice after showbottomPrice runs. The handler and
	 * AsyOrderCreate read it.
	 */
	private float goodsPrice = 0;
	/**
	 * Parsed from taocan_price. It stays 0 until ChooseTaocanActivity returns a choice, so the
	 * totals then cover the goods only.
	 */
	private float taocanPrice = 0;
	/**
	 * Total discount: amount_num + money_Conpuns + youhuiprice. It is rewritten by showbottomPrice
	 * and by the handler.
	 */
	private float ucpnAmount = 0;
	private String goods_id;
	private String addr_id;
	private String goods_image;
	private String goods_price;
	private String goods_name;
	private String goods_if_Glass;
	/**
	 * Coupon id returned by YouhuiquanListActivity and sent with order_submit. It stays null until
	 * a coupon result arrives.
	 */
	private String mUcpn_id;
	/**
	 * goodsPrice minus ucpnAmount. The handler shows 0.00 when this is not positive, while
	 * showbottomPrice prints the value as computed. confitrmAndPay blocks client payment when it
	 * is <= 0.
	 */
	private float mFinalPrice;
	/**
	 * Set in AsyOrderCreate from the radio buttons: "alipay" for radio1, "appalipay" for radio2.
	 * It is null when neither is checked.
	 */
	private String payment_code;
	/**
	 * Server activity amount, from mOrderInfo.Coupon_Class. It is 0 until AsyOrderIndex finishes.
	 */
	private int amount_num;
	
	/**
	 * True while the F_Code_Check panel is hidden. The Get_F_Code click flips the flag and the
	 * panel together.
	 */
	private boolean hide_Flag = true;
	/**
	 * Becomes true once dushu values are known, either from the optometry record or from a
	 * ChooseDushuActivity result. The taocan chooser opens only while it is true.
	 */
	private boolean glass_Flag = false;
	
	private String Address_Detail_s;    //收货人地址详情
	private String shouhuoren_area_s;    //收货人地址区域
	private String phoneNumber;    //收货人手机号
	private String consignee;    //收货人姓名
	private String goods_stock;
	/**
	 * Upper bound for num. It stays 0 when the stock extra is empty.
	 */
	private int mGoods_stock;

	/**添加到优惠券列表的位置*/
	private int mYouhuiquanPos = -1;
	/**
	 * Position returned by ChooseTaocanActivity, -1 until a choice is made.
	 */
	private int mTaocanPos = -1;
	
	private LinearLayout F_Code_Check;//F码检测的线性layout(点击获取，出现)
	private LinearLayout Get_F_Code;//获取F码的可点击layout
	private TextView MAX_Conpun_Price;//点击确认F码，显示的以减金额
	private boolean show_F_Code = true;
	
	private ActivityManager activityManager;
	private SharedPreferences preferences;//sharedpreferences初始化
	/**
	 * Editor for the "Address" preferences. It is created in readShared and committed in
	 * writeToMyEdit.
	 */
	private SharedPreferences.Editor Myedit;
	
	
	/*订单信息*/
	private OrderInfo mOrderInfo;
	private Coupon coupon;
	private Coupon coupon_Class;
	private Coupon coupons;
	/**
	 * True when the order info's goods.if_glass is "1". Together with if_yinXing it decides which
	 * prescription rows AsyOrderIndex shows.
	 */
	private boolean if_glass = false;
	/**
	 * True when goods.if_yinxing is "1". It hides the taocan row and is passed on to
	 * ChooseDushuActivity.
	 */
	private boolean if_yinXing = false;

	/**根布局*/
	private ViewGroup root;
	
	/**
	 * F_Code discount as text. The F_Code worker thread writes it before sending the message the
	 * handler reads.
	 */
	private String money;// 立减金额
	/**
	 * Countdown seconds. It starts at 61 because the runnable decrements before displaying, so the
	 * first tick shows 60.
	 */
	private int Check_Code_Num = 61;
	/*验证码校验结果*/
	private int check_Code_Num;
	
	/**
	 * Coupon amount returned by YouhuiquanListActivity; empty means no coupon is chosen. While it
	 * is set, AsyOrderIndex leaves the coupon labels alone.
	 */
	private String ucpn_amount;// 二级页面返回的优惠券金额
	/**
	 * Amount of the first coupon in the order info list. The coupon label shows it again when the
	 * user comes back from the list without choosing.
	 */
	private String LargePrice;
	
	/*顶部返回按钮*/
	private ImageView leftImg;
	
	private View choose_taocan_ll;
	private View dushu_ll;
	private View dushu_value;
	private TextView yanjing_dushu_value;
	private TextView tongju_value;
	private TextView sanguang_dushu_value;
	private TextView taocan_price_txt;
	private TextView taocan_name_txt;
	private TextView goods_price_bottom_show;
	private TextView youhuiquan_price_bottom_show;
	private TextView final_price_bottom_show;
	private TextView sanguang_zhouwei_value;
	
	private View taocan_value_ll;
	private View goods_price_bottom_ll;
	private View youhuiquan_price_bottom_ll;
	private View final_price_bottom_ll;
	private Button button_Check_Code;
	private EditText check_Code_EditText;
	
	/*优惠券编号*/
	private String coupon_sn;

	/*优惠券立减*/
	private float  money_Conpuns;

	/*已选优惠券金额*/
	private float youhuiprice;

	private float end_price;
	/**
	 * Created as a field of the activity, so it is bound to the main looper. It carries F_Code
	 * results from checkFCode_Method and also posts the countdown runnable.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message sent to this handler is treated as carrying a Friend_Code in obj; only
			// checkFCode_Method sends one.
			FCode_Clazz = (Friend_Code)msg.obj;
			if(StringUtil.checkStr(money)){
				money = FCode_Clazz.getMoney();
				coupon_sn = FCode_Clazz.getCoupon_sn();
				
				MAX_Conpun_Price.setVisibility(View.VISIBLE);
				MAX_Conpun_Price.setText("\u5df2\u51cf" + FCode_Clazz.getMoney() + "\u5143");
				F_Code_Check.setVisibility(View.GONE);
				
				// money must be a parseable float. The F-code discount is added on top of the
				// server activity amount in amount_num and the chosen coupon.
				money_Conpuns = Float.parseFloat(money);
				// Example: amount_num 20, an F_Code money of "10" and youhuiprice 0 give
				// ucpnAmount 30.0. The label appends "0" to the float text, so it reads 30.00.
				ucpnAmount = amount_num + money_Conpuns + youhuiprice;
				youhuiquan_price_bottom_show.setText("-\uffe5" + ucpnAmount + "0" + "\u5143");
				
				// Example: goodsPrice 199.0 minus 30.0 gives 169.0, shown through the else branch
				// as 169.00. A 25.0 total against 30.0 gives -5.0, which takes the first branch
				// and shows 0.00.
				mFinalPrice = goodsPrice - ucpnAmount;
				/**
				 * 当最终价格不大于0的时候直接显示￥0.00元
				 */
				if(mFinalPrice <= 0 ){
					final_price_bottom_show.setText("\uffe5" + "0.00" + "\u5143");
				}else if(mFinalPrice > 0){
					final_price_bottom_show.setText("\uffe5" + mFinalPrice + "0" + "\u5143");
				}				
			}
		}
	};

	/**
	 * Reschedules itself every 1000 ms on the main handler until the tick that shows the
	 * re-request text. Each successful code request starts it again from 61, in place of one
	 * still running; onDestroy removes it.
	 */
	private Runnable runnable = new Runnable(){
		@Override
		public void run(){
		    // Trace from 61: ticks 1 to 61 show 60 down to 0 and reschedule; tick 62 sees -1,
		    // shows the re-request text and stops.
		    Check_Code_Num--;
			if(Check_Code_Num>=0){
				button_Check_Code.setText(Check_Code_Num + " \u79d2\u540e\u53ef\u91cd\u83b7\u9a8c\u8bc1\u7801");
			}else {
				button_Check_Code.setText("\u70b9\u51fb\u91cd\u83b7\u9a8c\u8bc1\u7801");
			}
			Text_ConFirm.setPadding(0, 20, 0, 30);
			Text_gouwuche.setPadding(0, 20, 0, 30);
			//每隔1秒循环执行run方法
			if(Check_Code_Num>=0){
				// Only non-negative counts reschedule, so the loop ends by itself after the -1
				// tick.
				handler.postDelayed(this, 1000);
			}
			
		}
	};
	
	/**
	 * Glass id from ChooseTaocanActivity, 0 until one is chosen. For glasses goods, addToGouwuche
	 * and CheckAsyncTask refuse to go on while it is 0. It is also sent with the order and to the
	 * payment screen.
	 */
	private int taocan_glassId;
	private String taocan_storid;
	private String taocan_price;
	private String taocan_name;
	
	private TextView Text_ConFirm;
	private TextView Text_gouwuche;
	
	/**
	 * Boolean form of the sanguang flag. It is set by AsyncTaskOptometry or by the
	 * ChooseDushuActivity result, read by showDuShuSecond and getParamJson, and passed back to
	 * ChooseDushuActivity.
	 */
	private boolean isSanguang;
	// 收货人姓名
	private EditText edit1;	
	// 收货人其他电话
	private EditText edit2;	
	// 收货人地址详情
	private EditText edit4;	
	// 收货人手机号
	private EditText edit5;	
	// 地址选择
	private TextView shouhuoren_area;
	/**
	 * Also decides whether a tap on the area row opens the area picker; see the
	 * shouhuoren_area_selected case in onClick.
	 */
	private String shouhuoren_region;//用作判定收货人地址时候是否可改
	private RadioButton radio1;
	private RadioButton radio2;
	private TextView RadioButton_Text1;
	private TextView RadioButton_Text2;
	private RelativeLayout youhuiqun_rl;
	private TextView jian_ershi_TextView;
	private RelativeLayout jian_ershi_Relative;
	private TextView goods_price_txt;
	private TextView goods_name_TextView;
	TextView youhuiquntext1;
	TextView youhuiquntext2;
	TextView youhuiquntext3;
	private Button decrease_txt;
	private Button increase_txt;
	private Button change_address_btn;
	private TextView numText;
	private TextView textview_GouMai;
	private TextView glassWebViewTextView;
	private EditText F_Code_EditText;
	private Button Check_FCode_Button;
	
	/**
	 * 调用回调的异步语句
	 */
	private Message msg;
	private Message message;
	private Friend_Code FCode_Clazz;
	private ArrayAdapter<CharSequence> province_adapter;
	private ArrayAdapter<CharSequence> city_adapter;

	/**
	 * The dushu fields are filled by AsyncTaskOptometry or by the ChooseDushuActivity result. They
	 * are sent on to both chooser activities and into getParamJson.
	 */
	private double leftdushu;
	private double rightdushu;
	/**
	 * 0 means unset. The taocan intent, getParamJson and both display methods then use 40 in its
	 * place.
	 */
	private int tongJu;
	
	private OrderJsonService jsonService;//order相关业务逻辑封装类
	private double leftshanguangDushu;
	private double rightshanguangDushu;
	private int leftshanguangZhouwei;
	private int rightshanguangZhouwei;
	private String region_id;
	
	private OptometryListContext optometryListContext;
	
	private int count_left;
	private int count_right;
	/**
	 * Integer sanguang flag from the optometry record (1 means true). showDuShuMessage reads this
	 * field; showDuShuSecond reads the boolean isSanguang.
	 */
	private int isSanGuang = 0;

	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		// The order matters. initParams must run before initView, which parses goods_price and
		// goods_stock. initView must run before getOrderInfo, whose onPostExecute writes into the
		// views initView looks up.
		super.onInit(savedInstanceState);
		setContentView(R.layout.order_confirm);
		
		jsonService = new OrderJsonService(mActivity);
		initParams();
		root = (ViewGroup)findViewById(R.id.root);
		initView();
		getOrderInfo();
		// The optometry dialog is offered only when the if_glass extra is "1".
		if(goods_if_Glass != ""){
			if(goods_if_Glass.equals("1")){
				optometryList();
			}
		}
		
	}

		
	private void initParams() {
		// Reads six string extras. goods_price must parse as a float later; stock may be empty.
		Bundle bundle = getIntent().getExtras();
		goods_id = bundle.getString("goods_id");
		goods_name = bundle.getString("goods_name");
		goods_price = bundle.getString("goods_price");
		goods_image = bundle.getString("goods_img");
		goods_stock = bundle.getString("stock");
		goods_if_Glass = bundle.getString("if_glass");
	}

			
	// 初始化View控件；
	private void initView() {
		/*添加标题*/
		setLeftBtnBg(R.drawable.bt_back3, this);
		((TextView)findViewById(R.id.textview_GouMai)).setText(R.string.order_confirm);
		
		activityManager = new ActivityManager();
		// Keeps the soft keyboard closed when the screen opens, even though the screen has several
		// EditTexts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		final Typeface typeface = Typeface
				.createFromAsset(getAssets(), "fonts/hua.TTF");
				
		hideRightBtn();
		F_Code_Check = (LinearLayout)findViewById(R.id.F_Code_Check);
		F_Code_TextView = (TextView)findViewById(R.id.F_Code_TextView);
		Check_FCode_Button = (Button)findViewById(R.id.Check_FCode_Button);
		F_Code_EditText = (EditText)findViewById(R.id.F_Code_EditText);
		Get_F_Code = (LinearLayout)findViewById(R.id.Get_F_Code);
		MAX_Conpun_Price = (TextView)findViewById(R.id.MAX_Conpun_Price);
		
		// Each tap toggles F_Code_Check between shown and hidden, tracked by hide_Flag.
		Get_F_Code.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(hide_Flag){
					F_Code_Check.setVisibility(View.VISIBLE);
					hide_Flag = false;
				}else{
					F_Code_Check.setVisibility(View.GONE);
					hide_Flag = true;
				}
			}
		});
		
		/*F码检测*/
		Check_FCode_Button.setOnClickListener(this);
		
		findViewById(R.id.shouhuoren_area_selected).setOnClickListener(this);

		// An empty stock extra leaves mGoods_stock at 0.
		if(StringUtil.checkStr(goods_stock)){
			mGoods_stock = Integer.parseInt(goods_stock);
		}
		leftImg = (ImageView) findViewById(R.id.leftImg);
		leftImg.setOnClickListener(this);
		ImageView goods_img = (ImageView) findViewById(R.id.goods_img);
		mImgLoad.loadImg(goods_img, goods_image, 0);
		goods_price_txt = (TextView) findViewById(R.id.goods_price_txt);
		jian_ershi_Relative = (RelativeLayout)findViewById(R.id.jian_ershi_Relative);
		
	
		RadioButton_Text1 = (TextView)findViewById(R.id.RadioButton_Text1);
		RadioButton_Text2 = (TextView)findViewById(R.id.RadioButton_Text2);
		RadioButton_Text2.setTypeface(typeface);
		RadioButton_Text1.setTypeface(typeface);
		RadioButton_Text1.getPaint().setFakeBoldText(true);
		RadioButton_Text2.getPaint().setFakeBoldText(true);
				
		jian_ershi_TextView = (TextView)findViewById(R.id.jian_ershi_TextView);
		((TextView)findViewById(R.id.textview_GouMai)).setText(R.string.Order_Title);
				TextView Notification_Text = (TextView)findViewById(R.id.Notification_Text);
		Notification_Text.setLineSpacing(2, (float) 1.2);
		goods_name_TextView = (TextView)findViewById(R.id.goods_name_TextView);
		goods_name_TextView.setTypeface(typeface);
		goods_name_TextView.setLineSpacing(2, (float) 1.2);
		goods_name_TextView.getPaint().setFakeBoldText(true);
		goods_name_TextView.setText(goods_name);
		
		glassWebViewTextView = (TextView)findViewById(R.id.glassWebViewTextView);
		
		float goodprice = Float.parseFloat(goods_price);
		// The pattern always prints two decimals, for example 99.5 as 99.50 and 120 as 120.00.
		DecimalFormat df = new DecimalFormat("######0.00");
		goods_price_txt.setText("\uffe5" + df.format(goodprice) + "\u5143");

		youhuiqun_rl = (RelativeLayout) findViewById(R.id.youhuiqun_rl);
		youhuiqun_rl.setOnClickListener(this);
		decrease_txt = (Button) findViewById(R.id.decrease_txt);
		findViewById(R.id.decrease_txt).setOnClickListener(this);
		findViewById(R.id.getGlassWebView).setOnClickListener(this);
		increase_txt = (Button) findViewById(R.id.increase_txt);
		findViewById(R.id.increase_txt).setOnClickListener(this);
		change_address_btn = (Button) findViewById(R.id.change_address_btn);
		// The change-address button is shown and wired only when UserData.userId is non-empty.
		if(StringUtil.checkStr(UserData.userId)){
			change_address_btn.setVisibility(View.VISIBLE);
			change_address_btn.setOnClickListener(this);
		}

		numText = (TextView) findViewById(R.id.numText);
		numText.setTypeface(typeface);
		edit1 = (EditText) findViewById(R.id.edit1);
		edit2 = (EditText) findViewById(R.id.edit2);
		shouhuoren_area = (TextView) findViewById(R.id.shouhuoren_area);
		edit4 = (EditText) findViewById(R.id.edit4);
		edit5 = (EditText) findViewById(R.id.edit5);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		readShared();
		findViewById(R.id.zhifubao_web).setOnClickListener(this);
		findViewById(R.id.zhifubao_client).setOnClickListener(this);
		Text_ConFirm = (TextView) findViewById(R.id.confirm_and_pay);
		Text_ConFirm.setOnClickListener(this);
		 Text_gouwuche = (TextView) findViewById(R.id.add_gouwuche);
		Text_gouwuche.getPaint().setFakeBoldText(true);
		Text_ConFirm.getPaint().setFakeBoldText(true);
		Text_gouwuche.setOnClickListener(this);
		Text_gouwuche.setTypeface(typeface);
		Text_ConFirm.setTypeface(typeface);
		/*如果是登陆用户，则不显示手机号码*/
		if(StringUtil.checkStr(UserData.userId)){
			findViewById(R.id.fahuoren_mob).setVisibility(View.GONE);
		}
		
		findViewById(R.id.dushu_ll).setOnClickListener(this);
		findViewById(R.id.choose_taocan_ll).setOnClickListener(this);
		dushu_value = findViewById(R.id.dushu_value);
		yanjing_dushu_value = (TextView) findViewById(R.id.yanjing_dushu_value);
		tongju_value = (TextView) findViewById(R.id.tongju_value);
		sanguang_zhouwei_value = (TextView) findViewById(R.id.sanguang_zhouwei_value);
		sanguang_dushu_value = (TextView) findViewById(R.id.sanguang_dushu_value );
		taocan_value_ll = findViewById(R.id.taocan_value_ll);
		taocan_price_txt = (TextView)findViewById(R.id.taocan_price_txt);
		taocan_name_txt = (TextView)findViewById(R.id.taocan_name_txt);
		goods_price_bottom_show = (TextView)findViewById(R.id.goods_price_bottom_show);
		youhuiquan_price_bottom_show = (TextView)findViewById(R.id.youhuiquan_price_bottom_show);
		final_price_bottom_show = (TextView)findViewById(R.id.final_price_bottom_show);
		
		choose_taocan_ll = findViewById(R.id.choose_taocan_ll);
		dushu_ll = findViewById(R.id.dushu_ll);
		
		// Non-glasses goods hide the taocan and dushu rows here. AsyOrderIndex later sets both
		// rows again from the server's if_glass and if_yinxing flags.
		if(goods_if_Glass != "" && goods_if_Glass.equals("0")){
			choose_taocan_ll.setVisibility(View.GONE);
			dushu_ll.setVisibility(View.GONE);
		}
		
		goods_price_bottom_ll = findViewById(R.id.goods_price_bottom_ll);
		youhuiquan_price_bottom_ll = findViewById(R.id.youhuiquan_price_bottom_ll);
		final_price_bottom_ll = findViewById(R.id.final_price_bottom_ll);
		button_Check_Code = (Button)findViewById(R.id.button_Check_Code);
		check_Code_EditText = (EditText)findViewById(R.id.check_Code_EditText);
		
		button_Check_Code.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The phone is read from edit5 at click time. An empty field sends no request.
				final String phone_number = edit5.getText().toString();
				if(StringUtil.checkStr(phone_number)){
					/*验证码的获取*/
					Thread phone_code_net = new Thread() {
						@Override
						public void run() {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							InputStream in = null;
							try {
								HttpRequestHeader newRequestHeader = new HttpRequestHeader();
								// The phone is URL-encoded as UTF-8 into the query of the
								// sms/login path built by HttpRequestHeader.
								HttpURLConnection conn = newRequestHeader.constructHeader(mActivity, "sms/login?type=auto&user_name=" + URLEncoder.encode(phone_number, "UTF-8"));
								conn.connect();
								in = conn.getInputStream();
								byte[] b = new byte[1024];
								int num = -1;
								// Copies the response body into out in chunks of up to 1024 bytes
								// until read returns -1.
								while ((num = in.read(b)) != -1) {
									out.write(b, 0, num);
									out.flush();
								}
								JSONObject json = new JSONObject(out.toString());
								int status = json.getInt("status");
								// Only status 200 shows the toast and restarts the countdown.
								// Other statuses do nothing visible, and the button keeps its
								// text.
								if (200 == status) {
									// Looper.prepare gives this worker thread a looper so
									// Toast.makeText can run on it. Looper.loop then keeps the
									// thread in its message loop. The runnable itself runs on the
									// main thread, because handler belongs to the main looper.
									Looper.prepare();
									Toast.makeText(mActivity, "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001", 3).show();
									handler.removeCallbacks(runnable);
									Check_Code_Num = 61;
									handler.postDelayed(runnable, 1000);
									Looper.loop();
								} 
								}catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						phone_code_net.start();
				}	
			}
		});
		Order_Confirm_ScrollView = (ScrollView)findViewById(R.id.Order_Confirm_ScrollView);
		// A touch on the scroll view moves focus to root, taking it away from any EditText.
		// Returning false lets the scroll view still handle the touch.
		Order_Confirm_ScrollView.setOnTouchListener(new View.OnTouchListener() {
			
            public boolean onTouch(View v, MotionEvent event) {
            	
                root.setFocusable(true);
                root.setFocusableInTouchMode(true);
                root.requestFocus();
                return false;
            }
        });
		
		// First total with num 1, no taocan and no discounts. AsyOrderIndex recomputes it once
		// amount_num is known.
		showbottomPrice();

	}

	private ScrollView Order_Confirm_ScrollView;
	private TextView F_Code_TextView;
	
	public void readShared(){
		// MODE_PRIVATE limits the "Address" file to this app. Missing keys read as "", which
		// leaves the fields blank.
		preferences = getSharedPreferences("Address", MODE_PRIVATE);//获得sharedpreferences，并设置private访问性,即该配置文件只能被当前应用程序所访问		
		Myedit = preferences.edit();
		if(preferences.toString() != ""){//向editext赋值
			consignee = preferences.getString("consignee","");
			phoneNumber = preferences.getString("phoneNumber", "");
			shouhuoren_area_s = preferences.getString("shouhuoren_area", "");
			Address_Detail_s = preferences.getString("Address_Detail", "");
		
			// The saved phoneNumber goes into edit2, the same field writeToMyEdit later validates
			// and saves.
			edit1.setText(consignee);
			edit2.setText(phoneNumber);
			shouhuoren_area.setText(shouhuoren_area_s);
			edit4.setText(Address_Detail_s);
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Every click runs the switch and then the quantity clamp below. Only the two quantity
		// buttons refresh numText and the totals.
		switch (v.getId()) {
		/*优惠券列表点击步骤*/
		case R.id.youhuiqun_rl:
			/* 跳转到优惠券列表Activity */
			intent = new Intent(mActivity, YouhuiquanListActivity.class);
			/*跳转到二级页面的时候传输位置*/
			intent.putExtra("youhuiquanList", mYouhuiquanPos);
			// Passes the goods total for the current quantity, for example num 2 with goods_price
			// "49.5" gives 99.0.
			intent.putExtra("goods_price", num * Double.parseDouble(goods_price));
			mActivity.startActivityForResult(intent, ActionString.COUPN_REQUESTCODE);
			break;
		case R.id.change_address_btn:/*更换地址*/
			mActivity.startActivityForResult(new Intent(mActivity, ChangeAddressActivity.class), ActionString.CHANGE_ADDR_REQUESTCODE);
			break;
		case R.id.shouhuoren_area_selected:
			KeyBoardUtil.hideKeyboard(mActivity, root);
			YokaLog.d(TAG, "case R.id.shouhuoren_area_selected==shouhuoren_region is " + shouhuoren_region);
			/*判定是否当前为登陆状态以及有地址*/
			if(StringUtil.checkStr(UserData.userId) && StringUtil.checkStr(shouhuoren_region)){
				
			}else{
				// Reached when no user is logged in or no region is known.
				// AddressAreaSelectService is built with shouhuoren_area as the view to fill.
				// isEditAddressRegion removes this whole listener once the order info carries an
				// address.
				new AddressAreaSelectService(mActivity, mInflater,
						root, shouhuoren_area);
			}
			
			
			break;
			
		case R.id.confirm_and_pay:
			// Submission starts by checking the SMS code. CheckAsyncTask then decides between the
			// zero-price path and AsyOrderCreate.
			new CheckAsyncTask().execute();
			break;
		case R.id.leftImg:/*顶部返回键点击事件*/
			DialogUtil.showConfirmCancleDialog(mActivity);
			
			break;
		case R.id.decrease_txt:
			// num may reach 0 here; the clamp after the switch puts it back to 1.
			num--;
			break;
		
		case R.id.increase_txt:
			num++;
			// The toast fires as soon as num passes the stock. The clamp after the switch then
			// sets num back to mGoods_stock.
			if (num > mGoods_stock) {
				ToastUtil.showToast(mActivity, 0, "\u60a8\u53ea\u80fd\u8d2d\u4e70" + mGoods_stock + "\u4e2a\u5662~", true);
			}
			break;
			
		/*选择度数点击事件*/
		case R.id.dushu_ll:
			YokaLog.d(TAG, "\u8df3\u5230\u9009\u62e9\u5ea6\u6570\u9875\u9762==tongJu is " + tongJu);
			Intent dushuIntent = new Intent(mActivity, ChooseDushuActivity.class);
			dushuIntent.putExtra("if_yinXing", if_yinXing);
			dushuIntent.putExtra("leftdushu", leftdushu);
			dushuIntent.putExtra("rightdushu", rightdushu);
			dushuIntent.putExtra("tongJu", tongJu);
			dushuIntent.putExtra("zhouwei_left", leftshanguangZhouwei);
			dushuIntent.putExtra("zhouwei_right", rightshanguangZhouwei);
			dushuIntent.putExtra("leftshanguangDushu", leftshanguangDushu);
			dushuIntent.putExtra("rightshanguangDushu", rightshanguangDushu);
			dushuIntent.putExtra("leftjingpian_num", count_left);
			dushuIntent.putExtra("rightjingpian_num", count_right);
			dushuIntent.putExtra("isSanguang", isSanguang);
			
			mActivity.startActivityForResult(dushuIntent, ActionString.CHOOSEDUSHU_REQUESTCODE);
			break;
		/*选择套餐点击事件*/
		case R.id.choose_taocan_ll:
			// Only the taocan chooser checks connectivity before opening.
			if(!NetworkUtil.isConnected(mActivity)){
				ToastUtil.showToast(mActivity, R.string.POOR_NETWORK_STATUS, true);
				return;
			}
			Intent taocanIntent = new Intent(mActivity, ChooseTaocanActivity.class);
			taocanIntent.putExtra("leftdushu", leftdushu);
			taocanIntent.putExtra("rightdushu", rightdushu);
			// An unset tongJu (0) is sent as 40, matching getParamJson and the display methods.
			if(tongJu == 0){
				taocanIntent.putExtra("tongJu", 40);
			}else{
				taocanIntent.putExtra("tongJu", tongJu);
			}
			
			taocanIntent.putExtra("zhouwei_left", leftshanguangZhouwei);
			taocanIntent.putExtra("zhouwei_right", rightshanguangZhouwei);
			taocanIntent.putExtra("leftshanguangDushu", leftshanguangDushu);
			taocanIntent.putExtra("rightshanguangDushu", rightshanguangDushu);
			taocanIntent.putExtra("goods_id", goods_id);
			
			// The taocan chooser needs dushu values first. Until glass_Flag is set, the user only
			// gets a toast.
			if(glass_Flag){
				mActivity.startActivityForResult(taocanIntent, ActionString.CHOOSETAOCAN_REQUESTCODE);				
			}else {
				Toast.makeText(mActivity,"\u4eb2,\u522b\u5fd8\u4e86\u9009\u62e9\u773c\u955c\u5ea6\u6570\u54e6~",3).show();
			}
			break;
			/*验光页面*/
		case R.id.getGlassWebView:
			Intent WebViewIntent = new Intent(this,OptometryActivity.class);
			startActivity(WebViewIntent);
		break;
			
			
			/*F码检测*/
		case R.id.Check_FCode_Button:
			checkFCode_Method();
			break;
			
		case R.id.zhifubao_client:
			radio1.setChecked(false);
			radio2.setChecked(true);
			break;
			
		case R.id.add_gouwuche:
			addToGouwuche();
			break;
			
		case R.id.zhifubao_web:
			radio1.setChecked(true);
			radio2.setChecked(false);
			break;
			
		default:
			break;
		}
		/* 设置num小于1时候的显示 */
		if (num < 1) {
			// Example: num 1 and a decrease tap give 0, which is reset to 1 with decrease
			// disabled. With stock 5, num 5 and an increase tap give 6, which the next branch sets
			// back to 5 with increase disabled. num exactly 1 reached by a decrease matches no
			// branch, so the buttons keep their states.
			num = 1;
			increase_txt.setClickable(true);
			decrease_txt.setEnabled(false);
			decrease_txt.setClickable(false);
			increase_txt.setEnabled(true);
			decrease_txt
					.setTextColor(getResources().getColor(R.color.light_gray));
			increase_txt.setTextColor(getResources()
					.getColor(R.color.light_blue));
		} else if (num > mGoods_stock) {
			// This branch also runs when mGoods_stock is 0 and num is 1, setting num to 0.
			num = mGoods_stock;
			decrease_txt.setClickable(true);
			increase_txt.setClickable(false);
			decrease_txt.setEnabled(true);
			increase_txt.setEnabled(false);
			decrease_txt
					.setTextColor(getResources().getColor(R.color.light_blue));
			increase_txt.setTextColor(getResources().getColor(
					R.color.light_gray));

		} else if ((1 < num) && (num <= mGoods_stock)) {
			// Both buttons are enabled only when 1 < num <= mGoods_stock.
			decrease_txt.setClickable(true);
			increase_txt.setClickable(true);
			decrease_txt.setEnabled(true);
			increase_txt.setEnabled(true);

			decrease_txt
					.setTextColor(getResources().getColor(R.color.light_blue));
			increase_txt.setTextColor(getResources().getColor(
					R.color.light_blue));
		}

		// Only quantity taps refresh the shown count and the totals; taps on other views leave
		// them unchanged.
		if (v.getId() == R.id.decrease_txt || v.getId() == R.id.increase_txt) {
			numText.setText(String.valueOf(num));// 获取goods_num

			showbottomPrice();
		}

	}// end of onClick
	
	private class AddGouwuche extends MyAsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			// An empty goods_id is sent as 0.
			int goodsId = 0;
			if(StringUtil.checkStr(goods_id)){
				goodsId = Integer.parseInt(goods_id);
				
			}
			// Sends the goods id, the chosen glass id, the quantity and the prescription JSON from
			// getParamJson.
			return new GouwucheService(mActivity).addGouwuche(goodsId,taocan_glassId,num,getParamJson());
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The result is expected to be a Boolean. A successful add also saves the address
			// fields through writeToMyEdit.
			if((Boolean)result){
				writeToMyEdit();
				ToastUtil.showToast(mActivity, 0, "\u52a0\u5165\u8d2d\u7269\u8f66\u6210\u529f", true);
			}else{
				ToastUtil.showToast(mActivity, 0, "\u52a0\u5165\u8d2d\u7269\u8f66\u5931\u8d25", true);
			}
		}
	}
	
	/**
	 * 加入购物车
	 */
	private void addToGouwuche() {
		/*判定是眼镜还是除眼镜商品*/
		if(goods_if_Glass != "" && goods_if_Glass.equals("0")){
			// Non-glasses goods go straight to the cart. Glasses goods need a glass id chosen in
			// ChooseTaocanActivity first.
			new AddGouwuche().execute();
		}else{
			if(taocan_glassId == 0){
				Toast.makeText(mActivity,"\u4eb2~\u8bf7\u9009\u62e9\u955c\u7247\u54e6",3).show();
			}else{
				new AddGouwuche().execute();
			}
		}
	}

	private void confitrmAndPay(String order_id,String order_sn,String order_amount,String tn){
		// Called from AsyOrderCreate only after the order was created and the SMS check returned
		// 200.
		ZhifubaoClient zhifubaoClient = new ZhifubaoClient(mActivity);
		/**
		 * 点击选择按钮判定选择那种支付方式(web版)
		 */
		if(radio1.isChecked()){
			// Web payment: the URL from callZhifuByWeb goes into the bundle under "weburl", and
			// mFinalPrice becomes the price passed to ZhifubaoWebActivity.
			Bundle bundle = new Bundle();
			String zhifuUrl = zhifubaoClient.callZhifuByWeb(order_id);
			YokaLog.d(TAG, "confitrmAndPay\uff08\uff09==zhifuUrl is " + zhifuUrl);
			bundle.putString("weburl", zhifuUrl);
			forwardZhifusuccess(bundle,String.valueOf(mFinalPrice));

		/**
		 * 点击选择按钮判定选择那种支付方式(客户端版)
		 * radio1:web版 ，radio2：客户端
		 */
		} else if (radio2.isChecked()) {
			// Client payment reads mOrderInfo, so AsyOrderIndex must have finished with a non-null
			// result.
			OrderInfoGoods OrderInfoGoods = mOrderInfo.goods;
			
			/**
			 * 支付的详细信息（所有的）
			 */
			if(OrderInfoGoods != null){
				String goodsPrice ;
				
				if(StringUtil.checkStr(OrderInfoGoods.price)){
					goodsPrice = OrderInfoGoods.price;
					// The parsed value is discarded; the call only throws when price is not a
					// number.
					Float.parseFloat(goodsPrice);
				}
				// A final price of 0 or less stops client payment with an error toast.
				if(mFinalPrice <= 0){
					ToastUtil.showToast(mActivity, 0, "\u670d\u52a1\u5668\u51fa\u9519\u5566\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!!", true);
				}else{
				String zhifuprice = String.valueOf(mFinalPrice);
				String subject = OrderInfoGoods.goods_name;
				String body = OrderInfoGoods.description;
				if(!StringUtil.checkStr(body)){
					// An empty description falls back to the goods name as the payment body.
					body = OrderInfoGoods.goods_name;
				}
				YokaLog.d(TAG, "confitrmAndPay()==zhifuprice is "+ zhifuprice
						+ ",subject is " + subject +",body is "+ body + ",order_sn is " + order_sn);
				
				/**
				 * radio1:Web版支付
				 * radio2:客户端支付宝支付
				 */

				zhifubaoClient.setParams(goods_id, goods_image, goods_name, num + "", order_amount);
				// Client payment charges the server's order_amount string, not mFinalPrice.
				zhifubaoClient.clientZhifubao(order_sn, subject, body, order_amount);

				}
			}
		}
	}
	
	/**
	 *支付成功的基本界面跳转 
	 * @param bundle
	 * @param order_amount
	 */
	private void forwardZhifusuccess(Bundle bundle,String order_amount){
		// glass_id goes as text and is "0" when no taocan was chosen. coupon_sn may be null when
		// no F_Code was applied.
		bundle.putString("goods_img", goods_image);
		bundle.putString("goods_name", goods_name);
		bundle.putString("goods_num", num+"");
		bundle.putString("goods_price", order_amount);
		bundle.putString("goods_id", goods_id);
		bundle.putString("glass_id", taocan_glassId + "");
		bundle.putString("coupon_sn", coupon_sn);
		IntentUtil.activityForward(mActivity, ZhifubaoWebActivity.class, bundle, false);	
	}

	/*获取订单详情*/
	private void getOrderInfo() {
		// Runs once from onInit. Quantity or taocan changes made later do not reload the order
		// info.
		new AsyOrderIndex().execute();
	}
	
	private class AsyOrderIndex extends MyAsyncTask {
		@Override
		protected OrderInfo doInBackground(Object... params) {
		// Sent with the values current at the time, so from onInit that is num "1" and glass id
		// "0".
		return jsonService.order_index(goods_id+"", num+"", taocan_glassId+"");
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			// Loaded again here for the coupon labels, because the typeface in initView is local
			// to that method.
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/hua.TTF");
			// A null result leaves the screen with its initView defaults and amount_num at 0.
			if (result != null) {
				mOrderInfo = (OrderInfo) result;
				
				if(mOrderInfo.goods != null){
					String ifGlass = mOrderInfo.goods.if_glass;
					String ifYinXing = mOrderInfo.goods.if_yinxing;
					YokaLog.d(TAG, "\u8ba2\u5355\u786e\u8ba4\u9875==ifGlass is " + ifGlass + ",ifYinXing is " + ifYinXing);
					
					if("1".equals(ifGlass)){
						if_glass = true;
					}else{
						if_glass = false;
					}
					if("1".equals(ifYinXing)){
						if_yinXing = true;
					}else{
						if_yinXing = false;
					}
				}
				
				// This amount is subtracted in every later total, through showbottomPrice and the
				// handler.
				amount_num = mOrderInfo.Coupon_Class.getAmount();
				
				// Recomputes the totals now that amount_num is known.
				showbottomPrice();
				/*判定地址区域是否可以更改*/ 				
				isEditAddressRegion();
				
				ArrayList<OrderInfoCoupon> youhuiquanList = mOrderInfo.coupon;
				
				// A missing or empty coupon list hides the coupon row and its divider.
				if (mOrderInfo.coupon != null && mOrderInfo.coupon.size() > 0) {
					youhuiqun_rl.setVisibility(View.VISIBLE);
					
					mContext.setCouponList(youhuiquanList);
					youhuiquntext1 = (TextView) findViewById(R.id.youhuiquntext1);
					youhuiquntext1.setTypeface(typeface);
					youhuiquntext2 = (TextView) findViewById(R.id.youhuiquntext2);
					youhuiquntext2.setTypeface(typeface);
					youhuiquntext3 = (TextView) findViewById(R.id.youhuiquntext3);
					youhuiquntext3.setTypeface(typeface);
					// The labels are set only while no coupon was returned yet, so a chosen
					// coupon's text is kept.
					if(!StringUtil.checkStr(ucpn_amount)){
						LargePrice = mOrderInfo.coupon.get(0).amount;
						youhuiquntext1.setText("\u4f7f\u7528\u4f18\u60e0\u5238\uff0c\u7acb\u51cf");
						youhuiquntext2.setText(mOrderInfo.coupon.get(0).amount);
						youhuiquntext3.setText("\u5143");
					}
				} else {
					youhuiqun_rl.setVisibility(View.GONE);
					findViewById(R.id.xiao_fang_kuai_line1).setVisibility(View.GONE);
				}
				
				OrderInfoAddress orderInfoAddress = mOrderInfo.address;
				if (orderInfoAddress != null) {
					/*收货人姓名*/
					addr_id = orderInfoAddress.addr_id;
					// Each non-empty address part is written and then locked by setEditext; empty
					// parts stay editable.
					String shouhuoren_name = orderInfoAddress.consignee;
					
					/*判定字符串，如果有数据，赋值*/
					setEditext(edit1, shouhuoren_name);
					/*收货人第二电话*/
					String shouhuoren_phone = orderInfoAddress.phone_mob;
					setEditext(edit2, shouhuoren_phone);
					/*收货人地区*/
					shouhuoren_region = orderInfoAddress.region_name;
					// shouhuoren_region is also what the area-row click checks, so a non-empty
					// value makes that row inactive for logged-in users.
					if(StringUtil.checkStr(shouhuoren_region)){
						shouhuoren_area.setText(shouhuoren_region);
					}
					/*详细地址*/
					String detail_address = orderInfoAddress.address;
					
					setEditext(edit4,detail_address);
				}
					
				// The server flags override the row visibility set in initView. Glasses goods show
				// dushu, and show taocan only when not if_yinXing.
				if(if_glass ){
					dushu_ll.setVisibility(View.VISIBLE);
					if(if_yinXing){
						choose_taocan_ll.setVisibility(View.GONE);
					}else{
						choose_taocan_ll.setVisibility(View.VISIBLE);
					}
				}else{
					dushu_ll.setVisibility(View.GONE);
					choose_taocan_ll.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void isEditAddressRegion() {
		YokaLog.d(TAG, "isEditAddressRegion==shouhuoren_region is " + shouhuoren_region);
		// An address in the order info fixes the region: the area row loses its listener and its
		// arrow. Otherwise the arrow stays visible and the picker stays reachable.
		if(mOrderInfo != null && mOrderInfo.address != null){
			findViewById(R.id.shouhuoren_area_selected).setOnClickListener(null);
			findViewById(R.id.area_right_jiantou).setVisibility(View.GONE);
		}else{
			findViewById(R.id.area_right_jiantou).setVisibility(View.VISIBLE);
		}
		
	}


	private void setEditext(EditText editText, String text) {
		/*传入参数*/
		if(StringUtil.checkStr(text)){
			// Non-empty text is set and the field is made unfocusable, so the user cannot edit it.
			// Empty text leaves the field as it was.
			editText.setText(text);
			editText.setFocusableInTouchMode(false);
			editText.setFocusable(false);
			KeyBoardUtil.hideKeyboard(mActivity, root);
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
	}
	
	/*接受属性*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String consignee,region_name,detail_address,shouhuoren_mob;
		// Dispatch is on resultCode, not requestCode, so each child activity must return its own
		// result code.
		switch (resultCode) {
		/*地址选择返回*/
		case ActionString.CHANGE_ADDR_RESULTCODE:
			if(data != null){
				/*收货人姓名*/
				consignee = data.getStringExtra("shouhuoren_name");
				/*收货人地区*/
				region_name = data.getStringExtra("shouhuoren_area");
				/*详细地址*/
				detail_address = data.getStringExtra("detail_address");
				/*收货人第二电话*/
				shouhuoren_mob = data.getStringExtra("shouhuoren_mob");

				// addr_id is replaced even when the extra is missing. Other fields change only
				// when their extra is non-empty.
				addr_id = data.getStringExtra("addr_id");
				if(StringUtil.checkStr(consignee)){
					edit1.setText(consignee);
				}
				if(StringUtil.checkStr(region_name)){
					shouhuoren_area.setText(region_name);
				}
				if(StringUtil.checkStr(detail_address)){
					edit4.setText(detail_address);
				}
				if(StringUtil.checkStr(shouhuoren_mob)){
					edit2.setText(shouhuoren_mob);//收货人第二电话
				}
			}
			break;
			
		/*二级页面返回来的处理*/
		case ActionString.COUPN_RESULTCODE:
			if(data != null){
				mYouhuiquanPos = data.getIntExtra("youhuiquanList", -1);
				String ucpn_id = data.getStringExtra("ucpn_id");
				ucpn_amount = data.getStringExtra("amount");
				mUcpn_id = ucpn_id;
				
				// The quantity is read back from numText, which must hold an integer.
				int num = Integer.parseInt(numText.getText().toString());
				float danjia = Float.parseFloat(goods_price);
				YokaLog.d(TAG, "onActivityResult()==ucpn_amount is " + ucpn_amount);
				if(!StringUtil.checkStr(ucpn_amount)){//没有选择的优惠券的状态
					mFinalPrice = num * danjia;
					youhuiquntext1.setText("\u4f7f\u7528\u4f18\u60e0\u5238\uff0c\u7acb\u51cf");
					youhuiquntext2.setText(LargePrice);
					youhuiquntext3.setText("\u5143");
					// Clearing youhuiprice drops the coupon from the discount sum that
					// showbottomPrice computes next.
					youhuiprice = 0;
					showbottomPrice();
				}else {
					youhuiquntext1.setText("\u5df2\u4f7f\u7528\u4f18\u60e0\u5238\uff1a");
					youhuiquntext2.setText(ucpn_amount);
					youhuiquntext3.setText("\u5143");
					// Example: an amount of "20" with amount_num 10 and no F_Code makes the
					// discount 30.
					youhuiprice = Float.parseFloat(ucpn_amount);
					
					showbottomPrice();
				}
			}
			break;
			
		/*选择套餐或镜片返回*/
		case ActionString.CHOOSETAOCAN_RESULTCODE:
			if(data != null){
				taocan_storid = data.getStringExtra("taocan_storid");
				taocan_price = data.getStringExtra("taocan_price");
				mTaocanPos = data.getIntExtra("taocan_pos", -1);
				taocan_name = data.getStringExtra("taocan_name");
				// A missing glass_id extra gives -1.
				taocan_glassId = data.getIntExtra("glass_id", -1);
				YokaLog.d(TAG, "CHOOSETAOCAN_RESULTCODE==taocan_storid is " + taocan_storid
						+ ",taocan_price is " + taocan_price);
				// The row and the totals change only when a taocan name came back.
				if(StringUtil.checkStr(taocan_name)){
					taocan_value_ll.setVisibility(View.VISIBLE);
					taocan_name_txt.setText("\u955c\u7247\uff1a" + taocan_name + " +" + taocan_price + "\u5143");
					showbottomPrice();
				}
			}
			break;	
			/*选择度数页面跳回*/
		case ActionString.CHOOSEDUSHU_RESULTCODE:
			if(data != null){
				// Any non-null result from ChooseDushuActivity unlocks the taocan chooser,
				// whatever values it carries.
				glass_Flag = true;
				isSanguang = data.getBooleanExtra("isSanguang", false);
				leftdushu = data.getDoubleExtra("leftdushu", -1);
				rightdushu = data.getDoubleExtra("rightdushu", -1);
				tongJu = data.getIntExtra("tongJu", -1);
				leftshanguangZhouwei = data.getIntExtra("zhouwei_left", -1);
				rightshanguangZhouwei = data.getIntExtra("zhouwei_right", -1);
				leftshanguangDushu = data.getDoubleExtra("leftshanguangDushu", -1);
				rightshanguangDushu = data.getDoubleExtra("rightshanguangDushu", -1);
				
				count_left = data.getIntExtra("leftjingpian_num", -1);
				count_right = data.getIntExtra("rightjingpian_num", -1);				  
				dushu_value.setVisibility(View.VISIBLE);
				// Uses the boolean isSanguang just returned. When it is false, the four sanguang
				// fields are zeroed before display.
				showDuShuSecond();
			}
			break;
		}
	}
	
	private void showbottomPrice() {
		// An empty taocan_price keeps the previous taocanPrice, which is 0 until a choice arrives.
		if(StringUtil.checkStr(taocan_price)){
			taocanPrice = Float.parseFloat(taocan_price);
		}
		if(StringUtil.checkStr(goods_price)){
			DecimalFormat df = new DecimalFormat("######0.00");  
			goods_price_txt.setText("\uffe5" + df.format(Float.parseFloat(goods_price)) + "\u5143");
			goodsPrice = Float.parseFloat(goods_price);
		}
		
		if(StringUtil.checkStr(goods_price)){
			// Example: goods_price "99", num 2 and taocan_price "30" give 228.0, shown as 228.00.
			// taocanPrice is added once, not once per item.
			goodsPrice = num * Float.parseFloat(goods_price);
			goodsPrice += taocanPrice;
			goods_price_bottom_show.setText("\uffe5" + goodsPrice + "0" + "\u5143");
		}
		
		// Total discount is the server activity amount plus the chosen coupon and any F-code discount.
		ucpnAmount = amount_num + money_Conpuns + youhuiprice;
		// The discount label uses the same float-plus-"0" form, for example 30.0 shown as 30.00.
		youhuiquan_price_bottom_show.setText("-\uffe5" + ucpnAmount + "0" + "\u5143");
		YokaLog.d(TAG, "\u8ba1\u7b97\u603b\u4ef7==goodsPrice is " + goodsPrice + ",taocanPrice is " + taocanPrice);

		// Continuing the example: 228.0 - 30.0 = 198.0, shown as 198.00. Unlike the handler, this
		// label prints negative results as they are.
		mFinalPrice = goodsPrice - ucpnAmount;
		final_price_bottom_show.setText("\uffe5" + mFinalPrice + "0" +"\u5143");		
	}


	/**
	 * json数据封装
	 * @return json数据字符串
	 */
 	private String getParamJson() {
		// Ten keys are filled from the current prescription fields. HashMap iteration order
		// decides their order in the output.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jinshi_left", leftdushu + "");
		map.put("jinshi_right", rightdushu + "");
		// An unset tongJu (0) is sent as "40.0".
		if(tongJu ==0){
			map.put("tongju", "40.0");
		}else{
			map.put("tongju", tongJu + "");
		}
		map.put("zhouwei_left", leftshanguangZhouwei + "");
		map.put("zhouwei_right", rightshanguangZhouwei + "");
		map.put("sanguang_left", leftshanguangDushu + "");
		map.put("sanguang_right", rightshanguangDushu + "");
		if(isSanguang){
			map.put("isSanGuang", "1");
		}else{
			map.put("isSanGuang", "0");
		}
		map.put("count_left", count_left + "");
		map.put("count_right", count_right + "");
		
		// Values are written without quotes, so they appear as JSON numbers, for example
		// "jinshi_left":-2.5 or "isSanGuang":1.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for(Map.Entry<String, String> m : map.entrySet()){
			String key = m.getKey();
			String value = m.getValue();
			sb.append("\"" + key + "\":" + value + ",");
		}
		// The map is never empty, so a trailing comma always exists to remove before the closing
		// brace.
		sb.deleteCharAt(sb.lastIndexOf(","));
		sb.append("}");
		
		return sb.toString();
	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean result;
	        // The back key shows the same confirm dialog as the top-left button and consumes the
	        // event.
	        if(keyCode == KeyEvent.KEYCODE_BACK){
	        	DialogUtil.showConfirmCancleDialog(mActivity);
	        	result = true;
	        }else{
	        	result = super.onKeyDown(keyCode, event);
	        }
	        return result;
	    }
	 
	 
	 /**
		 *
		 * 描述：弹框
		 */

		public void optometryList() {

			// Offers to load the user's stored optometry record. Only the two views wired below
			// close the dialog, because it is not cancelable.
			final Dialog dialog = new Dialog(mActivity,R.style.dialog_Text);
			View view_Context = LayoutInflater.from(mActivity).inflate(R.layout.chooses_content, null);
			View Use_Context = (View) view_Context.findViewById(R.id.Use_Context);
			final View close_Dialog = (View)view_Context.findViewById(R.id.close_Dialog);
			dialog.setContentView(view_Context);
			dialog.setCancelable(false);
			dialog.show();
			Use_Context.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The record is requested only when the user taps Use_Context.
					new AsyncTaskOptometry().execute();
					dialog.dismiss();
				}
			});
			close_Dialog.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		
		class AsyncTaskOptometry extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... params) {
				OptometryContext optometryContext = new OptometryContext();
				// Fetches the raw text of the "order/checkmess?" request; it is parsed on the main
				// thread in onPostExecute.
				return optometryContext.getContext(mActivity,"order/checkmess?");
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The parsed record overwrites every dushu, sanguang, zhouwei, count and tongJu
				// field, including any the user set earlier.
				optometryListContext = OptometryListJsonService.parserJsonString(result);
				/*求得用户眼镜度数*/
				count_left = optometryListContext.getCount_left();
				count_right = optometryListContext.getCount_right();
				leftdushu = optometryListContext.getLeftdushu();
				rightdushu = optometryListContext.getRightdushu();
				/*求的散光度数*/
				leftshanguangDushu = optometryListContext.getLeftshanguangDushu();
				rightshanguangDushu = optometryListContext.getRightshanguangDushu();
				/***求的轴位的问题**/
				leftshanguangZhouwei = optometryListContext.getLeftshanguangZhouwei();
				rightshanguangZhouwei = optometryListContext.getRightshanguangZhouwei();
				isSanGuang = optometryListContext.getIsSanGuang();
				
				// Any value other than 1 makes isSanguang false.
				if(isSanGuang == 1){
					isSanguang = true;
				}else{
					isSanguang = false;
				}
				tongJu = optometryListContext.getTongJu();
				
				/*设置第一个度数部分内容是否显示出来*/
				if(optometryListContext != null){
					// Shows the dushu row and unlocks the taocan chooser, as a ChooseDushuActivity
					// result does.
					dushu_value.setVisibility(View.VISIBLE);
					glass_Flag = true;
					showDuShuMessage();
				}
				getParamJson();
			}
		}
		/**
		 * 判定散光是否存在,左眼和右眼的散光度数和轴数各自显示
		 */
	public void showDuShuMessage() {
		// With isSanGuang 0, the sanguang and zhouwei fields are zeroed, so getParamJson later
		// sends them as 0.0 and 0.
		if (isSanGuang ==0) {
			leftshanguangZhouwei = 0;
			rightshanguangZhouwei = 0; 
			leftshanguangDushu = 0;
			rightshanguangDushu = 0;
		}
		
		// Values are negated for display and then formatted to two decimals, for example leftdushu
		// 2.5 shows as -2.50.
		double lDushu = leftdushu * -1;
		double rDushu = rightdushu * -1;
		double rShanguangdushu = rightshanguangDushu * -1;
		double lShanguangdushu = leftshanguangDushu * -1;
		int lshanguangZhouwei = leftshanguangZhouwei;
		int rshanguangZhouwei = rightshanguangZhouwei;
		// tongJu 0 is shown as 40, the same value the request methods send.
		if(tongJu ==0){
			sanguang_dushu_value.setText("\u77b3\u8ddd\uff1a" + 40 + "mm");
		}else{
			sanguang_dushu_value.setText("\u77b3\u8ddd\uff1a" + tongJu + "mm");
		}
		    DecimalFormat df = new DecimalFormat("######0.00");
			  // yanjing_dushu_value gets the right-side values and tongju_value the left-side
			  // ones.
			  yanjing_dushu_value.setText("\u53f3\u773c\uff1a\u5ea6\u6570"+df.format(rDushu)+ "D \u6563\u5149 " + df.format(rShanguangdushu) + "D" + " \u8f74\u4f4d" + rshanguangZhouwei + "\u00b0");
			  tongju_value.setText("\u5de6\u773c\uff1a\u5ea6\u6570" + df.format(lDushu) + "D \u6563\u5149 " + df.format(lShanguangdushu) +"D" + " \u8f74\u4f4d" + lshanguangZhouwei + "\u00b0");
	}
	
	
	public void showDuShuSecond() {
		// Same display as showDuShuMessage, but it is keyed on the boolean isSanguang, which the
		// ChooseDushuActivity result sets.
		if (isSanguang == false) {
			leftshanguangZhouwei = 0;
			rightshanguangZhouwei = 0; 

			leftshanguangDushu = 0;
			rightshanguangDushu = 0;
		}
		
		double lDushu = leftdushu * -1;
		double rDushu = rightdushu * -1;
		double rShanguangdushu = rightshanguangDushu * -1;
		double lShanguangdushu = leftshanguangDushu * -1;
		int lshanguangZhouwei = leftshanguangZhouwei;
		int rshanguangZhouwei = rightshanguangZhouwei;
		if(tongJu ==0){
			sanguang_dushu_value.setText("\u77b3\u8ddd\uff1a" + 40 + "mm");
		}else{
			sanguang_dushu_value.setText("\u77b3\u8ddd\uff1a" + tongJu + "mm");
		}
		    DecimalFormat df = new DecimalFormat("######0.00");
			  yanjing_dushu_value.setText("\u53f3\u773c\uff1a\u5ea6\u6570"+df.format(rDushu)+ "D \u6563\u5149 " + df.format(rShanguangdushu) + "D" + " \u8f74\u4f4d" + rshanguangZhouwei + "\u00b0");
			  tongju_value.setText("\u5de6\u773c\uff1a\u5ea6\u6570" + df.format(lDushu) + "D \u6563\u5149 " + df.format(lShanguangdushu) +"D" + " \u8f74\u4f4d" + lshanguangZhouwei + "\u00b0");
	}	
		 
		 
		 /**
			 * 检测F码的方法
			 */
			public void checkFCode_Method(){
				// The code is trimmed first. An empty entry shows an error toast and starts no
				// thread.
				final String F_Code = F_Code_EditText.getText().toString().trim();
				if(StringUtil.checkStr(F_Code)){
					Thread messages = new Thread(){
						@Override
						public void run() {
						// The network call runs on a new thread, and the result reaches the UI
						// only through the handler.
						Http_FCode Fcode = new Http_FCode();
						String fCodeString = Fcode.getFCodeString(F_Code);
						FCode_Clazz = new Friend_Code();						
						JSONObject json;
						try {
							json = new JSONObject(fCodeString);
							//返回的status状态
							int status = json.getInt("status");
							// On status 200, the data object's coupon_sn and money go both into
							// the fields and into FCode_Clazz, and then the handler is messaged.
							if(200 == status){
								JSONObject object = json.getJSONObject("data");
									// coupon_sn is later sent with order_submit and passed to the
									// success and payment screens.
									coupon_sn = object.getString("coupon_sn");
									money = object.getString("money");
									FCode_Clazz.setCoupon_sn(coupon_sn);
									FCode_Clazz.setMoney(money);
									msg = new Message();
									msg.obj = FCode_Clazz;
									handler.sendMessage(msg);
							}else{
								// A non-200 status toasts on this worker thread through its own
								// looper, as the SMS request does.
								Looper.prepare();
								Toast.makeText(mActivity, R.string.Check_F_Code, 3).show();
								Looper.loop();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						}
					};
					messages.start();
				}else{
					Toast.makeText(mActivity,"F\u7801\u8f93\u5165\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165",3).show();
				}
			}
			
		/**
		 * Saves the address for readShared to restore next time. Called after a successful cart
		 * add or order creation.
		 */
		public void writeToMyEdit(){
			/*收货人各实体都有效时保存*/
			if (StringUtil.checkStr(consignee)
					&& StringUtil.isMobileNO(edit2.getText().toString())
					&& StringUtil.checkStr(shouhuoren_area.getText().toString())
					&& StringUtil.checkStr(edit4.getText().toString())) {
				// The check above tests the consignee field, which readShared or AsyOrderCreate
				// filled, while the value saved here is edit1's current trimmed text.
				Myedit.putString("consignee", edit1.getText().toString().trim());
				Myedit.putString("phoneNumber", edit2.getText().toString());
				Myedit.putString("shouhuoren_area",shouhuoren_area.getText().toString());
				Myedit.putString("Address_Detail",edit4.getText().toString());
				// commit writes synchronously on the calling thread, which is the main thread in
				// both callers.
				Myedit.commit();
			}
		}
		private class CheckAsyncTask extends AsyncTask<String, Void, String>{
			@Override
			protected String doInBackground(String... params) {
				// Sends edit5's phone and the typed code. The result is a status string, and 200
				// means verified.
				String check_Code_string = check_Code_EditText.getText().toString();
				String phoneNuber = edit5.getText().toString();
				CheckCodeUtils checkCodeUtils = new CheckCodeUtils();
				return checkCodeUtils.getCheckCode(mActivity, phoneNuber, check_Code_string);
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// An empty result stops the flow with no message. A non-numeric one throws in
				// parseInt.
				if(StringUtil.checkStr(result)){
					check_Code_Num = Integer.parseInt(result);
					// Compared against the final price label's whole text, which showbottomPrice
					// and the handler build with text around the number.
					if(final_price_bottom_show.getText().toString().trim().equals("0.00")){
						if(check_Code_Num == 200){
							Thread payZero = new Thread(){
								@Override
								public void run() {
									// The zero-price path submits quantity "1" and reuses the
									// address fields from readShared or an earlier AsyOrderCreate,
									// not the current form. The response is not checked before the
									// toast.
									new OrderJsonService(mContext).order_submit(goods_id
											,"1"
											,mUcpn_id
											,addr_id
											, consignee
											, region_id
											, shouhuoren_area_s
											, Address_Detail_s
											, phoneNumber
											, edit5.getText().toString()
											, payment_code
											,taocan_glassId
											,coupon_sn
											,getParamJson()
											);
									Looper.prepare();
									Toast.makeText(mContext, "\u8d2d\u4e70\u6210\u529f", 3).show();
									Looper.loop();
								}
							};
							payZero.start();
						}else if(check_Code_EditText.getText().toString().trim().equals("")){
							 Toast.makeText(mActivity, "\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a", 3).show();
						 }else if(!check_Code_EditText.getText().toString().trim().equals("")){
							 Toast.makeText(mActivity, "\u9a8c\u8bc1\u7801\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165", 3).show();
						 }
					}else{
						/*购买服务*/
						if(goods_if_Glass != "" && goods_if_Glass.equals("0")){
							
							// This path does not check the code here. AsyOrderCreate checks
							// check_Code_Num before paying.
							new AsyOrderCreate().execute();
							
						}else{
							// Glasses goods need a chosen glass id, the same rule as
							// addToGouwuche.
							if(taocan_glassId == 0){
								Toast.makeText(mActivity,"\u4eb2~\u8bf7\u9009\u62e9\u955c\u7247\u54e6",3).show();
							}else{
								new AsyOrderCreate().execute();
							}
						}
						
					}
				}
			}
		}
		
		private class AsyOrderCreate extends AsyncTask<String, Void, String> {
			private ProgressDialog pdialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The progress dialog stays up until onPostExecute dismisses it.
				pdialog = ProgressDialog.show(mActivity, "",
						mActivity.getResources().getString(
								R.string.data_loading_waiting));
			}

			@Override
			protected String doInBackground(String... params) {
				/*收货人各实体*/
			    Address_Detail_s = edit4.getText().toString();
			    // Form values are copied into the fields that writeToMyEdit and the zero-price
			    // submit read.
			    shouhuoren_area_s = shouhuoren_area.getText().toString();//收货人地址区域
			    phoneNumber = edit2.getText().toString();//收货人手机号
				consignee = edit1.getText().toString();
				// Reset on each run so an earlier choice does not carry over.
				payment_code = null;
				
				if(radio1.isChecked()){
					payment_code = "alipay";
				}
				// When both radios are checked, radio2 wins because its check runs last.
				if(radio2.isChecked()){
         			payment_code = "appalipay";
				}
				
				// With no payment method, null is returned, and onPostExecute shows the server or
				// network error toast.
				if(!StringUtil.checkStr(payment_code)){
					ToastUtil.showToast(mActivity, R.string.choose_one_way_to_zhifu, null, true);
					return null;
				}
				YokaLog.d(TAG, "addr_id is "+addr_id);
				
				/* 订单提交接口请求 */
				return jsonService.order_submit(goods_id
						,num + "" //num is int,change to String
						,mUcpn_id
						,addr_id
						, consignee
						, region_id
						, shouhuoren_area_s
						, Address_Detail_s
						, phoneNumber
						, edit5.getText().toString()
						, payment_code
						,taocan_glassId
						,coupon_sn
						,getParamJson()
						);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Dismissed before any result handling, so every path below runs without the
				// dialog.
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
					pdialog = null;
				}

				if (!StringUtil.checkStr(result)) {
					ToastUtil.showToast(mActivity,
							R.string.server_or_net_error, null, true);
					return;
				}

				YokaLog.d(TAG, "result is " + result);
				JSONObject jsonObject;
				JSONObject dataObj;
				try {
					jsonObject = new JSONObject(result);
					// A missing status reads as 0 and takes the failure branch.
					int code = jsonObject.optInt("status");
					if (200 == code) {//获取成功
						dataObj = jsonObject.optJSONObject("data");
						if (dataObj != null) {
							// The address is saved as soon as the order data arrives, before
							// payment starts.
							writeToMyEdit();
							String order_id = dataObj.optString("order_id");
							String order_sn = dataObj.optString("order_sn");
							// optInt yields an int, so only the value 0 or below skips payment.
							// confitrmAndPay receives the string form through optString.
							int order_amount = dataObj.optInt("order_amount");
							String tn = dataObj.optString("tn");
							YokaLog
									.d(
											TAG,
											"confitrmAndPay==,order_id is "
													+ order_id
													+ ",order_amount is "
													+ order_amount);
							/* 如果返回的订单为零，直接跳转到支付成功 。 */
							if (order_amount <= 0) {
								Bundle bundle = new Bundle();
								bundle.putString("goods_img", goods_image);
								bundle.putString("goods_name", goods_name);
								bundle.putString("goods_num", num + "");
								// The success screen gets the smaller of the two values. For
								// example, goods 100 with a discount of 120 sends "100.0", and a
								// discount of 30 sends "30.0".
								if(ucpnAmount > goodsPrice){
									bundle.putString("goods_price", goodsPrice +"");		
								}else{
									bundle.putString("goods_price", ucpnAmount +"");	
								}
								bundle.putString("goods_id", goods_id);
								bundle.putString("coupon_sn", coupon_sn);
								IntentUtil.activityForward(mActivity,
										ZhifuSuccessActivity.class, bundle,
										true);
								return;
							} else if(check_Code_Num == 200){
								confitrmAndPay(order_id, order_sn,
										dataObj.optString("order_amount"), tn);
							}else if(check_Code_EditText.getText().toString().trim().equals("")){
								 Toast.makeText(mActivity, "\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a", 3).show();
							 }else if(!check_Code_EditText.getText().toString().trim().equals("")){
								 Toast.makeText(mActivity, "\u9a8c\u8bc1\u7801\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165", 3).show();
							 }

						} else {
							ToastUtil.showToast(mActivity, 0, "\u8ba2\u5355\u8bf7\u6c42\u51fa\u9519\u5566", true);
						}
					
					} else {
						String error_detail = jsonObject.optString("error_detail");
						
						/**
						 * 请求失败时跳到订单列表，并关闭当前页面及其下一层页面
						 */
						Intent Order_Intent = new Intent(OrderConfirmActivity.this,MyOrderActivity.class);
						// On a server error, MyOrderActivity opens, and activityManager is asked
						// to pop this activity and then the one at the top of its stack.
						startActivity(Order_Intent);
						activityManager.popActivity(OrderConfirmActivity.this);
						activityManager.popActivity(activityManager.getActivityAtTopOfStack());
						if(StringUtil.checkStr(error_detail)){
						ToastUtil.showToast(mActivity, 0,error_detail , true);
						}else{
						ToastUtil.showToast(mActivity, 0, "\u8ba2\u5355\u8bf7\u6c42\u9519\u8bef", true);
						}
					}
				} catch (JSONException e) {
					// A malformed response is only printed; the dialog is already gone and no
					// toast is shown.
					e.printStackTrace();
				}
			}
		}
		

}// end of class
