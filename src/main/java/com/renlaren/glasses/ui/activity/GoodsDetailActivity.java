/*
 * Shows one goods item's detail screen. onInit reads the goods id from intent extras, falling back
 * to push extras, and AsyLoadData then fetches a GoodsDetail in the background. bindViewData fills
 * the image pager, prices, like and purchase icons and the key/value sections from that result.
 * mGoodsDetail is the state every button handler reads, so onClick ignores all but the back button
 * until it is set. Like, stock check and arrival reminder each run as a background task whose
 * onPostExecute updates the same paired upper and lower icons and the flags in mGoodsDetail. A
 * timed top bar, a contact popup with call, SMS and messaging-app shortcuts, and sharing complete
 * the screen.
 */
package com.renlaren.glasses.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.GlobalFlag;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.model.GoodsDetail;
import com.renlaren.glasses.model.More_property;
import com.renlaren.glasses.model.More_sale;
import com.renlaren.glasses.model.Promise;
import com.renlaren.glasses.net.NetUrl;
import com.renlaren.glasses.net.service.GoodsDetailJsonService;
import com.renlaren.glasses.ui.adapter.ViewpagerAdapter;
import com.renlaren.glasses.utils.DisplayUtil;
import com.renlaren.glasses.utils.HtmlToString;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.PopupShareMenuUtil;
import com.renlaren.glasses.utils.ScreenUtil;
import com.renlaren.glasses.utils.ShowloveToast;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.TextViewPaint;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.WidgetTongjiUtli;
import com.renlaren.glasses.utils.YokaLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物详情
 */
public class GoodsDetailActivity extends BaseActivity implements OnClickListener,OnPageChangeListener,Callback ,OnTouchListener,OnGestureListener{
	private static final String TAG="GoodsDetailActivity";
	private Button foot_like_btn, foot_purchase_btn;
	private String goods_id,fromPush;
	private TextView nameText,priceText,diffpriceText,Detali_BeforPrice
	,down_purchase_txt,up_purchase_txt,down_loveText,up_loveText;
	private ViewPager viewpager;
	private LinearLayout img_point_viewgroup;
	/**
	 * Index of the page whose indicator dot is drawn active; it starts at 0, so addImgScrollPoint
	 * highlights the first dot, and movePoint updates it.
	 */
	private int currIndex;

	/**
	 * isLike holds the like state being shown or requested: bindViewData seeds it from
	 * mGoodsDetail.liked and LikeAsync inverts it. isClickLike becomes true after a like request
	 * succeeds and is copied to GlobalFlag.
	 */
	private boolean isClickLike=false,isLike=false;
	
	/**
	 * Screen width in pixels, set in initView; it sizes the square image header, the pager
	 * adapter's images and the top bar background.
	 */
	int width ;
	
	private GoodsDetailJsonService mDetailJsonService;
	private ShowloveToast mLovetoast;
	/**
	 * Stays null until bindViewData accepts a server result; like(), purchase() and share()
	 * dereference it, which is why onClick guards on it.
	 */
	private GoodsDetail mGoodsDetail;
	private int wishes=0;
	
	private LinearLayout propertyViewgroup,wuliuViewgroup,huiyuanViewgroup,detail_root;
	private RelativeLayout detail_top,topbar;
	/**
	 * Created only when the detail carries a top bar; it delivers the delayed hide message to
	 * handleMessage.
	 */
	private Handler mHandler;
	private GestureDetector mGestureDetector;
	
	private ImageView footerImg,like_btn,down_like_img,up_like_img,down_purchase_img,up_purchase_img;
	//联系客服
	private ImageView Right_Image,phone_Call;
	
