/*
 * Robolectric tests drive the shop app's goods screens against a local ShopServer that is started
 * before each test and stopped after it. setUp clears the static login fields and ParamsKey.list,
 * so each test starts as a guest. A test either stays a guest or calls login, which signs in
 * through the server and copies the id, token and phone into UserData as the app would. Screens
 * are built with Robolectric, and because their requests finish in the background, helpers poll
 * with until() and idle before asserting. drain() discards activity starts queued during loading,
 * so next() returns only the start caused by the click under test, and api() reads or changes
 * server state as a second client.
 */
package com.renlaren.glasses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.constants.ParamsKey;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.ui.activity.Denglu_enterActivity;
import com.renlaren.glasses.ui.activity.GoodsDetailActivity;
import com.renlaren.glasses.ui.activity.LogoActivity;
import com.renlaren.glasses.ui.activity.MyLikeActivity;
import com.renlaren.glasses.ui.activity.OrderConfirmActivity;
import com.renlaren.glasses.ui.activity.RegisterActivity;
import com.renlaren.glasses.ui.activity.ShowLImgActivity;
import com.renlaren.glasses.ui.activity.ShowLargeImgActivity;
import com.renlaren.glasses.ui.activity.SlidingPresentshopActivity;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import launcher.AppLauncher;
import shopserver.ShopServer;

