package com.renlaren.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renlaren.glasses.db.DeviceParamsDB;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.db.service.UserDataService;
import com.renlaren.glasses.net.service.ImgJsonService;
import com.renlaren.glasses.net.service.LocalCachService;
import com.renlaren.glasses.ui.activity.Denglu_enterActivity;
import com.renlaren.glasses.ui.activity.LogoActivity;
import com.renlaren.glasses.ui.activity.ShowStartImgActivity;
import com.renlaren.glasses.ui.activity.SlidingPresentshopActivity;
import com.renlaren.glasses.ui.service.DownloadService;
import com.renlaren.glasses.utils.ImageLoad;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import launcher.AppLauncher;
import org.json.JSONArray;
import org.json.JSONObject;
import shopserver.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Start (offline and online), start images, main tabs, side menu, exit; the reply envelope. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private ShopServer server;
	private RenlaRenApplication app;

	@Before
	public void setUp() throws Exception {
		server = AppLauncher.startServer();
		app = (RenlaRenApplication) RuntimeEnvironment.getApplication();
		deleteStartImages();
	}

	@After
	public void tearDown() throws Exception {
		deleteStartImages();
		server.stop();
	}

	/** The server's seed data: what the screens must show. */
	private static JSONArray seed(String... path) throws Exception {
		JSONObject o = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop-server/seed.json")), "UTF-8"));
		for (int i = 0; i < path.length - 1; i++) {
			o = o.getJSONObject(path[i]);
		}
		return o.getJSONArray(path[path.length - 1]);
	}

	/** Start images on the device stay between runs: each test starts without them. */
	private static void deleteStartImages() throws Exception {
		JSONArray list = seed("start", "list");
		for (int i = 0; i < list.length(); i++) {
			new File(ImageLoad.getLocalImgPath(list.getJSONObject(i).getString("url"))).delete();
		}
	}

	/** Starts the launcher activity of the manifest as the device does. */
	private Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LogoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
	}

	/** The screen the app forwards to next; the server's replies take real time, the app's waits take app time. */
	private static Activity next(Activity from) {
		for (int i = 0; i < 1000; i++) {
			AppLauncher.idle(200);
			Activity next = AppLauncher.startNext();
			if (next != null) {
				return next;
			}
		}
		return from;
	}

	/** Runs the app until the server's reply has shown (at most about 20 s). */
	private static void until(BooleanSupplier shown) {
		for (int i = 0; i < 1000 && !shown.getAsBoolean(); i++) {
			AppLauncher.idle(100);
		}
	}

	private static List<String> texts(Activity a) {
		return AppLauncher.visibleTexts(a.getWindow().getDecorView());
	}

	private static void swipeOrTap(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private static boolean back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return a.isFinishing();
	}

	@Test
	public void offlineStartMainScreenTabsMenuAndExit() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// RenlaRenApplication.onCreate: device parameters and the channel id of assets/agency.txt
		String channel = new java.util.Scanner(app.getAssets().open("agency.txt"), "UTF-8").next().trim();
		assertEquals(channel, DeviceParamsDB.channelID);
		assertNotNull(DeviceParamsDB.appVersion);
		assertTrue(DeviceParamsDB.deviceSize.matches("\\d+\\*\\d+"));

		Activity logo = launch();
		assertTrue(texts(logo).contains(app.getString(R.string.app_name)));
		AppLauncher.idle(2500);
		assertNull(AppLauncher.startNext());
		AppLauncher.idle(1000);
		SlidingPresentshopActivity main = (SlidingPresentshopActivity) AppLauncher.startNext();
		assertTrue(logo.isFinishing());
		AppLauncher.idle(500);

		// tabs: goods, me, more
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		assertEquals("yanjing", tabs.getCurrentTabTag());
		// the tab content and the tab bar take room on the screen
		assertTrue(main.findViewById(R.id.realtabcontent).getGlobalVisibleRect(new android.graphics.Rect()));
		assertTrue(main.findViewById(R.id.tab3ll).getGlobalVisibleRect(new android.graphics.Rect()));
		main.findViewById(R.id.tab2ll).performClick();
		AppLauncher.idle(300);
		assertEquals("wo", tabs.getCurrentTabTag());
		assertTrue(main.findViewById(R.id.tab2ll).isSelected());
		assertFalse(main.findViewById(R.id.tab1ll).isSelected());
		assertEquals(SlidingMenu.TOUCHMODE_NONE, main.getSlidingMenu().getTouchModeAbove());
		assertTrue(texts(main).contains("我的订单"));
		main.findViewById(R.id.tab3ll).performClick();
		AppLauncher.idle(300);
		assertEquals("more", tabs.getCurrentTabTag());
		assertTrue(main.findViewById(R.id.tab3ll).isSelected());
		assertTrue(texts(main).contains("检查更新"));
		main.findViewById(R.id.tab1ll).performClick();
		AppLauncher.idle(300);
		assertEquals("yanjing", tabs.getCurrentTabTag());
		assertEquals(SlidingMenu.TOUCHMODE_FULLSCREEN, main.getSlidingMenu().getTouchModeAbove());

		// side menu: a swipe opens LeftFg, a tap on the content beside it closes it
		SlidingMenu menu = main.getSlidingMenu();
		assertTrue(menu.getWidth() > 0);
		swipeOrTap(menu, 10, menu.getWidth() / 2f);
		assertTrue(menu.isMenuShowing());
		assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.left_content_id).getParent()).getVisibility());
		swipeOrTap(menu, menu.getWidth() - 5, menu.getWidth() - 5);
		assertFalse(menu.isMenuShowing());

		// exit: the first Back only warns, a second one within 3 s leaves
		assertFalse(back(main));
		assertEquals(app.getString(R.string.one_again_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(back(main));
	}

	@Test
	public void onlineStartLoadsStartDataAndShowsServerMenu() throws Exception {
		Activity logo = launch();
		// online, the start images are fetched by DownloadService; here the device does not run it
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		SlidingPresentshopActivity main = (SlidingPresentshopActivity) next(logo);
		assertTrue(logo.isFinishing());
		// LeftFg shows the server's menu from the cache that LogoActivity filled (first entry dropped)
		JSONArray menu = seed("menu");
		ListView list = main.findViewById(R.id.leftMenu_listview);
		assertEquals(menu.length() - 1, list.getAdapter().getCount());
		swipeOrTap(main.getSlidingMenu(), 10, 200);
		AppLauncher.idle(300);
		List<String> shown = AppLauncher.visibleTexts(list);
		for (int i = 1; i < menu.length(); i++) {
			assertTrue(shown.toString(), shown.contains(menu.getJSONObject(i).getString("title")));
		}
		assertFalse(shown.contains(menu.getJSONObject(0).getString("title")));
	}

	@Test
	public void startImagesAreDownloadedAndShownAsSlides() throws Exception {
		// the slideshow loops for ever: frames come only as app time passes, one a step of idle()
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
		Activity logo = launch();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		// the service works on its own thread; LogoActivity waits meanwhile
		JSONArray start = seed("start", "list");
		String last = start.getJSONObject(start.length() - 1).getString("url");
		for (int i = 0; i < 200 && !ImageLoad.isExist(last); i++) {
			Thread.sleep(100);
		}
		assertTrue(new File(ImageLoad.getLocalImgPath(start.getJSONObject(0).getString("url"))).length() > 0);
		Activity slides = next(logo);
		assertTrue(slides instanceof ShowStartImgActivity);
		assertTrue(texts(slides).contains(start.getJSONObject(0).getString("title")));
		assertTrue(texts(slides).contains(start.getJSONObject(0).getString("desc")));
		ImageView img = slides.findViewById(R.id.show_img);
		assertNotNull(((BitmapDrawable) img.getBackground()).getBitmap());
		AppLauncher.idle(7000);
		assertTrue(texts(slides).contains(start.getJSONObject(1).getString("title")));
		// a touch on the forward view goes on to the main screen
		swipeOrTap(slides.findViewById(R.id.forward_img), 5, 5);
		assertTrue(AppLauncher.startNext() instanceof SlidingPresentshopActivity);
		assertTrue(slides.isFinishing());
	}

	@Test
	public void startImagesWithoutDataOrWithOneImage() throws Exception {
		// no start data cached (no network at the last start): the slides go on to the main screen
		Activity empty = Robolectric.buildActivity(ShowStartImgActivity.class).setup().get();
		assertTrue(empty.isFinishing());
		assertTrue(AppLauncher.startNext() instanceof SlidingPresentshopActivity);

		// a single start image loops on itself
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
		JSONObject one = new JSONObject().put("status", 200).put("data", new JSONObject().put("flag", "open")
				.put("list", new JSONArray().put(seed("start", "list").getJSONObject(0))));
		new LocalCachService(app, UserData.userId).cachData("help/start", one.toString());
		Activity slides = Robolectric.buildActivity(ShowStartImgActivity.class).setup().get();
		AppLauncher.idle(13000);
		assertFalse(slides.isFinishing());
		assertTrue(texts(slides).contains(seed("start", "list").getJSONObject(0).getString("title")));
	}

	@Test
	public void expiredLoginIsClearedOnStatus10001() {
		Map<String, String> stored = new HashMap<String, String>();
		stored.put("newuserid", "1");
		stored.put("newusertoken", "expired-token");
		stored.put("newuserphone", "13800000001");
		new UserDataService(app).saveData(stored);
		app.onCreate();
		assertEquals("1", UserData.userId);
		assertEquals("13800000001", UserData.userPhone);
		SlidingPresentshopActivity main = (SlidingPresentshopActivity) next(launch());
		// the me tab asks for the user's favourites: the server answers 10001
		assertEquals("1", UserData.userId);
		main.findViewById(R.id.tab2ll).performClick();
		until(() -> UserData.userId == null);
		assertNull(UserData.userId);
		assertNull(new UserDataService(app).getUserId());
	}

	@Test
	public void errorStatusShowsServersErrorDetail() {
		SlidingPresentshopActivity main = (SlidingPresentshopActivity) next(launch());
		main.findViewById(R.id.tab3ll).performClick();
		AppLauncher.idle(300);
		main.findViewById(R.id.photo_rl).performClick();
		Activity login = AppLauncher.startNext();
		assertTrue(login instanceof Denglu_enterActivity);
		((EditText) login.findViewById(R.id.accounts_phoneNumber)).setText("13900000009");
		((EditText) login.findViewById(R.id.enter_fill_password)).setText("abc123");
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.enter).performClick();
		until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	/** Replies the start keeps that lack a part: a menu entry with no "type" tags, a start-image error with no data. */
	@Test
	public void cachedRepliesWithoutTheirPartsGiveNoMenuAndNoStartImage() {
		LocalCachService cache = new LocalCachService(app, UserData.userId);
		cache.cachData("menu/index", "{\"status\":200,\"data\":[{\"title\":\"分类\",\"utype\":\"node\"}]}");
		cache.cachData("help/start", "{\"status\":400,\"error_detail\":\"没有开屏图\"}");
		// LeftFg reads the cached menu: the main screen opens with an empty side menu
		SlidingPresentshopActivity main = Robolectric.buildActivity(SlidingPresentshopActivity.class).setup().get();
		assertEquals(0, ((ListView) main.findViewById(R.id.leftMenu_listview)).getAdapter().getCount());
		ImgJsonService img = new ImgJsonService(app);
		img.setNeedCach(true);
		assertNull(img.getStartImg());
	}
}
