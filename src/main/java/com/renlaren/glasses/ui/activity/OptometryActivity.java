/*
 * Shows a help page from the app's server in a WebView with JavaScript enabled, under a title from
 * a string resource; the back button closes the screen.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.net.NetUrl;

/**
 * 配镜须知
 */
public class OptometryActivity extends BaseActivity implements View.OnClickListener{
	private TextView Center_TextView;
	private WebView view;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.optometry_activity);
		Center_TextView = (TextView) findViewById(R.id.textview_GouMai);
		Center_TextView.setText(R.string.getOptometry);
		setLeftBtnBg(R.drawable.bt_back3, this);
		view = (WebView) findViewById(R.id.optometryWebView);
		view.getSettings().setJavaScriptEnabled(true);
		// Loaded once per onInit; the URL is the NetUrl host followed by a fixed help path and
		// query.
		view.loadUrl(NetUrl.getHost() + "help/content?set=more_away");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;

		default:
			break;
		}
		
	}
}
