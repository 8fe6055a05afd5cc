/*
 * Handles login and SMS verification requests. sendSms_verify, sendPasswordToService and
 * getSmsVerify only send a request and return the raw reply. LoginAfterForward parses a login
 * reply and copies the user id, token, phone and has_password into static UserData fields. It then
 * persists them through UserDataService and finishes every activity held in ParamsKey.list plus
 * the activity the service was built with. The constructor's context must therefore be an Activity
 * whenever LoginAfterForward runs.
 */
package com.renlaren.glasses.net.service;

import android.app.Activity;
import android.content.Context;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.constants.ParamsKey;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.db.service.UserDataService;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegLoginJsonService {
	private static final String TAG="RegLoginJsonService";
	private Context mContext;
	private NetRequestService mNetRequService;
	public int  code=-1;
	public boolean mNeedCach=false;
	
	public RegLoginJsonService(Context context) {
		super();
		mContext = context;
		mNetRequService = new NetRequestService(mContext);
	}

	public void setNeedCach(boolean isNeedCach){
		mNeedCach=isNeedCach;
	}
	
	public String sendSms_verify(String user_name,String code,String type){
		// The values are added to the query string as given, with no encoding step in this method.
		String method="sms/verify?user_name="+user_name+"&code="+code+"&type="+type;
		return mNetRequService.requestData("GET", method, null, mNeedCach);
	}
	
	public String sendPasswordToService(String user_name,String pass) {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("user_name", user_name);
		map.put("pass", pass);
		// Login always passes false for caching and ignores mNeedCach; getSmsVerify does the same.
		return mNetRequService
				.requestData("POST", InterfaceParams.USER_LOGIN, map, false);
	}

	
	public String getSmsVerify(String user_name,String type){
		String method="sms/login?user_name="+user_name+"&type="+type;
		   String str= mNetRequService.requestData("GET", method, null,
					false);
		   YokaLog.d(TAG, "getSmsVerify"+"==str is "+str);
		   return str;
	}
	
	/**
	 * Does nothing when result fails checkStr or parsing throws. On a non-200 status it shows
	 * error_detail, or the sms_verifycode_is_not_right string when that is empty.
	 */
	public  void LoginAfterForward(String result,String user_name,Context context){
		YokaLog.d(TAG, "登陆之后=="+"user_name is "+user_name);
		if (StringUtil.checkStr(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String errormessage = "";
				if (200 == jsonObject.optInt("status")) {
					JSONObject obj_data = jsonObject.optJSONObject("data");
					if (obj_data != null) {
						String newuserid=obj_data.optString("user_id");
						String newusertoken=obj_data.optString("token");
						String newuserphone=user_name;
						int  haspwd=obj_data.optInt("has_password");
						
						// The static UserData fields are set before any activity is finished, so
						// the screen shown next already sees the new login.
						UserData.userId=newuserid;
						UserData.userToken=newusertoken;
						UserData.userPhone=user_name;
						UserData.haspwd=haspwd;
						
						Map<String, String> detailMap=new HashMap<String, String>();
						detailMap.put("newuserid", newuserid);
						detailMap.put("newusertoken", newusertoken);
						detailMap.put("newuserphone", newuserphone);
						// The key is the phone string itself, because UserData.userPhone was just
						// set to user_name. For user_name "u1" with has_password 1, the entry is
						// "u1" mapped to "1".
						detailMap.put(UserData.userPhone, String.valueOf(haspwd));
						UserDataService detailService=new UserDataService(mContext);
						detailService.saveData(detailMap);
							
						YokaLog.d(TAG, "跳转界面之前=="+"UserData.userId is "+UserData.userId
								+","+"UserData.haspwd is "+UserData.haspwd);
						 // Finishes each tracked activity, then clears the list so later passes do
						 // not finish them again.
						 for (int i = 0; i <ParamsKey.list.size();  i++) {
							 ParamsKey.list.get(i).finish();
						}
						 ParamsKey.list.clear();
						((Activity) mContext).finish();
						YokaLog.d(TAG, "跳转界面之hou=="+"UserData.userId is "+UserData.userId
								+","+"UserData.haspwd is "+UserData.haspwd);
						// The success toast uses the context argument, while the error toasts use
						// mContext.
						ToastUtil.showToast(context, 0, "登录成功", false);
							
					}
				} else {
					errormessage = jsonObject.optString("error_detail");
					if (StringUtil.checkStr(errormessage)) {
						ToastUtil.showToast(mContext,0, errormessage, true);
					}else {
						ToastUtil.showToast(mContext, R.string.sms_verifycode_is_not_right, null, true);
					}
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	
}
