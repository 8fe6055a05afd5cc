/*
 * Lets the user edit a share text and post it, with an image, to the channel chosen by the
 * "sourceid" extra: 1 Sina Weibo, 2 Tencent Weibo, 3 QQ Zone. initData reads the extras, and
 * initView fills the editor with the "shopname" text and a counter of characters left. The right
 * title button then picks a local image and calls the matching share helper. Each helper is given
 * mHandler, whose callback handleMessage dismisses any progress dialog passed in msg.obj, shows a
 * success toast for what 1 or a failure toast otherwise, and closes the screen. onActivityResult
 * passes login results back to a helper.
 */
package com.renlaren.glasses.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.utils.AssetsUtil;
import com.renlaren.glasses.utils.KeyBoardUtil;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.renlaren.share.QQSpaceShare;
import com.renlaren.share.QQweiboShare;
import com.renlaren.share.SinaweiboShare;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.weibo.sdk.android.sso.SsoHandler;

public class SNSShareActivity extends BaseActivity implements OnClickListener, TextWatcher, Callback {
	private EditText sns_share_edittext;
	private TextView sns_share_textview;
	/********** 是分享的参数的内容======== *start ********/
	private String title;
	private String mNetImgUrl;
	private String mShareurl;
	/************** 参数内容========== end*****************/
	// 渠道分享渠道来源
	private int source;
	private final static String TAG = "SNSShareActivity";
	private SinaweiboShare mSinaweiboShare;
	private QQweiboShare mQQweiboShare;
	private QQSpaceShare mQQSpaceShare;
	private Tencent mTencent;
	private String leftWords;
	/**
	 * The counter base: the label shows 70 minus the current length. For example, a 12-character
	 * title gives "您还可以输入58字". Nothing limits the input, so the number can go negative.
	 */
	private int leftWordsNum = 70;
	/**
	 * Kept as a field because onActivityResult reuses it when it retries the Tencent Weibo share
	 * after login.
	 */
	String localImgpath = null;
	private Handler mHandler;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.sns_share);
		mHandler = new Handler(this);
		initData();
		initView();
		// Runs after initView has filled the editor, so the cursor lands at the end of the
		// prefilled text.
		setSelection();
	}

	private void setSelection() {

		CharSequence text = sns_share_edittext.getText();

		// An EditText's text is normally an Editable, which is Spannable, so this branch is the
		// usual path.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	private void initData() {
		// Defaults to -1, which matches no case in onClick, so pressing post then shares nothing.
		source = getIntent().getIntExtra("sourceid", -1);
		title = getIntent().getStringExtra("shopname");
		mShareurl = getIntent().getStringExtra("shareurl");
		mNetImgUrl = getIntent().getStringExtra("imgurl");

	}

	private void initView() {
		setLeftBtnBg(R.drawable.bt_back3, this);
		// The title reads "share" when an image URL was passed, and "invite friends" otherwise.
		if (StringUtil.checkStr(mNetImgUrl)) {
			setCentreTextView(R.string.share);
		} else {
			setCentreTextView(R.string.invite_friends);
		}
		setRightBtnText(R.string.fabiao, this);
		sns_share_edittext = (EditText) findViewById(R.id.sns_share_edittext);
		sns_share_edittext.addTextChangedListener(this);
		sns_share_textview = (TextView) findViewById(R.id.sns_share_textview);

		String orignContent = title;

		sns_share_edittext.setText(orignContent);
		mImgLoad.loadImg((ImageView) findViewById(R.id.share_img), mNetImgUrl, 0);

		leftWords = "您还可以输入" + (leftWordsNum - orignContent.length()) + "字";
		sns_share_textview.setText(leftWords);
	}

	@Override
	public void onClick(View view) {
		// 关闭输入法
		KeyBoardUtil.hideKeyboard(mActivity, (ViewGroup) findViewById(R.id.content));

		switch (view.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightImg:
			if (!NetworkUtil.isConnected(mActivity)) {
				ToastUtil.showToast(mActivity, R.string.POOR_NETWORK_STATUS,
						null, true);
				return;
			}
			// The cached local path of the network image is used. When no URL was passed, the app
			// logo is copied out of the assets and used instead.
			localImgpath = mImgLoad.getLocalImgPath(mNetImgUrl);
			if(!StringUtil.checkStr(mNetImgUrl)){
				localImgpath = AssetsUtil.copyApkFromAssets(mActivity, "app_logo.png");
			}
			switch (source) {
			case 1:// 新浪微博
				mSinaweiboShare = new SinaweiboShare(mActivity);
				mSinaweiboShare.setHandler(mHandler, false);
				// Sina gets the raw edited text and the URL as separate arguments, whereas Tencent
				// Weibo gets them already joined by getShareContent.
				mSinaweiboShare.shareToSinaweibo(sns_share_edittext.getText().toString(), localImgpath,mShareurl);
				break;
			case 2:// 腾讯微博
				YokaLog.d(TAG, "QQWEIBO_ID" + mShareurl);
				mQQweiboShare = new QQweiboShare(mActivity);
				mQQweiboShare.setHandler(mHandler, false);

				String content = getShareContent();

				YokaLog.d(TAG, "QQ微博分享==,content is " + content
						+ ",localImgpath is " + localImgpath);
				mQQweiboShare.qqWeiboShare(false, getShareContent(),
						localImgpath);
				break;
			case 3:// QQ空间
				mQQSpaceShare = new QQSpaceShare(mActivity);
				mQQSpaceShare.setIsShare(true);
				mQQSpaceShare.setHandler(mHandler);
				// QQ Zone gets the network image URL, the original title, the edited text with the
				// URL appended, and the URL as the link target.
				mQQSpaceShare.setShareParams(
						mNetImgUrl,
						title,
						sns_share_edittext.getText().toString() + mShareurl,
						mShareurl);
				mQQSpaceShare.shareToQQSpace();
			// Case 3 has no break and falls into default, which only breaks, so the outcome is the
			// same.
			default:
				break;
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable Editable) {
		YokaLog.d(TAG, "afterTextChanged()==length is " + Editable.length()
				+ ",toString is " + Editable.toString());
		leftWords = "您还可以输入"
				+ ((leftWordsNum) - Editable.length()) + "字";
		sns_share_textview.setText(leftWords);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		YokaLog.d(TAG, "onActivityResult()==requestCode is " + requestCode
				+ ",resultCode is " + resultCode);

		if (mQQSpaceShare != null) {
			Tencent mTencent = mQQSpaceShare.mTencent;
		} else if (requestCode == 10) {
			// A Tencent Weibo result with request code 10 retries the share only when the result
			// code is 1 and the returned OAuthV1 status is 0, using the current text and image
			// path.
			if (resultCode == 1) {
				OAuthV1 oAuth1 = (OAuthV1) data.getExtras().getSerializable(
						"oauth");
				if (oAuth1.getStatus() == 0) {

					try {
						mQQweiboShare.qqWeiboBindLogin(oAuth1, false, true,
								getShareContent(), localImgpath);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} else if (mSinaweiboShare != null) {
			SsoHandler ssoHandler = mSinaweiboShare.getSsoHandler();
			if (ssoHandler != null) {
				// Sina's SSO handler receives the raw result triple when neither earlier branch
				// matched.
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	private String getShareContent() {
		// Trims the edited text and joins it with the URL. For example, "  Hi " with URL "u" gives
		// "Hi u ".
		return sns_share_edittext.getText().toString().trim() + " " + mShareurl
				+ " ";
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj may be null when a helper sends no dialog; otherwise it must be a ProgressDialog
		// for this cast to succeed.
		@SuppressWarnings("deprecation")
		ProgressDialog pdialog = (ProgressDialog) msg.obj;
		if (pdialog != null && pdialog.isShowing()) {
			pdialog.dismiss();
		}
		switch (msg.what) {
		case 1:
			ToastUtil.showToast(mActivity, R.string.share_success, true);
			break;
		default:
			ToastUtil.showToast(mActivity, R.string.share_failure, true);
			break;
		}
		// The screen closes whatever the outcome. Returning false lets the Handler's own
		// handleMessage run too, which does nothing here because the Handler is not subclassed.
		mActivity.finish();
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself, rather than a field, hides the keyboard, but
		// only while some view holds focus with a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				KeyBoardUtil.hideKeyboard(mActivity, (ViewGroup) findViewById(R.id.content));
			}
		}
		return super.onTouchEvent(event);
	}

}
