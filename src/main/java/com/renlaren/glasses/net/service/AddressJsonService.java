/*
 * Calls the address endpoints through one NetRequestService and turns each JSON reply into Address
 * objects or a true or false result. Every method sends its request, checks the body with
 * StringUtil.checkStr and parses it with org.json. It returns null or false when that check fails,
 * when parsing throws JSONException, or, for the save, default and delete calls, when the status
 * is not 200. The mNeedCach flag set through setNeedCach goes to every request, so it applies to
 * all later calls on the same instance.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.model.Address;
import com.renlaren.glasses.model.Address_save;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressJsonService {

    private static final String TAG = "AddressJsonService";

    private NetRequestService mNetRequService;
    private Context mContext;
    public int code = -1;

    /**
     * Handed unchanged to every requestData call; what caching it turns on is decided by
     * NetRequestService.
     */
    public boolean mNeedCach = false;

    public AddressJsonService(Context context) {
        mContext = context;
        // The request service is built once per instance from the given context and reused by
        // every method.
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean needCach) {
        mNeedCach = needCach;
    }

    /**
     * Builds one Address per element of the top-level data array, in server order; returns null if
     * the body fails the check, has no data array or is not valid JSON, and an empty list when the
     * array is empty.
     */
    public ArrayList<Address> getAddressList() {

        String str = mNetRequService.requestData("GET", InterfaceParams.ADDRESS_INDEX, null, mNeedCach);

        YokaLog.d(TAG, "获取收货人地址列表==str is " + str);

        try {
            if (!StringUtil.checkStr(str)) {
                return null;
            }

            ArrayList<Address> addresses = new ArrayList<Address>();
            JSONObject dataArrays = new JSONObject(str);
            // optJSONArray returns null rather than throwing when data is missing or is not an
            // array, which the next check turns into a null result.
            JSONArray jArrays = dataArrays.optJSONArray("data");

            if (jArrays == null) {
                return null;
            }

            Address addresse;
            JSONObject jObj;
            for (int j = 0; j < jArrays.length(); j++) {
                jObj = jArrays.optJSONObject(j);
                addresse = new Address();
                addresse.addr_id = jObj.optString("addr_id");
                addresse.user_id = jObj.optString("user_id");
                addresse.consignee = jObj.optString("consignee");
                addresse.region_id = jObj.optString("region_id");
                addresse.region_name = jObj.optString("region_name");
                addresse.address = jObj.optString("address");
                addresse.zipcode = jObj.optString("zipcode");
                addresse.phone_mob = jObj.optString("phone_mob");
                // Missing keys read as defaults: optString gives an empty string and optInt gives
                // 0, so a reply without is_default yields 0.
                addresse.is_default = jObj.optInt("is_default");
                addresses.add(addresse);
            }

            // For example, a data array holding two objects yields a list of two Address items.
            return addresses;
        } catch (
                JSONException e
                )

        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Posts the six arguments as a parameter map and, on status 200, copies the saved address back
     * from the reply; any other status, a rejected body or bad JSON gives null.
     */
    public Address_save address_save(String consignee, String region_name, String address, String phone_mob, String addr_id, String zipcode) {
        String url = InterfaceParams.ADDRESS_SAVE;
        Map<String, String> param = new HashMap<>();
        param.put("consignee", consignee);
        param.put("region_name", region_name);
        param.put("address", address);
        param.put("phone_mob", phone_mob);
        // Each argument goes into the map as passed, null included, since HashMap accepts null
        // values.
        param.put("addr_id", addr_id);
        param.put("zipcode", zipcode);
        String str = mNetRequService.requestData("POST", url, param, mNeedCach);

        try {
            if (!StringUtil.checkStr(str)) {
                return null;
            }

            Address_save address_save1 = new Address_save();
            JSONObject jObj = new JSONObject(str);
            int status = jObj.optInt("status");
            // Status 200 is the only success; a reply with status 0 or no status key, which optInt
            // reads as 0, returns null.
            if (200 == status) {
                // Values are read from the top level of the reply, not from a nested data object;
                // zipcode is sent but not copied back.
                address_save1.user_id = jObj.optString("user_id");
                address_save1.consignee = jObj.optString("consignee");
                address_save1.region_id = jObj.optString("region_id");
                address_save1.region_name = jObj.optString("region_name");
                address_save1.address = jObj.optString("address");
                address_save1.phone_mob = jObj.optString("phone_mob");
                address_save1.addr_id = jObj.optString("addr_id");
            } else {
                return null;
            }

            return address_save1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Asks the server to make addr_id the default address; true only when the body passes the
     * check, parses and has status 200.
     */
    public boolean setDefaultAddr(String addr_id) {
        // addr_id is concatenated into the query as given, so a null id becomes the text null in
        // the URL.
        String url = "address/setDefault?addr_id=" + addr_id;
        String str = mNetRequService.requestData("GET", url, null, mNeedCach);
        try {
            if (!StringUtil.checkStr(str)) {
                return false;
            }
            JSONObject jObj = new JSONObject(str);
            int status = jObj.optInt("status");
            if (200 == status) {

                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes an address through a GET with the id in the query; true only for status 200, and
     * false for any other status, a rejected body or bad JSON.
     */
    public boolean address_delete(String addr_id) {
        String url = InterfaceParams.ADDRESS_DELETE + "?addr_id=" + addr_id;
        String str = mNetRequService.requestData("GET", url, null, mNeedCach);
        try {
            if (!StringUtil.checkStr(str)) {
                return false;
            }
            JSONObject jObj = new JSONObject(str);
            int status = jObj.optInt("status");
            if (200 == status) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