	private FrameLayout frameLayout_CallSend;
	private ImageView Message_Send,weixin_send;
	private ImageView imageView_Call_someThing;
	private RelativeLayout Go_Weixin_Layout;//微信
	private TextView textview_GouMai;//显示购买
	/**
	 * True when the launching intent carries "fromwidget"; together with fromPush equal to "true"
	 * it decides where back navigation goes.
	 */
	boolean fromwidget=false;
	private TextView ALL_Day24,PostOffice,Seven;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.goods_detail);
		goods_id=getIntent().getStringExtra("goods_id");
		fromwidget=getIntent().getBooleanExtra("fromwidget", false);
		
		if(fromwidget){
			// Widget id defaults to 0 when the extra is absent and is passed on for widget
			// statistics.
			int id=getIntent().getIntExtra("widget_tongji", 0 );
			WidgetTongjiUtli.widgetTongji(mActivity, id);
		}
		
		// A push-launched intent has no "goods_id", so the id comes from "push_gid" and the origin
		// flag from "frompush"; fromPush stays null otherwise.
		if(!StringUtil.checkStr(goods_id)){
			Bundle b=getIntent().getExtras();
			if(b!=null){
				goods_id=b.getString("push_gid");
				fromPush=b.getString("frompush");
			}
		}
		
		// The service must exist before initData, because the load task calls it. initView must
		// run before the load, because bindViewData writes into the views it finds.
		mDetailJsonService=new GoodsDetailJsonService(mActivity);
		mLovetoast = new ShowloveToast(mActivity, mInflater);
		initView();
		initData();
	}
	private void initData() {
		// Runs the fetch off the main thread; AsyLoadData.onPostExecute hands the result to
		// bindViewData on the main thread.
		new AsyLoadData().execute();
	}
	private void initView() {
		setLeftBtnBg(R.drawable.bt_back3, this);
		setRightBtnBg(R.drawable.bt_share2, this);
		setCentreTextView(R.string.present_detail);
		
		// The asset typeface is loaded once here for the static labels; getChildLayout loads it
		// again for each key/value row it builds.
		Typeface face_hua=Typeface.createFromAsset(getAssets(), "fonts/hua.TTF");
		
		Right_Image=(ImageView)findViewById(R.id.rightImg);
		Right_Image.setVisibility(View.VISIBLE);
		
		//购买
		textview_GouMai=(TextView)findViewById(R.id.textview_GouMai);
		textview_GouMai.setText(R.string.Detail_TItle);
		
		detail_top=(RelativeLayout)findViewById(R.id.detail_top);
		//宽高相等
		width=ScreenUtil.getWidth(mActivity);
		// Width and height are both the screen width, so the image header is square: a
		// 720-pixel-wide screen gives a 720×720 area.
		LayoutParams params=new LayoutParams(width, width);
		detail_top.setLayoutParams(params);
		
		viewpager=(ViewPager)findViewById(R.id.viewpager);
		viewpager.setCurrentItem(0);

		detail_root=(LinearLayout)findViewById(R.id.detail_root);
		// Touches on the root go to onTouch. mGestureDetector is created later in this method by
		// setOnTouchListener, before any touch can arrive.
		detail_root.setOnTouchListener(this);
		
		nameText=(TextView)findViewById(R.id.nameTexts);
		nameText.setTextSize(13);
		nameText.getPaint().setFakeBoldText(true);
		
		TextView four_Second=(TextView)findViewById(R.id.four_Second);
		TextView seven=(TextView)findViewById(R.id.seven);
		
		ALL_Day24=(TextView)findViewById(R.id.ALL_Day24);
		PostOffice=(TextView)findViewById(R.id.PostOffice);
		Seven=(TextView)findViewById(R.id.Seven);
		ALL_Day24.setTypeface(face_hua);
		PostOffice.setTypeface(face_hua);
		four_Second.setTypeface(face_hua);
		seven.setTypeface(face_hua);
		
		four_Second.getPaint().setFakeBoldText(true);
		seven.getPaint().setFakeBoldText(true);
		Seven.setTypeface(face_hua);
		ALL_Day24.getPaint().setFakeBoldText(true);
		PostOffice.getPaint().setFakeBoldText(true);
		Seven.getPaint().setFakeBoldText(true);
		four_Second.setTextColor(getResources().getColor(R.color.deep_gray));
		seven.setTextColor(getResources().getColor(R.color.deep_gray));
		ALL_Day24.setTextColor(getResources().getColor(R.color.deep_gray));
		PostOffice.setTextColor(getResources().getColor(R.color.deep_gray));		
		Seven.setTextColor(getResources().getColor(R.color.deep_gray));
		
		priceText=(TextView)findViewById(R.id.priceText);
		diffpriceText=(TextView)findViewById(R.id.diffpriceText);
		Detali_BeforPrice=(TextView)findViewById(R.id.Detali_BeforPrice);
		
		priceText.setTypeface(face_hua);
		Detali_BeforPrice.setTypeface(face_hua);
	
		new TextViewPaint().getTextPaint(diffpriceText);
		new TextViewPaint().getTextPaint(priceText);
		new TextViewPaint().getTextPaint(Detali_BeforPrice);
		
		Detali_BeforPrice.setTextColor(getResources().getColor(R.color.deep_gray));
		diffpriceText.setTextColor(getResources().getColor(R.color.deep_gray));
		//点击的OnClickListener
		//电话
		phone_Call=(ImageView)findViewById(R.id.phone_Call);
		//短信
		Message_Send=(ImageView)findViewById(R.id.Message_Send);
		//微信
		weixin_send=(ImageView)findViewById(R.id.weixin_send);
		//弹出的电话和短信和微信
		framViewClick();
		
		up_like_img=(ImageView)findViewById(R.id.up_like_img);
		up_loveText=(TextView)findViewById(R.id.up_loveText);
		
		up_purchase_img=(ImageView)findViewById(R.id.up_purchase_img);
		up_purchase_txt=(TextView)findViewById(R.id.up_purchase_txt);
		
		down_like_img=(ImageView)findViewById(R.id.down_like_img);
		down_purchase_img=(ImageView)findViewById(R.id.down_purchase_img);
		//联系客服弹出的Layout
		imageView_Call_someThing=(ImageView)findViewById(R.id.Call_someThing);
	     // The contact popup container: the Call_someThing icon shows it, and onTouchEvent and
	     // each contact action hide it.
	     frameLayout_CallSend=(FrameLayout)findViewById(R.id.Call_Send);
		
		// The upper and lower rows go to the same onClick, so a like or purchase from either row
		// runs the same task, and that task updates the icons in both rows.
		findViewById(R.id.goumai_up_ll).setOnClickListener(this);
		findViewById(R.id.love_up_ll).setOnClickListener(this);
		
		propertyViewgroup=(LinearLayout)findViewById(R.id.propertyViewgroup);
		wuliuViewgroup=(LinearLayout)findViewById(R.id.wuliuViewgroup);
		huiyuanViewgroup=(LinearLayout)findViewById(R.id.huiyuanViewgroup);
		
		setOnTouchListener();
		footerImg=(ImageView)findViewById(R.id.footerImg);
		
		findViewById(R.id.love_down_ll).setOnClickListener(this);
		findViewById(R.id.goumai_down_ll).setOnClickListener(this);
		
		imageView_Call_someThing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				frameLayout_CallSend.setVisibility(View.VISIBLE);
			}
		});
	}
	
	//点击其他，弹出的电话消失
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so a tap on empty
		// area hides the contact popup.
		frameLayout_CallSend.setVisibility(View.GONE);
		return super.onTouchEvent(event);
	}
	
	private void setOnTouchListener() {
		// This constructor makes the activity its OnGestureListener. Because onDown returns true,
		// the detector claims every gesture that starts on the three section groups.
		mGestureDetector=new GestureDetector(this);
		propertyViewgroup.setOnTouchListener(this);
		wuliuViewgroup.setOnTouchListener(this);
		huiyuanViewgroup.setOnTouchListener(this);
	}
	
	//电话短信微信Click
	public void framViewClick(){
		//电话
		phone_Call.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Each tap builds a fresh dialog from phone_dialog. Cancel only dismisses it;
				// confirm starts ACTION_CALL, which dials directly rather than opening the dialer
				// and needs the CALL_PHONE permission.
				final Dialog dialog=new Dialog(GoodsDetailActivity.this, R.style.dialog_Text);
				View view_dialog=LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.phone_dialog, null);
				RelativeLayout quxiao_CallPthone=(RelativeLayout)view_dialog.findViewById(R.id.quxiao_CallPthone);
				RelativeLayout Go_Call_Layout=(RelativeLayout)view_dialog.findViewById(R.id.Go_Call_Layout);
				view_dialog.getContext().getResources().getDrawable(R.drawable.dialog_go );
				
				dialog.setContentView(view_dialog);
				dialog.show();
				//取消
				quxiao_CallPthone.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				//前去拨打电话
				Go_Call_Layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
						startActivity(intent);
						dialog.dismiss();
					}
				});
				
				// The popup is hidden as soon as the dialog shows, so only the dialog stays on
				// screen.
				frameLayout_CallSend.setVisibility(View.GONE);
			}
		});
		//短信
		Message_Send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri smsToUri =Uri.parse("smsto:13800000000");
				// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to that number,
				// with no message body filled in.
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				
				startActivity(mIntent);	
				
				frameLayout_CallSend.setVisibility(View.GONE);
			}
		});
		
		//微信
		weixin_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog=new Dialog(GoodsDetailActivity.this, R.style.dialog_Text);
				View view_dialog=LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.weixin_dialog, null);
				RelativeLayout quxiao_WeiXinLayout=(RelativeLayout)view_dialog.findViewById(R.id.quxiao_WeiXin);
				RelativeLayout Go_Weixin_Layout=(RelativeLayout)view_dialog.findViewById(R.id.Go_Weixin_Layout);
				view_dialog.getContext().getResources().getDrawable(R.drawable.dialog_go );
				
				dialog.setContentView(view_dialog);
				dialog.show();
				//取消
				quxiao_WeiXinLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				//前去WeiXin
				Go_Weixin_Layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Explicit launcher intent naming a fixed package and activity. If that
						// app is not installed, startActivityForResult throws
						// ActivityNotFoundException, which is caught to show a toast. The dialog
						// is dismissed either way.
						Intent intent = new Intent();
						ComponentName Cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(Cmp);
						try {
							startActivityForResult(intent, 0);
						} catch (ActivityNotFoundException e) {
							ToastUtil.showToast(mActivity, 0, "没有安装微信", true);
						}
						dialog.dismiss();
					}
				});
				frameLayout_CallSend.setVisibility(View.GONE);
			}
		});
	}
	
	
	/**
	 * Toggles the like state. onPreExecute picks the target as the opposite of mGoodsDetail.liked
	 * and shows the toast before the server answers; doInBackground sends "love" or "unlove". Only
	 * a reply with status 200 changes mGoodsDetail.liked, the icons and the GlobalFlag fields. On
	 * any other reply the toast has already shown but nothing on screen changes.
	 */
	private class LikeAsync extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLike=!mGoodsDetail.liked;
			YokaLog.d(TAG, "喜欢==mGoodsDetail.liked is "+mGoodsDetail.liked+",isLike is "+isLike);
			mLovetoast.showloveToast(isLike);
		}

		@Override
		protected String doInBackground(Void... params) {
			return mDetailJsonService.setLike(goods_id, isLike?"love":"unlove");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(StringUtil.checkStr(result)){
				try {
					JSONObject jsonObj=new JSONObject(result);
					if(200==jsonObj.optInt("status")) {
				
						GlobalFlag.wishes = jsonObj.optJSONObject("data").optInt("wishes");
						isClickLike=true;
						GlobalFlag.isClickLike=isClickLike;
						GlobalFlag.isLike=isLike;
						// GlobalFlag records the wish count, the new state and which goods
						// changed, so code outside this activity can read them.
						GlobalFlag.goods_id=goods_id;
						if(isLike) {
							mGoodsDetail.liked=true;
							up_like_img.setImageResource(R.drawable.detail_have_love);
					        down_like_img.setImageResource(R.drawable.shoucang1);
					        up_loveText.setText(R.string.Collect_btn);
						} else {
							mGoodsDetail.liked=false;
							up_like_img.setImageResource(R.drawable.detail_not_love);
							down_like_img.setImageResource(R.drawable.shoucang2);
							up_loveText.setText(R.string.Collect);
						}	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		}
	}
	
	/**
	 * Loads the full detail for goods_id. A null result reaches bindViewData, which then closes
	 * the screen.
	 */
	private class AsyLoadData extends MyAsyncTask {
		@Override
		protected GoodsDetail doInBackground(Object... params) {
			return mDetailJsonService.getGoodsInfo(goods_id);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			bindViewData((GoodsDetail) result);
		}
	}
	
	/**
	 * Confirms stock on the server before an order is placed, because mGoodsDetail.stock may be
	 * stale. A positive count opens OrderConfirmActivity with the first image, if any. A zero
	 * count switches to the arrival-reminder state. A negative count closes the screen.
	 */
	private class CheckPurchase extends MyAsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return mDetailJsonService.checkGoodsStock(goods_id);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(null!=result){
				// checkGoodsStock returns an Integer; a null result means no answer, and then
				// nothing happens.
				int stock=(Integer) result;
				if(stock>0){
					if(null!=mGoodsDetail){
						Bundle b=new Bundle();
						b.putString("goods_id", goods_id);
						b.putString("goods_name", mGoodsDetail.goods_name);
						// Concatenation turns the double price into text such as "199.0".
						b.putString("goods_price", mGoodsDetail.price+"");
						b.putString("goods_img", mGoodsDetail.images==null||mGoodsDetail.images.isEmpty() ? null : mGoodsDetail.images.get(0));
						b.putString("stock", mGoodsDetail.stock);
						b.putString("if_glass", mGoodsDetail.if_glass);
						IntentUtil.activityForward(mActivity, OrderConfirmActivity.class, b, false);
					}
				}else if(StringUtil.checkStr(String.valueOf(stock))&&stock==0){
					  	up_purchase_img.setImageResource(R.drawable.daohuo_tixing);
			  	        down_purchase_img.setImageResource(R.drawable.daohuotixing1);
					  	mGoodsDetail.notified = true;
				} else{
					finish();
				}
			}
				
		}
	}
	
	/**
	 * Registers an arrival reminder for goods_id. A status 200 reply shows a confirmation toast
	 * and closes the screen. Any other reply shows the server's error_detail, or a generic failure
	 * text when that is empty. A null result does nothing.
	 */
	private class AsySetNOtify extends MyAsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			return mDetailJsonService.notify_set(goods_id);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(null!=result){
				JSONObject jsonObj=(JSONObject) result;
				if(200==jsonObj.optInt("status")){
					ToastUtil.showToast(mActivity, 0, "设置到货提醒成功，货到时会第一时间通知您~", true);
					finish();
				}else{
					String error_detail=jsonObj.optString("error_detail");
					if(StringUtil.checkStr(error_detail)){
						ToastUtil.showToast(mActivity, 0, error_detail, true);
					}else{
						ToastUtil.showToast(mActivity, 0, "设置到货提醒失败", true);
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Until the detail has loaded only the back button acts.
		if(null==mGoodsDetail&&v.getId()!=R.id.leftImg){
			return;
		}
		// The upper and lower rows map in pairs: both love rows call like(), both goumai rows call
		// purchase().
		switch (v.getId()) {
		case R.id.love_up_ll:
			like();
			break;
		case R.id.goumai_up_ll:
			purchase();
			break;
		case R.id.love_down_ll:
			like();
			break;
		case R.id.goumai_down_ll:
			purchase();
			break;
			
		case R.id.leftImg:
			// Uses the same rule as onKeyDown. A screen opened from a widget or a push opens
			// SlidingPresentshopActivity, passing true to activityForward; otherwise the activity
			// just finishes.
			if(fromwidget||"true".equals(fromPush)){
				IntentUtil.activityForward(mActivity, SlidingPresentshopActivity.class, null, true);
			}else{
				finish();
			}
			break;
		case R.id.rightImg:
			share();
			break;
			
		default:
			break;
		}
	}
	/**
	 * Decides between arrival reminder and purchase. An empty stock string counts as 0. With stock
	 * 0 and no reminder set: a user with no id goes to login if a phone is stored, otherwise to
	 * registration; a logged-in user runs AsySetNOtify. Stock 0 with a reminder already set only
	 * shows a toast. Any other stock, positive or negative, re-checks the server through
	 * CheckPurchase.
	 */
	private void purchase() {
		if(!NetworkUtil.isConnected(mActivity)){
			ToastUtil.showToast(mActivity, R.string.network_exception, true);
		} else{
			int stock=0;
			if(StringUtil.checkStr(mGoodsDetail.stock)){
				// Integer.parseInt throws NumberFormatException if the server sent non-numeric
				// stock text.
				stock=Integer.parseInt(mGoodsDetail.stock);
			}
			if(stock==0&!mGoodsDetail.notified){
				if(!StringUtil.checkStr(UserData.userId)){
					if(StringUtil.checkStr(UserData.userPhone)){
						IntentUtil.activityForward(mActivity, Denglu_enterActivity.class, null, false);
					}else{
						IntentUtil.activityForward(mActivity, RegisterActivity.class, null, false);
					}
				}else{
					new AsySetNOtify().execute();
				}
			}else{
				if(stock==0&mGoodsDetail.notified){
					ToastUtil.showToast(mActivity, 0, "你已经设置过到货提醒啦~", true);
				}else{
					new CheckPurchase().execute();
				}
			}
		}
	}
	private void like() {
		if(!NetworkUtil.isConnected(mActivity)){
			ToastUtil.showToast(mActivity, R.string.network_exception, true);
		} else{
			new LikeAsync().execute();			
		}
	}
	/**
	 * Requires mGoodsDetail to be loaded; without images no image is shared. The saving is
	 * market_price - price as a double string with ".0" removed, for example 299.0 - 199.0 =
	 * "100.0", which becomes "100".
	 */
	private void share() {
		String shareUrl = NetUrl.getShareurl(goods_id);
		String imgurl = mGoodsDetail.images==null||mGoodsDetail.images.isEmpty() ? null : mGoodsDetail.images.get(0);
		String shar_Title="亲，来这里买"+mGoodsDetail.goods_name+",小镜能为你节省"
				+String.valueOf(mGoodsDetail.market_price-mGoodsDetail.price).replace(".0", "")
				+"元，正品包邮哦，求围观中，你也快来看看吧。";
		// The share popup is anchored on detail_root and gets share_desc as its description text.
		PopupShareMenuUtil.showPopupWindow(mActivity, detail_root,imgurl, shareUrl, shar_Title, 
				mGoodsDetail.share_desc);
	}
	
	/**
	 * A null detail closes the screen. A detail carrying error_detail shows that text as a toast,
	 * then closes. Otherwise the detail is kept in mGoodsDetail before addTopBar runs, because
	 * addTopBar reads mGoodsDetail.bar.
	 */
	public void bindViewData(GoodsDetail goodsDetail) {
		if(null==goodsDetail){
			finish();
		}else if(null!=goodsDetail.error_detail){
			ToastUtil.showToast(mActivity, 0, goodsDetail.error_detail, false);
			finish();
		}else{
			mGoodsDetail=goodsDetail;
			addTopBar();
			YokaLog.d(TAG, "bindViewData()==goodsDetail.images is "+goodsDetail.images);
			if(goodsDetail.images!=null){
				// One indicator dot per image. The page listener is attached only when images
				// exist, so movePoint never runs before img_point_viewgroup has been looked up.
				addImgScrollPoint(goodsDetail.images.size());
				//viewpager添加图片页面
				viewpager.setAdapter(new ViewpagerAdapter(mActivity, getSupportFragmentManager(), goodsDetail.images,width,mImgLoad));
				viewpager.setOnPageChangeListener(GoodsDetailActivity.this);
			}
			double market_price=goodsDetail.market_price;
			double price=goodsDetail.price;
			double zhekou=price/market_price*10;
			
			DecimalFormat df = new DecimalFormat("###.0");
			String zhekouText=df.format(zhekou)+"折";
			
			nameText.setText(goodsDetail.goods_name);
			// The (int) cast truncates rather than rounds: a price of 199.9 is shown as "RMB199".
			priceText.setText("RMB"+String.valueOf((int)goodsDetail.price));
		
			// setFlags replaces the paint's flags with strike-through plus anti-aliasing, so the
			// market price appears crossed out.
			diffpriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			
			diffpriceText.setText(
					"RMB"+String.valueOf((int)goodsDetail.market_price).replace(".0", ""));
			
			String stock=mGoodsDetail.stock;
			// Stock of zero or below switches both purchase icons to the arrival-reminder images;
			// positive stock keeps the icons from the layout.
			if(StringUtil.checkStr(stock)){
				if(Integer.parseInt(stock)<=0){
					up_purchase_img.setImageResource(R.drawable.daohuo_tixing);
					
					down_purchase_img.setImageResource(R.drawable.daohuotixing1);
				}
			}
			
			// Seeding isLike here makes the first tap on like request the opposite of the loaded
			// state.
			isLike=mGoodsDetail.liked;
			if(isLike){
				up_like_img.setImageResource(R.drawable.detail_have_love);
				down_like_img.setImageResource(R.drawable.shoucang1);
				up_loveText.setText(R.string.Collect_btn);
			}else{
				up_like_img.setImageResource(R.drawable.detail_not_love);
				down_like_img.setImageResource(R.drawable.shoucang2);
				up_loveText.setText(R.string.Collect);
			}
			
			//property==参数等配置
			ArrayList<More_property> more_property = goodsDetail.more_property;
			// Each list entry becomes one key/value row. A null list hides the section, and for
			// the sale and promise lists also their headers. An empty but non-null list leaves the
			// section visible with no rows.
			if(more_property!=null){
				for (int i = 0; i < more_property.size(); i++) {
					String key = more_property.get(i).key;
					String value = more_property.get(i).value;
					View property_ll = getChildLayout(key, value);
					propertyViewgroup.addView(property_ll);
				}
			} else {
				propertyViewgroup.setVisibility(View.GONE);
			}
			
			//运费等配置
			ArrayList<More_sale> more_sale = goodsDetail.more_sale;
			if(more_sale!=null){
				for (int i = 0; i < more_sale.size(); i++) {
					String key = more_sale.get(i).key;
					String value = more_sale.get(i).value;
					wuliuViewgroup.addView(getChildLayout(key, value));
				}
			} else {
				findViewById(R.id.wuliu_ll).setVisibility(View.GONE);
				wuliuViewgroup.setVisibility(View.GONE);
			}
			
			//promise==会员等配置
			ArrayList<Promise> promise = goodsDetail.promise;
			if(promise!=null){
				for(int i=0;i<promise.size();i++){
					String key = promise.get(i).key;
					String value = promise.get(i).value;
					View childLayout = getChildLayout(key, value);
					// Promise rows get 20 px side padding and 10 px top padding; setPadding takes
					// pixels, not dp.
					childLayout.setPadding(20, 10, 20, 0);
					huiyuanViewgroup.addView(childLayout);
				}
			} else {
				findViewById(R.id.huiyuan_ll).setVisibility(View.GONE);
				huiyuanViewgroup.setVisibility(View.GONE);
			}
			
			//广告图片
			if(StringUtil.checkStr(goodsDetail.ad_footer)){
				int width=ScreenUtil.getWidth(mActivity);
				// The footer ad keeps a 640:230 ratio using integer division: a 720-pixel width
				// gives 720*230/640 = 258 px height. Its top margin is 10 dp converted to pixels.
				LayoutParams params=new LayoutParams(width, width*230/640);
				params.topMargin=DisplayUtil.dipToPixel(10);
				footerImg.setLayoutParams(params);
				mImgLoad.loadImg(footerImg, goodsDetail.ad_footer, 0);
			}else{
				footerImg.setVisibility(View.GONE);
			}
			
			
		}
	}
	
	/**
	 * Reads "bgimage", "title" and "second" from the bar map. The casts require these to be a
	 * String, a String and an Integer; a missing "second" makes the unboxing throw. The bar shows
	 * now, and message 12354 hides it after the given number of seconds.
	 */
	private void addTopBar() {
		Map<String, Object> barMap = mGoodsDetail.bar;
		if(barMap!=null){
			mHandler=new Handler(this);
			topbar=(RelativeLayout)findViewById(R.id.topbar);
			topbar.setVisibility(View.VISIBLE);
			String bgimgUrl = (String) barMap.get("bgimage");
			String titleHtml = (String)barMap.get("title");
			int second = (Integer)barMap.get("second");
			// The product is computed in int and then widened to long: 5 seconds gives a 5000 ms
			// delay.
			long sec=second*1000;
			YokaLog.d(TAG, "addTopBar()==second is "+second+",sec is "+sec);
			mHandler.sendEmptyMessageDelayed(12354, sec);
			ImageView barbgimg=(ImageView)findViewById(R.id.barbgimg);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, DisplayUtil.dipToPixel(40));
			barbgimg.setLayoutParams(params);
			mImgLoad.setDrawableBg(true);
			mImgLoad.loadImg(barbgimg, bgimgUrl, 0);
			
			// The title HTML is turned into plain text, and each digit character gets its own
			// one-character red span. For "剩3天" the span covers index 1 only; a number such as
			// "12" gets two adjacent spans.
			String str = HtmlToString.HtmlToTextGb2312(titleHtml);
			SpannableString msp=new SpannableString(str);
			TextView bartext = (TextView)findViewById(R.id.bartext);
			char[] cha = str.toCharArray();
			//数字标红
			for(int i=0;i<cha.length;i++){
				if(Character.isDigit(cha[i])){
					ForegroundColorSpan span=new ForegroundColorSpan(Color.RED);  
					msp.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				}
			}
			bartext.setText(msp);
		}
	}

	/**
	 * 图片viewpager下面的指示点
	 * @param size
	 */
	private void addImgScrollPoint(int size) {
		// Each dot is tagged with its Integer index so movePoint can find it with findViewWithTag.
		// Nothing is added for zero images.
		if(size!=0){
			img_point_viewgroup=(LinearLayout)findViewById(R.id.img_point_viewgroup);
			for(int i=0;i<size;i++){
				View view=mInflater.inflate(R.layout.img_scroll_point_item, null);
				ImageView pointimageview=(ImageView)view.findViewById(R.id.pointimageview);
				view.setTag(i);
				if(i==currIndex){
					pointimageview.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.circle_shape));
				} else {
					pointimageview.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.light_gray_circle_shape));
				}
				img_point_viewgroup.addView(view);
			}
		}
	}
	
	/**
	 * Looks up dots by tag for every index from 0 up to the child count and repaints all of them.
	 * This relies on addImgScrollPoint having tagged the children 0 to n-1 in that group.
	 */
	private void movePoint(int index){
		currIndex=index;
		for(int i=0;i<img_point_viewgroup.getChildCount();i++){
			View childAt = img_point_viewgroup.findViewWithTag(i);
			ImageView im=(ImageView)childAt.findViewById(R.id.pointimageview);
			if(i==currIndex){
				im.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.circle_shape));
			}else{
				im.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.light_gray_circle_shape));
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	
	@Override
	public void onPageSelected(int position) {
		movePoint(position);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 12354:
			// 12354 is the message addTopBar schedules. Returning false lets the Handler also run
			// its own handleMessage.
			topbar.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Because onDown returns true, the detector reports every gesture on these views as
		// consumed, so the touch does not fall through to the activity's onTouchEvent.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(distanceX<-10){
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
				}
			}, 600);
		}
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}
	
	/**
	 * Builds one row from goods_detail_item_key_value. The key gets a colon appended, so key "A"
	 * with value "B" shows "A:" next to "B". Padding is in pixels, and line spacing adds 3 px
	 * extra with a 1.2 multiplier.
	 */
	private View getChildLayout(String key, String value) {
		Typeface face_hua=Typeface.createFromAsset(getAssets(), "fonts/hua.TTF");
		View property_ll = mInflater.inflate(R.layout.goods_detail_item_key_value, null);
		TextView key_text = (TextView)property_ll.findViewById(R.id.key_text);
		
		key_text.setTypeface(face_hua);
		
		key_text.setTextColor(getResources().getColor(R.color.deep_gray));
		key_text.getPaint().setFakeBoldText(true);
		
		key_text.setTextSize(14);
		key_text.setText(key+":");
		
		TextView value_text = (TextView)property_ll.findViewById(R.id.value_text);
		value_text.setTypeface(face_hua);
		value_text.getPaint().setFakeBoldText(true);
		
		value_text.setTextSize(14);
		
		value_text.setTextColor(getResources().getColor(R.color.deep_gray));
		
		value_text.setText(value);
		
		key_text.setPadding(1, 10, 1, 5);
		value_text.setPadding(1, 10, 1, 5);
		value_text.setLineSpacing(3, 1.2f);
		return property_ll;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as the back button in onClick. The event is then
		// still passed to the base class.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(fromwidget||"true".equals(fromPush)){
				IntentUtil.activityForward(mActivity, SlidingPresentshopActivity.class, null, true);
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
