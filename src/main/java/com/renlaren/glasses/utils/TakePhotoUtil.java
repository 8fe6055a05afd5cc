/*
 * Drives the avatar flow through Activity results. ShowPickDialog starts either the gallery picker
 * or the camera. startPhotoZoom sends a given image Uri to the crop action, which writes a 600x400
 * JPEG to tempFile. tempFile is made on first use from localimgPath and is shared by every later
 * call.
 */
package com.renlaren.glasses.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像：相册或拍照取图，再剪裁
 * 请求码：1 相册，2 拍照（照片写到 /xiaoma.jpg），3 剪裁（结果写到tempFile）
 */
public class TakePhotoUtil {

	/** 本地头像图片 */
	public static String localimgPath = Environment.getExternalStorageDirectory().getPath() + "/touxiang.jpg";

	/** 剪裁结果文件 */
	public static File tempFile;

	public static void ShowPickDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("设置头像")
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_PICK on the external images URI lets the user choose one image.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						activity.startActivityForResult(intent, 1);
					}
				}).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// With EXTRA_OUTPUT set, the camera saves the full photo to that file
						// instead of returning a thumbnail in the result Intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg")));
						activity.startActivityForResult(intent, 2);
					}
				}).show();
	}

	/**
	 * 剪裁图片，宽高比3:2
	 */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		// tempFile is set only once, so later changes to localimgPath don't affect it.
		if (tempFile == null) {
			tempFile = new File(localimgPath);
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		// An output of 600x400 keeps the requested 3:2 aspect ratio.
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		// With return-data false, the bitmap stays out of the result Intent, and the image is read
		// from the EXTRA_OUTPUT file instead.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, 3);
	}
}
