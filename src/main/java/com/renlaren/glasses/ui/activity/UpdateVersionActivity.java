/*
 * Shows the update details passed in the intent extras and downloads the APK from version_url in
 * an AsyncTask, showing percent progress on the button. A successful download sets apkFile, and
 * install() opens the system package installer. Later taps install again without a new download.
 * When isMust is "1", the cancel button is hidden, taps outside and the back key do not close the
 * screen, and install() leaves it open.
 */
package com.renlaren.glasses.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.FileDir;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级提示：显示新版本信息，下载apk后调起安装；强制升级时不能关闭
 */
public class UpdateVersionActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "UpdateVersionActivity";
	private String version_url;
	private boolean isMust;
	private Button update_btn;
	/**
	 * Stops a second download from starting while one runs; it is set and cleared only on the UI
	 * thread, in onPreExecute and onPostExecute.
	 */
	private boolean isDownloading = false;
	private File apkFile;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.update_version);
		Bundle bundle = getIntent().getExtras();
		version_url = bundle.getString("version_url");
		// Only the exact string "1" makes the update mandatory; a missing extra counts as
		// optional.
		isMust = "1".equals(bundle.getString("isMust"));
		((TextView) findViewById(R.id.version_title)).setText(bundle.getString("version_title") + " " + bundle.getString("android_no"));
		((TextView) findViewById(R.id.version_size)).setText("大小：" + bundle.getString("version_size"));
		((TextView) findViewById(R.id.version_desc)).setText(bundle.getString("version_desc"));
		update_btn = (Button) findViewById(R.id.update_btn);
		update_btn.setOnClickListener(this);
		View cancel_btn = findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		if (isMust) {
			// 强制升级，不能取消
			cancel_btn.setVisibility(View.GONE);
			setFinishOnTouchOutside(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_btn:
			if (apkFile != null) {
				install();
			} else if (!isDownloading) {
				new AsyncDownload().execute();
			}
			break;
		case R.id.cancel_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isMust) {
			// Returning true consumes the back key, so back cannot close a mandatory update.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class AsyncDownload extends AsyncTask<Void, Integer, File> {

		@Override
		protected void onPreExecute() {
			isDownloading = true;
			update_btn.setText("正在下载");
		}

		@Override
		protected File doInBackground(Void... params) {
			File file = new File(FileDir.APP_LOCAL_PATH_DIR + "/" + FileDir.APP_LOCAL_FILE_NAME);
			try {
				// Creates the target directory first; FileOutputStream overwrites the file on
				// every download.
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(version_url).openConnection();
				// A status other than 200 returns null, which onPostExecute reports as a failed
				// download.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// This is -1 when the server sends no length, and progress reports are then
				// skipped.
				int total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len, done = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						// Percent of the bytes done, e.g. 4096 of 8192 bytes gives 50.
						publishProgress(done * 100 / total);
					}
				}
				out.close();
				in.close();
				return file;
			} catch (IOException e) {
				YokaLog.d(TAG, "下载apk失败==" + e.getMessage());
				// Deletes any partial file after an IO error.
				file.delete();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			update_btn.setText("正在下载 " + values[0] + "%");
		}

		@Override
		protected void onPostExecute(File file) {
			isDownloading = false;
			if (file == null) {
				update_btn.setText("立即更新");
				ToastUtil.showToast(mActivity, 0, "下载失败，请稍后重试", true);
				return;
			}
			update_btn.setText("安装");
			YokaLog.d(TAG, "下载完成==" + file.getPath());
			apkFile = file;
			install();
		}
	}

	/** 调起系统安装 */
	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK starts the installer in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// A mandatory update stays on screen so the user can tap install again.
		if (!isMust) {
			finish();
		}
	}
}
