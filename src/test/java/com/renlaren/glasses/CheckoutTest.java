/*
 * Runs the order confirmation, cart, coupon and F-code screens and both payment paths against a
 * live ShopServer, checking shown totals against what the server records. Helpers build each
 * screen the app asks for from its started intent: next and AppLauncher.startNext for plain
 * starts, child and back for screens started for a result. child and back share the asked field,
 * so back must follow its own child. settle idles until the AsyncTask pool and main looper stay
 * quiet, while until polls a condition for work the app runs on its own threads. Login lives in
 * UserData statics, cleared before each test, and api and lastOrder read the server with the app's
 * own headers.
 */
package com.renlaren.glasses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.standin.PayStandIn;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.net.HttpRequestHeader;
import com.renlaren.glasses.model.OrderInfo;
import com.renlaren.glasses.net.service.LocalCachService;
import com.renlaren.glasses.net.service.OrderJsonService;
import com.renlaren.glasses.net.service.RegLoginJsonService;
import com.renlaren.glasses.ui.activity.*;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import launcher.AppLauncher;
import shopserver.ShopServer;

/** Order confirmation, cart, checkout and payment through the real screens against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/**
	 * Fresh per test; its SMS codes, table rows and host URL are read by the assertions.
	 */
	private ShopServer server;

	@Before
	public void setUp() {
		server = AppLauncher.startServer();
		// UserData holds the login statically across tests; clearing both fields makes each test a
		// guest until login runs.
		UserData.userId = null;
		UserData.userToken = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void login(String phone, String pass) throws Exception {
		// Logs in through the app's own service and copies the returned user_id and token into
		// UserData, as the app would after its login screen.
		JSONObject d = new JSONObject(new RegLoginJsonService(RuntimeEnvironment.getApplication())
				.sendPasswordToService(phone, pass)).getJSONObject("data");
		UserData.userId = d.getString("user_id");
		UserData.userToken = d.getString("token");
	}

	/** A GET with the app's own headers (the logged-in user's). */
	private JSONObject api(String path) throws Exception {
		// The connection carries headers built from UserData, so the server answers for the
		// logged-in user or for the guest.
		HttpURLConnection c = HttpRequestHeader.constructHeader(RuntimeEnvironment.getApplication(), path);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads byte by byte to the end of the stream, then decodes the whole body as UTF-8 JSON.
		for (int n; (n = in.read()) != -1; ) out.write(n);
		return new JSONObject(out.toString("UTF-8"));
	}

	/** Goods detail, buy button, then the order confirmation the app opens. */
	private Activity confirm(String goodsId) {
		// Each setup and click is followed by settle so the detail's and the buy button's requests
		// finish before the next step.
		Activity detail = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goods_id", goodsId)).setup().get();
		settle();
		detail.findViewById(R.id.goumai_up_ll).performClick();
		settle();
		// The buy button is expected to start OrderConfirmActivity as the next started activity.
		Activity c = next().get();
		assertTrue(c instanceof OrderConfirmActivity);
		return c;
	}

	/**
	 * Controller of the latest screen started by next, kept so leave can pause, stop and destroy
	 * it.
	 */
	private ActivityController<? extends Activity> shown;

	/** Starts the screen the app asked for, as AppLauncher.startNext does, keeping its controller in shown. */
	private ActivityController<? extends Activity> next() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			// Rebuilds the started activity from its intent's component class; a class that cannot
			// be loaded becomes a test failure.
			shown = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		settle();
		return shown;
	}

	/** Asks for the SMS code twice: one countdown runs, a second a tick. Returns the code. */
	private String askCodeTwice(Activity a, String phone) throws Exception {
		click(a, R.id.button_Check_Code);
		// The first request starts the countdown, whose label ends in 秒后可重获验证码.
		until(() -> text(a, R.id.button_Check_Code).contains("秒后可重获验证码"));
		String first = server.lastSmsCode(phone);
		click(a, R.id.button_Check_Code);
		// The second request has reached the server once a new code replaces the first.
		until(() -> !first.equals(server.lastSmsCode(phone)));
		Thread.sleep(500); // the app's thread posts the countdown after the reply
		int from = seconds(a);
		AppLauncher.idle(5000);
		// Idling 5 s with one countdown drops the seconds by about 5; two countdowns writing the
		// label would drop it faster, so more than 6 fails, as does no tick at all.
		int ticks = from - seconds(a);
		assertTrue("ticks " + ticks, ticks > 0 && ticks <= 6);
		return server.lastSmsCode(phone);
	}

	private int seconds(Activity a) {
		// The countdown label starts with the seconds left, followed by a space.
		return Integer.parseInt(text(a, R.id.button_Check_Code).split(" ")[0]);
	}

	/** Leaves the screen: its countdown ends with it. */
	private void leave(Activity a) {
		// Destroys the screen last started by next, so a must be that screen; the label is then
		// overwritten and 2 s of idling follow, and a countdown still running would write its
		// seconds back and fail the check.
		shown.pause().stop().destroy();
		((TextView) a.findViewById(R.id.button_Check_Code)).setText("-");
		AppLauncher.idle(2000);
		assertEquals("-", text(a, R.id.button_Check_Code));
	}

	private void closeOptometryDialog() {
		// Closes the prescription dialog the confirmation shows for some goods; with no dialog
		// shown the lookup fails.
		ShadowDialog.getLatestDialog().findViewById(R.id.close_Dialog).performClick();
	}

	private ShadowActivity.IntentForResult asked;

	/** Starts the screen the caller asked for with startActivityForResult. */
	private Activity child(Activity caller) throws Exception {
		// Kept for back, which must answer the same request intent; a second child call before
		// back overwrites it.
		asked = shadowOf(caller).getNextStartedActivityForResult();
		Activity a = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent).setup().get();
		settle();
		return a;
	}

	/** Hands the child's result back to the caller, as the device does when the child finishes. */
	private void back(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		// Delivers the child's code and intent to the caller with the original request intent,
		// then settles the requests that result triggers.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	private String texts(Activity a) {
		return AppLauncher.visibleTexts(a.getWindow().getDecorView()).toString();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/** Runs the main looper until the app's AsyncTasks are done and it stays idle. */
	private static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// At most 200 rounds of 200 ms; it stops once three rounds in a row find no running or
		// queued AsyncTask and an idle main looper, since one quiet check can fall between a task
		// ending and the next one being posted.
		for (int i = 0, quiet = 0; i < 200 && quiet < 3; i++) {
			AppLauncher.idle(200);
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
		}
	}

	/** For the raw threads the app starts (SMS code, F-code): runs the looper until the check holds. */
	private static void until(BooleanSupplier check) {
		// Raw threads are invisible to settle's pool check, so this polls the condition itself for
		// up to 100 rounds of 200 ms and fails if it still does not hold.
		for (int i = 0; i < 100 && !check.getAsBoolean(); i++) AppLauncher.idle(200);
		assertTrue(check.getAsBoolean());
	}

	private JSONObject lastOrder() throws Exception {
		// Only the first page of unpaid orders is read.
		JSONArray l = api("order/orders?status=unpay&page=1").getJSONObject("data").getJSONArray("list");
		JSONObject last = l.getJSONObject(0);
		// The highest order_id is taken as the newest; an empty list makes getJSONObject(0) throw.
		for (int i = 0; i < l.length(); i++) if (l.getJSONObject(i).getInt("order_id") > last.getInt("order_id")) last = l.getJSONObject(i);
		return last;
	}

	/** The confirmation shows the server's preview: goods, the user's default address (locked) and coupons. */
	@Test
	public void confirmShowsPreview() throws Exception {
		login("13800000001", "123456");
		Activity c = confirm("2");
		closeOptometryDialog();
		assertEquals("超轻钛架半框眼镜", text(c, R.id.goods_name_TextView));
		assertEquals("张明", text(c, R.id.edit1));
		assertEquals("北京市朝阳区", text(c, R.id.shouhuoren_area));
		assertFalse(c.findViewById(R.id.edit4).isFocusable());
		assertEquals(View.VISIBLE, c.findViewById(R.id.youhuiqun_rl).getVisibility());
		assertEquals("￥459.00元", text(c, R.id.final_price_bottom_show));
		// The back button asks for confirmation, and its positive button closes the screen.
		click(c, R.id.leftImg);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(c.isFinishing());
	}

	/** The quantity changes the totals from the unit price. */
	@Test
	public void quantity() {
		Activity c = confirm("5");
		click(c, R.id.increase_txt);
		click(c, R.id.increase_txt);
		assertEquals("3", text(c, R.id.numText));
		// Two increases from 1 give 3, and 987 / 3 = 329 per unit; one decrease then gives 2 × 329
		// = 658.
		assertEquals("￥987.00元", text(c, R.id.final_price_bottom_show));
		click(c, R.id.decrease_txt);
		assertEquals("￥658.00元", text(c, R.id.final_price_bottom_show));
	}

	@Test
	public void overStockQuantity() {
		Activity c = confirm("3");
		closeOptometryDialog();
		click(c, R.id.increase_txt);
		click(c, R.id.increase_txt);
		// Goods 3 allows only 2: the second increase is refused with a toast, the + button is
		// disabled and the total stays 2 × 199 = 398.
		assertEquals("您只能购买2个噢~", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(c, R.id.numText));
		assertFalse(c.findViewById(R.id.increase_txt).isEnabled());
		assertEquals("￥398.00元", text(c, R.id.final_price_bottom_show));
	}

	/** The dioptre picker, then the first of the lens packages fitting it. */
	private Activity withLens(Activity c, int right, int fitting) throws Exception {
		click(c, R.id.dushu_ll);
		Activity d = child(c);
		((android.widget.SeekBar) d.findViewById(R.id.left_dushu)).setProgress(250);
		((android.widget.SeekBar) d.findViewById(R.id.right_dushu)).setProgress(right);
		// Left progress 250 is expected on the confirmation as 度数-2.50D, so progress counts
		// hundredths of a dioptre; rightTxt confirms and finishes the picker.
		click(d, R.id.rightTxt);
		back(c, d);
		assertTrue(texts(c), texts(c).contains("左眼：度数-2.50D"));
		click(c, R.id.choose_taocan_ll);
		Activity t = child(c);
		ListView list = (ListView) t.findViewById(R.id.taocan_listview);
		// fitting is the number of lens packages the server offers for these dioptres; row 0 is
		// clicked to choose it.
		assertEquals(fitting, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		back(c, t);
		return c;
	}

	@Test
	public void prescriptionAndLensPackage() throws Exception {
		// Right 2.00 leaves 4 packages; the first, the +100 lens, makes the total for goods 1 399.
		Activity c = withLens(confirm("1"), 200, 4);
		assertEquals("镜片：1.56非球面镜片 +100元", text(c, R.id.taocan_name_txt));
		assertEquals("￥399.00元", text(c, R.id.final_price_bottom_show));
	}

	@Test
	public void noLensPackageForGlasses() throws Exception {
		Activity c = confirm("1");
		// Without a prescription the package list is refused with a toast; paying then is refused
		// because no lens was chosen.
		click(c, R.id.choose_taocan_ll);
		assertEquals("亲,别忘了选择眼镜度数哦~", ShadowToast.getTextOfLatestToast());
		click(c, R.id.zhifubao_web);
		click(c, R.id.confirm_and_pay);
		assertEquals("亲~请选择镜片哦", ShadowToast.getTextOfLatestToast());
	}

	/** Prescription contact lenses (a guest, no saved address): no lens count is refused; with counts the prescription goes back. */
	@Test
	public void contactLensCounts() throws Exception {
		Activity c = confirm("7");
		// Goods 7 asks for a prescription but offers no lens packages.
		assertEquals(View.VISIBLE, c.findViewById(R.id.dushu_ll).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.choose_taocan_ll).getVisibility());
		click(c, R.id.dushu_ll);
		Activity d = child(c);
		assertEquals(View.VISIBLE, d.findViewById(R.id.jingpian_num_ll).getVisibility());
		// Confirming with both lens counts at 0 is refused, and the picker stays open.
		click(d, R.id.rightTxt);
		assertEquals("左右眼镜片的数量需大于1，请重新选择", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		((android.widget.SeekBar) d.findViewById(R.id.left_dushu)).setProgress(300);
		((android.widget.SeekBar) d.findViewById(R.id.left_jingpian_num_seekbar)).setProgress(1);
		((android.widget.SeekBar) d.findViewById(R.id.right_jingpian_num_seekbar)).setProgress(2);
		click(d, R.id.rightTxt);
		// Right lens-count progress 2 comes back as the rightjingpian_num extra.
		assertEquals(2, shadowOf(d).getResultIntent().getIntExtra("rightjingpian_num", 0));
		back(c, d);
		assertTrue(texts(c), texts(c).contains("左眼：度数-3.00D"));
	}

	/** The saved prescription of the user's last glasses order (order/checkmess). */
	@Test
	public void savedOptometry() throws Exception {
		login("13800000001", "123456");
		Activity c = confirm("1");
		// Use_Context in the dialog applies the saved prescription instead of just closing it.
		ShadowDialog.getLatestDialog().findViewById(R.id.Use_Context).performClick();
		settle();
		assertTrue(texts(c), texts(c).contains("右眼：度数2.00D 散光 -0.00D 轴位0°"));
		assertTrue(texts(c).contains("左眼：度数2.50D 散光 -0.00D 轴位0°"));
		assertTrue(texts(c).contains("瞳距：62mm"));
	}

	/** Row 0 is 不使用优惠券. */
	private void chooseCoupon(Activity c, int row) throws Exception {
		click(c, R.id.youhuiqun_rl);
		Activity y = child(c);
		ListView list = (ListView) y.findViewById(R.id.youhuiquan_list);
		// Clicks a freshly built row for the chosen coupon, then returns the coupon screen's
		// result to c.
		list.getAdapter().getView(row, null, list).performClick();
		back(c, y);
	}

	/** With lens, quantity, coupon and F-code the screen's total is what web pay gets and the server charges; R 4.50 leaves out the 1.56 lens (max 4.00). */
	@Test
	public void totalAgreesWithCharge() throws Exception {
		login("13800000001", "123456");
		Activity c = confirm("3");
		closeOptometryDialog();
		assertEquals("镜片：1.60防蓝光镜片 +260元", text(withLens(c, 450, 3), R.id.taocan_name_txt));
		click(c, R.id.increase_txt);
		assertEquals("使用优惠券，立减", text(c, R.id.youhuiquntext1));
		chooseCoupon(c, 1);
		// Right 4.50 leaves 3 packages, the first being the +260 lens; at quantity 2, 2 × 199 +
		// 260 − 20 for the coupon gives 638.
		assertEquals("￥638.00元", text(c, R.id.final_price_bottom_show));
		fcode(c, "F8888");
		until(() -> c.findViewById(R.id.MAX_Conpun_Price).getVisibility() == View.VISIBLE);
		// The bottom discount line adds the F-code's 30 to the coupon's 20, and 638 − 30 = 608.
		assertEquals("-￥50.00元", text(c, R.id.youhuiquan_price_bottom_show));
		assertEquals("￥608.00元", text(c, R.id.final_price_bottom_show));
		click(c, R.id.zhifubao_web);
		click(c, R.id.confirm_and_pay);
		// Web pay receives the total as a decimal string, while the server stores the order amount
		// without decimals.
		assertEquals("608.0", AppLauncher.startNext().getIntent().getStringExtra("goods_price"));
		assertEquals("608", lastOrder().getString("order_amount"));
	}

	/** Enters an F-code on the confirmation and checks it. */
	private void fcode(Activity c, String code) {
		click(c, R.id.Get_F_Code);
		type(c, R.id.F_Code_EditText, code);
		click(c, R.id.Check_FCode_Button);
	}

	/** The glasses-fitting notes come from the shop server's help content. */
	@Test
	public void optometryNotes() {
		Activity c = confirm("5");
		// Opens OptometryActivity, whose WebView is expected to load the server's help page.
		c.findViewById(R.id.getGlassWebView).performClick();
		Activity o = AppLauncher.startNext();
		assertTrue(o instanceof OptometryActivity);
		assertEquals(server.host() + "help/content?set=more_away",
				shadowOf((android.webkit.WebView) o.findViewById(R.id.optometryWebView)).getLastLoadedUrl());
	}

	/** Coupons usable by the minimum amount; the chosen one goes back to the confirmation. */
	@Test
	public void coupon() throws Exception {
		login("13800000001", "123456");
		Activity c = confirm("2");
		closeOptometryDialog();
		click(c, R.id.youhuiqun_rl);
		Activity y = child(c);
		ListView list = (ListView) y.findViewById(R.id.youhuiquan_list);
		// Row 0 is no coupon, row 1 a coupon the 459 total qualifies for, and row 2 one shown as
		// unusable.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("(优惠券不可用)", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.text1)).getText().toString());
		View usable = list.getAdapter().getView(1, null, list);
		assertEquals("满200减20", ((TextView) usable.findViewById(R.id.text)).getText().toString());
		usable.performClick();
		back(c, y);
		assertEquals("已使用优惠券：", text(c, R.id.youhuiquntext1));
		// The confirmation shows the chosen coupon's amount, 20.
		assertEquals("20", text(c, R.id.youhuiquntext2));
	}

	/** An F-code the server knows takes its money off the total. */
	@Test
	public void knownFcode() {
		Activity c = confirm("5");
		fcode(c, "F8888");
		until(() -> c.findViewById(R.id.MAX_Conpun_Price).getVisibility() == View.VISIBLE);
		// F8888 takes 30 off goods 5: 329 − 30 = 299.
		assertEquals("已减30元", text(c, R.id.MAX_Conpun_Price));
		assertEquals("￥299.00元", text(c, R.id.final_price_bottom_show));
	}

	@Test
	public void emptyFcode() {
		Activity c = confirm("5");
		// A blank code is refused with a toast, and no discount appears.
		fcode(c, "  ");
		assertEquals("F码输入错误,请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, c.findViewById(R.id.MAX_Conpun_Price).getVisibility());
	}

	/** A guest picks the area; a user picks one of the server's addresses. */
	@Test
	public void address() throws Exception {
		Activity c = confirm("5");
		click(c, R.id.shouhuoren_area_selected);
		// The area picker is a popup holding three lists.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int id : new int[] {R.id.province_list, R.id.city_list, R.id.district_list}) {
			ListView l = (ListView) pop.findViewById(id);
			// Position 0 in province and city and position 2 in district are expected to give 北京市
			// 北京市 朝阳区.
			l.performItemClick(null, id == R.id.district_list ? 2 : 0, 0);
		}
		assertEquals("北京市 北京市 朝阳区", text(c, R.id.shouhuoren_area));

		login("13800000001", "123456");
		// A logged-in user gets the address-change screen instead; the server holds two addresses
		// for this user, and picking row 1 fills street and area.
		c = confirm("5");
		click(c, R.id.change_address_btn);
		Activity a = child(c);
		ListView l = (ListView) a.findViewById(R.id.change_addr_list);
		assertEquals(2, l.getAdapter().getCount());
		l.getAdapter().getView(1, null, l).performClick();
		back(c, a);
		assertEquals("世纪大道100号", text(c, R.id.edit4));
		assertEquals("上海市浦东新区", text(c, R.id.shouhuoren_area));
	}

	private void guestForm(Activity c, String phone) {
		// Fills every guest field; the area is set directly instead of through the popup picker,
		// and the same phone goes into edit2 and edit5.
		type(c, R.id.edit1, "王芳");
		type(c, R.id.edit2, phone);
		((TextView) c.findViewById(R.id.shouhuoren_area)).setText("北京市 北京市 朝阳区");
		type(c, R.id.edit4, "望京街1号");
		type(c, R.id.edit5, phone);
	}

	/** A guest gets the SMS code, enters it and pays on the web page; the order stays unpaid. */
	@Test
	public void guestSmsCodeAndWebPay() throws Exception {
		Activity c = confirm("5");
		guestForm(c, "13900000009");
		click(c, R.id.button_Check_Code);
		// The code request runs on the app's own thread, hence until rather than settle.
		until(() -> text(c, R.id.button_Check_Code).contains("秒后可重获验证码"));
		String code = server.lastSmsCode("13900000009");
		assertNotNull(code);
		type(c, R.id.check_Code_EditText, code);
		click(c, R.id.zhifubao_web);
		click(c, R.id.confirm_and_pay);
		Activity w = AppLauncher.startNext();
		assertTrue(w instanceof ZhifubaoWebActivity);
		String url = shadowOf((android.webkit.WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.host() + "payment/payform?type=alipay&order_id="));
		// The guest's consignee is expected in the Address preferences once the order is sent.
		assertEquals("王芳", c.getSharedPreferences("Address", 0).getString("consignee", ""));
	}

	/** The code asked for twice on the confirmation. */
	@Test
	public void smsCountdown() throws Exception {
		Activity c = confirm("5");
		type(c, R.id.edit5, "13900000007");
		askCodeTwice(c, "13900000007");
		leave(c);
	}

	@Test
	public void wrongSmsCode() throws Exception {
		Activity c = confirm("5");
		guestForm(c, "13900000008");
		click(c, R.id.button_Check_Code);
		until(() -> server.lastSmsCode("13900000008") != null);
		// Types whichever of 000000 and 111111 differs from the code actually sent, so the entered
		// code is wrong in every case.
		type(c, R.id.check_Code_EditText, "000000".equals(server.lastSmsCode("13900000008")) ? "111111" : "000000");
		click(c, R.id.zhifubao_web);
		click(c, R.id.confirm_and_pay);
		// Paying with a wrong code shows a toast, closes the confirmation and opens the order
		// list.
		assertEquals("请先验证手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(AppLauncher.startNext() instanceof MyOrderActivity);
		assertTrue(c.isFinishing());
	}

	/** Web pay for a user: the order is the server's and stays unpaid. */
	@Test
	public void webPay() throws Exception {
		login("13800000001", "123456");
		Activity c = confirm("5");
		click(c, R.id.zhifubao_web);
		click(c, R.id.confirm_and_pay);
		Activity w = AppLauncher.startNext();
		assertTrue(w instanceof ZhifubaoWebActivity);
		JSONObject o = lastOrder();
		assertEquals("偏光太阳镜", o.getString("goods_name"));
		assertEquals("wait_payment", o.getString("order_status"));
		String url = shadowOf((android.webkit.WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
		// The web pay page is loaded for the newest unpaid order.
		assertTrue(url, url.endsWith("order_id=" + o.getString("order_id")));
	}

	/** Client pay: the order is signed with the help/alipay key and the Alipay stand-in answers unpaid. */
	@Test
	public void clientPay() throws Exception {
		// Runs the launch flow for 3 s first so the app has loaded its client-pay key from
		// help/alipay.
		AppLauncher.follow(Robolectric.buildActivity(LogoActivity.class).setup().get(), 3000); // the start loads help/alipay
		login("13800000001", "123456");
		Activity c = confirm("5");
		click(c, R.id.zhifubao_client);
		// Cleared after login and confirm, so only the order sent by the pay button is counted.
		PayStandIn.orders.clear();
		click(c, R.id.confirm_and_pay);
		assertEquals(1, PayStandIn.orders.size());
		String signed = PayStandIn.orders.get(0);
		// The order string carries the 329 total, a signature and, at its end, the RSA sign type.
		assertTrue(signed, signed.contains("&total_fee=\"329\"") && signed.contains("&sign=\"") && signed.endsWith("&sign_type=\"RSA\""));
		// The pay class answers as cancelled, so the order stays wait_payment.
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("wait_payment", lastOrder().getString("order_status"));
	}

	@Test
	public void noPaymentWayChosen() throws Exception {
		login("13800000001", "123456");
		Activity c = confirm("5");
		click(c, R.id.confirm_and_pay);
		assertTrue(ShadowToast.showedToast(c.getString(R.string.choose_one_way_to_zhifu)));
		// With no payment way chosen, nothing is started.
		assertNull(AppLauncher.startNext());
	}

	/** An order the discounts bring to zero goes straight to the success page. */
	@Test
	public void zeroAmount() throws Exception {
		login("13800000001", "123456");
		// F9999 brings goods 10 to 0; the order is then made with amount 0.
		Activity c = confirm("10");
		click(c, R.id.Get_F_Code);
		type(c, R.id.F_Code_EditText, "F9999");
		click(c, R.id.Check_FCode_Button);
		until(() -> c.findViewById(R.id.MAX_Conpun_Price).getVisibility() == View.VISIBLE);
		assertEquals("￥0.00元", text(c, R.id.final_price_bottom_show));
		click(c, R.id.zhifubao_web);
		click(c, R.id.confirm_and_pay);
		Activity s = AppLauncher.startNext();
		assertTrue(s instanceof ZhifuSuccessActivity);
		assertTrue(texts(s), texts(s).contains("真皮眼镜盒"));
		assertEquals("0", lastOrder().getString("order_amount"));
	}

	/** Add to cart, see it in the cart, select it for the subtotal. */
	@Test
	public void addToCartListAndSelect() throws Exception {
		Activity c = confirm("5");
		click(c, R.id.add_gouwuche);
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		// A new cart screen lists the server's cart for the same guest headers.
		Activity g = Robolectric.buildActivity(GouwucheActivity.class).setup().get();
		settle();
		ListView l = (ListView) g.findViewById(R.id.gouwuche_list);
		assertEquals(1, l.getAdapter().getCount());
		View row = l.getAdapter().getView(0, null, l);
		assertTrue(AppLauncher.visibleTexts(row).toString(), AppLauncher.visibleTexts(row).contains("偏光太阳镜"));
		l.performItemClick(row, 0, 0);
		settle();
		// Selecting the row shows its subtotal of 329 and the bottom bar.
		assertEquals("329.00", text(g, R.id.xiaoji));
		assertEquals(View.VISIBLE, g.findViewById(R.id.bottom_ll).getVisibility());
	}

	private Activity cartWithFirstSelected() throws Exception {
		login("13800000001", "123456");
		Activity g = Robolectric.buildActivity(GouwucheActivity.class).setup().get();
		settle();
		ListView l = (ListView) g.findViewById(R.id.gouwuche_list);
		View row = l.getAdapter().getView(0, null, l);
		// This user's cart starts with goods 2 plus a 1.56 lens at quantity 1.
		assertTrue(AppLauncher.visibleTexts(row).toString(), AppLauncher.visibleTexts(row).containsAll(java.util.Arrays.asList("超轻钛架半框眼镜", "1.56非球面镜片", "x1")));
		// Clicks the laid-out row when there is one, otherwise a freshly built one.
		l.performItemClick(l.getChildCount() > 0 ? l.getChildAt(0) : row, 0, 0);
		settle();
		return g;
	}

	/** Delete the selected row. */
	@Test
	public void deleteFromCart() throws Exception {
		Activity g = cartWithFirstSelected();
		click(g, R.id.rightTxt);
		assertEquals("删除购物车成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) g.findViewById(R.id.gouwuche_list)).getAdapter().getCount());
		// The server's cart is emptied too, not only the list.
		assertEquals(0, api("cart/goods").getJSONObject("data").getInt("count"));
	}

	/** Cart checkout makes the server's order of the cart's rows and opens web pay for it. */
	@Test
	public void cartCheckout() throws Exception {
		Activity g = cartWithFirstSelected();
		// 459 for goods 2 plus the +100 lens gives the 559 subtotal.
		assertEquals("559.00", text(g, R.id.xiaoji));
		click(g, R.id.qujiesuan);
		Activity p = AppLauncher.startNext();
		assertTrue(p instanceof GowucheToOrderPayActivity);
		settle();
		assertEquals("张明", text(p, R.id.edit1));
		assertEquals("￥559.00元", text(p, R.id.final_price_bottom_show));
		click(p, R.id.zhifubao_web);
		click(p, R.id.confirm_and_pay);
		Activity w = AppLauncher.startNext();
		assertTrue(w instanceof ZhifubaoWebActivity);
		assertEquals("2", w.getIntent().getStringExtra("goods_id"));
		JSONObject o = lastOrder();
		assertEquals("超轻钛架半框眼镜", o.getString("goods_name"));
		assertEquals("559", o.getString("order_amount"));
		// Checkout removes the rows from the server's cart.
		assertEquals(0, api("cart/goods").getJSONObject("data").getInt("count"));
	}

	/** A deleted row leaves the checkout; the coupon, then an F-code, enter both bottom lines; a coupon taken back leaves the charge. */
	@Test
	public void cartDeleteThenCoupon() throws Exception {
		login("13800000001", "123456");
		// Adds goods 5 so two rows exist; the first is then deleted and the remaining one
		// selected.
		api("cart/save?goods_id=5&quantity=1");
		Activity g = cartWithFirstSelected();
		click(g, R.id.rightTxt);
		ListView l = (ListView) g.findViewById(R.id.gouwuche_list);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		click(g, R.id.qujiesuan);
		Activity p = AppLauncher.startNext();
		// The remaining row's id goes in quoted, with a count of 1.
		assertEquals("\"2\"", p.getIntent().getStringExtra("cart_ids"));
		assertEquals("1", p.getIntent().getStringExtra("check_count"));
		settle();
		chooseCoupon(p, 1);
		assertEquals("-￥20.0元", text(p, R.id.youhuiquan_price_bottom_show));
		// Goods 5 at 329 less the 20 coupon gives 309.
		assertEquals("￥309.00元", text(p, R.id.final_price_bottom_show));
		click(p, R.id.GOUWU_Get_F_Code);
		type(p, R.id.GOUWU_F_Code_EditText, "F8888");
		click(p, R.id.GOUWU_Check_FCode_Button);
		// F8888 takes 30 more, 309 − 30 = 279, and the bottom line shows 20 + 30 = 50.
		until(() -> text(p, R.id.final_price_bottom_show).equals("￥279.00元"));
		assertEquals("-￥50.0元", text(p, R.id.youhuiquan_price_bottom_show));
		chooseCoupon(p, 0); // no coupon after all: neither shown nor charged
		// Dropping the coupon leaves only the F-code: 329 − 30 = 299, which is what the server
		// charges.
		assertEquals("￥299.00元", text(p, R.id.final_price_bottom_show));
		click(p, R.id.zhifubao_web);
		click(p, R.id.confirm_and_pay);
		assertEquals("299", lastOrder().getString("order_amount"));
	}

	/** A guest's cart an F-code brings to 0, with the SMS code asked for twice: the order is made once. */
	@Test
	public void guestZeroCart() throws Exception {
		// Counts the server's orders first, so a second submission would show as two new rows.
		int orders = server.rows("orders").length();
		api("cart/save?goods_id=10&quantity=1");
		Activity g = Robolectric.buildActivity(GouwucheActivity.class).setup().get();
		settle();
		ListView l = (ListView) g.findViewById(R.id.gouwuche_list);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		click(g, R.id.qujiesuan);
		// next keeps the controller, so leave can destroy this screen at the end.
		Activity p = next().get();
		guestForm(p, "13900000006");
		// The last code sent, after two requests, is the one typed.
		type(p, R.id.check_Code_EditText, askCodeTwice(p, "13900000006"));
		click(p, R.id.GOUWU_Get_F_Code);
		type(p, R.id.GOUWU_F_Code_EditText, "F9999");
		click(p, R.id.GOUWU_Check_FCode_Button);
		until(() -> text(p, R.id.final_price_bottom_show).equals("￥0.00元"));
		click(p, R.id.zhifubao_web);
		click(p, R.id.confirm_and_pay);
		assertTrue(AppLauncher.startNext() instanceof ZhifuSuccessActivity);
		AppLauncher.idle(2000);
		assertFalse(ShadowToast.showedToast("购买成功")); // no second cartSubmit
		assertEquals(orders + 1, server.rows("orders").length());
		leave(p);
	}

	/** UnionPay from the unpaid-order list; the UnionPay stand-in answers unpaid. */
	private Activity unionPayResult() throws Exception {
		login("13800000002", "abc123");
		Activity m = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		settle();
		ListView l = ((PullToRefreshListView) m.findViewById(R.id.myorder_pull_list)).getRefreshableView();
		// The first row after the headers holds the user's unpaid order and its pay button.
		View row = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
		row.findViewById(R.id.payButton).performClick();
		settle();
		Activity r = AppLauncher.startNext();
		assertTrue(r instanceof PayResultActivity);
		return r;
	}

	@Test
	public void unionPay() throws Exception {
		Activity r = unionPayResult();
		assertEquals(r.getString(R.string.orderpay_result_fail), text(r, R.id.orderpay_resule_tv));
		// The payment flow is expected to leave the order's price in GoodsData.goods_price.
		assertEquals("259", com.renlaren.glasses.db.GoodsData.goods_price);
	}

	@Test
	public void unpaidResult() throws Exception {
		Activity r = unionPayResult();
		click(r, R.id.orderpay_confirm_btn);
		assertTrue(r.isFinishing());
		// Confirming the result closes it without starting another screen, and order 6 stays
		// unpaid on the server.
		assertNull(AppLauncher.startNext());
		assertEquals("wait_payment", api("order/info?order_id=6").getJSONObject("data").getString("order_status"));
	}

	/** The server's preview of goods 2 with its red-envelope activity changed, as the confirmation reads it. */
	private OrderInfo previewWithActivity(JSONObject activity) throws Exception {
		OrderJsonService s = new OrderJsonService(RuntimeEnvironment.getApplication());
		// Takes the server's real preview for goods 2 at quantity 1 and replaces its activity
		// field.
		JSONObject reply = new JSONObject(s.getorder_indexStr("2", "1"));
		reply.getJSONObject("data").put("activity", activity);
		Map<String, String> asked = new HashMap<String, String>();
		asked.put("goods_id", "2");
		asked.put("quantity", "1");
		asked.put("glass_id", "0");
		// Stores the changed reply in the local cache under order/index plus the request
		// parameters; with caching on, order_index is expected to answer from it for glass_id 0.
		new LocalCachService(RuntimeEnvironment.getApplication(), UserData.userId).cachData("order/index" + asked, reply.toString());
		s.setNeedCach(true);
		return s.order_index("2", "1", "0");
	}

	/** A preview without the activity block, or with only part of it, is still the order. */
	@Test
	public void previewWithoutFullActivity() throws Exception {
		// With a null activity the order still parses, and the coupon amount is 0.
		OrderInfo o = previewWithActivity(null);
		assertEquals("超轻钛架半框眼镜", o.goods.goods_name);
		assertEquals(0, o.Coupon_Class.getAmount());
		// An activity with only amount and title still yields an amount of 30.
		o = previewWithActivity(new JSONObject().put("amount", 30).put("title", "满500减30"));
		assertEquals("超轻钛架半框眼镜", o.goods.goods_name);
		assertEquals(30, o.Coupon_Class.getAmount());
	}
}
