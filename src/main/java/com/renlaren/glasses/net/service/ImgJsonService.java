/*
 * Fetches the startup-image description from the server and turns its JSON into a StartImg model.
 * getStartImg sends a GET to InterfaceParams.HELP_START through the instance's own
 * NetRequestService. It reads the data object and hands its list array to getStartImgList. It then
 * copies the parsed cdn_domain into the static GoodsData.cdn_domain field, where other code can
 * read it. Whether the request may be cached is chosen per instance through setNeedCach before the
 * call.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.db.GoodsData;
import com.renlaren.glasses.model.StartImg;
import com.renlaren.glasses.model.StartImgItem;
import com.renlaren.glasses.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取启动的图片
 */
public class ImgJsonService
{
    public int code = -1;
    
    // 是否需要缓存
    public boolean mNeedCach = false;
    
    /**
     * 日志标签
     */
    private static final String TAG = "GoodsDetailJsonService";
    
    private Context mContext;
    
    private NetRequestService mNetRequService;
    
    public ImgJsonService(Context context)
    {
        mContext = context;
        mNetRequService = new NetRequestService(mContext);
    }
    
    /**
     * 设置是否需要缓存
     * 
     * @param needCach 是否需要缓存
     */
    public void setNeedCach(boolean needCach)
    {
        this.mNeedCach = needCach;
    }
    
    /**
     * 从网络获取的图片的信息
     * 
     * @return 启动图片信息
     */
    public StartImg getStartImg()
    {
        StartImg startImg = null;
        
        // 请求网络数据
        String str = mNetRequService.requestData("GET", InterfaceParams.HELP_START, null, mNeedCach);
        // Any response that StringUtil.checkStr rejects skips parsing entirely, and the method
        // returns null.
        if (StringUtil.checkStr(str))
        {
            JSONObject jsoObj;
            try
            {
                /** 启动图片 */
                jsoObj = new JSONObject(str);
                
                // getJSONObject throws JSONException when data is absent or not an object. The
                // catch below then leaves startImg null, so a missing data block yields null
                // rather than an empty StartImg.
                JSONObject jsonObject = jsoObj.getJSONObject("data");
                StartImg start = new StartImg();
                start.cdn_domain = jsonObject.optString("cdn_domain");
                start.flag = jsonObject.optString("flag");
                start.list = getStartImgList(jsonObject.optJSONArray("list"));
                start.count = jsonObject.optInt("count");
                
                startImg = start;

                // The static GoodsData.cdn_domain is overwritten only after every step above has
                // succeeded, so a failed request or parse keeps whatever value an earlier call
                // stored.
                GoodsData.cdn_domain = startImg.cdn_domain;
                
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
        
        return startImg;
    }
    
    /**
     * 得到启动图片列表
     * 
     * @param jsonArray 查询的结果集
     * @return 启动图片列表
     */
    private ArrayList<StartImgItem> getStartImgList(JSONArray jsonArray)
    {
        ArrayList<StartImgItem> startImgItemList = null;
        // A missing or non-array list leaves the result null instead of an empty list. Otherwise
        // it holds one StartImgItem per array element, in the server's order.
        if (jsonArray != null)
        {
            startImgItemList = new ArrayList<StartImgItem>();
            
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                StartImgItem startImgItem = new StartImgItem();
                startImgItem.url = jsonObj.optString("url");
                startImgItem.image_id = jsonObj.optString("image_id");
                startImgItem.title = jsonObj.optString("title");
                startImgItem.desc = jsonObj.optString("desc");
                startImgItem.phone_type = jsonObj.optString("phone_type");

                startImgItemList.add(startImgItem);
            }
            
        }
        
        return startImgItemList;
    }
}
