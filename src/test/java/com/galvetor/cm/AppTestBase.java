/*
 * Gives each test a fresh state and blocking helpers around the app's asynchronous cloud calls.
 * freshState runs before every test. Through reflection on private static fields it empties the
 * cloud's tables and the session map and drops the DBHelper singleton, then calls BmobUtils'
 * onDestroy and resets two static flags. Each cloud helper starts one call, sets a flag from its
 * callback, and waits in waitFor, which turns the main looper until the flag is set. A helper
 * fails the test on an error callback or after ten seconds.
 */
package com.galvetor.cm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.galvetor.android.ui.MyApplication;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.fragment.HomeFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared setup of the app's tests: a fresh cloud, database and app state for each test, and the
 * waiting that the app's callbacks and background threads need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String PASSWORD = "secret123";
	protected Application app;

	@Before
	public void freshState() throws Exception {
		app = RuntimeEnvironment.getApplication();
		((Map<?, ?>) staticField(Class.forName("cn.bmob.v3.BmobCloud"), "tables").get(null)).clear();
		// Clears the DBHelper singleton field, so the helper object from an earlier test is no
		// longer held there.
		staticField(DBHelper.class, "dbHelper").set(null, null);
		((Map<?, ?>) staticField(com.galvetor.cm.utils.SessionManager.class, "sessions").get(null)).clear();
		BmobUtils.getInstance().onDestroy();
		// Both flags are static, so their values would outlast a test unless reset here.
		HomeFragment.logined = 0;
		MyApplication.isUseVip = false;
	}

	/** Makes utils the BmobUtils the app gets, so a test can have a cloud call fail. */
	protected static void useBmobUtils(BmobUtils utils) throws Exception {
		staticField(BmobUtils.class, "bmobUtils").set(null, utils);
	}

	/**
	 * Looks the field up on exactly this class, private fields included; a wrong name throws
	 * NoSuchFieldException. Every field read through it is static, which is why get(null) and
	 * set(null, ...) work.
	 */
	private static Field staticField(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Runs the main looper, with real time for background threads, until the condition holds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Allows ten seconds of wall time. Each pass runs pending main-thread work, checks the
		// condition, then sleeps 20 ms so background threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Registers and logs in a user through BmobUtils, as the register screen does. */
	protected MyUser registerAndLogin(String username, String email) throws Exception {
		MyUser user = new MyUser();
		user.setUsername(username);
		user.setPassword(PASSWORD);
		user.setEmail(email);
		user.setDeviceID(MyApplication.myApplication.deviceID);
		// done[0] marks sign-up and done[1] marks login; an array lets the anonymous callbacks set
		// flags that the lambdas then read.
		final boolean[] done = new boolean[2];
		BmobUtils.getInstance().register(app, user, new SaveListener() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}

			@Override
			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		waitFor("sign-up", () -> done[0]);
		// Login starts only after the sign-up callback has arrived, so the account exists by then.
		BmobUtils.getInstance().login(app, username, PASSWORD, true, new BmobUtils.LoginListener() {
			@Override
			public void onSuccess() {
				done[1] = true;
			}

			@Override
			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		waitFor("login", () -> done[1]);
		// Returns the user that MyApplication holds after login, not the object built above.
		return MyApplication.myApplication.getCurrentUser();
	}

	/**
	 * Collects every cloud project whose user_id is userId. An empty list is a valid answer; only
	 * an error callback fails the test.
	 */
	protected static List<Project> cloudProjects(String userId) throws Exception {
		final List<Project> found = new ArrayList<Project>();
		final boolean[] done = new boolean[1];
		BmobQuery<Project> query = new BmobQuery<Project>();
		query.addWhereEqualTo("user_id", userId);
		query.findObjects(RuntimeEnvironment.getApplication(), new FindListener<Project>() {
			@Override
			public void onSuccess(List<Project> list) {
				found.addAll(list);
				done[0] = true;
			}

			@Override
			public void onError(int code, String msg) {
				fail(msg);
			}
		});
		waitFor("cloud projects", () -> done[0]);
		return found;
	}

	protected static List<Task> cloudTasks(String userId) throws Exception {
		final List<Task> found = new ArrayList<Task>();
		final boolean[] done = new boolean[1];
		BmobQuery<Task> query = new BmobQuery<Task>();
		query.addWhereEqualTo("user_id", userId);
		query.findObjects(RuntimeEnvironment.getApplication(), new FindListener<Task>() {
			@Override
			public void onSuccess(List<Task> list) {
				found.addAll(list);
				done[0] = true;
			}

			@Override
			public void onError(int code, String msg) {
				fail(msg);
			}
		});
		waitFor("cloud tasks", () -> done[0]);
		return found;
	}

	/**
	 * Returns the same row after the save, and callers read the objectId that Bmob set on it to
	 * link other rows to it.
	 */
	protected static <T extends BmobObject> T save(T row) throws Exception {
		final boolean[] done = new boolean[1];
		row.save(RuntimeEnvironment.getApplication(), new SaveListener() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}

			@Override
			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		waitFor("cloud save", () -> done[0]);
		return row;
	}

	protected static void update(BmobObject row) throws Exception {
		final boolean[] done = new boolean[1];
		row.update(RuntimeEnvironment.getApplication(), new UpdateListener() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}

			@Override
			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		waitFor("cloud update", () -> done[0]);
	}

	protected static void delete(BmobObject row) throws Exception {
		final boolean[] done = new boolean[1];
		row.delete(RuntimeEnvironment.getApplication(), new DeleteListener() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}

			@Override
			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		waitFor("cloud delete", () -> done[0]);
	}

	/**
	 * Has no done flag, unlike the helpers above: it waits until exactly one user of that name
	 * comes back. No match, or more than one, ends in a timeout.
	 */
	protected static MyUser cloudUser(String username) throws Exception {
		final List<MyUser> found = new ArrayList<MyUser>();
		BmobQuery<MyUser> query = new BmobQuery<MyUser>();
		query.addWhereEqualTo("username", username);
		query.findObjects(RuntimeEnvironment.getApplication(), new FindListener<MyUser>() {
			@Override
			public void onSuccess(List<MyUser> list) {
				found.addAll(list);
			}

			@Override
			public void onError(int code, String msg) {
				fail(msg);
			}
		});
		waitFor("cloud user", () -> found.size() == 1);
		return found.get(0);
	}
}
