/*
 * Loads one page of favourite goods from favorite/goods and maps the JSON into a LoveGoods holding
 * LoveGoodsItem entries. The public getLoveGoodsList(int) sends the request and delegates item
 * parsing to the private getLoveGoodsList(JSONArray). That parser uses getTag_arrList for each
 * item's tag array. The public method then walks the same list array a second time to set each
 * item's if_glass value. Whether the request may be cached follows the flag set by setNeedCach.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.model.LoveGoods;
import com.renlaren.glasses.model.LoveGoodsItem;
import com.renlaren.glasses.utils.JsonUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 得到用户喜爱的商品数据
 */
public class LoveJsonService
{
    public int code = -1;
    
    // 是否需要缓存
    public boolean mNeedCach = false;
    
    /**
     * 日志标签
     */
    private static final String TAG = "LoveJsonService";
    
    private Context mContext;
    
    private NetRequestService mNetRequService;
    
    public LoveJsonService(Context context)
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
     * 用户喜爱的商品数据
     * @param start 开始
     * @return 数据列表
     */
    public LoveGoods getLoveGoodsList(int start)
    {
        LoveGoods loveGoods = null;
        
        // start is placed into the query as given. Paging values come back in the total, size and
        // next fields.
        String params = "favorite/goods?" + "start="+start;
        // 请求网络数据
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        YokaLog.d(TAG, "获取喜欢的商品列表==str is " + str);
        if (StringUtil.checkStr(str))
        {
            JSONObject jsoObj;
            try
            {
                jsoObj = new JSONObject(str);

                loveGoods = new LoveGoods();
                JSONObject jsonObject = jsoObj.optJSONObject("data");
                // loveGoods is created before data is checked, then reset to null when data is
                // missing. Callers therefore get null for a missing data block, a rejected
                // response or a JSONException alike.
                if (jsonObject != null)
                {
                    loveGoods.total = jsonObject.optString("total");
                    loveGoods.size = jsonObject.optInt("size");
                    loveGoods.list = getLoveGoodsList(jsonObject.optJSONArray("list"));
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    // 为每个商品补上是否为眼镜的标记
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++)
                    {
                        // The same index i addresses both the parsed list and the JSON array. This
                        // lines up because the private parser adds exactly one item per element,
                        // in array order. getJSONObject throws for a non-object element, and the
                        // catch then sets the whole result to null.
                        LoveGoodsItem item = loveGoods.list.get(i);
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        String  if_glass = jObject.optString("if_glass");
                        item.setIf_glass(if_glass);
                    }
                    
                    loveGoods.next = jsonObject.optBoolean("next");
                }
                else
                {
                    loveGoods = null;
                }
                
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
                loveGoods = null;
            }
        }
        
        return loveGoods;
    }
    
    /**
     * 得到商品信息列表
     * 
     * @param jsonArray 查询的结果集
     * @return 商品信息列表
     */
    private ArrayList<LoveGoodsItem> getLoveGoodsList(JSONArray jsonArray)
    {
        YokaLog.d(TAG, "获取喜欢的商品列表==jsonArray.length is " + (jsonArray == null ? 0 : jsonArray.length()));
        ArrayList<LoveGoodsItem> loveGoodsItem = null;
        // Returns null for a missing array. Numeric fields use optInt or optLong, so absent values
        // become 0, and ctime is read as a long.
        if (jsonArray != null)
        {
            loveGoodsItem = new ArrayList<LoveGoodsItem>();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                LoveGoodsItem item = new LoveGoodsItem();

                item.goods_id = jsonObj.optString("goods_id");
                item.goods_name = jsonObj.optString("goods_name");
                item.brand_name = jsonObj.optString("brand_name");
                item.cate_name = jsonObj.optString("cate_name");
                item.sale_type = jsonObj.optString("sale_type");
                // tag_arr is null when the item has no tag array. tags is read separately as a
                // plain string field.
                item.tag_arr = getTag_arrList(jsonObj.optJSONArray("tag_arr"));
                item.tags = jsonObj.optString("tags");

                item.ctime = jsonObj.optLong("ctime");
                item.price = jsonObj.optInt("price");

                item.title_desc = jsonObj.optString("title_desc");

                item.market_price = jsonObj.optInt("market_price");
                item.liked = jsonObj.optBoolean("liked");
                item.stock = jsonObj.optInt("stock");
                
                item.wishes = jsonObj.optInt("wishes");
                item.weight = jsonObj.optInt("weight");
                item.default_thumb = jsonObj.optString("default_thumb");
                item.default_image = jsonObj.optString("default_image");
                // sale_type_info is kept as a map converted by JsonUtil.jsonObjtoMap.
                item.sale_type_info = JsonUtil.jsonObjtoMap(jsonObj.optJSONObject("sale_type_info"));

                loveGoodsItem.add(item);
            }
            
        }
        
        return loveGoodsItem;
    }
    
    /**
     * 得到标签列表
     * 
     * @param jsonArray 查询的结果集
     * @return 标签列表
     */
    private ArrayList<String> getTag_arrList(JSONArray jsonArray)
    {
        ArrayList<String> tags = null;
        // A missing array yields null. Otherwise each element is read with optString, keeping
        // array order and any duplicates.
        if (jsonArray != null)
        {
            tags = new ArrayList<String>();
            String tag = null;
            for (int i = 0; i < jsonArray.length(); i++)
            {
                tag = jsonArray.optString(i);
                tags.add(tag);
            }
        }
        return tags;
    }
    
}
