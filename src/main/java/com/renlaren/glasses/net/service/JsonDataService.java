/*
 * Wraps server endpoints for goods search, SMS login and account creation, logout, Alipay
 * settings, recommendations, version info and feedback. Each public method builds a path or a form
 * map and sends it through the NetRequestService created in the constructor. It then either
 * returns the raw response text for the caller to parse, or maps the JSON into model objects. The
 * parsing methods turn rejected responses and JSONException into a null, zero or false result
 * rather than an exception. Cache use and tag-search mode are instance state, set through
 * setNeedCach and setBarSearchTags before the request methods read them.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;
import android.util.Log;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.model.Alipayinfo;
import com.renlaren.glasses.model.FilterItem;
import com.renlaren.glasses.model.GoodsFilter;
import com.renlaren.glasses.model.GoodsInfo;
import com.renlaren.glasses.model.GoodsInfoItem;
import com.renlaren.glasses.model.GoodsInfos;
import com.renlaren.glasses.model.GoodsInfosBig;
import com.renlaren.glasses.model.GoodsInfosSmall;
import com.renlaren.glasses.model.Recommend_data;
import com.renlaren.glasses.model.VersionMessage;
import com.renlaren.glasses.utils.JsonUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.URLEncodUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataService
{

    public int code = -1;

    // 是否需要缓存
    public boolean mNeedCach = false;

    /**
     * 日志标签
     */
    private static final String TAG = "JsonDataService";

    private Context mContext;

    private NetRequestService mNetRequService;

    /**
     * 是否按标签搜索
     */
    private boolean isSearchTags = false;

    /**
     * Each instance owns its own NetRequestService built from the given Context, and every request
     * method goes through it.
     */
    public JsonDataService(Context context)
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
     * 设置是否按标签搜索
     * 
     * @param isSearchTags true按标签搜索
     */
    public void setBarSearchTags(boolean isSearchTags)
    {
        // Only getGoodsList reads this flag, and only when both paramsStr and keyword are empty.
        // It stays set for later calls until it is changed again.
        this.isSearchTags = isSearchTags;
    }

    /**
     * 
     * @param page 请求的页数
     * @param count 请求的每页显示的个数
     * @param paramsStr 条件字符串
     * @param keyword 关键字(品牌,城市等搜索的关键字)
     * @param searchTagsTitle 搜索标签参数
     */
    public GoodsInfo getGoodsList(int page, int count, String paramsStr, String keyword, String searchTagsTitle)
    {
        // Query pieces are appended in a fixed order: page and size, then paramsStr, then the
        // encoded keyword, then searchTagsTitle. For example, page 2, count 20, paramsStr
        // "brand=3" and a keyword give goods/search?page=2&size=20&brand=3&keyword= followed by
        // the keyword as URLEncodUtil encoded it.
        String params = "goods/search?" + "page=" + page + "&" + "size=" + count;
        if (StringUtil.checkStr(paramsStr))
        {
            // paramsStr is appended without any encoding, so callers pass it already in query
            // form.
            params = params + "&" + paramsStr;
        }

        if (StringUtil.checkStr(keyword))
        {
            // keyword is replaced by its encoded form here, so the emptiness check further down
            // tests the encoded value.
            keyword = URLEncodUtil.getEncodeStr(keyword);
            params = params + "&" + "keyword=" + keyword;
            // 判断是否是搜索标签,从而来改参数
            if (StringUtil.checkStr(searchTagsTitle))
            {
                // In this branch searchTagsTitle is appended as given, and only together with a
                // keyword. Without a keyword it can be added only by the tag-search branch below.
                params = params + "&" + searchTagsTitle;
            }
        }

        // 如果是搜索标签的话，则Url变化（没参数，没关键字的情况下）
        if (!StringUtil.checkStr(paramsStr) && !StringUtil.checkStr(keyword) && isSearchTags)
        {
            // In tag-search mode with no filters and no keyword, the path is just page and size
            // followed by searchTagsTitle.
            params = params + "&" + searchTagsTitle;
        }

        YokaLog.d(TAG, "得到商品信息列表==params is " + params + "," + "mNeedCach is " + mNeedCach);

        // 请求网络数据
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        GoodsInfo goodsData = null;
        YokaLog.d(TAG, "得到商品信息列表==str is " + str);
        if (StringUtil.checkStr(str))
        {
            JSONObject jsonObject = null;
            try
            {
                jsonObject = new JSONObject(str);
                int oka_code = jsonObject.optInt("status");
                // Only a status of 200 builds a GoodsInfo. Any other status, an unparsable body or
                // a response rejected by checkStr all return null.
                if (200 == oka_code)
                {
                    // count and next are read from data, and the filter array is parsed before the
                    // goods list, so getGoodsInfo receives a GoodsInfo that already carries them.
                    jsonObject = jsonObject.optJSONObject("data");
                    goodsData = new GoodsInfo();
                    goodsData.count = jsonObject.optInt("count");
                    // getGoodsInfo hands back the same object with its list filled. When the list
                    // array is absent it returns null instead, which discards count, next and
                    // filter as well.
                    goodsData.next = jsonObject.optBoolean("next");

                    // 得到筛选条件List列表
                    goodsData.filter = getFilterList(jsonObject.optJSONArray("filter"));

                    // 得到商品信息列表
                    goodsData = getGoodsInfo(jsonObject.optJSONArray("list"), goodsData);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return goodsData;
    }

    /**
     * 得到筛选条件list列表
     * 
     * @param jsonArray 查询的结果集
     * @return 筛选条件list列表
     */
    private ArrayList<GoodsFilter> getFilterList(JSONArray jsonArray)
    {
        ArrayList<GoodsFilter> filterList = null;
        // A missing filter array gives null. Otherwise there is one GoodsFilter per element, in
        // array order, each with its own nested item list.
        if (jsonArray == null)
            return null;

        filterList = new ArrayList<GoodsFilter>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject jsonObj = jsonArray.optJSONObject(i);

            GoodsFilter data = new GoodsFilter();

            data.key = jsonObj.optString("key");
            data.name = jsonObj.optString("name");
            // The nested list is null when this filter has no list array, even though the outer
            // result is not null.
            data.list = getFilterItemList(jsonObj.optJSONArray("list"));

            filterList.add(data);
        }

        return filterList;
    }

    /**
     * 得到筛选条件
     * 
     * @param jsonArray 查询的结果集
     * @return 筛选条件的标题和key值
     */
    private ArrayList<FilterItem> getFilterItemList(JSONArray jsonArray)
    {
        ArrayList<FilterItem> filterItemList = null;
        // Returns null for a missing array and an empty list for an empty one, so callers can tell
        // the two cases apart.
        if (jsonArray == null)
            return null;

        filterItemList = new ArrayList<FilterItem>();
        FilterItem item = null;

        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject jsonObj = jsonArray.optJSONObject(i);
            item = new FilterItem();
            item.val = jsonObj.optString("val");
            item.name = jsonObj.optString("name");

            filterItemList.add(item);
        }

        return filterItemList;
    }

    /**
     * 得到商品信息列表
     * 
     * @param jsonArray 查询的结果集
     * @param goodsData 商品信息列表容器
     * @return 商品信息列表
     */
    private GoodsInfo getGoodsInfo(JSONArray jsonArray, GoodsInfo goodsData)
    {
        // Fills goodsData.list in place and returns the same object, or returns null when the list
        // array is absent. The caller assigns the result back, so a missing list makes the whole
        // search result null.
        if (jsonArray != null)
        {
            ArrayList<GoodsInfoItem> goodsList = new ArrayList<GoodsInfoItem>();
            JSONObject jsonObject = null;
            GoodsInfoItem goodsItem = null;
            for (int i = 0; i < jsonArray.length(); i++)
            {
                jsonObject = jsonArray.optJSONObject(i);

                goodsItem = new GoodsInfoItem();
                goodsItem.goods_id = jsonObject.optString("goods_id");

                goodsItem.goods_name = jsonObject.optString("goods_name");
                goodsItem.brand_name = jsonObject.optString("brand_name");
                goodsItem.cate_name = jsonObject.optString("cate_name");
                goodsItem.sale_type = jsonObject.optInt("sale_type");
                goodsItem.liked = jsonObject.optBoolean("liked");
                // sale_type_info is kept on the item as a map converted by JsonUtil.jsonObjtoMap.
                goodsItem.sale_type_info = JsonUtil.jsonObjtoMap(jsonObject.optJSONObject("sale_type_info"));
                JSONObject jsonObjectSaleInfo = jsonObject.optJSONObject("sale_type_info");
                if (jsonObjectSaleInfo != null)
                {
                    GoodsInfos goodsInfos = new GoodsInfos();
                    goodsInfos.title = jsonObjectSaleInfo.optString("title");
                    goodsInfos.key = jsonObjectSaleInfo.optString("key");
                    goodsInfos.title = jsonObjectSaleInfo.optString("title");

                    JSONObject jsonObjectBig = jsonObjectSaleInfo.optJSONObject("big");
                    if (jsonObjectBig != null)
                    {
                        GoodsInfosBig goodsInfosBig = new GoodsInfosBig();
                        goodsInfosBig.x = jsonObjectBig.optString("x");
                        goodsInfosBig.y = jsonObjectBig.optString("y");
                        goodsInfosBig.w = jsonObjectBig.optString("w");
                        goodsInfosBig.h = jsonObjectBig.optString("h");
                        goodsInfosBig.img = jsonObjectBig.optString("img");
                        goodsInfos.goodsInfosBig = goodsInfosBig;
                    }
                    JSONObject jsonObjectSmall = jsonObjectSaleInfo.optJSONObject("small");
                    if (jsonObjectSmall != null)
                    {
                        GoodsInfosSmall goodsInfosSmall = new GoodsInfosSmall();
                        goodsInfosSmall.x = jsonObjectSmall.optString("x");
                        goodsInfosSmall.y = jsonObjectSmall.optString("y");
                        goodsInfosSmall.w = jsonObjectSmall.optString("w");
                        goodsInfosSmall.h = jsonObjectSmall.optString("h");
                        goodsInfosSmall.img = jsonObjectSmall.optString("img");
                        goodsInfos.goodsInfosSmall = goodsInfosSmall;
                    }
                }

                goodsItem.tags = jsonObject.optString("tags");
                // price, market_price and stock are read with optInt, so absent fields become 0.
                // wishes, view_wishes and weight are kept as strings.
                goodsItem.price = jsonObject.optInt("price");
                goodsItem.market_price = jsonObject.optInt("market_price");
                goodsItem.stock = jsonObject.optInt("stock");
                goodsItem.wishes = jsonObject.optString("wishes");
                goodsItem.view_wishes = jsonObject.optString("view_wishes");
                goodsItem.weight = jsonObject.optString("weight");
                goodsItem.default_thumb = jsonObject.optString("default_thumb");
                goodsList.add(goodsItem);
            }

            goodsData.list = goodsList;

        }
        else
        {
            goodsData = null;
        }

        return goodsData;
    }

    /**
     * 获取手机验证码
     * 
     * @param phonenumber 请求的手机号
     * @param TYPE 请求的日志类型
     */
    public String getSmsVerify(String phonenumber, String TYPE)
    {
        // phonenumber and TYPE go into the query as given, without encoding. The request is never
        // cached, and the raw response is returned unparsed.
        String params = "sms/login?" + "user_name=" + phonenumber + "&type=" + TYPE;
        // 请求网络数据
        String str = mNetRequService.requestData("GET", params, null, false);
        YokaLog.d(TAG, "getSmsVerify==str is " + str);
        return str;

    }

    /**
     * 退出登陆
     */
    public Integer logout()
    {
        String params = InterfaceParams.USER_LOGOUT;
        // 请求网络数据
        String str = mNetRequService.requestData("GET", params, null, false);
        // status starts at 0, so 0 is returned when the response is rejected or is not JSON.
        // optInt also yields 0 when a parsed body has no status field.
        Integer status = 0;

        if (StringUtil.checkStr(str))
        {
            JSONObject jsonObject = null;
            try
            {
                jsonObject = new JSONObject(str);
                status = jsonObject.optInt("status");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return status;

    }
    
    /**
     * 检查用户是否存在
     */
    public String getUseCheckMessage(String phoneNumber)
    {
        
        // The caller receives the raw JSON text, uncached, and decides from it whether the user
        // exists.
        String params = "user/check?" + "user_name=" + phoneNumber;
        // 请求网络数据
        String str = mNetRequService.requestData("GET", params, null, false);
        YokaLog.d(TAG, "getUseCheckMessage==str is " + str);
        return str;
        
    }

    /**
     * 格式化，再次提交Verify验证码
     * 
     * @param phonenumber 手机号码
     * @param verifystr 验证码
     * @param type 类型
     */
    public String sendverifyToService(String phonenumber, String verifystr, String type)
    {
        // user_name, code and type are placed in the query unencoded. The response text is
        // returned for the caller to interpret.
        String params = "sms/verify?" + "user_name=" + phonenumber + "&code=" + verifystr + "&type=" + type;

        String str = mNetRequService.requestData("GET", params, null, false);
        YokaLog.d(TAG, "sendverifyToService==str is " + str);
        return str;
    }

    /**
     * 提交已经存在的用户密码
     * 
     * @param phonenumber 手机号
     * @param passname 登录密码
     */
    public String sendPasswordToService(String phonenumber, String passname)
    {
        // 密码放在POST表单里，不进地址
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("user_name", phonenumber);
        mapData.put("pass", passname);

        // Posts to InterfaceParams.USER_LOGIN with caching turned off, and returns the raw
        // response after logging it.
        String str = mNetRequService.requestData("POST", InterfaceParams.USER_LOGIN, mapData, false);
        YokaLog.d(TAG, "sendPasswordToService==str is " + str);
        return str;
    }

    /**
     * 提交新用户通过手机验证码获取的token
     * 
     * @param phonenumber 手机号
     * @param passname 创建的密码
     */
    public String CreatNewAcount(String phonenumber, String passname)
    {
        // 密码放在POST表单里，不进地址
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("user_name", phonenumber);
        mapData.put("pass", passname);

        // Sends the same form as the login call, but posts it to InterfaceParams.USER_CREATE.
        String str = mNetRequService.requestData("POST", InterfaceParams.USER_CREATE, mapData, false);
        YokaLog.d(TAG, "CreatNewAcount==str is " + str);
        return str;
    }

    /**
     * 获取支付宝信息
     */
    public Alipayinfo getAlipayInfo()
    {
        /***获取支付宝账户相关信息*/
        Alipayinfo alipayinfo = null;

        String params = InterfaceParams.HELP_ALIPAY;
        // 请求网络数据
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        // 返回内容带私钥，只记录长度
        YokaLog.d(TAG, "获取支付宝账户相关信息str length is " + (str == null ? 0 : str.length()));
        if (StringUtil.checkStr(str))
        {
            JSONObject jsonObject = null;
            try
            {
                jsonObject = new JSONObject(str);
                // The three keys are copied only under status 200. Any other status, or a parse
                // failure, returns null. Whether this response may be cached follows mNeedCach.
                int oka_code = jsonObject.optInt("status");
                if (200 == oka_code)
                {
                    jsonObject = jsonObject.optJSONObject("data");
                    alipayinfo = new Alipayinfo();
                    
                    alipayinfo.ALIPAY_PARTNER_ID = jsonObject.optString("ALIPAY_PARTNER_ID");
                    alipayinfo.ALIPAY_SELLER_ID = jsonObject.optString("ALIPAY_SELLER_ID");
                    alipayinfo.ALIPAY_PRIVATE_KEY = jsonObject.optString("ALIPAY_PRIVATE_KEY");
                    
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return alipayinfo;

    }

    /**
     * 手机User输入的消息内容
     * 
     * @param content 用户输入的话
     */
    public String SengMessageToService(String content)
    {
        // Only content is sent, encoded by URLEncodUtil. The response text is returned unparsed.
        String params = "sms/verify?" + "content=" + URLEncodUtil.getEncodeStr(content);

        String str = mNetRequService.requestData("GET", params, null, false);
        YokaLog.d(TAG, "SengMessageToService==str is " + str);
        return str;
    }

    /**
     * 获取的推荐的数据
     * 
     * @param limit 要显示的个数
     */
    public ArrayList<Recommend_data> getDataForRecommend(String limit)
    {
        ArrayList<Recommend_data> arrayList = null;
        // limit is inserted into the query as given, and the request is never cached.
        String params = "links/info?" + "limit=" + limit;
        // 请求网络数据
        String str = mNetRequService.requestData("GET", params, null, false);
        if (StringUtil.checkStr(str))
        {
            JSONObject jsonObject = null;
            try
            {
                jsonObject = new JSONObject(str);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Unlike the other parsers, this one checks no status field: only the presence of the
            // data array decides the result. A JSONException leaves jsonObject null, and a missing
            // data array leaves jsonArray null. Both cases return null, the second after logging
            // the response.
            JSONArray jsonArray = jsonObject == null ? null : jsonObject.optJSONArray("data");
            if (jsonArray != null)
            {
                arrayList = new ArrayList<Recommend_data>();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject obj = jsonArray.optJSONObject(i);

                    Recommend_data data = new Recommend_data();
                    data.desc = obj.optString("desc");
                    data.id = obj.optInt("id");
                    data.img = obj.optString("img");
                    data.sort = obj.optString("sort");
                    data.title = obj.optString("title");
                    data.url = obj.optString("url");
                    arrayList.add(data);
                }
            }
            else
            {
                YokaLog.d(TAG, "getDataForRecommend==str is " + str);
            }

        }

        return arrayList;

    }

    /**
     * 获取新的软件的信息
     */
    public VersionMessage getVersion()
    {
        /**获取新的软件信息*/
        VersionMessage versionMessage = null;
        String params = InterfaceParams.HELP_VERSION;
        // 请求网络数据
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        YokaLog.d(TAG, "getDataforAbout== str is " + str);

        if (StringUtil.checkStr(str))
        {
            JSONObject jsonObject = null;
            try
            {
                jsonObject = new JSONObject(str);
                Log.i("版本更新的jsonObject", jsonObject.toString());

                // Only status 200 builds a VersionMessage. getJSONObject then throws if data is
                // missing, and the catch turns that into a null result. Every field is read with
                // optString, so absent keys do not fail the parse.
                if (jsonObject.optInt("status") == 200)
                {
                    jsonObject = jsonObject.getJSONObject("data");
                    versionMessage = new VersionMessage();

                    versionMessage.versionNo = jsonObject.optString("versionNo");
                    versionMessage.versionCode = jsonObject.optString("versionCode");
                    versionMessage.versionDesc = jsonObject.optString("versionDesc");
                    versionMessage.link = jsonObject.optString("link");
                    versionMessage.linkMe = jsonObject.optString("linkMe");
                    versionMessage.companyWeb = jsonObject.optString("companyWeb");
                    versionMessage.qqGroup = jsonObject.optString("qqGroup");
                    versionMessage.serviceTel = jsonObject.optString("serviceTel");
                    versionMessage.companyName = jsonObject.optString("companyName");
                    versionMessage.copyright = jsonObject.optString("copyright");
                    versionMessage.shareTitle = jsonObject.optString("shareTitle");
                    versionMessage.shareBody = jsonObject.optString("shareBody");
                    versionMessage.appName = jsonObject.optString("appName");
                    versionMessage.appDesc = jsonObject.optString("appDesc");
                    versionMessage.size = jsonObject.optString("size");
                    versionMessage.refund = jsonObject.optString("refund");
                    versionMessage.show = jsonObject.optString("show");
                    versionMessage.must = jsonObject.optString("must");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        return versionMessage;

    }

    /**
     * 发送Feed至服务器
     * 
     * @param feedstr 反馈内容
     * @param phonenumber 联系方式
     * @return 是否成功发送
     */
    public Boolean SendFeed(String feedstr, String phonenumber)
    {
        String url = InterfaceParams.HELP_FEEDBACK;
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("content", feedstr);
        mapData.put("contact", phonenumber);

        String str = mNetRequService.requestData("POST", url, mapData, false);
        YokaLog.d(TAG, "SendFeed==str is " + str);

        // Returns true only when the posted feedback gets a parsable response with status 200.
        // Rejected responses, unparsable responses and other statuses all give false.
        boolean is_success = false;
        if (StringUtil.checkStr(str))
        {
            JSONObject jsonObject;
            try
            {
                jsonObject = new JSONObject(str);

                if (jsonObject.optInt("status") == 200)
                {
                    is_success = true;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return is_success;
    }

    /**
     * 第一次获取用户的信息
     */
    public String theFirstoutSet(String pass)
    {
        // Posts only the pass field to InterfaceParams.USER_INFO, uncached, and returns the
        // response text for the caller to parse.
        String url = InterfaceParams.USER_INFO;
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("pass", pass);
        String str = mNetRequService.requestData("POST", url, mapData, false);
        YokaLog.d(TAG, "theFirstoutSet==str is " + str);

        return str;

    }

}
