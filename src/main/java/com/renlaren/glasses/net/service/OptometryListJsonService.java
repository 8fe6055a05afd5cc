/*
 * Converts a response string into an OptometryListContext with a static method. It requires a JSON
 * status of 200 and reads ten fields under "data" with get* calls, so a missing or wrong-typed
 * field throws and the method returns null. A string rejected by checkStr and a non-200 status
 * also give null.
 */
package com.renlaren.glasses.net.service;

import com.renlaren.glasses.model.OptometryListContext;
import com.renlaren.glasses.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OptometryListJsonService {

	public static OptometryListContext parserJsonString(final String  jsonString) {
	
		try{
			
			// Created before the input is checked, and discarded on every path that returns null.
			OptometryListContext optListCont = new OptometryListContext();
			JSONObject jsonObject;
			if(!StringUtil.checkStr(jsonString)){
				return null;
			}
			jsonObject = new JSONObject(jsonString);
			// getInt throws when "status" is missing, which ends in the catch and returns null.
			if(jsonObject.getInt("status")==200){
				JSONObject Obj_Data = jsonObject.getJSONObject("data");
				
				int tongju = Obj_Data.getInt("tongju");
				int isSanGuang = Obj_Data.getInt("isSanGuang");
				int zhouwei_left = Obj_Data.getInt("zhouwei_left");
                double  sanguang_right = Obj_Data.getDouble("sanguang_right");
				double  sanguang_left = Obj_Data.getDouble("sanguang_left");
				int    zhouwei_right = Obj_Data.getInt("zhouwei_right");
		        double  jinshi_right = Obj_Data.getDouble("jinshi_right");
				double  jinshi_left = Obj_Data.getDouble("jinshi_left");
	            int  count_left = Obj_Data.getInt("count_left");
                int  count_right = Obj_Data.getInt("count_right");
                
                // jinshi values go to the dushu setters, sanguang values to the shanguangDushu
                // setters, and zhouwei values to the shanguangZhouwei setters.
                optListCont.setCount_left(count_left);
                optListCont.setCount_right(count_right);
                optListCont.setLeftdushu(jinshi_left);
                optListCont.setRightdushu(jinshi_right);
                optListCont.setLeftshanguangDushu(sanguang_left);
                optListCont.setRightshanguangDushu(sanguang_right);
                optListCont.setLeftshanguangZhouwei(zhouwei_left);
                optListCont.setRightshanguangZhouwei(zhouwei_right);
                optListCont.setTongJu(tongju);
                optListCont.setIsSanGuang(isSanGuang);

                return optListCont;
				
			}
			
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;

	}

}
