/*
 * Builds an HttpURLConnection to the configured host and sets the device, user and app headers
 * plus connect and read timeouts before handing it back to the caller. The header values are read
 * from the static fields of DeviceParamsDB and UserData on every call, so each connection carries
 * whatever those fields hold at that moment. A null connection from LCHttpUrlConnection is
 * returned as null, so callers must check the result.
 */
package com.renlaren.glasses.net;

import android.content.Context;

import com.renlaren.glasses.Config;
import com.renlaren.glasses.db.DeviceParamsDB;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.utils.YokaLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class HttpRequestHeader {
     private static final String TAG = "HttpRequestHeader";
    public static HttpURLConnection constructHeader(Context context, String str) throws MalformedURLException, IOException {

        // The host comes from NetUrl.getHost, so the glasses.host system property applies here;
        // str is passed on with it unchanged.
        String requestUrl = NetUrl.getHost();
        HttpURLConnection httpConnection = LCHttpUrlConnection.getHttpConnection(requestUrl, str);

        YokaLog.d(TAG, "requestUrl is "+requestUrl +",httpConnection is "+httpConnection);

        if(httpConnection == null){
            return null;
        }

        // Headers are set only after the null check, since the factory may return no connection.
        httpConnection.setRequestProperty("DEVICEMODE", DeviceParamsDB.deviceModel);
        httpConnection.setRequestProperty("DEVICESIZE", DeviceParamsDB.deviceSize);
        httpConnection.setRequestProperty("APPVERSION", DeviceParamsDB.appVersion);
        httpConnection.setRequestProperty("SYSTEMVERSION", DeviceParamsDB.systemVersion);
        httpConnection.setRequestProperty("UID", UserData.userId);
        httpConnection.setRequestProperty("CHANNELID", DeviceParamsDB.channelID);
        httpConnection.setRequestProperty("ham", DeviceParamsDB.currentNetType);
        httpConnection.setRequestProperty("ACCESSTOKEN", UserData.userToken);
        httpConnection.setRequestProperty("PLATFORM", DeviceParamsDB.platform);
        httpConnection.setRequestProperty("CLIENTID", DeviceParamsDB.deviceId);
        httpConnection.setRequestProperty("APPNAME", "maiyanjing");
        httpConnection.setRequestProperty("charsert", "utf-8");
        httpConnection.setRequestProperty("Connection", "Close");
        // Connect timeout comes from Config; the read timeout is fixed at 10000 ms, so a server
        // that stays silent for more than ten seconds makes the read throw a timeout IOException.
        httpConnection.setConnectTimeout(Config.CONNECT_TIME_OUT);
        httpConnection.setReadTimeout(10000);

        return httpConnection;
    }
}
