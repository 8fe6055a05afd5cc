/*
 * Copies six social-platform tokens and uids between static fields of UserDataConstants and a
 * preference store named snsdata. saveSNSData writes the current static values into the store.
 * initSNSData loads the stored values back into the same statics, using the same six keys.
 * initSNSData must run before any code that expects those statics to hold restored values.
 */
package com.renlaren.glasses.db.service;

import android.content.Context;

import com.renlaren.glasses.constants.UserDataConstants;
import com.renlaren.glasses.db.SharePreferDB;
import com.renlaren.glasses.net.service.JsonDataService;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页面存取分享信息对象信息
 *
 *
 */
public class InitDataService {

    /**
     * 社交化平台的数据处理类
     */
    private SharePreferDB mSharePreferDB;

    /**
     * 请求后台接口信息
     */
    private JsonDataService jsonService;

    /**
     * 接入活动上下文
     */
    private Context mActivity;
    /**
     *
     * @param
     *            activity 上下文
     */
    public InitDataService(Context activity) {
        mActivity = activity;
        mSharePreferDB = new SharePreferDB(mActivity, "snsdata");
        jsonService = new JsonDataService(mActivity);
    }
    /**
     * 保存信息
     *
     * @param maps
     */
    public void saveData(Map<String, String> maps) {
        // Writes the given map into the snsdata store; saveSNSData also writes through here.
        mSharePreferDB.saveData(maps);
    }

    /**
     * 保存社交平台的绑定信息（解绑后的空值即删除）
     */
    public void saveSNSData() {
        Map<String, String> maps = new HashMap<String, String>();
        // All six keys are written on every call, so each store entry follows its matching static
        // field.
        maps.put("sinaToken", UserDataConstants.sinaToken);
        maps.put("sinaUid", UserDataConstants.sinaUid);
        maps.put("qqweiboToken", UserDataConstants.qqweiboToken);
        maps.put("qqweiboUid", UserDataConstants.qqweiboUid);
        maps.put("qqToken", UserDataConstants.qqToken);
        maps.put("qqUid", UserDataConstants.qqUid);
        saveData(maps);
    }

    /**
     * 启动时读取社交平台的绑定信息
     */
    public void initSNSData() {
        Map<String, String> maps = readSNSData();
        // A key absent from the store sets the matching static field to null.
        UserDataConstants.sinaToken = maps.get("sinaToken");
        UserDataConstants.sinaUid = maps.get("sinaUid");
        UserDataConstants.qqweiboToken = maps.get("qqweiboToken");
        UserDataConstants.qqweiboUid = maps.get("qqweiboUid");
        UserDataConstants.qqToken = maps.get("qqToken");
        UserDataConstants.qqUid = maps.get("qqUid");
    }

    /**
     * 读取app信息
     *
     * @return
     */
    private Map<String, String> readSNSData() {
        return mSharePreferDB.readData();
    }
}
