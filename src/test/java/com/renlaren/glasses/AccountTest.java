/*
 * Robolectric tests that drive the account screens end to end against a local ShopServer. Taps and
 * typed text go through real views, and the test then idles so server replies can arrive. Results
 * are checked in toasts, the static UserData session, shared preferences and the server's own
 * tables. Session and social tokens live in static fields, so setUp clears them before every test
 * and builds a fresh main activity, and tearDown stops the server. Helpers reach screens from the
 * More tab and follow the activities each click starts.
 */
package com.renlaren.glasses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.constants.ParamsKey;
import com.renlaren.glasses.constants.UserDataConstants;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.db.service.UserDataService;
import com.renlaren.glasses.ui.activity.*;
import com.renlaren.glasses.utils.TakePhotoUtil;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import launcher.AppLauncher;
import shopserver.ShopServer;

/** Log in, SMS log-in, register, phone-first screens, set password, log out, terms, social binding, avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private ShopServer server;
	private ActivityController<SlidingPresentshopActivity> mainCtl;
	private SlidingPresentshopActivity main;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server = AppLauncher.startServer();
		// Static session fields survive between tests in one JVM, so each test starts logged out.
		UserData.userId = UserData.userToken = UserData.userPhone = null;
		UserData.haspwd = 0;
		ParamsKey.list.clear();
		UserDataConstants.sinaToken = UserDataConstants.sinaUid = UserDataConstants.qqweiboToken = null;
		UserDataConstants.qqweiboUid = UserDataConstants.qqToken = UserDataConstants.qqUid = null;
		mainCtl = Robolectric.buildActivity(SlidingPresentshopActivity.class).setup();
		main = mainCtl.get();
		AppLauncher.idle(500);
		// Clears the starts made while the main screen set up, so the queue of started activities
		// holds only the ones the test's own clicks cause.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Waits 1500 ms so the work a click triggers, such as a server request, can finish before
		// the test asserts.
		AppLauncher.idle(1500);
	}

	/** Clicks a row of the More tab and starts the screen it asks for. */
	private Activity fromMore(int id) {
		// Selects the More tab first, so its rows are the ones clicked.
		main.findViewById(R.id.tab3ll).performClick();
		AppLauncher.idle(300);
		click(main, id);
		return AppLauncher.startNext();
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppLauncher.idle(1500);
	}

	private JSONObject user(String phone) throws Exception {
		// Scans the server's users table by user_name. Null means there is no such account, which
		// register uses to show that none was created.
		JSONArray users = server.rows("users");
		for (int i = 0; i < users.length(); i++) {
			if (phone.equals(users.getJSONObject(i).optString("user_name"))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** Log-in screen as the More tab opens it for a guest. */
	private Activity loginScreen() {
		Activity login = fromMore(R.id.photo_rl);
		assertTrue(login instanceof Denglu_enterActivity);
		return login;
	}

	private void login(String phone, String pass) {
		Activity login = loginScreen();
		type(login, R.id.accounts_phoneNumber, phone);
		type(login, R.id.enter_fill_password, pass);
		click(login, R.id.enter);
		// back on the main screen
		mainCtl.pause().resume();
	}

	/** Fills the code the server sent and goes on; returns the code screen. */
	private Activity enterCode(Activity codeScreen, String phone) {
		assertTrue(codeScreen instanceof Denglu_fill_verification_codeActivity);
		// Checks that the code screen shows the phone the code was sent to, then types the last
		// SMS code the server issued for that phone.
		assertEquals(phone, ((TextView) codeScreen.findViewById(R.id.your_phone_number)).getText().toString());
		type(codeScreen, R.id.fill_verification_in, server.lastSmsCode(phone));
		click(codeScreen, R.id.verification_next_step);
		return codeScreen;
	}

	/** Status of user/info with the given log-in, as the server sees it. */
	private int infoStatus(String uid, String token) throws Exception {
		// Asks the server directly, bypassing the app, with the UID and ACCESSTOKEN headers. Tests
		// expect 200 for a live session and 10001 once it is logged out.
		HttpURLConnection c = (HttpURLConnection) new URL(server.host() + "user/info").openConnection();
		c.setRequestProperty("UID", uid);
		c.setRequestProperty("ACCESSTOKEN", token);
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getInt("status");
		}
	}

	@Test
	public void passwordLogin() throws Exception {
		Activity login = loginScreen();
		// Ten digits, one short of the eleven-digit numbers below; it gets a different message
		// from the wrong-password case that follows.
		type(login, R.id.accounts_phoneNumber, "1380000000");
		type(login, R.id.enter_fill_password, "123456");
		click(login, R.id.enter);
		assertEquals("账号或密码错误请重新填写", toast());
		type(login, R.id.accounts_phoneNumber, "13800000001");
		type(login, R.id.enter_fill_password, "654321");
		click(login, R.id.enter);
		assertEquals("用户名或密码错误", toast());
		// A wrong password must not leave a session behind.
		assertNull(UserData.userId);
		type(login, R.id.enter_fill_password, "123456");
		click(login, R.id.enter);
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());
		assertEquals(user("13800000001").getString("user_id"), UserData.userId);
		assertEquals(200, infoStatus(UserData.userId, UserData.userToken));
		// The id is also persisted under newuserid in the userdata preferences.
		assertEquals(UserData.userId, app.getSharedPreferences("userdata", Context.MODE_PRIVATE).getString("newuserid", null));
		assertTrue(ParamsKey.list.isEmpty());
	}

	@Test
	public void smsLogin() throws Exception {
		// login screen -> phone first -> known phone: password screen -> SMS code instead
		Activity phone = loginScreen();
		click(phone, R.id.creat_new_user);
		Activity create = AppLauncher.startNext();
		assertTrue(create instanceof CreateNewAccountActivity);
		type(create, R.id.yourself_number_text, "13800000003");
		click(create, R.id.next_step);
		Activity pwd = AppLauncher.startNext();
		assertTrue(pwd instanceof Denglu_fill_passwordActivity);
		click(pwd, R.id.from_phonenumber_to_enter);
		Activity code = AppLauncher.startNext();
		assertTrue(code instanceof Denglu_fill_verification_codeActivity);
		// Reaching the code screen has already made the server send a code.
		assertNotNull(server.lastSmsCode("13800000003"));
		click(code, R.id.verification_next_step);
		assertEquals(app.getString(R.string.input_empty), toast());
		// This always types a code that differs from the one sent: if the server sent 482913 it
		// types 000000, and only a sent 000000 gives 111111.
		type(code, R.id.fill_verification_in, server.lastSmsCode("13800000003").equals("000000") ? "111111" : "000000");
		click(code, R.id.verification_next_step);
		assertEquals("验证码错误", toast());
		assertNull(UserData.userId);
		enterCode(code, "13800000003");
		assertEquals("登录成功", toast());
		assertEquals(user("13800000003").getString("user_id"), UserData.userId);
		// An SMS log-in to an account that has no password keeps haspwd at 0.
		assertEquals(0, UserData.haspwd);
		// A correct code closes the whole chain of four screens, not just the last one.
		assertTrue(code.isFinishing() && pwd.isFinishing() && create.isFinishing() && phone.isFinishing());
	}

	@Test
	public void register() throws Exception {
		click(loginScreen(), R.id.rightTxt);
		Activity reg = AppLauncher.startNext();
		assertTrue(reg instanceof RegisterActivity);
		type(reg, R.id.phone_num, "13900000001");
		// Five characters, below the six-to-thirteen range.
		type(reg, R.id.pwd1, "abc12");
		type(reg, R.id.pwd2, "abc12");
		click(reg, R.id.register);
		assertEquals("请输入6到13位的密码", toast());
		type(reg, R.id.pwd1, "abc123");
		type(reg, R.id.pwd2, "abc124");
		((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(false);
		// With the lengths fixed, the unchecked terms box is reported before the password
		// mismatch, which shows the order of the checks.
		click(reg, R.id.register);
		assertEquals("请阅读并同意使用条款和隐私政策", toast());
		((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
		click(reg, R.id.register);
		assertEquals("两次输入的密码不一致", toast());
		// Failed attempts create no account on the server.
		assertNull(user("13900000001"));
		type(reg, R.id.pwd2, "abc123");
		click(reg, R.id.register);
		assertEquals("注册成功", toast());
		assertTrue(reg.isFinishing());
		JSONObject u = user("13900000001");
		// The server keeps the password as typed.
		assertEquals("abc123", u.getString("pass"));
		assertEquals(u.getString("user_id"), UserData.userId);
		assertEquals(200, infoStatus(UserData.userId, UserData.userToken));
		// the session outlives a restart, with its password
		UserData.userId = UserData.userToken = UserData.userPhone = null;
		UserData.haspwd = 0;
		((RenlaRenApplication) app).initUserData();
		// Restored by initUserData from stored data, not from the in-memory fields cleared above.
		assertEquals(u.getString("user_id"), UserData.userId);
		assertEquals(1, UserData.haspwd);
	}

	@Test
	public void phoneFirstScreens() throws Exception {
		// forgotten password: a known phone logs in by SMS code
		click(loginScreen(), R.id.find_pwd);
		Activity find = AppLauncher.startNext();
		assertTrue(find instanceof FindPwdActivity);
		type(find, R.id.yourself_number_text, "13800000002");
		click(find, R.id.next_step);
		enterCode(AppLauncher.startNext(), "13800000002");
		assertEquals(user("13800000002").getString("user_id"), UserData.userId);
		// change account from the More tab: a new phone signs up by SMS code
		mainCtl.pause().resume();
		Activity change = fromMore(R.id.change_account);
		assertTrue(change instanceof ChangeAccountActivity);
		type(change, R.id.yourself_number_text, "13900000002");
		click(change, R.id.next_step);
		enterCode(AppLauncher.startNext(), "13900000002");
		assertEquals("登录成功", toast());
		JSONObject u = user("13900000002");
		assertEquals(u.getString("user_id"), UserData.userId);
		// The new account is marked has_password 0 on the server.
		assertEquals(0, u.getInt("has_password"));
	}

	@Test
	public void setPasswordThenLogOutFromMore() throws Exception {
		// SMS log-in of the user without a password
		click(loginScreen(), R.id.find_pwd);
		Activity find = AppLauncher.startNext();
		type(find, R.id.yourself_number_text, "13800000003");
		click(find, R.id.next_step);
		enterCode(AppLauncher.startNext(), "13800000003");
		mainCtl.pause().resume();
		// Only a logged-in session shows the log-out button on the More tab.
		assertTrue(main.findViewById(R.id.logout_btn).isShown());
		// More tab log-out asks to set a password first
		click(main, R.id.logout_btn);
		confirm();
		Activity set = AppLauncher.startNext();
		assertTrue(set instanceof Dednglu_set_passwordActivity);
		// Five characters hits the six-character minimum.
		type(set, R.id.password, "12345");
		type(set, R.id.password_again, "12345");
		click(set, R.id.rightImg);
		assertEquals("密码不能小于6位", toast());
		type(set, R.id.password, "123456");
		// Matching lengths but different text hits the mismatch check.
		type(set, R.id.password_again, "123457");
		click(set, R.id.rightImg);
		assertEquals("密码输入不一致，请重新输入", toast());
		type(set, R.id.password_again, "123456");
		click(set, R.id.rightImg);
		assertEquals("密码设置成功", toast());
		assertTrue(set.isFinishing());
		// The new password reaches both the server's record and the local UserDataService flag.
		assertEquals("123456", user("13800000003").getString("pass"));
		assertEquals(1, new UserDataService(app).hasPwd());
		// now the log-out goes through
		String uid = UserData.userId, token = UserData.userToken;
		click(main, R.id.logout_btn);
		confirm();
		assertEquals(app.getString(R.string.logout_success), toast());
		assertNull(UserData.userId);
		assertFalse(main.findViewById(R.id.logout_btn).isShown());
		// The server now refuses the old uid and token.
		assertEquals(10001, infoStatus(uid, token));
	}

	@Test
	public void logOutFromSettings() throws Exception {
		// Logs in by password with an account the server already holds.
		login("13800000002", "abc123");
		String uid = UserData.userId, token = UserData.userToken;
		assertNotNull(uid);
		Activity settings = fromMore(R.id.setting);
		assertTrue(settings instanceof AcountSettingActivity);
		click(settings, R.id.logout_btn);
		// The settings log-out asks for confirmation with the is_logout_account text.
		assertEquals(app.getString(R.string.is_logout_account), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertEquals(app.getString(R.string.logout_success), toast());
		assertFalse(settings.findViewById(R.id.logout_btn).isShown());
		assertNull(UserData.userId);
		// Log-out also removes the persisted newuserid.
		assertNull(app.getSharedPreferences("userdata", Context.MODE_PRIVATE).getString("newuserid", null));
		assertEquals(10001, infoStatus(uid, token));
	}

	@Test
	public void terms() {
		click(loginScreen(), R.id.rightTxt);
		Activity reg = AppLauncher.startNext();
		click(reg, R.id.use_policy);
		Activity terms = AppLauncher.startNext();
		assertTrue(terms instanceof Denglu_clause_policyActivity);
		// Gives the policy text time to load before it is read.
		AppLauncher.idle(1000);
		// Only the opening of the policy text is compared.
		assertTrue(((TextView) terms.findViewById(R.id.clause_policy_Text)).getText().toString().startsWith("用户协议\n1. 注册即表示同意本协议。"));
	}

	private int switchRes(Activity a, int id) {
		// Returns the resource id the switch's drawable was made from, which tells switch_on from
		// switch_off.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bindAndUnbindSocialAccounts() {
		Activity settings = fromMore(R.id.setting);
		// Each tap binds one account with no dialog in between and turns its switch on.
		for (int id : new int[] { R.id.sipButton1, R.id.sipButton2, R.id.sipButton3 }) {
			click(settings, id);
			assertEquals(R.drawable.switch_on, switchRes(settings, id));
		}
		// These are the fixed values the sign-in calls return in this test setup.
		assertEquals("standin-sina-uid", UserDataConstants.sinaUid);
		assertEquals("standin-qqweibo-token", UserDataConstants.qqweiboToken);
		assertEquals("standin-qq-openid", UserDataConstants.qqUid);
		// unbind Sina weibo
		click(settings, R.id.sipButton1);
		// Unbinding, unlike binding, asks for confirmation first.
		assertEquals("您确定要解除绑定吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertEquals(R.drawable.switch_off, switchRes(settings, R.id.sipButton1));
		assertNull(UserDataConstants.sinaToken);
		// the bindings outlive the app: the start screen reads them back
		UserDataConstants.qqweiboToken = UserDataConstants.qqToken = UserDataConstants.qqUid = null;
		// Building LogoActivity reloads the saved bindings into the static fields. Sina stays
		// null, so its unbinding was stored too.
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertNull(UserDataConstants.sinaToken);
		assertEquals("standin-qqweibo-token", UserDataConstants.qqweiboToken);
		assertEquals("standin-qq-openid", UserDataConstants.qqUid);
		// A freshly built settings screen also shows the QQ switch on, from stored data.
		assertEquals(R.drawable.switch_on, switchRes(Robolectric.buildActivity(AcountSettingActivity.class).setup().get(), R.id.sipButton3));
	}

	@Test
	public void qqWeiboSignInAnswersAfterQqWasBound() {
		Activity settings = fromMore(R.id.setting);
		// QQ is bound first, so the QQ weibo sign-in result has to be handled while a QQ session
		// exists.
		click(settings, R.id.sipButton3);
		click(settings, R.id.sipButton2);
		// on a device the tap opens the QQ weibo sign-in page, which answers with request code 10
		UserDataConstants.qqweiboToken = UserDataConstants.qqweiboUid = null;
		// Registers the request with code 10 so the settings screen can receive a result for it.
		settings.startActivityForResult(new Intent("qqweibo.signin"), 10);
		com.tencent.weibo.oauthv1.OAuthV1 oauth = new com.tencent.weibo.oauthv1.OAuthV1("null");
		oauth.authorize();
		// Sends result code 1 with the signed-in OAuthV1 as the "oauth" extra. The screen must
		// turn this into a saved token and name.
		shadowOf(settings).receiveResult(new Intent("qqweibo.signin"), 1, new Intent().putExtra("oauth", oauth));
		AppLauncher.idle(300);
		assertEquals("standin-qqweibo-token", UserDataConstants.qqweiboToken);
		assertEquals("standin-qqweibo-name", UserDataConstants.qqweiboUid);
	}

	@Test
	public void avatar() throws Exception {
		login("13800000001", "123456");
		ShadowActivity shadow = shadowOf(main);
		// Clears earlier starts so the next one read is the album or camera request.
		shadow.clearNextStartedActivities();
		click(main, R.id.photo_rl);
		// the album
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppLauncher.idle(300);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		File picked = new File(app.getCacheDir(), "picked.jpg");
		// A real 60 by 40 JPEG, so decoding and upload work on an actual image.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// the crop screen writes its result into tempFile
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		File out = TakePhotoUtil.tempFile;
		// Deleted first because Files.copy without REPLACE_EXISTING fails when the target exists.
		out.delete();
		Files.copy(picked.toPath(), out.toPath());
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
		AppLauncher.idle(2000);
		assertEquals("上传图片成功", toast());
		String name = user("13800000001").getString("avatar");
		// Fetches the stored image back by the avatar name the server recorded and compares it
		// byte for byte with the cropped file.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/img/" + name).openConnection();
		try (InputStream in = c.getInputStream()) {
			assertArrayEquals(Files.readAllBytes(out.toPath()), in.readAllBytes());
		}
		// the camera, left without a photo, crops nothing
		click(main, R.id.photo_rl);
		// The positive button opens the camera, with request code 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppLauncher.idle(300);
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(2, camera.requestCode);
		shadow.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivityForResult());
	}
}