/** Goods detail, large images, like, buy now, arrival reminder, customer service and favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // room for a few list rows at once
public class GoodsTest {

	/**
	 * Created by setUp and stopped by tearDown, so each test has its own server instance.
	 */
	private ShopServer server;
	private Application app;

	@Before
	public void setUp() {
		server = AppLauncher.startServer();
		app = RuntimeEnvironment.getApplication();
		// These are static fields, so a login from an earlier test in the same JVM would otherwise
		// still be present; tests that need a user call login() afterwards.
		UserData.userId = UserData.userToken = UserData.userPhone = null;
		// The static list is shared across tests in the same way, so it is emptied here as well.
		ParamsKey.list.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Calls the server as another client would; uid/token may be null. */
	private JSONObject api(String path, String form, String[] user) throws Exception {
		// The path is appended directly to host(), so every call here passes it without a leading
		// slash.
		HttpURLConnection c = (HttpURLConnection) new URL(server.host() + path).openConnection();
		// Without a user the request carries no UID or ACCESSTOKEN header, which is how a guest
		// call is made.
		if (user != null) {
			c.setRequestProperty("UID", user[0]);
			c.setRequestProperty("ACCESSTOKEN", user[1]);
		}
		// Enabling output and writing the form turns the request into a POST, and the body is sent
		// as UTF-8 bytes; when form is null the request stays a GET with any parameters in the
		// path.
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		// The whole body is read and parsed as one JSON object; HttpURLConnection throws here
		// instead of returning a body when the server answers with an error status.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private String[] token(String phone, String pass) throws Exception {
		// Signs in by form without touching app state and returns the pair {user_id, token}, so a
		// test can act as a second user, as outOfStockSwitchesToReminder does.
		JSONObject d = api("user/login", "user_name=" + phone + "&pass=" + pass, null).getJSONObject("data");
		return new String[] {d.getString("user_id"), d.getString("token")};
	}

	/** The app's state after a log-in. */
	private String[] login(String phone, String pass) throws Exception {
		// Sets the three UserData fields the app reads, so screens built after this call act as
		// this user; the returned pair is used for api() calls.
		String[] u = token(phone, pass);
		UserData.userId = u[0];
		UserData.userToken = u[1];
		UserData.userPhone = phone;
		return u;
	}

	private String favourites(String[] user) throws Exception {
		// Builds a comma-terminated id string from the first page (start=0), for example "3," for
		// one favourite and "" for none; tests compare the whole string, so the server's order
		// matters.
		StringBuilder ids = new StringBuilder();
		JSONArray l = api("favorite/goods?start=0", null, user).getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < l.length(); i++) ids.append(l.getJSONObject(i).getString("goods_id")).append(",");
		return ids.toString();
	}

	/** Lets app time pass until the condition holds (AsyncTasks run on real threads). */
	private static void until(java.util.function.BooleanSupplier c) {
		// At most 300 rounds of 100 ms each, about 30 seconds of app time; if the condition never
		// holds the loop simply ends, and the assertion that follows reports the failure.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) AppLauncher.idle(100);
	}

	private Intent next() {
		// Pops the next intent recorded by the shadow application, or returns null when none is
		// queued.
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent awaitNext() {
		// A one-element array holds the result because a lambda can only capture effectively final
		// locals; each poll pops one intent and keeps it once it is non-null.
		Intent[] i = new Intent[1];
		until(() -> (i[0] = next()) != null);
		return i[0];
	}

	private void drain() {
		while (next() != null) ;
	}

	private GoodsDetailActivity detail(Intent i) {
		// setup() runs create, start and resume; the wait also ends when the screen finishes,
		// which is how an error such as unknown goods returns instead of polling the full 30
		// seconds.
		GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, i).setup().get();
		until(() -> a.isFinishing() || text(a, R.id.nameTexts).length() > 0);
		// Extra idle time lets work that follows the name update finish, and drain() clears starts
		// made while loading.
		AppLauncher.idle(300);
		drain();
		return a;
	}

	private GoodsDetailActivity detail(String goodsId) {
		// Opens the detail by the "goods_id" extra, the same key the favourites grid sends.
		return detail(new Intent(app, GoodsDetailActivity.class).putExtra("goods_id", goodsId));
	}

	/** The main screen on its "wo" tab (the favourites list). */
	private Activity woTab() {
		// AppLauncher.follow is given the launch screen and 5000 and returns the main screen,
		// whose tab2ll button then shows the favourites tab.
		Activity main = AppLauncher.follow(Robolectric.buildActivity(LogoActivity.class).setup().get(), 5000);
		main.findViewById(R.id.tab2ll).performClick();
		// The list always holds a header row, so a count above 1 means favourites arrived, while a
		// loading text containing "收藏" covers the empty-list message.
		until(() -> list(main).getCount() > 1 || text(main, R.id.loading_txt).contains("收藏"));
		AppLauncher.idle(300);
		drain();
		return main;
	}

	private static String text(Activity a, int id) {
		// Only valid for ids whose views are TextViews; any other view fails the cast.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> texts(View v) {
		return AppLauncher.visibleTexts(v);
	}

	private static int drawable(Activity a, int id) {
		// Searches from the window's decor view, so any view in the activity's layout can be
		// reached.
		return drawable(a.getWindow().getDecorView(), id);
	}

	private static int drawable(View v, int id) {
		Drawable d = ((ImageView) v.findViewById(id)).getDrawable();
		// Robolectric records the resource a drawable was loaded from, which lets tests compare it
		// with R.drawable constants instead of comparing bitmaps.
		return shadowOf(d).getCreatedFromResId();
	}

	private static String loveToast() {
		// The like and unlike toasts use a custom view, so their message is read from love_text
		// instead of the toast's plain text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.love_text)).getText().toString();
	}

	private static AdapterView<?> list(Activity a) {
		// The main screen's list and the MyLikeActivity grid both use the android.R.id.list id.
		return (AdapterView<?>) a.findViewById(android.R.id.list);
	}

	@Test
	public void detailFromFavouritesAndPush() throws Exception {
		login("13800000001", "123456");
		AdapterView<?> lv = list(woTab());
		// Position 0 is the list's header row, so position 1 is the first favourite.
		lv.performItemClick(null, 1, 1); // first favourite: the newest, goods 5
		GoodsDetailActivity d = (GoodsDetailActivity) AppLauncher.startNext();
		until(() -> text(d, R.id.nameTexts).length() > 0);
		assertEquals("偏光太阳镜", text(d, R.id.nameTexts));
		// A true result means the name is drawn within the visible window, not only set on a
		// hidden view.
		assertTrue(d.findViewById(R.id.nameTexts).getGlobalVisibleRect(new android.graphics.Rect()));
		assertEquals("RMB329", text(d, R.id.priceText));
		assertEquals("RMB699", text(d, R.id.diffpriceText));
		assertTrue(texts(d.findViewById(R.id.propertyViewgroup)).contains("型号:"));
		assertTrue(texts(d.findViewById(R.id.propertyViewgroup)).contains("黑色 / 金色"));
		assertEquals(View.GONE, d.findViewById(R.id.wuliu_ll).getVisibility());
		assertEquals(R.drawable.detail_have_love, drawable(d, R.id.up_like_img));
		assertEquals("已收藏", text(d, R.id.up_loveText));
		// Two product images give two ViewPager pages and one indicator dot for each.
		assertEquals(2, ((ViewPager) d.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(2, ((android.view.ViewGroup) d.findViewById(R.id.img_point_viewgroup)).getChildCount());
		assertEquals(0xff555555, ((TextView) d.findViewById(R.id.seven)).getCurrentTextColor());

		// a push of type 2 opens goods 1, with its timed top bar; back goes to the main screen
		GoodsDetailActivity p = detail(new Intent(app, GoodsDetailActivity.class).putExtra("push_gid", "1").putExtra("frompush", "true"));
		assertEquals("经典板材方框眼镜", text(p, R.id.nameTexts));
		assertEquals(View.VISIBLE, p.findViewById(R.id.topbar).getVisibility());
		assertEquals("限时特价", text(p, R.id.bartext));
		assertTrue(texts(p.findViewById(R.id.wuliuViewgroup)).contains("赠品:"));
		assertTrue(texts(p.findViewById(R.id.huiyuanViewgroup)).contains("7天无理由退换"));
		assertEquals(View.VISIBLE, p.findViewById(R.id.footerImg).getVisibility());
		// Five seconds of app time lets the timed top bar hide itself.
		AppLauncher.idle(5000);
		assertEquals(View.GONE, p.findViewById(R.id.topbar).getVisibility());
		p.findViewById(R.id.leftImg).performClick();
		// Back from a screen opened by a push starts SlidingPresentshopActivity and closes the
		// detail, instead of only returning.
		assertEquals(SlidingPresentshopActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(p.isFinishing());
	}

	@Test
	public void unknownGoodsShowsServerErrorAndCloses() {
		// Goods 999 is unknown to the server, so detail() stops waiting as soon as the screen
		// finishes.
		GoodsDetailActivity d = detail("999");
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
	}

	@Test
	public void largeImages() {
		GoodsDetailActivity d = detail("1");
		// Tapping the image opens ShowLImgActivity, which is built by hand from the recorded
		// intent.
		d.findViewById(R.id.viewpager_img).performClick();
		Intent i = next();
		assertEquals(ShowLImgActivity.class.getName(), i.getComponent().getClassName());
		ShowLImgActivity big = Robolectric.buildActivity(ShowLImgActivity.class, i).setup().get();
		AppLauncher.idle(500);
		assertEquals(2, ((ViewPager) big.findViewById(R.id.ViewPager)).getAdapter().getCount());
		View img = big.findViewById(R.id.viewpager_img);
		// A down and an up at the same point 50 ms apart form a tap, which closes the large-image
		// screen.
		img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(big.isFinishing());

		// the lens-package thumbnail sends one "imgUrl"
		Intent thumb = new Intent(app, ShowLImgActivity.class).putExtra("imgUrl", "glass1_t.png");
		big = Robolectric.buildActivity(ShowLImgActivity.class, thumb).setup().get();
		// A single "imgUrl" extra gives the pager one page, compared with two pages for the
		// detail's image list.
		assertEquals(1, ((ViewPager) big.findViewById(R.id.ViewPager)).getAdapter().getCount());
	}

	// The image pages of the detail and of the large-image screen are rebuilt when the screen is recreated (rotation).
	@Test
	public void imagePagesAfterRecreation() {
		ActivityController<GoodsDetailActivity> c = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent(app, GoodsDetailActivity.class).putExtra("goods_id", "1")).setup();
		until(() -> text(c.get(), R.id.nameTexts).length() > 0);
		AppLauncher.idle(300);
		drain();
		// recreate() destroys the screen and builds a new instance, and c.get() then returns that
		// new instance, so the click below reaches the rebuilt pager.
		c.recreate();
		AppLauncher.idle(500);
		c.get().findViewById(R.id.viewpager_img).performClick();
		Intent i = next();
		assertEquals(ShowLImgActivity.class.getName(), i.getComponent().getClassName());
		// The intent carries the detail's two image urls under "showlarge".
		assertEquals(2, i.getStringArrayListExtra("showlarge").size());

		ActivityController<ShowLImgActivity> big = Robolectric.buildActivity(ShowLImgActivity.class, i).setup();
		big.recreate();
		AppLauncher.idle(500);
		View img = big.get().findViewById(R.id.viewpager_img);
		img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A one-pixel move between down and up still counts as a tap and closes the screen.
		img.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 11, 10, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 11, 10, 0));
		assertTrue(big.get().isFinishing());
	}

	@Test
	public void largeImagesFromTheTappedOne() {
		java.util.ArrayList<String> urls = new java.util.ArrayList<String>(java.util.Arrays.asList("g1_1.png", "g1_2.png", "g2_1.png"));
		// The third of three urls is requested with "showlargeindex" 2.
		Intent i = new Intent(app, ShowLargeImgActivity.class).putStringArrayListExtra("showlarge", urls).putExtra("showlargeindex", 2);
		ShowLargeImgActivity big = Robolectric.buildActivity(ShowLargeImgActivity.class, i).setup().get();
		AppLauncher.idle(500);
		// The pager opens on the requested page, and the dot tagged 2 shows the selected circle
		// shape.
		assertEquals(2, ((ViewPager) big.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(R.drawable.circle_shape, drawable(big.findViewById(R.id.img_point_viewgroup).findViewWithTag(2), R.id.pointimageview));
		// The image fills the screen width given by ScreenUtil.
		assertEquals(com.renlaren.glasses.utils.ScreenUtil.getWidth(big), big.findViewById(R.id.viewpager_img).getLayoutParams().width);
	}

	@Test
	public void controlsBeforeTheDetailHasLoadedAndOtherKeys() throws Exception {
		// a slow network: the detail request waits behind another task
		java.util.concurrent.CountDownLatch slow = new java.util.concurrent.CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so this blocker holds the detail request queued
		// after it until the latch is released.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try { slow.await(); } catch (InterruptedException e) { }
		});
		GoodsDetailActivity d = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent(app, GoodsDetailActivity.class).putExtra("goods_id", "1")).setup().get();
		try {
			// Clicks like, buy and rightImg while no goods data has arrived yet.
			for (int id : new int[] { R.id.love_up_ll, R.id.goumai_down_ll, R.id.rightImg }) d.findViewById(id).performClick();
		} finally {
			// Releasing in finally frees the executor even if a click throws; otherwise the detail
			// request, and later serial tasks, would never run.
			slow.countDown();
		}
		until(() -> text(d, R.id.nameTexts).length() > 0);
		assertFalse(d.isFinishing());
		// None of the early clicks may have finished the screen or started another one.
		assertNull(next());
		// a volume key leaves the screen as it is; Back closes it
		d.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(d.isFinishing());
		d.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(d.isFinishing());
	}

	@Test
	public void likeFromDetail() throws Exception {
		// The second user has no favourites, so the like can be checked against an empty list.
		String[] u = login("13800000002", "abc123");
		GoodsDetailActivity d = detail("3");
		assertEquals(R.drawable.detail_not_love, drawable(d, R.id.up_like_img));
		d.findViewById(R.id.love_up_ll).performClick();
		assertEquals("收藏成功", loveToast());
		until(() -> "已收藏".equals(text(d, R.id.up_loveText)));
		assertEquals("已收藏", text(d, R.id.up_loveText));
		assertEquals(R.drawable.shoucang1, drawable(d, R.id.down_like_img));
		// The server now lists goods 3 as this user's only favourite, and 309 reads the server's
		// wish count for it after the like.
		assertEquals("3,", favourites(u));
		assertEquals(19, api("goods/info?goods_id=3", null, u).getJSONObject("data").getInt("wishes"));
	}

	@Test
	public void guestLikeIsHeldForTheDevice() throws Exception {
		GoodsDetailActivity d = detail("3");
		d.findViewById(R.id.love_up_ll).performClick();
		until(() -> "已收藏".equals(text(d, R.id.up_loveText)));
		// A guest favourite is stored with an owner of "c" followed by the device's Android id
		// rather than with a user id.
		assertTrue(server.rows("favorites").toString().contains("{\"owner\":\"c" + launcher.DeviceSecureSettings.DEVICE_ANDROID_ID + "\",\"goods_id\":\"3\""));
	}

	@Test
	public void unlikeFromDetailAndFavourites() throws Exception {
		String[] u = login("13800000001", "123456");
		GoodsDetailActivity d = detail("2");
		// This unlike uses the lower bar's button rather than the upper one.
		d.findViewById(R.id.love_down_ll).performClick();
		assertEquals("取消收藏", loveToast());
		until(() -> drawable(d, R.id.up_like_img) == R.drawable.detail_not_love);
		assertEquals(R.drawable.detail_not_love, drawable(d, R.id.up_like_img));
		// Only goods 5 remains in this user's favourites after goods 2 is removed.
		assertEquals("5,", favourites(u));

		AdapterView<?> favs = list(woTab());
		// Child 0 is the header, so child 1 is the newest favourite.
		View row = favs.getChildAt(1); // goods 5, 70 wishes
		assertEquals("70", ((TextView) row.findViewById(R.id.xihuan_count)).getText().toString());
		row.findViewById(R.id.love_linear).performClick();
		assertEquals("取消收藏", loveToast());
		until(() -> "69".equals(((TextView) row.findViewById(R.id.xihuan_count)).getText().toString()));
		assertEquals("69", ((TextView) row.findViewById(R.id.xihuan_count)).getText().toString());
		assertEquals(R.drawable.bt_like_grid, drawable(row, R.id.love_img));
		// a redraw of the row keeps the new count
		View again = favs.getAdapter().getView(1, null, favs);
		assertEquals("69", ((TextView) again.findViewById(R.id.xihuan_count)).getText().toString());
		assertEquals("", favourites(u));
	}

	@Test
	public void buyNowFromDetailAndFavourites() throws Exception {
		login("13800000001", "123456");
		GoodsDetailActivity d = detail("2");
		d.findViewById(R.id.goumai_up_ll).performClick();
		// The order screen may start only after background work, so this polls instead of calling
		// next() once.
		Intent i = awaitNext();
		assertEquals(OrderConfirmActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("goods_id"));
		assertEquals("超轻钛架半框眼镜", i.getStringExtra("goods_name"));
		// Price and stock are passed as strings, the price in the "459.0" form.
		assertEquals("459.0", i.getStringExtra("goods_price"));
		assertEquals("8", i.getStringExtra("stock"));
		assertEquals("1", i.getStringExtra("if_glass"));
		assertTrue(i.getStringExtra("goods_img").contains("g2_1"));
		// The order screen must accept these extras and show the goods name without closing.
		Activity order = Robolectric.buildActivity(OrderConfirmActivity.class, i).setup().get();
		until(() -> texts(order.getWindow().getDecorView()).contains("超轻钛架半框眼镜"));
		assertFalse(order.isFinishing());
		assertTrue(texts(order.getWindow().getDecorView()).contains("超轻钛架半框眼镜"));

		// Child 1 is the newest favourite, goods 5, whose button reads "购买".
		View row = list(woTab()).getChildAt(1);
		assertEquals("购买", ((TextView) row.findViewById(R.id.blue_button)).getText().toString());
		row.findViewById(R.id.blue_button).performClick();
		i = awaitNext();
		assertEquals(OrderConfirmActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("5", i.getStringExtra("goods_id"));
		// Goods 5 is sent with if_glass "0", while goods 2 from the detail was sent with "1".
		assertEquals("0", i.getStringExtra("if_glass"));
	}

	@Test
	public void outOfStockSwitchesToReminder() throws Exception {
		login("13800000001", "123456");
		GoodsDetailActivity d = detail("3"); // 2 in stock when shown
		assertEquals(R.drawable.goumai, drawable(d, R.id.up_purchase_img));
		// A second user buys both remaining units through the server, so the stock shown on screen
		// is now out of date.
		assertEquals(200, api("order/submit", "goods_id=3&quantity=2&consignee=B&address=X&phone_mob=13800000002", token("13800000002", "abc123")).getInt("status"));
		d.findViewById(R.id.goumai_up_ll).performClick();
		// The buy click finds no stock, switches both purchase images to the reminder ones and
		// opens no order screen.
		until(() -> drawable(d, R.id.up_purchase_img) == R.drawable.daohuo_tixing);
		assertNull(next());
		assertEquals(R.drawable.daohuo_tixing, drawable(d, R.id.up_purchase_img));
		assertEquals(R.drawable.daohuotixing1, drawable(d, R.id.down_purchase_img));
	}

	@Test
	public void arrivalReminder() throws Exception {
		GoodsDetailActivity d = detail("8"); // none in stock
		assertEquals(R.drawable.daohuo_tixing, drawable(d, R.id.up_purchase_img));
		d.findViewById(R.id.goumai_up_ll).performClick();
		// A guest asking for a reminder is sent to registration.
		assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());

		// With a phone number already held by the app, the same request opens the login screen
		// instead.
		UserData.userPhone = "13800000001"; // a phone known on this device: log in instead
		d.findViewById(R.id.goumai_down_ll).performClick();
		Activity login = AppLauncher.startNext();
		assertTrue(login instanceof Denglu_enterActivity);
		((EditText) login.findViewById(R.id.accounts_phoneNumber)).setText("13800000001");
		((EditText) login.findViewById(R.id.enter_fill_password)).setText("123456");
		login.findViewById(R.id.enter).performClick();
		// Login completes in the background; its success sets UserData.userId, and the login
		// screen closes.
		until(() -> UserData.userId != null);
		AppLauncher.idle(300);
		assertEquals("1", UserData.userId);
		assertTrue(login.isFinishing());

		d.findViewById(R.id.goumai_up_ll).performClick();
		// With a user now present, the reminder is set, its toast shown and the detail closed.
		until(() -> d.isFinishing());
		AppLauncher.idle(300);
		assertEquals("设置到货提醒成功，货到时会第一时间通知您~", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
		// The token comes from app state because this login was made through the app's screen, not
		// through login().
		String[] u = {UserData.userId, UserData.userToken};
		assertTrue(api("goods/info?goods_id=8", null, u).getJSONObject("data").getBoolean("notified"));
	}

	@Test
	public void customerService() {
		GoodsDetailActivity d = detail("1");
		View popup = d.findViewById(R.id.Call_Send);
		// Call_someThing shows the Call_Send popup; each contact action below goes through it.
		d.findViewById(R.id.Call_someThing).performClick();
		assertEquals(View.VISIBLE, popup.getVisibility());
		d.findViewById(R.id.phone_Call).performClick();
		// The call happens only after the dialog's Go_Call_Layout is pressed, and it produces an
		// ACTION_CALL intent to a fixed number.
		ShadowDialog.getLatestDialog().findViewById(R.id.Go_Call_Layout).performClick();
		Intent i = next();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:4000000000", i.getDataString());

		d.findViewById(R.id.Call_someThing).performClick();
		d.findViewById(R.id.Message_Send).performClick();
		i = next();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("smsto:13800000000", i.getDataString());
		// Sending a message also hides the popup.
		assertEquals(View.GONE, popup.getVisibility());

		d.findViewById(R.id.Call_someThing).performClick();
		d.findViewById(R.id.weixin_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Go_Weixin_Layout).performClick();
		i = next();
		assertEquals("com.tencent.mm/.ui.LauncherUI", i.getComponent().flattenToShortString());
		// without the chat app on the device the screen stays
		shadowOf(app).checkActivities(true);
		d.findViewById(R.id.weixin_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Go_Weixin_Layout).performClick();
		assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
	}

	@Test
	public void favouritesList() throws Exception {
		String[] u = login("13800000001", "123456");
		Activity wo = woTab();
		AdapterView<?> lv = list(wo);
		assertEquals(2, lv.getAdapter().getCount() - 1); // both favourites, under the list's header row
		View first = lv.getChildAt(1), second = lv.getChildAt(2);
		assertTrue(texts(first).contains("偏光太阳镜"));
		assertTrue(texts(second).contains("超轻钛架半框眼镜"));
		// The expected day is built with the same DateFormat call from the favourite's time, so
		// the check does not depend on the device's time zone.
		assertEquals(android.text.format.DateFormat.format("dd", 1704400000000L).toString(),
				((TextView) first.findViewById(R.id.time_text1)).getText().toString());
		assertEquals("01月", ((TextView) first.findViewById(R.id.time_text2)).getText().toString());

		com.yoka.android.pulltorefresh.PullToRefreshListView pull = wo.findViewById(R.id.pull_refresh_list);
		// pullUp asks for the next page; the server reports none, and the list shows its
		// no-more-data toast.
		pull.pullUp(); // the server said there is no next page
		until(() -> !pull.isRefreshing());
		AppLauncher.idle(300);
		assertEquals(wo.getString(R.string.have_not_more_data), ShadowToast.getTextOfLatestToast());

		// A favourite added through the server is missing from the shown list until the pull-down
		// refresh below.
		api("love/set?goods_id=1&type=love", null, u); // liked elsewhere today
		pull.pullDown();
		// Four rows are the header plus three favourites.
		until(() -> lv.getAdapter().getCount() == 4);
		AppLauncher.idle(300);
		assertEquals(3, lv.getAdapter().getCount() - 1);
		// The newest favourite, added today, shows "今天" instead of a day number.
		assertEquals("今天", ((TextView) lv.getChildAt(1).findViewById(R.id.time_text1)).getText().toString());

		login("13800000002", "abc123"); // nothing liked
		// A fresh main screen for a user with no favourites shows the empty message in
		// loading_txt.
		assertEquals("您还没有收藏东西\n  赶快去逛吧吧~", text(woTab(), R.id.loading_txt));

		// Removing the active network makes the next load fail with the poor-network toast and
		// leave only the header row.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		wo = woTab();
		assertEquals(wo.getString(R.string.POOR_NETWORK_STATUS), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(wo).getAdapter().getCount() - 1);
	}

	@Test
	public void favouritesGrid() throws Exception {
		String[] u = login("13800000001", "123456");
		woTab().findViewById(R.id.my_like).performClick();
		Activity grid = AppLauncher.startNext();
		assertTrue(grid instanceof MyLikeActivity);
		AdapterView<?> gv = list(grid);
		// The grid has no header row, so its count equals the number of favourites.
		until(() -> gv.getCount() == 2);
		AppLauncher.idle(300);
		assertEquals(2, gv.getAdapter().getCount());
		assertEquals("70个人喜欢", ((TextView) gv.getChildAt(0).findViewById(R.id.text1)).getText().toString());
		gv.getChildAt(0).findViewById(R.id.loveAll).performClick();
		assertEquals("取消收藏", loveToast());
		// After the unlike the grid cell shows only the number, 69, without the surrounding words.
		until(() -> ((TextView) gv.getChildAt(0).findViewById(R.id.text1)).getText().toString().equals("69"));
		assertEquals("2,", favourites(u));
		// The remaining cell at position 1 opens the detail of goods 2 through the "goods_id"
		// extra.
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		Intent i = next();
		assertEquals(GoodsDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("goods_id"));

		login("13800000002", "abc123"); // nothing liked
		woTab().findViewById(R.id.my_like).performClick();
		Activity empty = AppLauncher.startNext();
		until(() -> empty.findViewById(R.id.nodata_default_ll).getVisibility() == View.VISIBLE);
		assertEquals(empty.getString(R.string.my_like_back), text(empty, R.id.nodata_default_txt));
		// In the empty state both the loading text and the progress bar are hidden, leaving only
		// the no-data message.
		assertFalse(empty.findViewById(R.id.loading_txt).isShown() || empty.findViewById(R.id.progressbar).isShown());
	}

	@Test
	public void arrivalReminderFromFavourites() throws Exception {
		String[] u = login("13800000001", "123456");
		// Goods 8 has no stock, so as the newest favourite it becomes row 1, whose button offers a
		// reminder instead of a purchase.
		api("love/set?goods_id=8&type=love", null, u); // none in stock
		View row = list(woTab()).getChildAt(1);
		TextView button = row.findViewById(R.id.blue_button);
		assertEquals("到货提醒", button.getText().toString());
		button.performClick();
		until(() -> "设置到货提醒成功，到货时会第一时间通知您~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("设置到货提醒成功，到货时会第一时间通知您~", ShadowToast.getTextOfLatestToast());
		assertTrue(api("goods/info?goods_id=8", null, u).getJSONObject("data").getBoolean("notified"));
		// The reminder is set from the list itself, with no new screen started.
		assertNull(next());
	}

	@Test
	public void favouritesGridRowReusedShowsTheCornerIcon() throws Exception {
		login("13800000001", "123456");
		woTab().findViewById(R.id.my_like).performClick();
		AdapterView<?> gv = list(AppLauncher.startNext());
		until(() -> gv.getCount() == 2);
		// Building row 1 from scratch gives goods 2's cell with its corner icon hidden.
		View row = gv.getAdapter().getView(1, null, gv); // goods 2: no corner icon
		assertEquals(View.INVISIBLE, row.findViewById(R.id.icon_up).getVisibility());
		// Reusing that same view for position 0 must make the icon visible again, so the adapter
		// has to reset visibility for each row instead of relying on a fresh view.
		assertEquals(View.VISIBLE, gv.getAdapter().getView(0, row, gv).findViewById(R.id.icon_up).getVisibility()); // goods 5: on sale
	}
}
