/*
 * Shows the terms and privacy policy text. onInit sets up the header and starts AsyLoad, which
 * fetches the policy through HelpJsonService. On status 200 the task puts data.body into the text
 * view. On any other status it shows error_detail, or a generic server-error toast when that is
 * empty.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.net.service.HelpJsonService;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 条款政策
 */
public class Denglu_clause_policyActivity extends BaseActivity implements
		View.OnClickListener {
    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.denglu_clause_policy);
        setLeftBtnBg(R.drawable.back_up_down, this);
        hideRightBtn();
        setCentreTextView(R.string.police);
        initData();
    }

    private void initData() {
        new AsyLoad().execute();
    }

    /**
     * Any click sent to this listener closes the screen. The left button is the one registered
     * here, through setLeftBtnBg.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    private class AsyLoad extends MyAsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return new HelpJsonService(mActivity).getPolicyagreement();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A null result shows nothing, and a parse failure only prints its stack trace.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    switch (jsonObject.optInt("status")) {
                        case 200:
                            String value = jsonObject.optJSONObject("data")
                                    .optString("body");
                            // An empty body leaves the text view as the layout defined it.
                            if (StringUtil.checkStr(value)) {
                                ((TextView) findViewById(R.id.clause_policy_Text))
                                        .setText(value);
                            }
                            break;
                        default:
                            String error_detail = jsonObject
                                    .optString("error_detail");
                            if (StringUtil.checkStr(error_detail)) {
                                ToastUtil.showToast(mActivity, 0,
                                        error_detail, true);
                            } else {
                                ToastUtil.showToast(mActivity, 0, "服务器出错啦",
                                        true);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
