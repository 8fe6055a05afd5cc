/*
 * Shows a web page in a WebView, taking its address from the launching intent's "weburl" extra or,
 * when that fails StringUtil.checkStr, from "push_url". Link navigations inside the page go
 * through MyWebViewClient. A last path segment containing "search?" opens
 * SlidingPresentshopActivity with query and title extras, one containing "detail?" opens
 * GoodsDetailActivity with a goods id, and anything else loads in the same WebView. The
 * forward_img button and the back key both step back through WebView history first; once no
 * history remains, the button finishes the activity.
 */
package com.renlaren.glasses.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlaren.glasses.R;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.URLEncodUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebviewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WebviewActivity";
	private WebView webview;

	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.webview);
		String weburl = getIntent().getExtras().getString("weburl");
		webview = (WebView) findViewById(R.id.webview);
		// Fallback for screens opened from a push message, whose address arrives as "push_url";
		// initView is called with the result whether or not it is usable.
		if (!StringUtil.checkStr(weburl)) {
			Bundle bund = getIntent().getExtras();
			if (bund != null) {
				/**
				 * Push信息的url
				 */
				weburl = bund.getString("push_url");
			}
			YokaLog.d(TAG, "weburl is null");
		}
		initView(weburl);
	}

	/**
	 * 初始化组件
	 */
	private void initView(String weburl) {
		findViewById(R.id.forward_img).setOnClickListener(this);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		// The client is installed before loadUrl so that navigations the page triggers are routed
		// through shouldOverrideUrlLoading.
		webview.setWebViewClient(new MyWebViewClient());
		webview.loadUrl(weburl);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forward_img:
			YokaLog.d("forward_img", "onClick==" + webview.canGoBack());
			// Goes back in history if possible; otherwise the cache is cleared (true also removes
			// disk files) and the screen closes.
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				webview.clearCache(true);
				webview.clearView();
				finish();
			}
			break;
		}
	}

	private class MyWebViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			YokaLog.d(TAG, "onPageFinished（）===url is " + url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			YokaLog.d(TAG, "onPageStarted（）===url is " + url);
		}

		/**
		 * Returns true in every branch, so the WebView never follows a link by itself; ordinary
		 * links are loaded explicitly with view.loadUrl.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			YokaLog.d(TAG, "shouldOverrideUrlLoading（）===url is " + url);

			// Only the text after the last '/' is inspected, e.g.
			// ".../list/search?query=x&title=y" gives "search?query=x&title=y".
			String newurl = url.substring(url.lastIndexOf("/") + 1);
			if (newurl.contains("search?")) {
				YokaLog.d(TAG, "WebviewActivity==url is " + url);
				String searchparams = newurl.substring(newurl.lastIndexOf("?") + 1);
				searchparams = URLEncodUtil.getDecodeStr(searchparams);
				// 只有一个参数（没有&）时它就是query，标题为空
				String query = searchparams.contains("&") ? searchparams.substring(0, searchparams.indexOf("&")) : searchparams;
				// Query is taken before the first '&' and title after the last '&', so with
				// "a&b&c" the middle "b" is dropped.
				String title = searchparams.contains("&") ? searchparams.substring(searchparams.lastIndexOf("&") + 1) : "";
				YokaLog.d(TAG, "WebviewActivity==query is " + query + ",title is " + title);
				// Each part is reduced to its value by getParamsValue, e.g. "title=Sun" becomes
				// "Sun".
				query = getParamsValue(query);
				title = getParamsValue(title);

				Bundle bundle = new Bundle();
				bundle.putString("queryParams", query);
				bundle.putString("title", title);
				IntentUtil.activityForward(mActivity, SlidingPresentshopActivity.class, bundle, false);
			} else if (newurl.contains("detail?")) {
				// detailParams starts at '?' and goodsId is whatever follows the last '=', e.g.
				// "detail?goods_id=123" gives "123"; with several parameters only the last value
				// is used.
				String detailParams = newurl.substring(newurl.lastIndexOf("?"));
				String goodsId = detailParams.substring(detailParams.lastIndexOf("=") + 1);
				YokaLog.d(TAG, "跳到商品详情=detailParams is " + detailParams + ",goodsId is " + goodsId);
				Bundle bundle = new Bundle();
				bundle.putString("goods_id", goodsId);
				IntentUtil.activityForward(mActivity, GoodsDetailActivity.class, bundle, false);
			} else {
				view.loadUrl(url);
			}
			return true;
		}
	}

	/**
	 * A part containing "query" has text up to the first '=' removed twice, and the rest is
	 * URL-encoded as UTF-8 behind "tags=". For example, "query=red frame" becomes "red frame"
	 * after the first cut and stays so after the second, because indexOf returns -1 and -1 + 1 is
	 * 0; it ends as "tags=red+frame". Any other part keeps only what follows its last '='.
	 */
	public String getParamsValue(String param) {
		if (param.contains("query")) {
			param = param.substring(param.indexOf("=") + 1);
			param = param.substring(param.indexOf("=") + 1);
			try {
				param = "tags=" + URLEncoder.encode(param, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			param = param.substring(param.lastIndexOf("=") + 1);
		}
		return param;
	}

	/**
	 * The back key pops WebView history while there is some; otherwise default handling applies.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
