/*
 * Hosts a payment web page in a WebView. The start URL and the goods details arrive as intent
 * extras, which initParams reads during onInit. Only a non-empty URL leads to initView, which
 * turns on JavaScript, installs a custom client and loads the page. The client keeps every link
 * inside the same WebView, and when a URL carries both the success callback path and the success
 * result it forwards the stored goods details to the success screen. The left button asks for
 * confirmation before clearing the WebView and closing; the right button steps forward in WebView
 * history.
 */
package com.renlaren.glasses.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlaren.glasses.R;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

public class ZhifubaoWebActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ZhifubaoWebActivity";
	private WebView webview;
	private String weburl;
	View back;
	/**
	 * Starts as weburl and is overwritten by each intercepted navigation; the code here reads it
	 * only for logging in onClick.
	 */
	private String forwardUrl;
	private String goods_id;
	private String goods_image;
	private String goods_name;
	private String goods_num;
	private String goods_price;
	private String glass_id;
	int i = 0;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.zhifubao_web);
		initParams();
		findViewById(R.id.leftImg).setOnClickListener(this);
		hideRightBtn();
		
		webview = (WebView) findViewById(R.id.webview);
		YokaLog.d(TAG, "weburl is "+weburl);
		// With a missing or empty URL extra the WebView stays blank and the header and WebView
		// setup in initView is skipped.
		if(StringUtil.checkStr(weburl)){
			forwardUrl = weburl;
			initView(weburl);
		}else{
			YokaLog.d(TAG, "weburl is null");
		}
	}

	private void initParams() {
		// getExtras returns null for an intent without extras, so callers must always supply this
		// bundle.
		Bundle bundle = getIntent().getExtras();
		weburl = bundle.getString("weburl");
		goods_id = bundle.getString("goods_id");
		goods_image = bundle.getString("goods_img");
		goods_name = bundle.getString("goods_name");
		goods_num = bundle.getString("goods_num");
		goods_price = bundle.getString("goods_price");
		glass_id = bundle.getString("glass_id");
	}

	private void initView(String weburl) {
		setLeftBtnBg(
				R.drawable.back_up_down,
				this);

		setCentreTextView(R.string.zhifubao_web_text);
		setRightBtnBg(R.drawable.forward_img_up_down,this);
		checkBtnEnable();
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		webview.requestFocus();
		// Without a WebViewClient, link taps would be handed to another app; this client keeps
		// them here and watches for the success callback.
		webview.setWebViewClient(new MyWebViewClient());
		YokaLog.d(TAG, "initView（）==weburl is "+weburl);
		webview.loadUrl(weburl);
	}
	private class MyWebViewClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			YokaLog.d(TAG,"onPageFinished（）===url is "+url);
			checkBtnEnable();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			YokaLog.d(TAG,"onPageStarted（）===url is "+url);
			checkBtnEnable();
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			YokaLog.d(TAG, "shouldOverrideUrlLoading（）===url is "+url);
			// Loading the URL here and returning true keeps each navigation inside this WebView.
			forwardUrl = url;
			// 支付成功回调时跳转到支付成功页
			if(url.contains("/api/payment/webcallback") && url.contains("result=success")){
				Bundle bundle = new Bundle();
				bundle.putString("goods_img",goods_image );
				bundle.putString("goods_name", goods_name);
				bundle.putString("goods_num", goods_num);
				bundle.putString("goods_price", goods_price);
				bundle.putString("goods_id", goods_id);
				IntentUtil.activityForward(mActivity, ZhifuSuccessActivity.class,
						bundle, true);
			}
			checkBtnEnable();
			view.loadUrl(url);
			return true;
		}
		private void activityForward() {
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			YokaLog.d("onClick===", "leftImg==canGoBack is "+webview.canGoBack()+",forwardUrl is "+forwardUrl+",weburl is "+weburl);
			// Back never walks the WebView history; it always goes through the exit confirmation.
			showAlertDialog();
			break;
		case R.id.rightImg:
			YokaLog.d(TAG, "rightImg=="+webview.canGoForward());
			webview.goForward();
			break;
		default:
			break;
		}
	}
	public void checkBtnEnable(){
	}
	private void showAlertDialog() {
		Dialog alertDialog = new AlertDialog.Builder(mActivity).
			setMessage(
					R.string.are_you_sure_to_exit_zhifu_page).
					setPositiveButton(
					R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passing true also deletes the cache files on disk, not only the
							// in-memory cache, before the displayed content is cleared and the
							// activity finishes.
							webview.clearCache(true);
							webview.clearView();
							finish();
						}
		
					}).
					setNegativeButton(R.string.cancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
		
							}
						}).create();
		alertDialog.show();
	};
}
