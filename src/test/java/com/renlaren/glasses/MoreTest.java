/*
 * Drives the More-tab features end to end with Robolectric against a local shop server, checking
 * toasts, visible texts, started screens and what the server or the SDK classes recorded. setUp
 * starts the server and follows the app from the logo screen to the main sliding screen, which
 * every test then works from. The helpers chain: clickMore opens the More tab and clicks a row,
 * fromMore takes the screen that row started, and shareTo picks a popup entry and posts from the
 * share screen that opens. tearDown clears the frame property that scan sets and stops the server,
 * so the next test starts from a new server.
 */
package com.renlaren.glasses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renlaren.glasses.constants.FileDir;
import com.renlaren.glasses.constants.UserDataConstants;
import com.renlaren.glasses.push.MyPushService;
import com.renlaren.glasses.ui.activity.*;
import com.renlaren.glasses.utils.ImageLoad;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.api.StatusesAPI;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;
import camera.standin.FrameSource;
import launcher.AppLauncher;
import shopserver.ShopServer;

/** Share, invite, update, scan, push, web page, clear cache, feedback, about, recommended apps, statistics. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Queried by the tests for rows the app wrote, such as feedback.
	 */
	private ShopServer server;
	/**
	 * The main sliding screen; every More-tab click goes through its views.
	 */
	private Activity main;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server = AppLauncher.startServer();
		// These sign-ins are static fields, so a token set by an earlier test would change which
		// share path runs; shareGoodsFromDetail sets the QQ weibo one itself.
		UserDataConstants.sinaToken = UserDataConstants.qqweiboToken = UserDataConstants.qqToken = null;
		// AppLauncher.follow takes the logo screen on to a later screen with the 5000 limit it is
		// given; the assertion below requires the main sliding screen, after the start-image
		// detour if there is one.
		main = AppLauncher.follow(Robolectric.buildActivity(LogoActivity.class).setup().get(), 5000);
		if (main instanceof ShowStartImgActivity) {
			// start images cached by an earlier run: a tap leaves them for the main screen
			main.findViewById(R.id.forward_img).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			// The tap starts the main screen; startNext takes it and the idle lets its first loads
			// run.
			main = AppLauncher.startNext();
			AppLauncher.idle(1500);
		}
		// The screen itself is the message, so a failure names the screen that was reached.
		assertTrue(String.valueOf(main), main instanceof SlidingPresentshopActivity);
	}

	@After
	public void tearDown() {
		// Removes the QR image path that scan set, so a later test's capture screen does not get
		// it.
		System.clearProperty(FrameSource.FRAME_PROPERTY);
		server.stop();
	}

	/** Clicks a row of the More tab and lets the app work. */
	private void clickMore(int id) {
		// tab3ll is the More tab; the short idle lets the tab switch before its row is clicked,
		// and the longer one lets the row's work and screen start finish.
		main.findViewById(R.id.tab3ll).performClick();
		AppLauncher.idle(300);
		main.findViewById(id).performClick();
		AppLauncher.idle(1500);
	}

	/**
	 * Returns the screen the row started; updateWhenAlreadyNewest relies on it being null when the
	 * row starts none.
	 */
	private Activity fromMore(int id) {
		clickMore(id);
		return AppLauncher.startNext();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private List<String> texts(Activity a) {
		// Reads texts under the decor view, so both the title bar and the content count.
		return AppLauncher.visibleTexts(a.getWindow().getDecorView());
	}

	/** Picks a target in the share popup and posts on the share screen that opens. */
	private Activity shareTo(int which) {
		// The latest alert dialog is the popup opened by the rightImg click made just before this
		// call; the tests use 0 for the post StatusesAPI records, 1 for the one that fails on the
		// QQ weibo sign-in and 2 for the one Tencent records.
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(popup).clickOnItem(which);
		Activity sns = AppLauncher.startNext();
		assertTrue(sns instanceof SNSShareActivity);
		// rightImg on the share screen sends the post; the idle lets the result toast and the
		// finish happen before the caller checks them.
		sns.findViewById(R.id.rightImg).performClick();
		AppLauncher.idle(1000);
		return sns;
	}

	@Test
	public void shareGoodsFromDetail() {
		// The goods_id is what ends up at the end of the shared link checked below.
		Intent it = new Intent(app, GoodsDetailActivity.class).putExtra("goods_id", "1");
		Activity detail = Robolectric.buildActivity(GoodsDetailActivity.class, it).setup().get();
		AppLauncher.idle(2000);
		detail.findViewById(R.id.rightImg).performClick();
		Activity sns = shareTo(0);
		assertTrue(texts(sns).contains("分享"));
		assertEquals("分享成功", toast());
		assertTrue(sns.isFinishing());
		// The last post StatusesAPI recorded is this share; element 0 is its text, which must
		// start with the fixed wording and end with the goods link for goods_id=1.
		String[] post = StatusesAPI.posts.get(StatusesAPI.posts.size() - 1);
		assertTrue(post[0], post[0].startsWith("亲，来这里买") && post[0].endsWith("http://wx.shop.example/index.php?goods_id=1"));
		// a QQ weibo sign-in that no longer holds: the share fails and says so
		UserDataConstants.qqweiboToken = "expired";
		// Opens the popup again from the same detail screen; the new dialog becomes the latest one
		// that shareTo clicks.
		detail.findViewById(R.id.rightImg).performClick();
		shareTo(1);
		assertEquals("分享失败", toast());
	}

	@Test
	public void inviteFriends() {
		clickMore(R.id.invite_friends);
		Activity sns = shareTo(2);
		assertTrue(texts(sns).contains("邀请好友"));
		assertEquals("分享成功", toast());
		// The last share Tencent recorded must point targetUrl at the shop's home page, with no
		// goods id.
		assertEquals("http://wx.shop.example/index.php", Tencent.shares.get(Tencent.shares.size() - 1).getString("targetUrl"));
	}

	@Test
	public void updateToNewerVersion() throws Exception {
		// Lowering the installed version name to 0.9 makes the server's 1.0 newer, so both update
		// paths below open UpdateVersionActivity.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		// automatic check when the main screen starts
		Robolectric.buildActivity(SlidingPresentshopActivity.class).setup();
		AppLauncher.idle(1500);
		assertTrue(AppLauncher.startNext() instanceof UpdateVersionActivity);
		// manual check from the More tab
		Activity update = fromMore(R.id.check_update);
		assertTrue(update instanceof UpdateVersionActivity);
		assertTrue(texts(update).containsAll(List.of("买眼镜 1.0", "大小：5.2M", "在线选框配镜")));
		update.findViewById(R.id.update_btn).performClick();
		AppLauncher.idle(2000);
		// The update button downloads the package and then starts an install view intent, which is
		// the next started activity here.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(FileDir.APP_LOCAL_PATH_DIR + "/" + FileDir.APP_LOCAL_FILE_NAME);
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved file holds exactly the body the server sends for the package.
		assertEquals("glasses 1.0\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	/** Version parts compare as numbers, whatever their digit counts: 0.9.9 is older than the server's 1.0. */
	@Test
	public void updateComparesVersionPartByPart() {
		// The first parts, 0 and 1, already decide it; the extra third part must not make 0.9.9
		// count as the newer version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.9";
		assertTrue(fromMore(R.id.check_update) instanceof UpdateVersionActivity);
	}

	@Test
	public void updateWhenAlreadyNewest() {
		// With the unchanged version the check starts no screen and only toasts.
		assertNull(fromMore(R.id.check_update));
		assertEquals("已是最新版本", toast());
	}

	/** Points the camera stand-in at a QR code of text and opens the scan screen from the More tab. */
	private Activity scan(String text) throws Exception {
		// Encodes the text into a 240 by 240 matrix, then draws each module black when set and
		// white otherwise into an RGB image.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		// The PNG goes to a temp file whose path FrameSource.FRAME_PROPERTY carries, so the
		// capture screen started next gets it as its frame.
		File f = File.createTempFile("frame", ".png");
		ImageIO.write(img, "png", f);
		System.setProperty(FrameSource.FRAME_PROPERTY, f.getPath());
		Activity capture = fromMore(R.id.sao_yi_sao);
		assertTrue(capture instanceof CaptureActivity);
		// The idle gives the capture screen time to decode the frame and act on the code.
		AppLauncher.idle(3000);
		return capture;
	}

	@Test
	public void scanGoodsCode() throws Exception {
		// The server maps this code to goods 1, so the detail screen opens with goods_id 1 and the
		// capture screen finishes.
		Activity capture = scan("MM1001");
		Activity detail = AppLauncher.startNext();
		assertTrue(detail instanceof GoodsDetailActivity);
		assertEquals("1", detail.getIntent().getStringExtra("goods_id"));
		assertTrue(capture.isFinishing());
		AppLauncher.idle(2000);
		assertTrue(texts(detail).toString(), texts(detail).contains("经典板材方框眼镜"));
	}

	@Test
	public void scanUnknownCode() throws Exception {
		Activity capture = scan("ZZ0000");
		// An unknown code starts no screen; the capture screen stays open with a retry text that
		// names the code.
		assertNull(AppLauncher.startNext());
		assertEquals("没有找到该条码的商品", toast());
		assertTrue(texts(capture).contains("没有找到该商品（ZZ0000），点击画面重新扫描"));
	}

	/** The push service delivers a message; the app shows it as a notification, which the user taps. */
	private Activity tapPush(String json, String title) throws Exception {
		// Clearing the services started before makes the next one the service this delivery
		// starts.
		shadowOf(app).clearStartedServices();
		JPushInterface.deliverMessage(app, json);
		AppLauncher.idle(100);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyPushService.class.getName(), service.getComponent().getClassName());
		// The started service does not run on its own here; building it from the captured intent
		// and calling startCommand makes it post the notification.
		Robolectric.buildService(MyPushService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the title's hashCode, the id the app posts it with.
		Notification n = shadowOf(nm).getNotification(title.hashCode());
		assertEquals(title, n.tickerText);
		// Sending the content intent stands for the tap; the screen it starts is returned.
		n.contentIntent.send();
		return AppLauncher.startNext();
	}

	@Test
	public void pushOpensByType() throws Exception {
		// Type 1 opens the main screen, type 2 the goods detail with gid passed on as push_gid,
		// and type 3 the web screen loading the message's url.
		assertTrue(tapPush("{\"id\":1,\"tit\":\"新品上架\",\"msg\":\"快来看看\",\"type\":1}", "新品上架") instanceof SlidingPresentshopActivity);
		Activity detail = tapPush("{\"id\":2,\"tit\":\"降价了\",\"msg\":\"镜框降价\",\"gid\":\"2\",\"type\":2}", "降价了");
		assertTrue(detail instanceof GoodsDetailActivity);
		AppLauncher.idle(2000);
		assertFalse(detail.isFinishing());
		assertEquals("2", detail.getIntent().getStringExtra("push_gid"));
		Activity web = tapPush("{\"id\":3,\"tit\":\"活动\",\"msg\":\"配镜节\",\"type\":3,\"url\":\"" + server.host() + "help/content?set=more_away\"}", "活动");
		assertTrue(web instanceof WebviewActivity);
		assertEquals(server.host() + "help/content?set=more_away", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void webPageLinks() throws Exception {
		Activity web = tapPush("{\"id\":4,\"tit\":\"专题\",\"msg\":\"看看\",\"type\":3,\"url\":\"http://wx.shop.example/topic\"}", "专题");
		WebView view = (WebView) web.findViewById(R.id.webview);
		// Calls the web client as a link click would; a goods detail link opens
		// GoodsDetailActivity with the link's goods_id.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://wx.shop.example/goods/detail?goods_id=3");
		Activity detail = AppLauncher.startNext();
		assertTrue(detail instanceof GoodsDetailActivity);
		assertEquals("3", detail.getIntent().getStringExtra("goods_id"));
		// A search link with a title opens the list on the main screen, which shows the title and
		// the matching goods; query and title are URL-encoded in the link.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://wx.shop.example/goods/search?query=tags%3D%E5%A4%AA%E9%98%B3%E9%95%9C&title=%E5%A4%AA%E9%98%B3%E9%95%9C");
		Activity list = AppLauncher.startNext();
		assertTrue(list instanceof SlidingPresentshopActivity);
		AppLauncher.idle(2000);
		assertTrue(texts(list).toString(), texts(list).containsAll(List.of("太阳镜", "偏光太阳镜")));
		// a search link with its query alone lists the goods under the app's name
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://wx.shop.example/goods/search?query=tags%3D%E5%A4%AA%E9%98%B3%E9%95%9C");
		Activity alone = AppLauncher.startNext();
		AppLauncher.idle(2000);
		assertTrue(texts(alone).toString(), texts(alone).containsAll(List.of(app.getString(R.string.app_name), "偏光太阳镜")));
		// A link that is neither detail nor search loads in the same web view instead of starting
		// a screen.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://wx.shop.example/about");
		assertEquals("http://wx.shop.example/about", shadowOf(view).getLastLoadedUrl());
		// the back key goes back a page (the two the web view loaded), then leaves the screen
		shadowOf(view).pushEntryToHistory("http://wx.shop.example/topic");
		shadowOf(view).pushEntryToHistory("http://wx.shop.example/about");
		// The first back press calls goBack once and keeps the screen; the second calls no further
		// goBack, so the count stays 1, and the screen finishes.
		for (int i = 0; i < 2; i++) {
			web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(1, shadowOf(view).getGoBackInvocations());
			assertEquals(i == 1, web.isFinishing());
		}
	}

	@Test
	public void clearCache() throws Exception {
		// A one-byte file in the image cache directory, which the clear-cache button must delete.
		File cached = new File(ImageLoad.defaultImgDir, "cached.png");
		Files.write(cached.toPath(), new byte[] { 1 });
		Activity setting = fromMore(R.id.setting);
		setting.findViewById(R.id.clearcach).performClick();
		AppLauncher.idle(1000);
		assertEquals("清除缓存图片成功", toast());
		assertFalse(cached.exists());
	}

	@Test
	public void sendFeedback() {
		Activity feedback = fromMore(R.id.suges_feedback);
		((EditText) feedback.findViewById(R.id.feed_editText)).setText("镜框很好看");
		((EditText) feedback.findViewById(R.id.user_editText)).setText("13800000009");
		// rightImg submits; on success the screen toasts and finishes, and the server holds a row
		// with the content and contact typed.
		feedback.findViewById(R.id.rightImg).performClick();
		AppLauncher.idle(1500);
		assertEquals("提交成功", toast());
		assertTrue(feedback.isFinishing());
		// The row this test sent is the last one the server returns.
		JSONArray rows = server.rows("feedback");
		assertEquals("镜框很好看", rows.optJSONObject(rows.length() - 1).optString("content"));
		assertEquals("13800000009", rows.optJSONObject(rows.length() - 1).optString("contact"));
	}

	@Test
	public void emptyFeedback() {
		// Counting the rows first proves that nothing was sent for empty content.
		int before = server.rows("feedback").length();
		Activity feedback = fromMore(R.id.suges_feedback);
		feedback.findViewById(R.id.rightImg).performClick();
		AppLauncher.idle(1000);
		assertEquals("内容不能为空哦~", toast());
		assertFalse(feedback.isFinishing());
		assertEquals(before, server.rows("feedback").length());
	}

	@Test
	public void about() {
		Activity about = fromMore(R.id.about);
		AppLauncher.idle(1500);
		assertTrue(texts(about).containsAll(List.of("买眼镜", "版本：1.0", "400-000-0000", "示例眼镜商城")));
	}

	@Test
	public void recommendedApps() {
		Activity recommend = fromMore(R.id.app_recom);
		AppLauncher.idle(1500);
		ListView list = (ListView) recommend.findViewById(R.id.recommend_ListView);
		// The server lists two recommended apps; a row built with no view to reuse shows the first
		// one's name in its upper text.
		assertEquals(2, list.getAdapter().getCount());
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.recommend_text_up);
		assertEquals("视力测试", first.getText().toString());
	}

	@Test
	public void pageAndWidgetStatistics() {
		// The MobclickAgent counters keep counting across tests, so the checks compare against the
		// values taken here.
		int resumes = MobclickAgent.resumes, pauses = MobclickAgent.pauses;
		clickMore(R.id.suges_feedback);
		// clickMore only records the started intent; building FeedbackActivity from it under a
		// controller lets the test drive its lifecycle, and the resume must count one page start.
		ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertEquals(resumes + 1, MobclickAgent.resumes);
		feedback.get().findViewById(R.id.leftImg).performClick();
		// leftImg leaves the screen; the pause run by the controller must count one page end.
		feedback.pause().stop().destroy();
		assertEquals(pauses + 1, MobclickAgent.pauses);
		// a home-screen widget opens a goods detail with its statistics id
		Intent it = new Intent(app, GoodsDetailActivity.class).putExtra("goods_id", "1").putExtra("fromwidget", true).putExtra("widget_tongji", 5);
		Robolectric.buildActivity(GoodsDetailActivity.class, it).setup();
		// The widget extras make the detail screen log a widget event whose value is the
		// statistics id, 5 here.
		String[] event = MobclickAgent.events.get(MobclickAgent.events.size() - 1);
		assertArrayEquals(new String[] { "widget", "5" }, event);
	}
}
