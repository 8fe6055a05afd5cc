/*
 * Exercises the order, address and coupon screens against a local shop server, logging in through
 * the same service calls the log-in screen makes and then building screens directly. Many loads
 * run as AsyncTasks on real threads, so the checks wait with until, which idles the app in steps
 * until a condition holds; toast and shows build on it. The MyOrderActivity tests switch tabs by
 * clicking tab views and read the pull list's inner ListView; they subtract one from its adapter
 * count and click rows from position 1, so position 0 holds no order. Service objects also call
 * the server directly to place or cancel orders and to read an order's state back for the final
 * checks.
 */
package com.renlaren.glasses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.model.Address;
import com.renlaren.glasses.model.MyOrderInfo;
import com.renlaren.glasses.model.YouhuiquanItem;
import com.renlaren.glasses.net.service.AddressJsonService;
import com.renlaren.glasses.net.service.MyOrderJsonService;
import com.renlaren.glasses.net.service.OrderJsonService;
import com.renlaren.glasses.net.service.RegLoginJsonService;
import com.renlaren.glasses.ui.activity.*;
import com.renlaren.glasses.ui.adapter.YouhuiquanAdapter;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import launcher.AppLauncher;
import shopserver.ShopServer;

/** My orders, pay again, cancel, detail, refund, logistics, addresses and coupons. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * A new server per test; stopped in tearDown.
	 */
	private ShopServer server;

	@Before
	public void setUp() {
		server = AppLauncher.startServer();
		// The logged-in user lives in static UserData, and the next started activities are queued
		// on the application; clearing both keeps a previous test's login and screens out of this
		// one.
		UserData.userId = null;
		UserData.userToken = null;
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in by the calls the log-in screen makes (user/login, or sms/login + sms/verify without a password). */
	private void login(String phone, String pass) throws Exception {
		// Calls the app's own service so the server sees the same requests; without a password it
		// asks for an SMS code and reads that code back from the server.
		RegLoginJsonService s = new RegLoginJsonService(RuntimeEnvironment.getApplication());
		String r;
		if (pass != null) {
			r = s.sendPasswordToService(phone, pass);
		} else {
			s.getSmsVerify(phone, "login");
			r = s.sendSms_verify(phone, server.lastSmsCode(phone), "login");
		}
		// Both answers carry data.user_id and data.token; the app's later calls read them from
		// UserData.
		JSONObject d = new JSONObject(r).getJSONObject("data");
		UserData.userId = d.getString("user_id");
		UserData.userToken = d.getString("token");
		UserData.userPhone = phone;
	}

	private static <T extends Activity> T start(Class<T> cls, Intent i) {
		// setup runs create, start and resume; the idle after it lets the screen's first load
		// start.
		T a = Robolectric.buildActivity(cls, i).setup().get();
		AppLauncher.idle(1500);
		return a;
	}

	/** Lets the app run (its AsyncTasks on real threads) until the condition holds, at most about 20 s. */
	private static boolean until(BooleanSupplier cond) {
		// 100 rounds of 200 make the limit of about 20 s; the condition is checked once more and
		// returned, so it is false on timeout and callers assert it.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			AppLauncher.idle(200);
		}
		return cond.getAsBoolean();
	}

	private static boolean toast(String text) {
		// Only the latest toast counts, so a matching toast that another one followed does not.
		return until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static List<String> texts(Activity a) {
		return AppLauncher.visibleTexts(a.getWindow().getDecorView());
	}

	/**
	 * Substring match, for texts the app shows with a label in front or text after.
	 */
	private static boolean shows(Activity a, String s) {
		for (String t : texts(a)) {
			if (t.contains(s)) {
				return true;
			}
		}
		return false;
	}

	private static Activity next() {
		Activity a = AppLauncher.startNext();
		AppLauncher.idle(1500);
		return a;
	}

	/**
	 * Presses the positive button of the latest alert dialog, the confirm of a cancel or delete
	 * prompt.
	 */
	private static void confirmDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppLauncher.idle(1500);
	}

	/** The list shown in the current tab of MyOrderActivity (pull list) or a plain list view. */
	private static PullToRefreshListView pullList(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.myorder_pull_list);
	}

	private static void clickRow(ListView lv, int position) {
		// Builds a new row view for the position and passes the position as the id as well, as the
		// screen's item listener then receives them.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		AppLauncher.idle(500);
	}

	/**
	 * A newly built row, not the one on screen; clicks on its buttons run whatever listeners
	 * getView attached.
	 */
	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private MyOrderInfo orderInfo(String id) {
		// Reads an order back from the server, so the checks see its stored state and not what a
		// screen shows.
		return new MyOrderJsonService(RuntimeEnvironment.getApplication()).getMyOrderinfo(id);
	}

	private MyOrderActivity myOrders() {
		return start(MyOrderActivity.class, new Intent());
	}

	private Activity tab(MyOrderActivity a, int tabId) {
		a.findViewById(tabId).performClick();
		AppLauncher.idle(1500);
		return a;
	}

	// The five tabs, pull-up paging and pull-down reload, row click to the right screen.
	@Test
	public void myOrdersByState() throws Exception {
		login("13800000002", "abc123");
		OrderJsonService os = new OrderJsonService(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 10; i++) {
			// With the one unpaid order this account already has, 11 unpaid orders exist: a first
			// page of 10, one more on pull-up, then none.
			os.order_submit("9", "1", null, "3", null, null, null, null, null, "13800000002", "alipay", 0, null, null);
		}
		MyOrderActivity a = myOrders();
		final ListView lv = pullList(a).getRefreshableView();
		assertTrue(until(() -> lv.getAdapter().getCount() - 1 == 10));
		// The list must be laid out on screen as well as filled.
		assertTrue(lv.getGlobalVisibleRect(new android.graphics.Rect()));
		assertTrue(shows(a, "请在24小时内完成付款"));
		assertTrue(pullList(a).pullUp());
		assertTrue(until(() -> lv.getAdapter().getCount() - 1 == 11));
		// Row 11 is the order the pull-up added.
		assertTrue(AppLauncher.visibleTexts(row(lv, 11)).contains("￥259"));
		assertTrue(pullList(a).pullUp());
		// A second pull-up finds nothing more and only toasts.
		assertTrue(toast(a.getString(R.string.have_not_more_data)));
		assertTrue(pullList(a).pullDown());
		// Pull-down loads the first page again, so the count falls back from 11 to 10.
		assertTrue(until(() -> lv.getAdapter().getCount() - 1 == 10));
		// a row opens the unpaid order with its goods id (slip 5)
		clickRow(lv, 1);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(WaitingPayOrderActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("9", pay.getStringExtra("goods_id"));

		// Tabs 3, 4 and 5 each load their own list; the prices shown tell them apart, and tab 5
		// has no orders for this account.
		tab(a, R.id.tab3ll);
		assertTrue(until(() -> shows(a, "￥139")));
		clickRow(pullList(a).getRefreshableView(), 1);
		assertEquals(OrderDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tab(a, R.id.tab4ll);
		assertTrue(until(() -> shows(a, "￥39")));
		tab(a, R.id.tab5ll);
		assertTrue(until(() -> shows(a, "您还没有订单")));
		tab(a, R.id.tab3ll); // a tab seen before shows again
		assertTrue(until(() -> shows(a, "￥139")));
	}

	// A pull-down that comes back empty empties each tab (the rows of the load before stayed and stayed clickable).
	@Test
	public void emptyReloadClearsEachTab() throws Exception {
		login("13800000001", "123456");
		MyOrderActivity a = myOrders();
		for (int t : new int[] {R.id.tab1ll, R.id.tab2ll, R.id.tab3ll, R.id.tab4ll, R.id.tab5ll}) {
			// Each round logs in again because the round before left the account without orders
			// signed in.
			login("13800000001", "123456");
			tab(a, t);
			ListView lv = pullList(a).getRefreshableView();
			assertTrue(until(() -> lv.getAdapter().getCount() - 1 == 1));
			login("13800000003", null); // an account with no orders
			// Reloads the same tab under the account without orders; the rows from the load before
			// must go.
			assertTrue(pullList(a).pullDown());
			assertTrue(until(() -> lv.getAdapter().getCount() - 1 == 0));
			assertTrue(shows(a, "您还没有订单"));
		}
	}

	@Test
	public void emptyOrderList() throws Exception {
		// No password, so the SMS code path logs this account in.
		login("13800000003", null);
		MyOrderActivity a = myOrders();
		assertTrue(until(() -> shows(a, "您还没有订单")));
		assertEquals(0, pullList(a).getRefreshableView().getAdapter().getCount() - 1);
	}

	// Pay again by the order's way; the billing stand-ins answer unpaid and the order stays unpaid.
	@Test
	public void payUnpaidOrder() throws Exception {
		login("13800000001", "123456");
		MyOrderActivity a = myOrders();
		ListView lv = pullList(a).getRefreshableView();
		assertTrue(until(() -> shows(a, "立即支付")));
		// The row's pay button goes straight to the web pay screen for order 1, as the order was
		// placed.
		row(lv, 1).findViewById(R.id.payButton).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(ZhifubaoWebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("weburl").endsWith("order_id=1"));
		// A row click instead opens the unpaid order's screen, where radio1 is checked for this
		// order.
		clickRow(lv, 1);
		Activity w = next();
		assertTrue(until(() -> shows(w, "订单号：202401010001")));
		assertTrue(((RadioButton) w.findViewById(R.id.radio1)).isChecked());
		w.findViewById(R.id.confirm_pay).performClick();
		assertEquals(ZhifubaoWebActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		// Starting the web pay screen pays nothing, so the server still has the order unpaid.
		assertEquals("wait_payment", orderInfo("1").order_status);

		// a UnionPay order from its screen: the plug-in stand-in answers not paid
		login("13800000002", "abc123");
		Intent i = new Intent().putExtra("order_id", "6").putExtra("goods_id", "6").putExtra("goods_name", "x");
		Activity u = start(WaitingPayOrderActivity.class, i);
		assertTrue(until(() -> shows(u, "订单号：202401050006")));
		u.findViewById(R.id.confirm_pay).performClick();
		// The answer comes back on another thread, so the test waits for the started
		// PayResultActivity; peek leaves it queued, as until calls the check repeatedly.
		assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent res = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(PayResultActivity.class.getName(), res.getComponent().getClassName());
		assertTrue(res.getStringExtra("xml").contains("9999"));
		assertEquals("wait_payment", orderInfo("6").order_status);
	}

	// Cancel from the list row and from the unpaid order's screen (which then shows the cancelled order).
	@Test
	public void cancelOrder() throws Exception {
		login("13800000001", "123456");
		MyOrderActivity a = myOrders();
		ListView lv = pullList(a).getRefreshableView();
		assertTrue(until(() -> shows(a, "立即支付")));
		// The row's delete button asks first; confirming cancels the order, drops its row and
		// closes it on the server.
		row(lv, 1).findViewById(R.id.delete_order).performClick();
		confirmDialog();
		assertTrue(toast("订单已取消"));
		assertEquals(0, lv.getAdapter().getCount() - 1);
		assertEquals("closed", orderInfo("1").order_status);

		login("13800000002", "abc123");
		Activity w = start(WaitingPayOrderActivity.class, new Intent().putExtra("order_id", "6").putExtra("goods_id", "6"));
		assertTrue(until(() -> shows(w, "订单号：202401050006")));
		w.findViewById(R.id.cancle_order).performClick();
		confirmDialog();
		// On success the screen finishes and starts the cancelled order's screen, which next()
		// takes.
		assertTrue(until(w::isFinishing));
		Activity c = next();
		assertTrue(c instanceof CancleDetailActivity);
		assertTrue(until(() -> shows(c, "订单状态：已关闭")));
		assertEquals("closed", orderInfo("6").order_status);
	}

	// Order detail (paid order) and the cancelled order's detail, with the order time.
	@Test
	public void orderDetail() throws Exception {
		login("13800000001", "123456");
		MyOrderActivity a = myOrders();
		// Tab 2 of this account lists the paid order 2, which is not shipped yet.
		tab(a, R.id.tab2ll);
		assertTrue(until(() -> shows(a, "￥329")));
		clickRow(pullList(a).getRefreshableView(), 1);
		Activity d = next();
		assertTrue(until(() -> shows(d, "订单号：202401020002")));
		assertTrue(shows(d, "订单状态：待发货"));
		// The expected order time goes through DateUtil.getFullDate, so it follows that method's
		// format.
		assertTrue(shows(d, "下单时间：" + com.renlaren.glasses.utils.DateUtil.getFullDate(1704153600000L)));
		assertTrue(shows(d, "申请退款"));
		// Neither a bare order-number label nor a ship time may appear for an order not yet
		// shipped.
		assertFalse(texts(d).contains("订单号：") || shows(d, "发货时间"));
		tab(a, R.id.tab5ll);
		assertTrue(until(() -> shows(a, "￥117")));
		clickRow(pullList(a).getRefreshableView(), 1);
		Activity h = next();
		// A closed order opens HaveCancleDetailActivity, which hides the refund button.
		assertTrue(h instanceof HaveCancleDetailActivity);
		assertTrue(until(() -> shows(h, "订单状态：已关闭")));
		assertEquals(View.GONE, h.findViewById(R.id.shenqing_tuikuan).getVisibility());
	}

	// A cancelled order with a coupon shows the amount it was passed with two decimals.
	@Test
	public void discountedFinalPrice() throws Exception {
		login("13800000001", "123456");
		// Places an order of goods 2 through the service; the answer's order_id and order_amount
		// are used as given.
		JSONObject o = new JSONObject(new OrderJsonService(RuntimeEnvironment.getApplication())
				.order_submit("2", "1", "1", "1", null, null, null, null, null, "13800000001", "alipay", 0, null, null)).getJSONObject("data");
		String id = o.getString("order_id"), amount = o.getString("order_amount");
		assertTrue(new MyOrderJsonService(RuntimeEnvironment.getApplication()).order_cancel(id));
		MyOrderActivity a = myOrders();
		tab(a, R.id.tab5ll);
		// The list shows the amount as the server sends it, while both detail screens add two
		// decimals: an amount of 329 reads ￥329.00.
		assertTrue(until(() -> shows(a, "￥" + amount)));
		clickRow(pullList(a).getRefreshableView(), 1);
		Activity h = next();
		assertTrue(h instanceof HaveCancleDetailActivity);
		assertTrue(until(() -> shows(h, "订单状态：已关闭")));
		assertEquals("￥" + amount + ".00", ((TextView) h.findViewById(R.id.final_price)).getText().toString());
		// OrderDetailActivity built from the order id and goods_price must format the closed
		// order's amount the same way.
		Activity d = start(OrderDetailActivity.class, new Intent().putExtra("order_id", id).putExtra("goods_price", amount));
		assertTrue(until(() -> shows(d, "订单状态：已关闭")));
		assertEquals("￥" + amount + ".00", ((TextView) d.findViewById(R.id.final_price)).getText().toString());
	}

	private Activity refundScreen(Activity[] detail) {
		// Order 2 is the paid order whose detail offers a refund.
		Activity d = start(OrderDetailActivity.class, new Intent().putExtra("order_id", "2"));
		assertTrue(until(() -> shows(d, "申请退款")));
		d.findViewById(R.id.shenqing_tuikuan).performClick();
		detail[0] = d;
		// The refund screen is built from the intent the detail started for a result, so its
		// result can be fed back to that detail.
		return start(ApplyrefundActivity.class, shadowOf(d).getNextStartedActivityForResult().intent);
	}

	// Refund from the detail; the detail button then reads 退款处理中.
	@Test
	public void applyRefund() throws Exception {
		login("13800000001", "123456");
		Activity[] d = new Activity[1];
		Activity r = refundScreen(d);
		((EditText) r.findViewById(R.id.edit1)).setText("度数不合适");
		((EditText) r.findViewById(R.id.edit2)).setText("6222020200112233");
		r.findViewById(R.id.commit_tuikuan_refound).performClick();
		assertTrue(toast("提交成功"));
		assertTrue(r.isFinishing());
		// Result code 4 is the one fed back to the detail, which then changes its button text.
		assertEquals(4, shadowOf(r).getResultCode());
		shadowOf(d[0]).receiveResult(r.getIntent(), 4, null);
		assertTrue(shows(d[0], "退款处理中"));
		// The server marks the refund as 1; with the card number missing it stays 0.
		assertEquals(1, orderInfo("2").refund_status);
	}

	@Test
	public void refundWithEmptyCardNumber() throws Exception {
		login("13800000001", "123456");
		Activity r = refundScreen(new Activity[1]);
		((EditText) r.findViewById(R.id.edit1)).setText("度数不合适");
		r.findViewById(R.id.commit_tuikuan_refound).performClick();
		assertTrue(toast("您未提交支付卡号"));
		assertFalse(r.isFinishing());
		assertEquals(0, orderInfo("2").refund_status);
	}

	// Logistics from the shipped and finished lists, with states 1/3, 0 and 2.
	@Test
	public void logistics() throws Exception {
		login("13800000001", "123456");
		MyOrderActivity a = myOrders();
		tab(a, R.id.tab3ll);
		assertTrue(until(() -> shows(a, "查看物流")));
		// In the shipped tab the payButton reads 查看物流 and opens the logistics screen, which shows
		// the tracking steps and number.
		row(pullList(a).getRefreshableView(), 1).findViewById(R.id.payButton).performClick();
		Activity w = next();
		assertTrue(until(() -> shows(w, "快件已到达【上海浦东集散中心】")));
		assertTrue(shows(w, "快递单号：SF100200300"));

		login("13800000002", "abc123");
		MyOrderActivity b = myOrders();
		tab(b, R.id.tab3ll);
		assertTrue(until(() -> shows(b, "查看物流")));
		row(pullList(b).getRefreshableView(), 1).findViewById(R.id.payButton).performClick();
		// This account's shipped order has no tracking records, so the screen only toasts.
		next();
		assertTrue(toast("物流公司还没有更新记录哦~"));
		tab(b, R.id.tab4ll);
		assertTrue(until(() -> shows(b, "￥39")));
		// In the finished tab the bottomtext view opens logistics, and for this order the screen
		// only toasts.
		row(pullList(b).getRefreshableView(), 1).findViewById(R.id.bottomtext).performClick();
		next();
		assertTrue(toast("正在为您获取物流信息,请稍后再试~"));
	}

	private List<Address> addresses() {
		List<Address> l = new AddressJsonService(RuntimeEnvironment.getApplication()).getAddressList();
		// A null list from the service becomes an empty one, so size checks need no null case.
		return l == null ? new ArrayList<Address>() : l;
	}

	private ActivityController<ShouhuoAddreAdminActivity> admin() {
		ActivityController<ShouhuoAddreAdminActivity> c = Robolectric.buildActivity(ShouhuoAddreAdminActivity.class).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.shouhuo_addr_list);
		// Waits for either rows or the no-address text without asserting, since tests start both
		// with and without addresses.
		until(() -> lv.getAdapter().getCount() > 0 || shows(c.get(), "您还没有收货地址"));
		return c;
	}

	private static ListView addrList(Activity a) {
		return (ListView) a.findViewById(R.id.shouhuo_addr_list);
	}

	/** Opens the address detail of a row of the admin list, as its click does. */
	private static Activity detail(Activity admin, int position) {
		// Clicks the whole row, whose listener getView set, and takes the detail screen it starts.
		row(addrList(admin), position).performClick();
		return next();
	}

	// The address list with its default tick; set another default.
	@Test
	public void addressListAndSetDefault() throws Exception {
		login("13800000001", "123456");
		ActivityController<ShouhuoAddreAdminActivity> c = admin();
		ListView lv = addrList(c.get());
		// This account has two addresses; only the default, in row 0, shows the tick.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.duigou).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.duigou).getVisibility());
		Activity d = detail(c.get(), 1);
		assertTrue(shows(d, "上海市浦东新区"));
		d.findViewById(R.id.set_default_shouhuo_address).performClick();
		assertTrue(toast("已设为默认地址"));
		assertTrue(d.isFinishing());
		// The tick moves to row 1 at once; after the pause and resume the list reloads with the
		// new default first, and the server's first address is then id 2.
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.duigou).getVisibility());
		c.pause().resume();
		assertTrue(until(() -> AppLauncher.visibleTexts(row(lv, 0)).contains("上海市浦东新区")));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.duigou).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.duigou).getVisibility());
		assertEquals("2", addresses().get(0).addr_id);
	}

	@Test
	public void deleteDefaultAddress() throws Exception {
		login("13800000001", "123456");
		ActivityController<ShouhuoAddreAdminActivity> c = admin();
		ListView lv = addrList(c.get());
		Activity d = detail(c.get(), 0);
		d.findViewById(R.id.delete_shouhuo_address).performClick();
		confirmDialog();
		assertTrue(toast("地址已删除"));
		assertEquals(1, lv.getAdapter().getCount());
		List<Address> left = addresses();
		assertEquals(1, left.size());
		// Deleting the default leaves one address, which the server makes the new default.
		assertEquals(1, left.get(0).is_default);
		c.pause().resume();
		assertTrue(until(() -> row(lv, 0).findViewById(R.id.duigou).getVisibility() == View.VISIBLE));
		// the last one: the list empties (slip 17) and the no-address text shows
		d = detail(c.get(), 0);
		d.findViewById(R.id.delete_shouhuo_address).performClick();
		confirmDialog();
		assertTrue(toast("地址已删除"));
		c.pause().resume();
		assertTrue(until(() -> shows(c.get(), "您还没有收货地址")));
		assertEquals(0, lv.getAdapter().getCount());
	}

	// Add an address with the area picker, then edit it from its detail.
	@Test
	public void addAndEditAddress() throws Exception {
		// An account without addresses, so the one added is the only one.
		login("13800000003", null);
		ActivityController<ShouhuoAddreAdminActivity> c = admin();
		c.get().findViewById(R.id.rightTxt).performClick();
		Activity m = next();
		((EditText) m.findViewById(R.id.edit_name)).setText("王芳");
		((EditText) m.findViewById(R.id.edit_mob)).setText("13800000003");
		((EditText) m.findViewById(R.id.edit_detail)).setText("人民路1号");
		m.findViewById(R.id.shouhuoren_area).performClick();
		// The area picker opens a popup window; row 0 is picked in the province, city and district
		// lists, in that order.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int id : new int[] {R.id.province_list, R.id.city_list, R.id.district_list}) {
			clickRow((ListView) pop.findViewById(id), 0);
		}
		String area = ((TextView) m.findViewById(R.id.shouhuoren_area)).getText().toString();
		assertTrue(area.length() > 2);
		m.findViewById(R.id.rightImg).performClick();
		assertTrue(toast("地址已保存"));
		assertTrue(m.isFinishing());
		// Whatever was picked, the same text must be saved on the server as region_name.
		assertEquals(area, addresses().get(0).region_name);
		c.pause().resume();
		assertTrue(until(() -> addrList(c.get()).getAdapter().getCount() == 1));

		Activity d = detail(c.get(), 0);
		d.findViewById(R.id.rightImg).performClick();
		// Edit starts for a result; building ModifyAddrssActivity from that intent shows the saved
		// name and area.
		ShadowActivity.IntentForResult edit = shadowOf(d).getNextStartedActivityForResult();
		Activity e = start(ModifyAddrssActivity.class, edit.intent);
		assertEquals("王芳", ((EditText) e.findViewById(R.id.edit_name)).getText().toString());
		assertEquals(area, ((TextView) e.findViewById(R.id.shouhuoren_area)).getText().toString());
		((EditText) e.findViewById(R.id.edit_mob)).setText("13900000009");
		e.findViewById(R.id.rightImg).performClick();
		assertTrue(until(e::isFinishing));
		assertEquals(4, shadowOf(e).getResultCode());
		// Result code 4 with the editor's result intent makes the detail show the new phone.
		shadowOf(d).receiveResult(edit.intent, 4, shadowOf(e).getResultIntent());
		assertTrue(shows(d, "13900000009"));
		d.findViewById(R.id.rightImg).performClick(); // a second edit starts from the saved values
		assertEquals("13900000009", shadowOf(d).getNextStartedActivityForResult().intent.getStringExtra("shouhuoren_mob"));
		assertEquals(1, addresses().size());
		assertEquals("13900000009", addresses().get(0).phone_mob);
	}

	// Pick an address at checkout (request 5, result 6).
	@Test
	public void changeAddressAtCheckout() throws Exception {
		login("13800000001", "123456");
		Activity a = start(ChangeAddressActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.change_addr_list);
		assertTrue(until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		// Row 1 is the second address, id 2; the click hands it back with result code 6 and
		// finishes the screen.
		row(lv, 1).performClick();
		assertTrue(a.isFinishing());
		assertEquals(6, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("2", r.getStringExtra("addr_id"));
		assertEquals("上海市浦东新区", r.getStringExtra("shouhuoren_area"));
	}

	private Activity coupons() {
		return start(MyYouhuiquanActivity.class, new Intent());
	}

	private static ListView couponList(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.youhuiquan_pull_list)).getRefreshableView();
	}

	private static int stamp(View row) {
		ImageView img = (ImageView) row.findViewById(R.id.gaizhang_img);
		// 0 when the stamp is hidden, else the drawable resource it was made from, which tests
		// compare with R.drawable ids.
		return img.getVisibility() != View.VISIBLE ? 0 : shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	// Coupons now usable and the used ones, with stamps and paging.
	@Test
	public void myCoupons() throws Exception {
		login("13800000001", "123456");
		Activity a = coupons();
		// The first tab lists the usable coupons, and row 1 of them carries no stamp.
		assertTrue(until(() -> shows(a, "YH20A001") && shows(a, "YH50A002")));
		assertEquals(0, stamp(row(couponList(a), 1)));
		assertTrue(couponList(a).getGlobalVisibleRect(new android.graphics.Rect()));
		((PullToRefreshListView) a.findViewById(R.id.youhuiquan_pull_list)).pullUp();
		assertTrue(toast("没有更多数据了"));
		// The second tab lists the used coupons, whose rows carry the used stamp.
		a.findViewById(R.id.tab2ll).performClick();
		assertTrue(until(() -> shows(a, "YH10A003")));
		ListView lv = couponList(a);
		assertTrue(AppLauncher.visibleTexts(row(lv, 1)).contains("YH10A003"));
		assertEquals(R.drawable.youhuiquan_yishiyong, stamp(row(lv, 1)));
		a.findViewById(R.id.tab1ll).performClick(); // back to the tab seen before
		assertTrue(until(() -> shows(a, "YH20A001")));
	}

	@Test
	public void expiredCoupon() throws Exception {
		login("13800000001", "123456");
		Activity a = coupons();
		assertTrue(until(() -> shows(a, "YH20A001")));
		// The expired coupon is not in the usable tab but among the used ones.
		assertFalse(shows(a, "YH30A004"));
		a.findViewById(R.id.tab2ll).performClick();
		assertTrue(until(() -> shows(a, "YH30A004")));
		ListView lv = couponList(a);
		// Starts at 1 since position 0 holds no coupon; it returns at the expired row and fails if
		// no row has that code.
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			View r = row(lv, i);
			if (AppLauncher.visibleTexts(r).contains("YH30A004")) {
				assertEquals(R.drawable.youhuiquan_yiguoqi, stamp(r));
				return;
			}
		}
		fail("no expired coupon row");
	}

	// The More tab marks usable coupons from order/unpaycnt.
	@Test
	public void couponCountOnMoreTab() throws Exception {
		login("13800000001", "123456");
		Activity main = start(SlidingPresentshopActivity.class, new Intent());
		main.findViewById(R.id.tab3ll).performClick();
		AppLauncher.idle(300);
		View mark = main.findViewById(R.id.youhuiquan_count_txt);
		// The mark becomes visible once the count of usable coupons has loaded.
		assertTrue(until(() -> mark.getVisibility() == View.VISIBLE));
	}

	@Test
	public void couponRowReusedForAnUnusedCouponLosesTheStamp() {
		// Uses the adapter alone, with no screen or server.
		YouhuiquanAdapter adapter = new YouhuiquanAdapter(LayoutInflater.from(RuntimeEnvironment.getApplication()));
		YouhuiquanItem used = new YouhuiquanItem(), unused = new YouhuiquanItem();
		// State 2 gets the used stamp and state 1 none, as the assertions below check.
		used.state = 2;
		unused.state = 1;
		adapter.setData(new ArrayList<YouhuiquanItem>(Arrays.asList(used, unused)));
		View row = adapter.getView(0, null, null);
		assertEquals(R.drawable.youhuiquan_yishiyong, stamp(row));
		// Passing the stamped row as the view to reuse checks that getView hides the stamp again
		// for an unused coupon.
		assertEquals(0, stamp(adapter.getView(1, row, null)));
	}
}
