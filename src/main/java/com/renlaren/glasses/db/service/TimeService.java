/*
 * Reads the saved time string from a SharedPreferences file whose name constant is also the key
 * the time is stored under; it returns null when nothing is stored.
 */
package com.renlaren.glasses.db.service;

import android.content.Context;

import com.renlaren.glasses.constants.FileDir;
import com.renlaren.glasses.db.SharePreferDB;

import java.util.Map;

/**
 * 存储本地时间(自动升级提示的时间)
 */
public class TimeService {
    private SharePreferDB mSharePreferDB;

    public TimeService(Context activity) {
        mSharePreferDB = new SharePreferDB(activity, FileDir.TIME_FILE_NAME);
    }

    /**
     * 获取保存的时间，没有时返回null
     */
    public String getTime() {
        Map<String, String> maps = mSharePreferDB.readData();
        return maps.get(FileDir.TIME_FILE_NAME);
    }
}
