/*
 * Runs the order confirmation screen for a cart checkout. It takes the goods id, name and price
 * from the launching intent, loads coupons and the server address in the background, and lets the
 * user apply a coupon and an F code, request an SMS code, and pick web or client payment. Checkout
 * is a chain: CheckAsyncTask stores the SMS check status in check_Code, then AsyOrderCreate
 * submits the cart. On status 200 it saves the address and either pays through confitrmAndPay or
 * opens the success page. The discount handlers share mFinalPrice, money_Fromat and end_Price, and
 * worker threads report back through the main-thread handler.
 */
package com.renlaren.glasses.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.constants.ParamsKey;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.db.service.AddressAreaSelectService;
import com.renlaren.glasses.model.Friend_Code;
import com.renlaren.glasses.model.OrderInfo;
import com.renlaren.glasses.model.OrderInfoAddress;
import com.renlaren.glasses.model.OrderInfoCoupon;
import com.renlaren.glasses.net.HttpRequestHeader;
import com.renlaren.glasses.net.service.GouwucheService;
import com.renlaren.glasses.utils.CheckCodeUtils;
import com.renlaren.glasses.utils.Http_FCode;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.KeyBoardUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.renlaren.glasses.zhifu.ZhifubaoClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收订单信息,进入订单界面填写订单
 */
