/*
 * Fetches the share text and link and the user agreement through NetRequestService GET calls that
 * use the mNeedCach flag. The share reply is parsed into a Helpshare, while the agreement is
 * returned as the raw reply.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.model.Helpshare;
import com.renlaren.glasses.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpJsonService {
	private static final String TAG = "HelpJsonService";
	private NetRequestService mNetRequService;
	private Context mContext;
	/**
	 * Passed to both requestData calls; false until setNeedCach changes it.
	 */
	public  boolean mNeedCach = false;

	public HelpJsonService(Context context){
		this.mContext = context;
		mNetRequService  = new NetRequestService(mContext);
	}
	public void setNeedCach(boolean needCach) {
		mNeedCach = needCach;
	}
	//获取分享文案、链接
		public Helpshare getHelpshareInfo() {
			// Returns null for an empty reply, a non-200 status, no data object or unparsable JSON;
			// a missing title, desc or url becomes "".
			String str = mNetRequService.requestData("GET", InterfaceParams.HELP_SHARE,null,mNeedCach);
			if (!StringUtil.checkStr(str)) {
				return null;
			}
			Helpshare helpshare = null;
			try {
				JSONObject jsonObject = new JSONObject(str);
				if (200==jsonObject.optInt("status")) {
					// Unlike the opt getters, getJSONObject throws when data is missing or is not
					// an object, and the catch below turns that into null.
					jsonObject = jsonObject.getJSONObject("data");
					helpshare=new Helpshare();
					helpshare.title=jsonObject.optString("title");
					helpshare.desc=jsonObject.optString("desc");
					helpshare.url=jsonObject.optString("url");
				}
			} catch (JSONException e) {
				helpshare=null;
				e.printStackTrace();
			}
			return helpshare;
		}
	//获取用户协议
		public String getPolicyagreement() {
			return mNetRequService.requestData("GET", InterfaceParams.AGREEMENT_AGREEMENT,null,mNeedCach);
		}
}
