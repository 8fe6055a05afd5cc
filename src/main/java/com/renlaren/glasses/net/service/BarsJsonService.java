/*
 * Fetches the bar list from the VBAR_BARS endpoint through NetRequestService and parses it into a
 * Bars object. getBarsInfo checks the body and the status, then passes the nested list array to
 * getBarsItemList, which builds one BarsItem per element. Each item's search object is turned into
 * a map through JsonUtil.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.model.Bars;
import com.renlaren.glasses.model.BarsItem;
import com.renlaren.glasses.utils.JsonUtil;
import com.renlaren.glasses.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarsJsonService {

    private static final String TAG = "AddressJsonService";

    private NetRequestService mNetRequService;
    private Context mContext;
    public int code = -1;

    /**
     * Passed to the request in getBarsInfo, so set it through setNeedCach before that call.
     */
    public boolean mNeedCach = false;

    public BarsJsonService(Context context) {
        mContext = context;
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean needCach){
        mNeedCach = needCach;
    }

    /**
     * Returns null for a body that fails the check, a status other than 200, or bad JSON.
     */
    public Bars getBarsInfo() {
        String str = mNetRequService.requestData("GET", InterfaceParams.VBAR_BARS, null, mNeedCach);
        try {
            if (!StringUtil.checkStr(str)) {
                return null;
            }
            JSONObject jobj = new JSONObject(str);
            // This local code shadows the public code field, which getBarsInfo leaves at -1.
            int code = jobj.optInt("status");
            if (200 != code) {
                return null;
            }
            // The payload sits under data; count and utime read as 0 and an empty string when
            // missing.
            jobj = jobj.optJSONObject("data");
            Bars resBars = new Bars();
            // A missing list key makes getBarsItemList return null, so Bars.list may be null
            // rather than empty.
            resBars.list = getBarsItemList(jobj.optJSONArray("list"));
            resBars.count = jobj.optInt("count");
            resBars.utime = jobj.optString("utime");
            return resBars;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private ArrayList<BarsItem> getBarsItemList(JSONArray jArr) {
        if (jArr == null) {
            return null;
        }

        ArrayList<BarsItem> rList = new ArrayList<BarsItem>();
        BarsItem tmpBarsItem;
        JSONObject jtem = null;
        for (int j = 0; j < jArr.length(); j++) {
            jtem = jArr.optJSONObject(j);
            tmpBarsItem = new BarsItem();
            tmpBarsItem.img = jtem.optString("img");
            // The nested search object is turned into a map by JsonUtil; a missing one is passed
            // to it as null.
            tmpBarsItem.search = JsonUtil.jsonObjtoMap(jtem.optJSONObject("search"));
            tmpBarsItem.bar_id = jtem.optString("bar_id");
            tmpBarsItem.url = jtem.optString("url");
            tmpBarsItem.title = jtem.optString("title");
            tmpBarsItem.utime = jtem.optString("utime");
            tmpBarsItem.target = jtem.optInt("target");
            rList.add(tmpBarsItem);
        }

        return rList;
    }

}
