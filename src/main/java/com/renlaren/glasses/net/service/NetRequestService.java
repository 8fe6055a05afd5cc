/*
 * Performs every HTTP request for the service classes and returns the response body as a string,
 * or null on failure. It builds a cache key from the path and parameters, then either returns the
 * cached copy or checks connectivity and opens a connection through LCHttpUrlConnection. Any
 * non-empty parameters are written as a form body. A 200 reply is read, a JSON status of 10001
 * clears the stored user, and otherwise cdn_domain is stored and the body cached. Each failure
 * shows a toast and returns null.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.R;
import com.renlaren.glasses.db.GoodsData;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.db.service.UserDataService;
import com.renlaren.glasses.net.LCHttpUrlConnection;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class NetRequestService {
	private static final String TAG = "NetRequestService";
	private Context mContext;

	public NetRequestService(Context context) {
		mContext = context;
	}

	private HttpURLConnection getConnection(String params) throws MalformedURLException,
			IOException {
		return LCHttpUrlConnection.getHttpConnectionWithHeader(mContext,params);
	}

	public String requestData(String method, String params,
			Map<String, String> paramMaps, boolean needShowCach) {
		String requestUrlDataString = null;
		// The key is the path plus the map's toString. Example: "order/cancel?order_id=5" with a
		// null map gives the key "order/cancel?order_id=5".
		String cachContentKey = generateKey(params, paramMaps);
		// The cache is scoped to the current UserData.userId.
		LocalCachService localcach = new LocalCachService(mContext,UserData.userId);
		if (needShowCach) {
			return localcach.getCachData(cachContentKey);
		}

		if (!NetworkUtil.isConnected(mContext)) {
			ToastUtil.showToast(mContext, R.string.POOR_NETWORK_STATUS, null,
					true);
			return null;
		}

		try {
			HttpURLConnection httpConn = getConnection(params);
			if (httpConn == null) {
				return null;
			}
			httpConn.setRequestMethod(method);
			// A body is written only for a non-empty map. GET calls that carry their query in the
			// path send no body.
			if (paramMaps != null && !paramMaps.isEmpty()) {
				StringBuilder data = new StringBuilder();
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				for (Map.Entry<String, String> map : paramMaps.entrySet()) {
					data.append(map.getKey()).append("=");
					String value = map.getValue();
					// Values that checkStr rejects are sent as "0". Example: order_id=7 and an
					// empty card_no give "order_id=7&card_no=0", with pairs in map iteration
					// order.
					if (StringUtil.checkStr(value)) {
						value = URLEncoder.encode(value, "utf-8");
					} else {
						value = "0";
					}
					data.append(value).append("&");
				}
				// Drops the trailing '&'. The map is non-empty here, so at least one '&' was
				// appended.
				data.deleteCharAt(data.length() - 1);
				byte[] paramsdata = data.toString().getBytes();
				if ("POST".equals(method)) {
					httpConn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
				}
				// The body must be written before getResponseCode, because that call sends the
				// request and reads the reply.
				DataOutputStream ds = new DataOutputStream(
						httpConn.getOutputStream());
				ds.write(paramsdata);
				ds.flush();
				ds.close();
			}

			int code = httpConn.getResponseCode();
			YokaLog.d("requestData", "请求 的  code is "+code);
			if (code == HttpURLConnection.HTTP_OK) {
				requestUrlDataString = LCHttpUrlConnection.decodeConnectionToString(httpConn);
				// A body that is not JSON throws here and is handled by the generic catch, which
				// shows server_or_net_error and returns null.
				JSONObject jsonObject = new JSONObject(requestUrlDataString);
				int status = jsonObject.optInt("status");
				// 10001: the login has expired, so the stored user is cleared
				if(10001 == status ){
					UserData.userId=null;
					UserDataService  userService = new UserDataService(mContext);
					userService.clearData();
					return null;
				}
				
				// Overwritten by every successful response, and set to "" when the key is missing.
				GoodsData.cdn_domain = jsonObject.optString("cdn_domain");
				if (!StringUtil.checkStr(cachContentKey)
						|| !StringUtil.checkStr(requestUrlDataString)) {
					return requestUrlDataString;
				}
				// Any response except 10001 is cached, including those whose JSON status is not
				// 200.
				localcach.cachData(cachContentKey, requestUrlDataString);
			} else {
				ToastUtil.showToast(mContext, R.string.server_exception, null,
						true);
				return null;
			}
		} catch (MalformedURLException e) {
			YokaLog.d(TAG, "MalformedURLException==" + e.getMessage());
			ToastUtil.showToast(mContext, R.string.reques_error_url, null, true);
			return null;
		} catch (SocketTimeoutException ste) {
			YokaLog.d(TAG, "SocketTimeoutException==" + ste.getMessage());
			ToastUtil.showToast(mContext, R.string.connect_time_out, null, true);
			return null;
		} catch (IOException e) {
			YokaLog.d(TAG, "IOException==" + e.getMessage());
			ToastUtil.showToast(mContext, R.string.POOR_NETWORK_STATUS, null,
					true);
			return null;
		} catch (Exception e) {
			YokaLog.d(TAG, "Exception==" + e.getMessage());
			ToastUtil.showToast(mContext, R.string.server_or_net_error, null,
					true);
			return null;
		}
		return requestUrlDataString;
	}

	private String generateKey(String params, Map<?, ?> paramMaps) {
		String result = params;
		if (paramMaps != null) {
			result += paramMaps.toString();
		}
		return result;
	}
}