public class GowucheToOrderPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * goods_id holds the value passed under the cart ids key and is what both the order-info
     * request and the cart submission send. goods_price is the unit price text that several
     * methods parse as a double, so it has to be numeric.
     */
    private String goods_id, goods_price, shouhuoren_area_s, ucpn_amount, phoneNumber, Address_Detail_s, consignee, LargePrice;
    private String goods_name, goods_stock, count, payment_code, region_id, shouhuoren_region, addr_id, mUcpn_id;
    /**
     * coupon_sn and money are filled in by a successful F-code check. coupon_sn is sent with every
     * cart submission and stays null when no F code was accepted.
     */
    private String coupon_sn, money, mGoods_id;

    private Message msg;
    /**
     * mFinalPrice is the goods price minus the chosen coupon, which the coupon result clamps at 0,
     * and youhuiprice is that coupon's amount. end_Price is mFinalPrice minus the F-code amount,
     * and order_amount is the amount that order creation returns.
     */
    private double mFinalPrice, end_Price, youhuiprice, order_amount;
    /**
     * mYouhuiquanPos is the chosen coupon's position, -1 for none, and it makes a round trip
     * through the coupon list. num is never reassigned in this class, so it stays 1 and only
     * multiplies the unit price. check_Code is the status from the SMS code check and stays 0
     * until that check has run.
     */
    private int mYouhuiquanPos = -1, num = 1, check_Code;
    /**
     * This is the parsed F-code amount, 0.0 until an F code is accepted. Both the handler and the
     * coupon result subtract it from mFinalPrice, so the two discounts stack in whichever order
     * they are applied.
     */
    private double money_Fromat;
    private Button button_Check_Code, GOUWU_Check_FCode_Button, change_address_btn;
    private EditText check_Code_EditText, edit1, edit2, edit4, edit5;
    private RadioButton radio1, radio2;
    private TextView GOUWU_F_Code_TextView, shouhuoren_area, GOUWU_MAX_Conpun_Price, final_price_bottom_show;
    private TextView goods_price_bottom_show, youhuiquan_price_bottom_show, youhuiquan_price_bottom;
    TextView youhuiquntext1, youhuiquntext2, youhuiquntext3;
    private EditText GOUWU_F_Code_EditText;
    private View GOUWU_Get_F_Code, GOUWU_F_Code_Check;
    private RelativeLayout youhuiqun_rl;
    private OrderInfo mOrderInfo;


    private static final String TAG = "GowucheToOrderPayActivity";
    private SharedPreferences preferences;
    /**
     * Myedit is created in readShared and reused by writeToMyEdit, so readShared has to run before
     * any address is saved.
     */
    private SharedPreferences.Editor Myedit;
    private GouwucheService jsonService;
    private Friend_Code FCode_Clazz;
    /**
     * This is true while the F-code entry panel is hidden, and each tap on the F-code row flips
     * it.
     */
    private boolean hide_Flag = true;
    /**
     * The counter starts one above 60 because each tick decrements before it displays. The first
     * tick therefore shows 60, and the 61st tick shows the re-get text and stops.
     */
    private int Check_Code_Num = 61;
    private ViewGroup root;

    /**
     * F码,验证成功之后,得到F码的金额
     */
    private Handler handler = new Handler() {
        // Every message sent to this handler is the Friend_Code from the F-code worker, while the
        // countdown runnable is posted as a callback and never reaches handleMessage. Worked case:
        // money "5", coupon 10 and mFinalPrice 90 give "已减5元", "-￥15.0元", and end_Price 85.0 shown
        // as ￥85.00元.
        public void handleMessage(android.os.Message msg) {
            FCode_Clazz = (Friend_Code) msg.obj;
            coupon_sn = FCode_Clazz.getCoupon_sn();
            money = FCode_Clazz.getMoney();
            money_Fromat = Double.parseDouble(money);
            if (FCode_Clazz != null) {
                GOUWU_MAX_Conpun_Price.setVisibility(View.VISIBLE);
                // The cast to int drops the fraction, so an F code worth "5.5" is shown as 已减5元
                // while the full 5.5 is still subtracted.
                GOUWU_MAX_Conpun_Price.setText("已减" + (int) money_Fromat + "元");
                youhuiquan_price_bottom_show.setText("-￥" + (youhuiprice + money_Fromat) + "元");
                GOUWU_F_Code_Check.setVisibility(View.GONE);
                double order_amount_Format = order_amount;
                end_Price = mFinalPrice - money_Fromat;
                // Appending "0" to Java's double text gives two decimals only when one fractional
                // digit is shown, for example 85.0 becomes ￥85.00元. A zero or negative total is
                // shown as ￥0.00元.
                if (end_Price > 0)
                    final_price_bottom_show.setText("￥" + end_Price + "0元");
                else if (end_Price <= 0)
                    final_price_bottom_show.setText("￥0.00元");
            }

        }
    };
    /**
     * 计时器,获取验证码
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            // Each tick lowers the counter before showing it. The SMS button resets the counter to
            // 61 and removes any pending tick before starting a new run.
            Check_Code_Num--;
            if (Check_Code_Num > 0)
                button_Check_Code.setText(Check_Code_Num + " 秒后可重获验证码");
            else
                button_Check_Code.setText("点击重获验证码");
            // Rescheduled through the main-thread handler, so each tick runs on the UI thread one
            // second apart, until the tick that shows the re-get text.
            if (Check_Code_Num > 0)
                handler.postDelayed(this, 1000);

        }
    };


    @Override
    protected void onInit(Bundle savedInstanceState) {
        // The order of these steps matters. The layout must be set before any findViewById,
        // jsonService must exist before getOrderInfo uses it, and initParams must run before
        // initView, which parses goods_price.
        super.onInit(savedInstanceState);
        setContentView(R.layout.gouwuche_to_order_pay);
        // Keeps the soft keyboard closed when the screen opens, even though the screen holds
        // several edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        jsonService = new GouwucheService(mActivity);
        initParams();
        root = (ViewGroup) findViewById(R.id.root);
        initView();
        getOrderInfo();
    }

    private void initParams() {
        // getExtras() must return a bundle here. If goods_price is empty, mFinalPrice keeps its
        // initial 0.0.
        Bundle bundle = this.getIntent().getExtras();
        count = bundle.getString("check_count");
        goods_id = bundle.getString(ParamsKey.cart_ids);
        goods_name = bundle.getString("goods_name");// 商品标题
        goods_price = bundle.getString("goods_price");
        goods_stock = bundle.getString("stock");
        if (StringUtil.checkStr(goods_price)) {
            mFinalPrice = Double.parseDouble(goods_price);
        }
    }



    private void initView() {
        // Binds the views and listeners. readShared writes into edit1, edit2, edit4 and
        // shouhuoren_area, which is why it runs only after those four lookups.
        setLeftBtnBg(R.drawable.bt_back3, this);
        TextView mTitleName = (TextView) findViewById(R.id.textview_GouMai);
        mTitleName.setText(R.string.order_confirm);
        hideRightBtn();
        findViewById(R.id.shouhuoren_area_selected).setOnClickListener(this);
        // Float.parseFloat throws on a null or non-numeric goods_price, so the screen needs a
        // numeric price extra in order to open.
        float price = Float.parseFloat(this.goods_price);
        youhuiqun_rl = (RelativeLayout) findViewById(R.id.youhuiqun_rl);
        youhuiqun_rl.setOnClickListener(this);
        change_address_btn = (Button) findViewById(R.id.change_address_btn);
        // Switching to another address is offered only when a user id is set; otherwise the button
        // keeps its layout visibility and has no listener.
        if(StringUtil.checkStr(UserData.userId)) {
            change_address_btn.setVisibility(View.VISIBLE);
            change_address_btn.setOnClickListener(this);
        }
        youhuiquan_price_bottom = (TextView) findViewById(R.id.youhuiquan_price_bottom);
        youhuiquan_price_bottom.setText("优惠金额:");

        edit1 = (EditText) findViewById(R.id.edit1);
        edit2 = (EditText) findViewById(R.id.edit2);
        shouhuoren_area = (TextView) findViewById(R.id.shouhuoren_area);
        edit4 = (EditText) findViewById(R.id.edit4);
        edit5 = (EditText) findViewById(R.id.edit5);

        readShared();
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        findViewById(R.id.zhifubao_web).setOnClickListener(this);
        findViewById(R.id.zhifubao_client).setOnClickListener(this);
        findViewById(R.id.confirm_and_pay).setOnClickListener(this);
        // When a user id is set, the sender-phone block is hidden.
        if(StringUtil.checkStr(UserData.userId)) {
            findViewById(R.id.fahuoren_mob).setVisibility(View.GONE);
        }


        GOUWU_Get_F_Code = findViewById(R.id.GOUWU_Get_F_Code);
        GOUWU_F_Code_TextView = (TextView) findViewById(R.id.GOUWU_F_Code_TextView);
        GOUWU_MAX_Conpun_Price = (TextView) findViewById(R.id.GOUWU_MAX_Conpun_Price);
        GOUWU_F_Code_Check = findViewById(R.id.GOUWU_F_Code_Check);
        GOUWU_F_Code_EditText = (EditText) findViewById(R.id.GOUWU_F_Code_EditText);
        GOUWU_Check_FCode_Button = (Button) findViewById(R.id.GOUWU_Check_FCode_Button);
        // Each tap shows or hides the F-code entry panel according to hide_Flag.
        GOUWU_Get_F_Code.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hide_Flag) {
                    GOUWU_F_Code_Check.setVisibility(View.VISIBLE);
                    hide_Flag = false;
                } else {
                    GOUWU_F_Code_Check.setVisibility(View.GONE);
                    hide_Flag = true;
                }
            }
        });
        // Validation happens on the server. A worker thread fetches the code's JSON and, on status
        // 200, sends a Friend_Code to the main-thread handler, which applies the discount. Empty
        // input only shows a toast.
        GOUWU_Check_FCode_Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String F_String = GOUWU_F_Code_EditText.getText().toString().trim();
                if (StringUtil.checkStr(F_String)) {
                    new Thread() {
                        public void run() {
                            Http_FCode http_FCode = new Http_FCode();
                            String FCode_result = http_FCode.getFCodeString(F_String);
                            FCode_Clazz = new Friend_Code();
                            try {
                                JSONObject Fobject = new JSONObject(FCode_result);
                                if (Fobject.getInt("status") == 200) {
                                    JSONObject object_data = Fobject.getJSONObject("data");
                                    coupon_sn = object_data.getString("coupon_sn");
                                    money = object_data.getString("money");
                                    FCode_Clazz.setCoupon_sn(coupon_sn);
                                    FCode_Clazz.setMoney(money);
                                    msg = new Message();
                                    msg.obj = FCode_Clazz;
                                    handler.sendMessage(msg);
                                } else {
                                    // Toast needs a Looper on the calling thread, so this worker
                                    // prepares one, shows the message and then enters loop(),
                                    // which keeps the thread running to process it.
                                    Looper.prepare();
                                    Toast.makeText(mActivity, R.string.Check_F_Code, 3).show();
                                    Looper.loop();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    Toast.makeText(mActivity, "F码输入错误,请重新输入", 3).show();
                }
            }
        });

        button_Check_Code = (Button) findViewById(R.id.button_Check_Code);
        check_Code_EditText = (EditText) findViewById(R.id.check_Code_EditText);

        // Requests an SMS code for the number typed in edit5. An empty number does nothing.
        button_Check_Code.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String phone_number = edit5.getText().toString();
                if (StringUtil.checkStr(phone_number)) {
                    new Thread() {
                        public void run() {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            HttpRequestHeader httpRequestHeader = new HttpRequestHeader();
                            try {
                                // The request path carries the phone number as user_name, and
                                // HttpRequestHeader builds the connection for it.
                                HttpURLConnection connection = httpRequestHeader.constructHeader(mActivity, "sms/login?type=auto&user_name=" + phone_number);
                                connection.connect();
                                InputStream inputStream = connection.getInputStream();// 获取输入流对象，用于读取数据
                                byte[] buffer = new byte[1024]; // 用于存放循环读取的临时数据
                                int rc = 0; // 用于记录每次循环读取的数据量
                                // Reads the response in 1024-byte chunks into out until the end of
                                // the stream, then parses the whole body as one JSON object.
                                while ((rc = inputStream.read(buffer)) != -1) {
                                    out.write(buffer, 0, rc);// 将buffer中的数据写到out中
                                    out.flush();
                                }
                                JSONObject jsonObject = new JSONObject(out.toString());
                                // Only status 200 changes anything. Other statuses and any
                                // exception leave the button as it was, and exceptions are only
                                // printed.
                                if ((jsonObject.getInt("status") == 200)) {
                                    Looper.prepare();
                                    Toast.makeText(mActivity, "验证码已发送", 3).show();
                                    // Posting to handler from this worker thread still runs the
                                    // countdown on the main thread, because handler belongs to the
                                    // main looper. A countdown still running is replaced by a new one.
                                    handler.removeCallbacks(runnable);
                                    Check_Code_Num = 61;
                                    handler.postDelayed(runnable, 1000);
                                    Looper.loop();
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        });

        goods_price_bottom_show = (TextView) findViewById(R.id.goods_price_bottom_show);
        youhuiquan_price_bottom_show = (TextView) findViewById(R.id.youhuiquan_price_bottom_show);
        final_price_bottom_show = (TextView) findViewById(R.id.final_price_bottom_show);
        // Sets the initial totals with no coupon and no F code. For example, price 99.0 shows
        // ￥99.00元 twice, and the discount shows -￥0.00元 because money_Fromat is 0.0.
        goods_price_bottom_show.setText("￥" + mFinalPrice + "0元");
        youhuiquan_price_bottom_show.setText("-￥" + money_Fromat + "0元");
        final_price_bottom_show.setText("￥" + mFinalPrice + "0元");
    }

    @Override
    public void onClick(View view) {
        // The checkout button only starts the chain, CheckAsyncTask followed by AsyOrderCreate.
        // The price parse after the switch runs on every tap, so goods_price has to stay numeric.
        switch (view.getId()) {
            case R.id.youhuiqun_rl:
                Intent intent = new Intent(mActivity, YouhuiquanListActivity.class);
                // The current position and unit price go to the coupon list. Its answer comes back
                // in onActivityResult under COUPN_RESULTCODE.
                intent.putExtra("youhuiquanList", mYouhuiquanPos);
                intent.putExtra("goods_price", Double.parseDouble(goods_price));
                mActivity.startActivityForResult(intent, ActionString.COUPN_REQUESTCODE);
                break;
            case R.id.change_address_btn:
                Intent addressIntent = new Intent(mActivity, ChangeAddressActivity.class);
                mActivity.startActivityForResult(addressIntent, ActionString.CHANGE_ADDR_REQUESTCODE);
                break;
            case R.id.shouhuoren_area_selected:
                KeyBoardUtil.hideKeyboard(mActivity,root);
                YokaLog.d(TAG,"case R.id.shouhuoren_area_selected==shouhuoren_region is "+shouhuoren_region);
                // The area picker opens only for a guest or when the server gave no region;
                // otherwise the server's region stays as it is.
                if(!StringUtil.checkStr(UserData.userId)||!StringUtil.checkStr(shouhuoren_region)) {
                    new AddressAreaSelectService(mActivity, mInflater, root, shouhuoren_area);
                }
                break;
            case R.id.confirm_and_pay:
                // A new task is created on each tap because an AsyncTask instance can execute only
                // once.
                CheckAsyncTask checkAsyncTask = new CheckAsyncTask();
                checkAsyncTask.execute();
                break;
            case R.id.leftImg:
                finish();
                break;
            case R.id.zhifubao_client:
                // The two rows set the radios by hand, so after either tap exactly one is checked.
                // The client row picks radio2 and the web row picks radio1.
                radio1.setChecked(false);
                radio2.setChecked(true);
                break;
            case R.id.zhifubao_web:
                radio1.setChecked(true);
                radio2.setChecked(false);
                break;
        }

        double price = Double.parseDouble(goods_price);
        int integerPrice = (int) price;
        String priceStr = String.valueOf(integerPrice);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running SMS countdown so no later tick updates the button after the activity is
        // gone.
        handler.removeCallbacks(runnable);
    }

    /**
     * Starts payment for an order the server has created. order_amount is the server's amount
     * text, not the locally computed end_Price.
     */
    private void confitrmAndPay(String order_id, final String order_sn, String order_amount, String tn) {
        if (Float.parseFloat(order_amount) <= 0) {
            new Thread() {
                public void run() {
                    jsonService.cartSubmit(goods_id, num + "", mUcpn_id, addr_id, consignee, region_id,
                            shouhuoren_area.getText().toString().trim(), edit4.getText().toString(),
                            edit2.getText().toString(), edit5.getText().toString(), payment_code, coupon_sn);
                    Looper.prepare();
                    Toast.makeText(mActivity, "购买成功", 3).show();
                    Looper.loop();
                }
            }.start();
        } else {
            // radio1 means web payment and radio2 means client payment. AsyOrderCreate only
            // submits once one of them has set payment_code.
            ZhifubaoClient client = new ZhifubaoClient(mActivity);
            YokaLog.d(TAG, "开始支付==radio1 is " + radio1.isChecked() + "radio2 is " + radio2.isChecked());

            if (radio1.isChecked()) {
                Bundle b = new Bundle();
                // Web payment builds a URL from order_id and forwards it, together with the goods
                // data, to ZhifubaoWebActivity.
                String zhifuUrl = client.callZhifuByWeb(order_id);
                YokaLog.d(TAG, "confitrmAndPay（）==zhifuUrl is " + zhifuUrl);
                b.putString("weburl", zhifuUrl);
                forwardZhifusuccess(b, order_amount);
            } else if (radio2.isChecked()) {

                String zhifuprice = String.valueOf(mFinalPrice);
                String subject = goods_name;
                String body = goods_name;
                YokaLog.d(TAG, "confitrmAndPay()==zhifuprice is " + zhifuprice + ",subject is " + subject + ",body is " + body + ",order_sn is " + order_sn);
                // Client payment passes the goods id, name, quantity and server amount, then
                // charges order_sn for that amount, with goods_name as both subject and body.
                client.setParams(mGoods_id, null, goods_name, num + "", order_amount);
                client.clientZhifubao(order_sn, subject, body, order_amount);
            }
        }
    }

    /**
     * Fills the bundle for the web payment page, using the server amount as goods_price and an
     * empty image.
     */
    private void forwardZhifusuccess(Bundle b, String order_amount) {
        b.putString("goods_img", "");
        b.putString("goods_name", goods_name);
        b.putString("goods_num", num + "");
        b.putString("goods_price", order_amount);
        b.putString("goods_id", mGoods_id);
        IntentUtil.activityForward(mActivity, ZhifubaoWebActivity.class, b, true);

    }

    private void getOrderInfo() {
        // Loads the order data in the background, and the result lands in
        // AsyOrderIndex.onPostExecute on the main thread.
        AsyOrderIndex asyOrderIndex = new AsyOrderIndex();
        asyOrderIndex.execute();
    }


    private class AsyOrderIndex extends MyAsyncTask {
        @Override
        protected OrderInfo doInBackground(Object... paramses) {
            // String concatenation turns a null goods_id into the text "null" before it is sent.
            return jsonService.gouwuche_orderindex(goods_id+"");
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A null result leaves the screen as readShared filled it.
            if (o != null) {
                mOrderInfo = (OrderInfo) o;
                mGoods_id = mOrderInfo.goods == null ? null : mOrderInfo.goods.goods_id;
                // A server address locks the area picker before the fields below are filled.
                isEditAddressRegion();
                ArrayList<OrderInfoCoupon> youhuiquanList = mOrderInfo.coupon;
                if (null != mOrderInfo.coupon && mOrderInfo.coupon.size() > 0) {
                    youhuiqun_rl.setVisibility(View.VISIBLE);
                    mContext.setCouponList(youhuiquanList);
                    // These views are looked up only here, yet onActivityResult's coupon case
                    // writes to them, so that case relies on this branch having run.
                    youhuiquntext1 = (TextView) findViewById(R.id.youhuiquntext1);
                    youhuiquntext2 = (TextView) findViewById(R.id.youhuiquntext2);
                    youhuiquntext3 = (TextView) findViewById(R.id.youhuiquntext3);
                    // Until a coupon is chosen, the row advertises the first coupon's amount.
                    // LargePrice keeps that amount so that clearing a coupon later can restore the
                    // text.
                    if (!StringUtil.checkStr(ucpn_amount)) {
                        LargePrice = mOrderInfo.coupon.get(0).amount;
                        youhuiquntext1.setText("使用优惠券，立减");
                        youhuiquntext2.setText(mOrderInfo.coupon.get(0).amount);
                        youhuiquntext3.setText("元");
                    }
                } else {
                    youhuiqun_rl.setVisibility(View.GONE);
                }
                OrderInfoAddress orderInfoAddress = mOrderInfo.address;
                // Server address values replace the ones loaded from preferences, and setEditext
                // locks each field it fills.
                if (orderInfoAddress != null) {
                    addr_id = orderInfoAddress.addr_id;
                    String shouhuoren_name = orderInfoAddress.consignee;
                    setEditext(edit1, shouhuoren_name);
                    String shouhuoren_phone = orderInfoAddress.phone_mob;
                    setEditext(edit2, shouhuoren_phone);
                    shouhuoren_region = orderInfoAddress.region_name;
                    if (StringUtil.checkStr(shouhuoren_region)) {
                        shouhuoren_area.setText(shouhuoren_region);
                    }
                    String detail_address = orderInfoAddress.address;
                    setEditext(edit4, detail_address);
                }
            }
        }
    }
    private void isEditAddressRegion(){
        // With a server address, the area row stops reacting to taps and its arrow is hidden;
        // without one, the arrow is shown.
        YokaLog.d(TAG,"isEditAddressRegion==shouhuoren_region is "+shouhuoren_region);
        if(mOrderInfo != null && mOrderInfo.address != null){
            if (mOrderInfo != null && mOrderInfo.address != null) {
                findViewById(R.id.shouhuoren_area_selected).setOnClickListener(null);
                findViewById(R.id.area_right_jiantou).setVisibility(View.GONE);
            }
        }else {
            findViewById(R.id.area_right_jiantou).setVisibility(View.VISIBLE);
        }
    }
    private void setEditext(EditText edit, String name) {
        // An empty value leaves the field editable with its previous text. A non-empty value is
        // shown and then locked by turning off focusability.
        if (StringUtil.checkStr(name)) {
            edit.setText(name);
            edit.setFocusableInTouchMode(false);  // 不能获取焦点
            edit.setFocusable(false);
            KeyBoardUtil.hideKeyboard(mActivity, root);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode rather than requestCode, so each called screen has to return
        // its own result code.
        switch (resultCode) {
            case ActionString.CHANGE_ADDR_RESULTCODE:
                if (data != null) {
                    String shouhuoren_name = data.getStringExtra("shouhuoren_name");
                    String shouhuoren_area = data.getStringExtra("shouhuoren_area");
                    String detail_address = data.getStringExtra("detail_address");
                    String shouhuoren_mob = data.getStringExtra("shouhuoren_mob");
                    // addr_id is replaced even when the extra is missing, in which case it becomes
                    // null. The text fields change only for non-empty values.
                    addr_id = data.getStringExtra("addr_id");
                    if (StringUtil.checkStr(shouhuoren_name)) {
                        edit1.setText(shouhuoren_name);
                    }
                    if (StringUtil.checkStr(shouhuoren_area)) {
                        this.shouhuoren_area.setText(shouhuoren_area);
                    }
                    if (StringUtil.checkStr(detail_address)) {
                        edit4.setText(detail_address);
                    }
                    if (StringUtil.checkStr(shouhuoren_mob)) {
                        edit2.setText(shouhuoren_mob);
                    }
                }
                break;
            case ActionString.COUPN_RESULTCODE:
                if (data != null) {
                    // An empty amount means no coupon: the price returns to num times the unit
                    // price, the LargePrice hint comes back and youhuiprice becomes 0. Otherwise,
                    // for example, price 100 with coupon 20 gives mFinalPrice 80, and a coupon
                    // larger than the price clamps the result to 0.
                    mYouhuiquanPos = data.getIntExtra("youhuiquanList", -1);
                    TextView youhui_price = (TextView) findViewById(R.id.youhui_price);
                    View jine_divider_line = findViewById(R.id.jine_divider_line);

                    String ucpn_id = data.getStringExtra("ucpn_id");
                    ucpn_amount = data.getStringExtra("amount");
                    // mUcpn_id is replaced even when no coupon was chosen, and it is the coupon id
                    // sent with the cart submission.
                    mUcpn_id = ucpn_id;
                    double dajia = Double.parseDouble(goods_price);
                    YokaLog.d(TAG, "onActivityResult()==ucpn_amount is " + ucpn_amount);
                    if (!StringUtil.checkStr(ucpn_amount)) {
                        jine_divider_line.setVisibility(View.GONE);
                        youhui_price.setVisibility(View.GONE);
                        mFinalPrice = num * dajia;
                        youhuiquntext1.setText("使用优惠券，立减");
                        youhuiquntext2.setText(LargePrice);
                        youhuiquntext3.setText("元");
                        youhuiprice = 0;
                    } else {

                        youhuiquntext1.setText("已使用优惠券：");
                        youhuiquntext2.setText(ucpn_amount);
                        youhuiquntext3.setText("元");
                        youhuiprice = Double.parseDouble(ucpn_amount);
                        double finalprice = num * dajia - youhuiprice;
                        jine_divider_line.setVisibility(View.VISIBLE);
                        youhui_price.setVisibility(View.VISIBLE);
                        youhui_price.setText("-￥" + ucpn_amount);
                        if (finalprice < 0) {
                            finalprice = 0.00;
                        }
                        mFinalPrice = finalprice;
                    }
                    // The F-code amount is applied on top of the coupon. With coupon 20 and F code
                    // 5, the bottom row shows -￥25.0元, and end_Price 75.0 shows as ￥75.00元.
                    youhuiquan_price_bottom_show.setText("-￥" + (youhuiprice + money_Fromat) + "元");
                    end_Price = mFinalPrice - money_Fromat;
                    final_price_bottom_show.setText(end_Price > 0 ? "￥" + end_Price + "0元" : "￥0.00元");
                }
                break;
        }
    }

    public void readShared() {
        // Fills the four address views from the "Address" preferences, each defaulting to an empty
        // string, and creates Myedit for writeToMyEdit.
        preferences = getSharedPreferences("Address", MODE_PRIVATE);
        Myedit = preferences.edit();
        if (preferences.toString() != "") {
            consignee = preferences.getString("consignee", "");
            phoneNumber = preferences.getString("phoneNumber", "");
            shouhuoren_area_s = preferences.getString("shouhuoren_area", "");
            Address_Detail_s = preferences.getString("Address_Detail", "");

            edit1.setText(consignee);
            edit2.setText(phoneNumber);
            shouhuoren_area.setText(shouhuoren_area_s);
            edit4.setText(Address_Detail_s);
        }
    }

    public void writeToMyEdit() {
        // Saves only when the name, area and detail are non-empty and the phone passes isMobileNO.
        // commit writes synchronously, and this runs once the server accepts an order.
        if (StringUtil.checkStr(edit1.getText().toString().trim()) && StringUtil.isMobileNO(edit2.getText().toString()) && StringUtil.checkStr(shouhuoren_area.getText().toString()) && StringUtil.checkStr(edit4.getText().toString())) {
            Myedit.putString("consignee", edit1.getText().toString().trim());
            Myedit.putString("phoneNumber", edit2.getText().toString());
            Myedit.putString("shouhuoren_area", shouhuoren_area.getText().toString());
            Myedit.putString("Address_Detail", edit4.getText().toString());
            Myedit.commit();
        }
    }

    private class AsyOrderCreate extends AsyncTask<String, Void, String> {
        private ProgressDialog pdialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Submits the cart behind a progress dialog, and the server reply decides between
            // payment, the success page and an error toast.
            pdialog = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.data_loading_waiting));
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            consignee = edit1.getText().toString();
            shouhuoren_area_s = shouhuoren_area.getText().toString().trim();
            phoneNumber = edit2.getText().toString();
            Address_Detail_s = edit4.getText().toString();
            // Maps radio1 to "alipay" and radio2 to "appalipay". Once set, payment_code keeps its
            // value for later submissions.
            if (radio1.isChecked()) {
                payment_code = "alipay";
            }
            if (radio2.isChecked()) {
                payment_code = "appalipay";
            }
            // With no payment method the result stays null, so onPostExecute also shows the server
            // or network error toast.
            if (!StringUtil.checkStr(payment_code)) {
                ToastUtil.showToast(mActivity, R.string.choose_one_way_to_zhifu, null, true);
            } else {
                YokaLog.d(TAG, "addr_id is " + addr_id);
                result = jsonService.cartSubmit(goods_id, num + "", mUcpn_id, addr_id, consignee, region_id, shouhuoren_area_s, Address_Detail_s, phoneNumber, edit5.getText().toString(), payment_code, coupon_sn);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any outcome is handled, errors included.
            if(pdialog != null && pdialog.isShowing()){
                pdialog.dismiss();
                pdialog = null;
            }
            if (result == null) {
                ToastUtil.showToast(mActivity, R.string.server_or_net_error, null, true);
            } else {
                YokaLog.d(TAG, "result is " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    if (200 == status) {
                        YokaLog.d(TAG, "status is 200 200");
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            // The address is saved as soon as the server accepts the order, before
                            // any payment starts.
                            writeToMyEdit();
                            String order_id = dataObj.optString("order_id");
                            String order_sn = dataObj.optString("order_sn");
                            // The server's amount as it is, e.g. 12.5; confitrmAndPay gets its text.
                            order_amount = dataObj.optDouble("order_amount", 0);
                            String cart_ids = dataObj.optString("cart_ids");
                            String tn = dataObj.optString("tn");
                            YokaLog.d(TAG, "confitrmAndPay==,order_id is " + order_id + ",order_amount is " + order_amount);
                            // check_Code is 0 until CheckAsyncTask has run and is 200 only when
                            // the SMS code was accepted. Any other value shows a message instead
                            // of paying, but by then the order already exists on the server. An
                            // amount of 0 has nothing to pay: the success page follows below.
                            if (check_Code == 200) {
                                if (order_amount > 0)
                                    confitrmAndPay(order_id, order_sn, dataObj.optString("order_amount"), tn);
                            } else if ("".equals(check_Code_EditText.getText().toString())) {
                                Toast.makeText(mActivity, "验证码不能为空", 3).show();
                            } else if (!"".equals(check_Code_EditText.getText().toString().trim())) {
                                Toast.makeText(mActivity, "验证码错误,请重新输入", 3).show();
                            }
                            // Runs independently of the check_Code branch above. A missing
                            // "order_amount" key yields 0, so that case also lands here.
                            if (order_amount <= 0) {
                                Bundle b = new Bundle();
                                b.putString("goods_img", "");
                                b.putString("goods_name", goods_name);
                                b.putString("goods_num", num + "");
                                // The success page gets end_Price unless that exceeds goods_price.
                                // If neither an F code nor a coupon result has set end_Price, it
                                // is still 0.0 and "0.0" is sent.
                                if (end_Price > Double.parseDouble(goods_price))
                                    b.putString("goods_price", goods_price + "");
                                else
                                    b.putString("goods_price", end_Price + "");
                                b.putString("goods_id", mGoods_id);
                                b.putString(ParamsKey.cart_ids, cart_ids);
                                IntentUtil.activityForward(mActivity, ZhifuSuccessActivity.class, b, true);
                            }
                        } else {
                            ToastUtil.showToast(mActivity, 0, "订单请求出错啦", true);
                        }
                    } else {
                        // A non-200 reply shows the server's error_detail when one is present, and
                        // a generic message otherwise.
                        String error_detail = jsonObject.optString("error_detail");
                        if (StringUtil.checkStr(error_detail)) {
                            ToastUtil.showToast(mActivity, 0, error_detail, true);
                        } else {
                            ToastUtil.showToast(mActivity, 0, "订单请求错误", true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 异步验证验证码错误与否
     */
    private class CheckAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Reads the typed code and the phone number from edit5 and returns the status text
            // from CheckCodeUtils.
            String check_Code_string = check_Code_EditText.getText().toString();
            final String phoneNuber = edit5.getText().toString();
            CheckCodeUtils checkCodeUtils = new CheckCodeUtils();
            return checkCodeUtils.getCheckCode(mActivity, phoneNuber, check_Code_string);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // result must be a decimal integer string, otherwise parseInt throws before any order
            // is created. Any parsed value, 200 or not, goes on to AsyOrderCreate.
            check_Code = Integer.parseInt(result);
            new AsyOrderCreate().execute();
        }
    }
}
