/*
 * Scans QR codes on a background thread. Each pass of the loop takes a frame, posts it to the
 * preview image and tries to decode it with ZXing, then sleeps 500 ms. When text is first decoded,
 * the loop stops and the same thread asks SaoyisaoService for a goods id. It then posts back to
 * the UI thread to open the goods detail or show a retry hint.
 */
package com.renlaren.glasses.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.standin.FrameSource;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.renlaren.glasses.R;
import com.renlaren.glasses.net.service.SaoyisaoService;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

/**
 * 扫一扫：从摄像头画面识别二维码，按识别出的编码查商品并打开商品详情
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "CaptureActivity";
	private static final long SCAN_INTERVAL = 500;

	private FrameSource frameSource;
	private SaoyisaoService saoyisaoService;
	private ImageView preview_img;
	private TextView scan_hint;
	/**
	 * Written on the UI thread and read by the scan thread, hence volatile.
	 */
	private volatile boolean scanning = false;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.capture);
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView("扫一扫");
		hideRightBtn();
		preview_img = (ImageView) findViewById(R.id.preview_img);
		scan_hint = (TextView) findViewById(R.id.scan_hint);
		preview_img.setOnClickListener(this);
		frameSource = new FrameSource();
		saoyisaoService = new SaoyisaoService(mActivity);
		startScan();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.preview_img:
			// 未找到商品后点击画面重新扫描
			if (!scanning) {
				startScan();
			}
			break;
		default:
			break;
		}
	}

	private void startScan() {
		// Set before the thread starts, so a tap on the preview during a scan does not start a
		// second thread.
		scanning = true;
		scan_hint.setText("将二维码放入框内，即可自动扫描");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop also stops once the activity is finishing.
				while (scanning && !isFinishing()) {
					final Bitmap frame = frameSource.nextFrame();
					if (frame != null) {
						// Views may only be touched on the UI thread, so each frame is posted
						// through mHandler.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								preview_img.setImageBitmap(frame);
							}
						});
						String text = decode(frame);
						if (text != null) {
							// Cleared before the lookup, so after a failed lookup a tap on the
							// preview can start a new scan.
							scanning = false;
							findGoods(text);
							return;
						}
					}
					try {
						Thread.sleep(SCAN_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
	}

	/**
	 * 识别一帧画面中的二维码，没有识别出时返回null
	 */
	private String decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// ZXing reads luminance, so the ARGB pixels are copied row by row (stride equals width)
		// into one array; a 640x480 frame gives 307200 ints.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new MultiFormatReader().decode(bitmap).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	/**
	 * 在扫描线程里查商品id；未知的编码由SaoyisaoService提示服务端的错误信息
	 */
	private void findGoods(final String code) {
		YokaLog.d(TAG, "扫描结果==" + code);
		// The network lookup runs on the scan thread; only the handling of its result is posted to
		// the UI thread.
		final String goods_id = saoyisaoService.getGoodsIdBySao(code);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (StringUtil.checkStr(goods_id)) {
					Bundle bundle = new Bundle();
					bundle.putString("goods_id", goods_id);
					IntentUtil.activityForward(mActivity, GoodsDetailActivity.class, bundle, true);
				} else {
					scan_hint.setText("没有找到该商品（" + code + "），点击画面重新扫描");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		scanning = false;
		super.onDestroy();
	}
}
