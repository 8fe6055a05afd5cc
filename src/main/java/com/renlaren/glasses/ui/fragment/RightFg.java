/*
 * Builds the right-hand filter menu of the sliding screen and sends the chosen sort and filter
 * options to the centre content as one query string. A RIGHT_MENU_DATA broadcast reaches Receiver,
 * which posts message 1 to mHandler; handleMessage then calls drawViewBydata, which rebuilds the
 * checkbox rows from GoodsData.filter and clears saixuanMap. Tab clicks set sortStr and checkbox
 * changes fill saixuanMap. The commit button joins both in commitData, broadcasts the result as
 * RIGHT_MENU_SAIXUAN and then shows the centre content. The receiver is registered in initView and
 * unregistered in onDestroy.
 */
package com.renlaren.glasses.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.db.GoodsData;
import com.renlaren.glasses.model.FilterItem;
import com.renlaren.glasses.model.GoodsFilter;
import com.renlaren.glasses.ui.adapter.RightMenuAdapter;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RightFg extends SlidingBaseFragment implements View.OnClickListener, Handler.Callback {

    private static final String TAG = "RightFg";
    /**
     * Tab labels, indexed by the same position as ids and paixuStr; the tag initButtonListener
     * sets on each tab is this index.
     */
    private String[] headStr = {"价格", "销量", "喜欢"};
    private String shengxu_jiantou = "↑";
    private String jiangxu_jiantou = "↓";
    private static  final String jiage_shengxu = "价格 ↑";
    private static  final String jiage_jiangxu = "价格 ↓";
    private static  final String xiaoliang_shengxu = "价格 ↑";
    private static  final String xiaoliang_jiangxu = "价格 ↓";
    private static  final String xihuan_shengxu = "价格 ↑";
    private static  final String xihuan_jiangxu = "价格 ↓";
    private int[] ids = {R.id.jiage, R.id.xiaoliang, R.id.xihuan};
    /**
     * Sort field prefixes; setHeadButton appends asc or desc to them, giving values such as
     * price_asc.
     */
    private String[] paixuStr = {"price_", "sales_", "wishes_"};
    private String asc = "asc";
    private String desc = "desc";
    /**
     * This field hides the base class's mHandler; initView builds it with this fragment as the
     * callback, so its messages land in handleMessage.
     */
    private Handler mHandler;
    private Receiver mReceiver;
    private LinearLayout viewgroup;
    private int now = 0;
    /**
     * One ascending/descending flag shared by all three tabs: each tab click uses its current
     * value and then flips it, whichever tab was clicked before.
     */
    boolean isShengxu = true;
    private RightMenuAdapter mAdapter;
    /**
     * Maps a group key to a map from option val to checked state. It is cleared when the rows are
     * rebuilt with unchecked boxes.
     */
    private HashMap<String,HashMap<String,Boolean>> saixuanMap = new HashMap<String,HashMap<String,Boolean>>();

    /**
     * Last chosen sort value, such as sales_desc; null until a tab is clicked.
     */
    private String sortStr;
    @Override
    protected int setContentView() {
        return  R.layout.right_menu;
    }

    @Override
    public void onClick(View v) {

        // Runs for every click, the commit button included; setHeadButton changes nothing for a
        // view that has no tag.
        setHeadButton(v);
        switch (v.getId()) {
            case R.id.commit:
                if (!NetworkUtil.isConnected(mActivity)) {
                    ToastUtil.showToast(mActivity,R.string.POOR_NETWORK_STATUS,true);
                    return;
                }

                // The checked boxes stay checked after a commit, so their values stay in saixuanMap
                // and a later commit sends them again.
                commitData();
                break;
            default :
                break;
        }
    }

    /**
     * Marks the clicked tab as selected with an arrow and sets sortStr; the other tabs lose
     * selection and get a trailing space in place of an arrow. Example: with isShengxu true, a
     * click on the tab tagged 1 shows headStr[1] followed by ↑, sets sortStr to sales_asc and
     * flips isShengxu to false, so the next click on any tab gives desc.
     */
    private void setHeadButton(View v){
        if (null != v) {
            Object obj = v.getTag();
            YokaLog.d(TAG, "setHeadButton(View v)==obj is " + obj);
            if(null != obj){
                // The tag is the Integer set in initButtonListener; a tag of any other type would
                // make this cast throw ClassCastException.
                int i = (Integer) v.getTag();
                for (int j = 0; j < ids.length; j++) {
                    TextView txtview = (TextView) findViewById(ids[j]);
                    String str = headStr[j];
                    if (i == j) {
                        txtview.setSelected(true);
                        if (isShengxu) {
                            txtview.setText(str + shengxu_jiantou);
                            isShengxu = false;
                            sortStr = paixuStr[i] + asc;
                        } else {
                            txtview.setText(str + jiangxu_jiantou);
                            isShengxu = true;
                            sortStr = paixuStr[i] + desc;
                        }
                    } else {
                        txtview.setSelected(false);
                        txtview.setText(str + " ");
                    }
                }
            }
        }

    }

    /**
     * 保存筛选数据
     */
    private void commitData() {
        YokaLog.d(TAG, "commitData()==saixuanMap.size is "+saixuanMap.size());
        // sortStr is set only by a tab click; before that the sort is sent empty (the server's
        // default order), not as the text "null".
        String sort = "sort="+(null == sortStr ? "" : sortStr);
        // Builds key=val1,val2 pairs joined by & after the sort part. Example: sortStr price_asc
        // and saixuanMap {k: {a: true, b: false, c: true}} give sort=price_asc&k=a,c. HashMap
        // iteration order is unspecified, so the order of groups, and of values within a group,
        // can vary.
        String saixuanparams = null;
        if(saixuanMap.size() > 0){
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, HashMap<String, Boolean>> map : saixuanMap.entrySet()) {
                String key = map.getKey();
                HashMap<String, Boolean> value = map.getValue();
                if (value == null || value.isEmpty()) {
                    continue;
                }
                // 只拼接选中的筛选项，没有选中项的key跳过
                StringBuilder vals = new StringBuilder();
                for (Map.Entry<String, Boolean> val : value.entrySet()) {
                    String valkey = val.getKey();
                    boolean valvalue = val.getValue();
                    if (valvalue) {
                        vals.append(valkey + ",");
                    }
                }
                if (vals.length() == 0) {
                    continue;
                }
                // Drops the trailing comma left by the loop; vals is non-empty here, so
                // lastIndexOf always finds one.
                vals.deleteCharAt(vals.lastIndexOf(","));
                sb.append(key + "=");
                sb.append(vals);
                sb.append("&");
            }
            // Groups whose values are all unchecked add nothing, so sb can still be empty here;
            // the check keeps deleteCharAt from getting -1.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.lastIndexOf("&"));
            }
            YokaLog.d(TAG, "commitData()==sort is "+sort+",sb.tostring()"+sb.toString());
            if(sb.length() > 0){
                saixuanparams = sort+"&"+sb.toString();
                Log.d(TAG, "commitData()==sort is "+sort+",sb.tostring()"+sb.toString()+",saixuanparams is "+saixuanparams);
            } else {
                // Every stored entry was unchecked, so only the sort part is sent.
                saixuanparams = sort;
            }
        }else{
            saixuanparams = sort;
        }
        // At this point saixuanparams always starts with sort= and is never null.
        sendBroadToCentre(saixuanparams);
        mActivity.showCenterContent();
    }

    /**
     * Receivers of RIGHT_MENU_SAIXUAN read the string from the right_params extra.
     */
    private void sendBroadToCentre(String saixuanparams) {
        Intent intent = new Intent();
        intent.setAction(ActionString.RIGHT_MENU_SAIXUAN);
        intent.putExtra("right_params",saixuanparams);
        mActivity.sendBroadcast(intent);

    }

    @Override
    protected void initView() {
        // initView runs only on the first onCreateView of the base class, so the receiver is
        // registered once until onDestroy removes it.
        mHandler = new Handler(this);
        registerReceiver();
        viewgroup = (LinearLayout) findViewById(R.id.viewgroup);
        findViewById(R.id.commit).setOnClickListener(this);
        initButtonListener();
    }

    /**
     * Tags the three tabs with 0 to 2 so setHeadButton can index headStr and paixuStr, and shows
     * the first tab as selected; sortStr still stays null until a real click.
     */
    private void initButtonListener() {
        View view = findViewById(R.id.head_button);
        for (int i = 0; i < ids.length; i++) {
            TextView tab = (TextView) view.findViewById(ids[i]);
            if (i == 0) {
                tab.setSelected(true);
            } else {
                tab.setSelected(false);
            }
            tab.setTag(i);
            tab.setOnClickListener(this);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        YokaLog.d(TAG, "onResume()==RightFg");
    }

    /**
     * 通过数据，绘制view
     */
    private void drawViewBydata() {
        // Rows are rebuilt only when the shared filter list has entries; with null or empty data
        // the old rows and saixuanMap stay as they were.
        ArrayList<GoodsFilter> filter = GoodsData.filter;
        if (null != filter && filter.size() != 0) {
            if (viewgroup.getChildCount() > 0) {
                viewgroup.removeAllViews();
            }
            saixuanMap.clear();
            YokaLog.d(TAG, "onResume()==RightFg=filter is " + filter);
            for (int i = 0; i < filter.size(); i++) {
                ArrayList<FilterItem> list = filter.get(i).list;
                final String titleName = filter.get(i).name;
                final String key = filter.get(i).key;
                // A group with no options adds neither a title row nor option rows.
                if (null != list && list.size() > 0) {
                    // j == -1 时绘制分类标题，其余绘制筛选项
                    for (int j = -1; j < list.size(); j++) {
                        // Each title and each option gets its own inflated row, so a group with
                        // three options adds four rows to viewgroup.
                        View itemView = mInflater.inflate(R.layout.right_menu_item, null);
                        TextView title = (TextView) itemView.findViewById(R.id.title);
                        LinearLayout content_ll = (LinearLayout) itemView.findViewById(R.id.content_ll);
                        CheckBox right_menu_checkBox = (CheckBox) itemView.findViewById(R.id.right_menu_checkBox);
                        TextView content = (TextView) itemView.findViewById(R.id.content);

                        if (-1 == j) {
                            content_ll.setVisibility(View.GONE);
                            title.setVisibility(View.VISIBLE);
                            if(StringUtil.checkStr(titleName)){
                                title.setText(titleName);
                            }
                        } else {
                            content_ll.setVisibility(View.VISIBLE);
                            title.setVisibility(View.GONE);
                            final String contentName = list.get(j).name;
                            final String val = list.get(j).val;
                            final String contentStr = key + "=" + val;
                            content.setText(contentName);
                            right_menu_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Unchecking stores false instead of removing the entry;
                                    // commitData skips false values.
                                    // One option map per filter group, so groups keep their own values.
                                    HashMap<String,Boolean> saixuanItemMap = saixuanMap.containsKey(key) ? saixuanMap.get(key) : new HashMap<String,Boolean>();
                                    saixuanItemMap.put(val, isChecked);
                                    saixuanMap.put(key,saixuanItemMap);
                                }
                            });
                        }
                        viewgroup.addView(itemView);
                    }
                }
            }
        }
    }

    /**
     * The receiver is registered on the host activity, so onDestroy must remove it through the
     * same activity.
     */
    private void registerReceiver() {
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionString.RIGHT_MENU_DATA);
        mActivity.registerReceiver(mReceiver, filter);
    }

    private void unRegisterReceiver() {
        // Nulling the field makes a second call do nothing instead of unregistering twice.
        if (null != mReceiver) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

    }

    /**
     * Toggles the visibility of the view it is given, starting from shown, so the first click
     * hides it.
     */
    private class ClickListener implements View.OnClickListener {
        boolean isShow = true;
        View content_ll;

        ClickListener(View content_ll) {
            this.content_ll = content_ll;
        }

        @Override
        public void onClick(View v) {
            if (isShow) {
                content_ll.setVisibility(View.GONE);
                isShow = false;
            } else {
                content_ll.setVisibility(View.VISIBLE);
                isShow = true;
            }
        }
    }
    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is the only one this fragment sends, from Receiver; returning false lets the
        // Handler go on to its own handleMessage.
        if (msg.what == 1) {
            drawViewBydata();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting through mHandler runs the rebuild as a separate message on the handler's
            // looper instead of inside onReceive.
            if (intent.getAction().equals(ActionString.RIGHT_MENU_DATA)) {
                mHandler.sendEmptyMessage(1);
            }
        }
    }
}
