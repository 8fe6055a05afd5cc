/*
 * Converts strings to and from UTF-8 URL form encoding; both methods return null when
 * StringUtil.checkStr rejects the input or the charset is unsupported.
 */
package com.renlaren.glasses.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class ParamsEncodeUtil {

    public static String encodeParam(String sourceParam) {
        String resultParam = null;
        if (StringUtil.checkStr(sourceParam)) {
            try {
                // Spaces become plus signs, e.g. "a b&c" encodes to "a+b%26c".
                resultParam = URLEncoder.encode(sourceParam, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return resultParam;
    }

    public static String decodeParam(String sourceParam) {
        String resultParam = null;
        if (StringUtil.checkStr(sourceParam)) {
            try {
                resultParam = URLDecoder.decode(sourceParam, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return resultParam;
    }

}
