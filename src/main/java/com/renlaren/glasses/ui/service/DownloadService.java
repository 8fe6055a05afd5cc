/*
 * Runs on the IntentService worker thread: it fetches the start-image list from ImgJsonService,
 * then downloads each listed image that is not yet on disk. Each image goes to the path ImageLoad
 * maps its full URL to. Each file is first written to a ".tmp" sibling and renamed only after the
 * whole body is read, so the final path appears only once the file is complete. Failures are
 * logged and skipped, and nothing is reported back.
 */
package com.renlaren.glasses.ui.service;

import android.app.IntentService;
import android.content.Intent;

import com.renlaren.glasses.db.GoodsData;
import com.renlaren.glasses.model.StartImg;
import com.renlaren.glasses.model.StartImgItem;
import com.renlaren.glasses.net.service.ImgJsonService;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载开屏图到图片缓存目录(ImageLoad的本地文件)，启动页据此判断开屏图是否已存在
 */
public class DownloadService extends IntentService {

	private static final String TAG = "DownloadService";

	public DownloadService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ImgJsonService imgService = new ImgJsonService(this);
		imgService.setNeedCach(false);
		StartImg startImg = imgService.getStartImg();
		// A null list and an empty list both end the intent without doing any work.
		if (startImg == null || startImg.list == null) {
			return;
		}
		for (StartImgItem item : startImg.list) {
			// 与ImageLoad.loadImg一样，图片地址拼在cdn之后
			String url = GoodsData.cdn_domain + item.url;
			// Items with a null or blank url are skipped, and so are images ImageLoad already has
			// under the full CDN URL, so running the service again fetches only what is missing.
			if (!StringUtil.checkStr(item.url) || ImageLoad.isExist(url)) {
				continue;
			}
			download(url, new File(ImageLoad.getLocalImgPath(url)));
		}
	}

	private void download(String url, File file) {
		// The sibling file, for example "x.jpg.tmp" for "x.jpg", takes the bytes until the
		// download ends.
		File temp = new File(file.getPath() + ".tmp");
		try {
			// Creates the cache directory on first use. The result is ignored because mkdirs also
			// returns false when the directory already exists.
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200, redirects included, is logged and the file is left
			// absent, so a later run tries it again.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				YokaLog.d(TAG, "下载开屏图失败==url is " + url + ",code is " + conn.getResponseCode());
				return;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			// 下载完整后再改名，避免启动页读到半张图
			temp.renameTo(file);
			YokaLog.d(TAG, "下载开屏图==" + file.getPath());
		} catch (IOException e) {
			YokaLog.d(TAG, "下载开屏图失败==" + e.getMessage());
			// On an I/O error only the partial temp file is removed, and the final file is never
			// touched.
			temp.delete();
		}
	}
}
