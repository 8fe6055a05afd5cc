/*
 * Persists one bars-time string in a preference store named barstime and reads it back: saveData
 * writes it under the key barstime and getBarsTime returns it, or null.
 */
package com.renlaren.glasses.db.service;

import android.content.Context;

import com.renlaren.glasses.db.SharePreferDB;
import com.renlaren.glasses.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 存储码表顶部导航栏时间
 */
public class BarTimeService {
    /**
     * 条件
     */
    private SharePreferDB mSharePreferDB;
    private Context mActivity;

    /**
     *
     * @param
     *            activity 上下文
     */
    public BarTimeService(Context activity) {
        mActivity = activity;
        mSharePreferDB = new SharePreferDB(mActivity, "barstime");
    }
    /**
     * 保存顶部导航time
     */
    public void saveData(String barstime) {
        // Input that StringUtil.checkStr rejects is dropped, so any earlier stored value stays in
        // place.
        if(StringUtil.checkStr(barstime)){
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("barstime",barstime);
            mSharePreferDB.saveData(maps);
        }
    }
    /**
     *  获取顶部导航time
     * @return
     */
    public String  getBarsTime(){
        String barsTime = null;
        Map<String ,String > maps = mSharePreferDB.readData();
        // Returns null when nothing has been stored yet or the store read yields no map.
        if(maps!=null && !maps.isEmpty() && maps.containsKey("barstime")){
            barsTime = maps.get("barstime");
        }
        return barsTime;
    }


}
