/*
 * Hides the soft keyboard using contentView's window token; flag 0 adds no hide conditions.
 */
package com.renlaren.glasses.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtil {
    public static void hideKeyboard(Context context, ViewGroup contentView) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }
}
