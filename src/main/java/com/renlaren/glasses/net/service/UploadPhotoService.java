/*
 * Uploads an image file as a multipart POST to the host plus the user_avatar path. It goes through
 * SocketHttpRequester rather than NetRequestService and returns that call's boolean result, or
 * false when it throws.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.net.NetUrl;
import com.renlaren.glasses.upload.FormFile;
import com.renlaren.glasses.upload.SocketHttpRequester;

import java.io.File;
import java.util.HashMap;

/** 与上传照片相关的Service */

public class UploadPhotoService {
	private static final String TAG="AddressJsonService";
	private Context mContext;
	private NetRequestService mNetRequService;
	public int  code=-1;
	public boolean mNeedCach=false;
	
	public UploadPhotoService(Context context) {
		super();
		mContext = context;
		mNetRequService = new NetRequestService(mContext);
	}

	public void setNeedCach(boolean isNeedCach){
		mNeedCach=isNeedCach;
	}
	
	//参数依次为文件名，time,文件file
	 public boolean uploadPhoto(String fileName, String timelength, File uploadFile) {
		 
		 // The full URL is built from NetUrl.getHost() followed by the endpoint path.
		 String requestURL = NetUrl.getHost() + InterfaceParams.user_avatar;
	        HashMap<String, String> params = new HashMap<String, String>();
	        params.put("title", fileName);
	        params.put("timelength", timelength);
	        // The file is sent in the form field "videofile" with content type image/jpeg;
	        // changing either changes what the server receives.
	        FormFile formFile=new FormFile(uploadFile,"videofile","image/jpeg");
	        // Stays false if SocketHttpRequester.post throws, so a failure and a rejected upload
	        // look the same to the caller.
	        boolean b=false;
	        try {
				b=  SocketHttpRequester.post(requestURL, params, formFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return b;
	    }

	
}
