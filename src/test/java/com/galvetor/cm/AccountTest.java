/*
 * Drives the account screens end to end under Robolectric: sign-up from the splash screen, login,
 * password reset, password change, logout, the about page, the sign-up form's checks and how a
 * result passes back along a chain of activities. Each test builds activities by hand from the
 * intents that earlier screens started, then types, clicks and turns the main looper until the
 * cloud callbacks land. It then checks toasts, finishing screens, the next intents, and the user
 * held by Bmob and by MyApplication. Result handoffs are replayed with receiveResult on the screen
 * that asked for them.
 */
package com.galvetor.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.galvetor.android.ui.MyApplication;
import com.galvetor.android.ui.UILayer;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.MyUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class AccountTest extends AppTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Earlier toasts are cleared first, so the returned text is the one this click produced, or
	 * null when it shows none. idle runs the main-thread work the click posted before the toast is
	 * read.
	 */
	private static String click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		idle();
		return latestToast();
	}

	/**
	 * Each call takes one intent off Robolectric's queue of started activities. Repeated calls
	 * therefore see each start once, and null means nothing further was started.
	 */
	private static String started(Activity a) {
		Intent next = nextStarted(a);
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * The user Bmob holds as logged in for the app; null after a logout or a refused login.
	 */
	private static MyUser cloudUser() {
		return BmobUser.getCurrentUser(RuntimeEnvironment.getApplication(), MyUser.class);
	}

	/** MainActivity of a logged-in user, showing the user page. */
	private MainActivity openUserPage(String name) throws Exception {
		registerAndLogin(name, name + "@qq.com");
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.tab_user).performClick();
		final TextView userName = (TextView) main.findViewById(R.id.user_name);
		// Waits until the page shows this user's name instead of reading it once right after the
		// tab click.
		waitFor("user page", () -> name.equals(userName.getText().toString()));
		return main;
	}

	@Test
	public void registerFromSplashSignsUpAddsTheSampleProjectAndOpensMain() throws Exception {
		SplashActivity splash = start(SplashActivity.class, new Intent());
		splash.findViewById(R.id.primary_submit).performClick();
		// The splash screen starts registration for a result, so the intent is read from the
		// for-result queue and kept for receiveResult below.
		ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), request.intent.getComponent().getClassName());

		final RegisterActivity reg = start(RegisterActivity.class, request.intent);
		type(reg, R.id.username, "newuser1");
		type(reg, R.id.password, "pass1234");
		type(reg, R.id.password_confirm, "pass1234");
		type(reg, R.id.email, "newuser1@qq.com");
		reg.findViewById(R.id.primary_submit).performClick();
		// The register screen finishes only once sign-up has gone through, so isFinishing marks
		// the end of the cloud calls.
		waitFor("register screen to finish", reg::isFinishing);

		MyUser user = cloudUser();
		assertEquals("newuser1", user.getUsername());
		assertEquals("newuser1@qq.com", user.getEmail());
		final String id = user.getObjectId();
		// Polled rather than read once, so a sample-project save that lands after the screen
		// closes still counts; the new user must own exactly one project.
		waitFor("sample project", () -> cloudProjects(id).size() == 1);
		assertEquals("示例项目", cloudProjects(id).get(0).getP_name());

		// Registration answers code 1 with an intent naming MainActivity. Handing that to the
		// splash must close it and start MainActivity.
		assertEquals(1, shadowOf(reg).getResultCode());
		Intent result = shadowOf(reg).getResultIntent();
		assertEquals(MainActivity.class.getName(), result.getComponent().getClassName());
		shadowOf(splash).receiveResult(request.intent, 1, result);
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(), started(splash));
	}

	@Test
	public void loginRefusesAWrongPasswordAndOpensMainWithTheRightOne() throws Exception {
		registerAndLogin("loginuser", "login@qq.com");
		// Logout keeps the remembered name and password, which the login form must fill in with
		// the remember box ticked.
		MyUser.logout(app);
		final LoginActivity login = start(LoginActivity.class, new Intent());
		assertEquals("loginuser", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.remember_password)).isChecked());

		// Both links start their screen. started consumes each intent, so the later null check
		// sees only what the login click itself starts.
		click(login, R.id.to_register);
		assertEquals(RegisterActivity.class.getName(), started(login));
		click(login, R.id.to_reset_password);
		assertEquals(ResetPasswordActivity.class.getName(), started(login));

		// A wrong password must show the refusal toast, keep the screen open, start nothing and
		// log nobody in.
		type(login, R.id.password, "wrongpass");
		click(login, R.id.login);
		waitFor("refusal", () -> "用户名或密码错误".equals(latestToast()));
		assertFalse(login.isFinishing());
		assertNull(started(login));
		assertNull(cloudUser());

		type(login, R.id.password, PASSWORD);
		click(login, R.id.login);
		waitFor("login", login::isFinishing);
		assertEquals(MainActivity.class.getName(), started(login));
		assertEquals("loginuser", cloudUser().getUsername());
	}

	@Test
	public void resetPasswordChecksUsernameAndEmailThenConfirms() throws Exception {
		registerAndLogin("resetuser", "reset@qq.com");
		MyUser.logout(app);
		ResetPasswordActivity reset = start(ResetPasswordActivity.class, new Intent());
		// An unknown name stops at the first step with its toast.
		type(reset, R.id.username, "nobody99");
		click(reset, R.id.primary_submit);
		waitFor("unknown user", () -> "用户名不存在".equals(latestToast()));

		type(reset, R.id.username, "resetuser");
		click(reset, R.id.primary_submit);
		// A known name moves to the second step, which reveals the email field and changes the
		// tip.
		final View email = reset.findViewById(R.id.email);
		waitFor("step 2", () -> email.getVisibility() == View.VISIBLE);
		assertEquals("请输入注册时的邮箱", ((TextView) reset.findViewById(R.id.tips)).getText().toString());

		// A different email is refused at once by toast, with no confirmation dialog.
		type(reset, R.id.email, "other@qq.com");
		assertEquals("您输入的邮箱与您注册时的不一致", click(reset, R.id.primary_submit));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		type(reset, R.id.email, "reset@qq.com");
		click(reset, R.id.primary_submit);
		waitFor("confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重置密码请求成功，请到reset@qq.com邮箱进行密码重置操作",
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void changingThePasswordLogsOutAndTheNewOneLogsIn() throws Exception {
		MainActivity main = openUserPage("pwduser");
		main.findViewById(R.id.editpassword).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		final EditPasswordActivity edit = start(EditPasswordActivity.class, request.intent);
		// The old password is wrong, so the cloud refuses the change. Only the toast's fixed
		// prefix is checked, since the text after it can vary.
		type(edit, R.id.oldPassword, "badpass1");
		type(edit, R.id.newPassword, "newpass1");
		type(edit, R.id.newPassword_confirm, "newpass1");
		click(edit, R.id.primary_submit);
		waitFor("refusal", () -> latestToast() != null && latestToast().startsWith("密码修改失败："));
		assertFalse(edit.isFinishing());
		assertEquals("pwduser", cloudUser().getUsername());

		// With the right old password, the change logs the user out in both Bmob and MyApplication
		// and answers code 1.
		type(edit, R.id.oldPassword, PASSWORD);
		click(edit, R.id.primary_submit);
		waitFor("change", edit::isFinishing);
		assertNull(cloudUser());
		assertNull(MyApplication.myApplication.getCurrentUser());
		assertEquals(1, shadowOf(edit).getResultCode());

		// That result makes MainActivity close and open login, where only the new password is then
		// used.
		shadowOf(main).receiveResult(request.intent, 1, shadowOf(edit).getResultIntent());
		assertTrue(main.isFinishing());
		Intent toLogin = nextStarted(main);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		final LoginActivity login = start(LoginActivity.class, toLogin);
		type(login, R.id.password, "newpass1");
		click(login, R.id.login);
		waitFor("login with the new password", login::isFinishing);
		assertEquals("pwduser", cloudUser().getUsername());
	}

	@Test
	public void logoutOpensLoginAndForgetsTheUser() throws Exception {
		MainActivity main = openUserPage("outuser");
		// Logout starts login and finishes the main screen at once, without waiting on the cloud.
		main.findViewById(R.id.logout).performClick();
		assertEquals(LoginActivity.class.getName(), started(main));
		assertTrue(main.isFinishing());
		assertNull(cloudUser());
		assertNull(MyApplication.myApplication.getCurrentUser());
	}

	@Test
	public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
		MainActivity main = openUserPage("aboutuser");
		main.findViewById(R.id.about).performClick();
		AboutActivity about = start(AboutActivity.class, nextStarted(main));
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
		// The about screen's update check answers by toast, read straight from the click.
		assertEquals("当前已是最新版本", click(about, R.id.primary_submit));
	}

	@Test
	public void registerFormRefusesBadInput() {
		RegisterActivity reg = start(RegisterActivity.class, new Intent());
		// Each row breaks one rule, in the order the form checks them. Names and passwords must be
		// 6 to 18 characters long, so lengths 5 and 19 are refused, while 18 passes on to the next
		// check. Both ab@qq, which has no dot, and ab.qq.com, which has no @, are refused.
		String[][] cases = {
				// username, password, confirmation, e-mail, toast
				{ "", "", "", "", "请输入用户名" },
				{ "abcde", "", "", "", "用户名必须为6-18位" },
				{ "abcdefghijklmnopqrs", "", "", "", "用户名必须为6-18位" },
				{ "abcdefghijklmnopqr", "", "", "", "请输入密码" },
				{ "abcdef", "12345", "12345", "", "密码必须为6-18位" },
				{ "abcdef", "1234567890123456789", "1234567890123456789", "", "密码必须为6-18位" },
				{ "abcdef", "123456", "123457", "", "亲,两次输入的密码不一致" },
				{ "abcdef", "123456789012345678", "123456789012345678", "", "请输入邮箱" },
				{ "abcdef", "123456", "123456", "ab@qq", "邮箱格式不合法" },
				{ "abcdef", "123456", "123456", "ab.qq.com", "邮箱格式不合法" },
		};
		for (String[] c : cases) {
			type(reg, R.id.username, c[0]);
			type(reg, R.id.password, c[1]);
			type(reg, R.id.password_confirm, c[2]);
			type(reg, R.id.email, c[3]);
			// The message names the row's inputs, so a failing case can be told apart.
			assertEquals(c[0] + "/" + c[1] + "/" + c[3], c[4], click(reg, R.id.primary_submit));
		}
		// No row may get through: the screen stays open and nobody is logged in.
		assertFalse(reg.isFinishing());
		assertNull(cloudUser());
	}

	@Test
	public void callbackChainPassesResultsUpOrHandsThemBack() {
		// Result code 1 with another screen's name: the screen finishes, passes the same name up
		// as its own result, and starts nothing.
		Intent data = new Intent(app, LoginActivity.class)
				.putExtra(UILayer.EXTRA_ACTIVITY_NAME, MainActivity.class.getCanonicalName());
		AboutActivity about = start(AboutActivity.class, new Intent());
		about.onActivityResult(UILayer.REQUEST_CODE_CALLBACK, 1, data);
		assertTrue(about.isFinishing());
		assertEquals(1, shadowOf(about).getResultCode());
		assertEquals(MainActivity.class.getCanonicalName(),
				shadowOf(about).getResultIntent().getStringExtra(UILayer.EXTRA_ACTIVITY_NAME));
		assertNull(started(about));

		// Its own name plus EXTRA_START_CALLBACK: the screen returns the intent itself as its
		// result, without the name extra, and does not start it.
		data = new Intent(app, LoginActivity.class)
				.putExtra(UILayer.EXTRA_ACTIVITY_NAME, AboutActivity.class.getCanonicalName())
				.putExtra(UILayer.EXTRA_START_CALLBACK, true);
		about = start(AboutActivity.class, new Intent());
		about.onActivityResult(UILayer.REQUEST_CODE_CALLBACK, 1, data);
		assertTrue(about.isFinishing());
		assertEquals(1, shadowOf(about).getResultCode());
		Intent back = shadowOf(about).getResultIntent();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertFalse(back.hasExtra(UILayer.EXTRA_ACTIVITY_NAME));
		assertNull(started(about));

		// Its own name without the flag: the screen starts the intent and finishes.
		data.removeExtra(UILayer.EXTRA_START_CALLBACK);
		data.putExtra(UILayer.EXTRA_ACTIVITY_NAME, AboutActivity.class.getCanonicalName());
		about = start(AboutActivity.class, new Intent());
		about.onActivityResult(UILayer.REQUEST_CODE_CALLBACK, 1, data);
		assertTrue(about.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(about));

		// Any other code leaves the screen open and starts nothing, including RESULT_OK, which is
		// -1, and RESULT_CANCELED, which is 0.
		for (int code : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED, 2 }) {
			about = start(AboutActivity.class, new Intent());
			about.onActivityResult(UILayer.REQUEST_CODE_CALLBACK, code, data);
			assertFalse(about.isFinishing());
			assertNull(started(about));
		}
	}
}
