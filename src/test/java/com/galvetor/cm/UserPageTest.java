/*
 * Drives the user page of MainActivity end to end: each test registers and logs in a user, opens
 * the page, clicks its rows and buttons, and checks views, dialogs, toasts and started intents
 * against the local database and the cloud user row. Cloud answers arrive later on the main
 * thread, so checks after a click wait for a view, toast or dialog first. The helpers at the
 * bottom seed state: addTask writes to the local DBHelper, setSignIn writes sign-in fields to the
 * cloud user, and day and weekDayOtherThanToday build the yyyy-MM-dd dates the counts depend on.
 */
package com.galvetor.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.listener.UpdateListener;

import com.galvetor.android.ui.MyApplication;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.fragment.HomeFragment;
import com.galvetor.cm.fragment.UserFragment;
import com.galvetor.cm.utils.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UserPageTest extends AppTestBase {

	/**
	 * Shared yyyy-MM-dd formatter for day(), weekDayOtherThanToday and the task end dates.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	@Test
	public void countsOpenTheirListsAndARowOpensTheTask() throws Exception {
		MyUser me = registerAndLogin("pageuser", "page@qq.com");
		MainActivity main = openUserPage("pageuser");
		assertEquals("page@qq.com", text(main, R.id.email));
		assertEquals("（0）", text(main, R.id.jj_count));
		// With no tasks stored, the list opened from the jj row must show its empty-state text and
		// hide the list view.
		main.findViewById(R.id.jj).performClick();
		TaskListActivity empty = start(TaskListActivity.class, nextStarted(main));
		waitFor("no result", () -> empty.findViewById(R.id.no_result_tv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.listview).getVisibility());

		// otherDay is in the same Monday-to-Sunday week as today but is never today, so a task due
		// then can count for the week without counting for today.
		String otherDay = DAY.format(weekDayOtherThanToday());
		addTask(me.getObjectId(), "写周报", 2, day(0) + " 18:00:00");
		addTask(me.getObjectId(), "修复崩溃", 3, otherDay + " 09:00:00");
		addTask(me.getObjectId(), "整理文档", 1, day(7) + " 09:00:00");
		// A task of another user, due today, must appear in no count and no list.
		addTask("someone-else", "别人的任务", 3, day(0) + " 10:00:00");
		// Switching to the home tab and back re-shows the user page; the new counts are only
		// awaited after that.
		main.findViewById(R.id.tab_home).performClick();
		main.findViewById(R.id.tab_user).performClick();
		// Expected: jzbz counts both own tasks due this week, jzjt only the one due today, and the
		// task due seven days out is in no count.
		waitFor("counts", () -> text(main, R.id.jzbz_count).equals("（2）"));
		assertEquals("（1）", text(main, R.id.jj_count));
		assertEquals("（1）", text(main, R.id.fcjj_count));
		assertEquals("（1）", text(main, R.id.jzjt_count));

		int[] rows = { R.id.jj, R.id.fcjj, R.id.jzjt, R.id.jzbz };
		int[] types = { UserFragment.JJ, UserFragment.FCJJ, UserFragment.JZJT, UserFragment.JZBZ };
		// Names each list must show, in the order of rows; both sides are sorted before comparing,
		// since only which tasks appear is checked.
		List<List<String>> expected = Arrays.asList(Arrays.asList("写周报"), Arrays.asList("修复崩溃"),
				Arrays.asList("写周报"), Arrays.asList("写周报", "修复崩溃"));
		TaskListActivity list = null;
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent intent = nextStarted(main);
			assertEquals(TaskListActivity.class.getName(), intent.getComponent().getClassName());
			// A default of -1 makes a missing type extra fail the check.
			assertEquals(types[i], intent.getIntExtra("type", -1));
			list = start(TaskListActivity.class, intent);
			ListView listView = (ListView) list.findViewById(R.id.listview);
			int size = expected.get(i).size();
			waitFor("task list", () -> listView.getAdapter().getCount() == size);
			// Lets pending main-thread work finish before row views are built from the adapter.
			idle();
			List<String> shown = new ArrayList<String>();
			// Builds each row view from the adapter and reads its content text.
			for (int j = 0; j < size; j++) {
				shown.add(((TextView) listView.getAdapter().getView(j, null, listView)
						.findViewById(R.id.content)).getText().toString());
			}
			shown.sort(null);
			List<String> want = new ArrayList<String>(expected.get(i));
			want.sort(null);
			assertEquals(want, shown);
		}
		// list is the last one opened, for the jzbz row, so it holds both tasks.
		ListView listView = (ListView) list.findViewById(R.id.listview);
		// Clicking the first row must open TaskDetailActivity carrying that same task, matched by
		// objectId, in the task extra.
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		Intent detail = nextStarted(list);
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((Task) listView.getAdapter().getItem(0)).getObjectId(), ((Task) detail.getSerializableExtra("task")).getObjectId());
	}

	@Test
	public void dailySignInGivesThirtyPointsAndShowsTheResult() throws Exception {
		registerAndLogin("signer", "signer@qq.com");
		MainActivity main = openUserPage("signer");
		// A new account is expected to have nothing to sync.
		main.findViewById(R.id.update_data).performClick();
		waitFor("nothing to sync", () -> "已是最新数据，无需同步".equals(latestToast()));
		TextView signin = (TextView) main.findViewById(R.id.signin);
		assertTrue(signin.isEnabled());
		// A first sign-in, with no earlier sign-in time, scores 30 and announces 40 for the next
		// day.
		signin.performClick();
		waitFor("sign-in dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("签到成功", shadowOf(dialog).getTitle().toString());
		assertEquals("恭喜您，今天获得积分30\n\n明天签到将获积分40", shadowOf(dialog).getMessage().toString());
		assertEquals("已签到", signin.getText().toString());
		assertFalse(signin.isEnabled());
		assertEquals("积分:30", text(main, R.id.signin_score));
		// The cloud row must agree with the page: score 30, total 30 and today's date as sign-in
		// time.
		MyUser cloud = cloudUser("signer");
		assertEquals(30, cloud.getSignin_score());
		assertEquals(30, cloud.getTotal_score());
		assertEquals(day(0), cloud.getSignin_time());

		// Confirming the dialog only closes it: no new dialog, no activity started, and the page
		// stays open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(nextStarted(main));
		assertFalse(main.isFinishing());
	}

	@Test
	public void signInPointsFollowTheStreakAndThePageKnowsToday() throws Exception {
		registerAndLogin("streak", "streak@qq.com");
		// Signed in yesterday with 40 and a total of 100, so today's sign-in continues the streak.
		setSignIn(day(-1), 40, 100);
		MainActivity main = openUserPage("streak");
		TextView signin = (TextView) main.findViewById(R.id.signin);
		assertTrue(signin.isEnabled());
		signin.performClick();
		waitFor("sign-in dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// 40 plus 10 gives 50 and the total goes from 100 to 150; at 50 the message carries no
		// line about the next day's points.
		assertEquals("恭喜您，今天获得积分50", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(150, cloudUser("streak").getTotal_score());
		boolean[] refused = new boolean[1];
		// A second sign-in on the same day must be refused and leave the total at 150.
		BmobUtils.getInstance().sign_in(app, new UpdateListener() {
			@Override
			public void onSuccess() {
				fail("signed in twice in one day");
			}

			@Override
			public void onFailure(int code, String msg) {
				refused[0] = true;
			}
		});
		waitFor("the second sign-in refused", () -> refused[0]);
		assertEquals(150, cloudUser("streak").getTotal_score());

		// A newly opened page must already show today's sign-in as done, with the button disabled.
		MainActivity again = openUserPage("streak");
		TextView signinAgain = (TextView) again.findViewById(R.id.signin);
		assertEquals("已签到", signinAgain.getText().toString());
		assertFalse(signinAgain.isEnabled());

		// Yesterday at 50 gives 50 again, so 50 is the top; a last sign-in two days back breaks
		// the streak and drops the score to 30.
		setSignIn(day(-1), 50, 0);
		assertEquals(50, signInDirectly());
		setSignIn(day(-2), 50, 0);
		assertEquals(30, signInDirectly());
		assertEquals(30, cloudUser("streak").getSignin_score());
	}

	@Test
	public void buyingVipEndsUnpaidWithoutMembership() throws Exception {
		registerAndLogin("buyer", "buyer@qq.com");
		MainActivity main = openUserPage("buyer");
		main.findViewById(R.id.buy_vip).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("开通会员", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.month_count)).setText("3");
		// BP.pay answers every payment through fail, so the purchase ends with the 交易中断 toast and
		// the cloud row keeps vip 0 and no end date.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("payment answer", () -> "交易中断".equals(latestToast()));
		assertFalse("已开通会员".equals(text(main, R.id.vip_info)));
		MyUser cloud = cloudUser("buyer");
		assertEquals(0, cloud.getVip());
		assertNull(cloud.getVip_end_date());
	}

	@Test
	public void aRunningMembershipRenewsAndAnUnrecordedOrderBlocksIt() throws Exception {
		registerAndLogin("member", "member@qq.com");
		// Makes the user a member whose membership ends today, written to the cloud before the
		// page opens.
		MyUser me = MyApplication.myApplication.getCurrentUser();
		me.setVip(1);
		me.setVip_end_date(day(0));
		update(me);
		MainActivity main = openUserPage("member");
		assertEquals("已开通会员", text(main, R.id.vip_info));
		// For a member the buy button first shows the end date; its positive button leads on to
		// the same purchase dialog a non-member gets.
		main.findViewById(R.id.buy_vip).performClick();
		AlertDialog renew = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("会员用户", shadowOf(renew).getTitle().toString());
		assertEquals("会员截止日期：\n" + day(0), shadowOf(renew).getMessage().toString());
		renew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("开通会员", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// An order id stored under the user name plus -order_id, as kept after a paid order that
		// could not be recorded, turns the page to the abnormal state, and the buy button then
		// reports that order instead of selling.
		SharePreferenceUtil.writeKeyValue(app, "member-order_id", "order-77");
		MainActivity later = openUserPage("member");
		assertEquals("用户状态异常　点击查看详情", text(later, R.id.vip_info));
		later.findViewById(R.id.buy_vip).performClick();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("订单异常", shadowOf(error).getTitle().toString());
		assertTrue(shadowOf(error).getMessage().toString().endsWith("订单号：order-77"));
	}

	@Test
	public void syncReplacesLocalDataOnlyWhenAnotherDeviceWroteLast() throws Exception {
		MyUser me = registerAndLogin("syncer", "syncer@qq.com");
		MainActivity main = openUserPage("syncer");
		main.findViewById(R.id.update_data).performClick();
		waitFor("nothing to sync", () -> "已是最新数据，无需同步".equals(latestToast()));

		// The local-only task and the cloud task differ, so the local list after sync shows which
		// side won.
		addTask(me.getObjectId(), "只在本机", 1, day(0) + " 08:00:00");
		Task cloudTask = new Task();
		cloudTask.setT_name("云端任务");
		cloudTask.setUser_id(me.getObjectId());
		save(cloudTask);
		// Only objectId and deviceID are set; the cloud update copies only non-null fields, so the
		// row takes the other device's id as its last writer.
		MyUser elsewhere = new MyUser();
		elsewhere.setObjectId(me.getObjectId());
		elsewhere.setDeviceID("another-phone");
		update(elsewhere);
		// Now the sync must replace local tasks and projects with the cloud's: the local-only task
		// is gone, the one project matches the cloud's first, and the cloud deviceID is set back
		// to this device's.
		main.findViewById(R.id.update_data).performClick();
		waitFor("sync", () -> "同步数据成功".equals(latestToast()));
		List<Task> local = DBHelper.getInstance(app).getTasksByUserid(me.getObjectId());
		assertEquals(1, local.size());
		assertEquals("云端任务", local.get(0).getT_name());
		List<Project> projects = DBHelper.getInstance(app).getProjectsByUserid(me.getObjectId());
		assertEquals(1, projects.size());
		assertEquals(cloudProjects(me.getObjectId()).get(0).getObjectId(), projects.get(0).getObjectId());
		assertEquals(MyApplication.myApplication.deviceID, cloudUser("syncer").getDeviceID());
	}

	/**
	 * Starts a new MainActivity, waits until HomeFragment reports the login, then opens the user
	 * tab and waits until the page shows this user's name.
	 */
	private MainActivity openUserPage(String username) throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		waitFor("home", () -> HomeFragment.logined == 1);
		main.findViewById(R.id.tab_user).performClick();
		waitFor("user page", () -> username.equals(text(main, R.id.user_name)));
		return main;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Today shifted by offset days: day(0) is today, day(-1) yesterday, day(7) a week ahead.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return DAY.format(c.getTime());
	}

	/** Monday of this week, or Sunday when today is Monday. */
	private static java.util.Date weekDayOtherThanToday() {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 5 mod 7 gives days since Monday:
		// Thursday 5 gives 3 and steps back to Monday, Sunday 1 gives 6, also back to Monday, and
		// Monday 2 gives 0, which moves 6 ahead to Sunday.
		int sinceMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DATE, sinceMonday == 0 ? 6 : -sinceMonday);
		return c.getTime();
	}

	/**
	 * Writes the task to the local database only; an objectId built from the name keeps each
	 * seeded task distinct.
	 */
	private void addTask(String userId, String name, int priority, String end) {
		Task task = new Task();
		task.setObjectId("local-" + name);
		task.setT_name(name);
		task.setUser_id(userId);
		task.setPriority(priority);
		task.setEnd_date(end);
		DBHelper.getInstance(app).addTask(task);
	}

	/**
	 * Overwrites the sign-in fields of the current user's cloud row, so the next sign-in starts
	 * from this state.
	 */
	private void setSignIn(String time, int score, int total) throws Exception {
		MyUser me = MyApplication.myApplication.getCurrentUser();
		me.setSignin_time(time);
		me.setSignin_score(score);
		me.setTotal_score(total);
		update(me);
	}

	/**
	 * Signs in without the page and returns the score the current user holds afterwards; any
	 * refusal fails the test.
	 */
	private int signInDirectly() throws Exception {
		boolean[] done = new boolean[1];
		BmobUtils.getInstance().sign_in(app, new UpdateListener() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}

			@Override
			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		waitFor("sign-in", () -> done[0]);
		return MyApplication.myApplication.getCurrentUser().getSignin_score();
	}
}
