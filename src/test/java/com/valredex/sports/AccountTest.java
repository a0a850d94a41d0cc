/*
 * Drives the account screens end to end under Robolectric against the fake backend, whose Store
 * each test reads to check what the app sent. Every test builds or follows activities, types into
 * their fields, taps their buttons and then checks three places: the server's account record, the
 * app's global login state in WhApplication, and the saved settings. Server replies come back
 * asynchronously, so steps after a request wait for a toast, a login or a condition rather than
 * asserting at once. Each test uses its own phone number, so accounts made by one test never
 * collide with another's.
 */
package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.valredex.sports.activity.BringBackPwd;
import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.ModifyPwd;
import com.valredex.sports.activity.RegisterActivity;
import com.valredex.sports.activity.RegisterActivity2;
import com.valredex.sports.activity.SettingActivity;

import backend.Store;

/** Register, log in (also silently at start), reset, change the password, log out. */
public class AccountTest extends AppTest {

	/**
	 * Runs before every test so that login flags, saved settings and activities left by an earlier
	 * test do not carry over.
	 */
	@Before
	public void freshStart() {
		newProcess();
	}

	@Test
	public void newUserRegistersWithTheIssuedCodeAndIsLoggedIn() {
		final String phone = "13911110001";
		ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app(), LoginActivity.class)).setup();
		final LoginActivity login = loginScreen.get();
		tap(login.findViewById(R.id.register_now));
		RegisterActivity step1 = follow(login, RegisterActivity.class);
		type(step1, R.id.reg_phone, phone);
		tap(step1.findViewById(R.id.register_gain_dynamic_pwd));
		waitForToast("验证码已经发送到您手机上");
		// The code typed is the one the fake server issued for this phone, so the test passes only
		// if the request above really reached the server.
		type(step1, R.id.register_dynamic_pwd, server().authCode(phone, "1"));
		tap(step1.findViewById(R.id.reg_next));

		RegisterActivity2 step2 = follow(step1, RegisterActivity2.class);
		type(step2, R.id.reg_nickname, "跑步达人");
		type(step2, R.id.reg_pw, "secret12");
		tap(step2.findViewById(R.id.agreecheck));
		tap(step2.findViewById(R.id.reg_save));
		// Saving must close the second step before the server record is checked.
		finished(step2);
		Store.Account account = server().store().account(phone);
		assertEquals("跑步达人", account.NickName);
		// The server stores the MD5 of the password, never the plain text, so the comparison goes
		// through md5().
		assertEquals(md5("secret12"), account.Passwd);

		// Back to the login screen below (CLEAR_TOP | SINGLE_TOP), which logs the new user in.
		Intent back = nextStarted(step2);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		step1.finish();
		// Delivering the intent to the login screen that already exists, instead of starting a new
		// one, is what CLEAR_TOP with SINGLE_TOP asks for, and that screen then performs the
		// login.
		loginScreen.newIntent(back);
		comesBack(loginScreen);
		waitForLogin();
		assertTrue(login.isFinishing());
		assertEquals("跑步达人", WhApplication.getUserInfo().NickName);
		// Settings keep the plain password, because the silent login at the next start needs it.
		assertEquals("secret12", setting().getLoginPwd());
	}

	@Test
	public void loginFromTheMeTabAndSilentlyAtTheNextStart() {
		account("13911110002", "pass1234", "晨跑者");
		ActivityController<MainActivity> mainScreen = openMain();
		MainActivity main = mainScreen.get();
		tap(main.findViewById(R.id.rl_find_center));
		// While logged out, the menu shows the placeholder nickname, and tapping the head opens
		// the login screen.
		assertEquals("昵称", text(main, R.id.user_name_menu));
		tap(main.findViewById(R.id.img_head_menu));
		LoginActivity login = follow(main, LoginActivity.class);
		logIn(login, "13911110002", "pass1234");
		assertTrue(login.isFinishing());
		comesBack(mainScreen);
		assertEquals("晨跑者", text(main, R.id.user_name_menu));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.user_notlogin).getVisibility());

		// the next start logs in by itself with the stored account
		WhApplication.isLogin = false;
		// With the flag off and the saved user blank, openMain can only log in from the phone and
		// password still held in the settings.
		setting().saveUser("");
		openMain();
		waitForLogin();
		assertEquals("晨跑者", WhApplication.getUserInfo().NickName);
	}

	@Test
	public void forgottenPasswordIsResetWithTheIssuedCode() {
		final String phone = "13911110003";
		account(phone, "oldpass1", "忘记密码");
		LoginActivity login = launch(LoginActivity.class);
		tap(login.findViewById(R.id.findpwd));
		BringBackPwd reset = follow(login, BringBackPwd.class);
		type(reset, R.id.find_phone, phone);
		tap(reset.findViewById(R.id.find_gain_dynamic_pwd));
		waitForToast("动态密码已经发送到您手机上");
		type(reset, R.id.find_dynamic_pwd, server().authCode(phone, "4"));
		type(reset, R.id.find_pwd, "newpass2");
		tap(reset.findViewById(R.id.find_save));
		waitForLogin();
		assertTrue(reset.isFinishing());
		assertTrue(login.isFinishing());
		assertEquals(md5("newpass2"), server().store().account(phone).Passwd);
		assertEquals("newpass2", setting().getLoginPwd());
		assertEquals(phone, WhApplication.getUserInfo().PhoneNum);
	}

	@Test
	public void passwordIsChangedInSettingsAndTheNewOneLogsIn() {
		final String phone = "13911110004";
		account(phone, "oldpass1", "改密码");
		// Logging in first is what lets the settings screen change the password; the old password
		// must match the one on the server.
		logIn(phone, "oldpass1");
		SettingActivity settings = fromTheMeTab(R.id.settings, SettingActivity.class);
		tap(settings.findViewById(R.id.pw));
		ModifyPwd change = follow(settings, ModifyPwd.class);
		type(change, R.id.modify_pw_old, "oldpass1");
		type(change, R.id.modify_pw, "newpass3");
		tap(change.findViewById(R.id.modify_save));
		finished(change);
		assertEquals("修改成功", lastToast());
		assertEquals(md5("newpass3"), server().store().account(phone).Passwd);

		// the next start logs in with the new password
		WhApplication.isLogin = false;
		openMain();
		waitForLogin();
	}

	@Test
	public void logOutInSettingsThenLogInAgain() {
		final String phone = "13911110005";
		account(phone, "pass5678", "退出者");
		logIn(phone, "pass5678");
		// A logged-in session has a push id on the server, and logging out must clear it.
		assertNotNull(server().store().account(phone).PushID);
		ActivityController<MainActivity> mainScreen = openMain();
		MainActivity main = mainScreen.get();
		tap(main.findViewById(R.id.rl_find_center));
		tap(main.findViewById(R.id.settings));
		final SettingActivity settings = follow(main, SettingActivity.class);
		assertEquals(phone, text(settings, R.id.bindedphone));
		tap(settings.findViewById(R.id.exit));
		assertFalse(WhApplication.isLogin);
		assertTrue(settings.isFinishing());
		assertEquals("", setting().getLoginPwd());
		// The logout reaches the server after the screen has already closed, so the test polls for
		// the cleared push id instead of asserting at once.
		waitFor("the server ended it", new Cond() {
			public boolean ok() {
				return server().store().account(phone).PushID == null;
			}
		});

		comesBack(mainScreen);
		assertEquals("昵称", text(main, R.id.user_name_menu));
		tap(main.findViewById(R.id.user_name_menu));
		LoginActivity login = follow(main, LoginActivity.class);
		// The login screen fills in the last phone number used, so only the password has to be
		// typed.
		assertEquals(phone, text(login, R.id.log_phone));
		logIn(login, phone, "pass5678");
		comesBack(mainScreen);
		assertEquals("退出者", text(main, R.id.user_name_menu));
	}

	@Test
	public void mistakesShowTheirMessages() {
		// a number the app does not take: its toast, no code asked for, no countdown
		RegisterActivity register = launch(RegisterActivity.class);
		type(register, R.id.reg_phone, "14911110006");
		tap(register.findViewById(R.id.register_gain_dynamic_pwd));
		assertEquals("请输入正确的电话号码", lastToast());
		// Idling two seconds gives any request or countdown time to happen, so the two checks
		// below prove that neither one started.
		idleFor(2000);
		assertNull(server().authCode("14911110006", "1"));
		assertEquals("获取验证码", text(register, R.id.register_gain_dynamic_pwd));

		// a wrong password: the server's message, still logged out
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.log_phone, "13800000001");
		type(login, R.id.pwd, "wrong-one");
		tap(login.findViewById(R.id.login));
		waitForToast("手机号或密码错误");
		assertFalse(WhApplication.isLogin);
		assertFalse(login.isFinishing());

		// a frozen account: the server's message in the frozen-account dialog
		type(login, R.id.log_phone, "13800000009");
		type(login, R.id.pwd, "123456");
		tap(login.findViewById(R.id.login));
		// The dialog appears only after the server replies, so the test waits until it is showing
		// and its content view exists.
		waitFor("the frozen dialog", new Cond() {
			public boolean ok() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.comm_dialog_content) != null;
			}
		});
		assertEquals("您的账号已被冻结，请联系客服",
				text(ShadowDialog.getLatestDialog(), R.id.comm_dialog_content));
		assertFalse(WhApplication.isLogin);
	}
}
