/*
 * Drives the home screen's project list and star grid against the test cloud and the local
 * database. It covers the first-login copy, a failed task query, a user with no projects, adding,
 * editing, starring, deleting, and the two-project limit without membership. Each test registers a
 * user, whose cloud account then holds the sample project, may seed extra cloud rows, and opens
 * MainActivity through openHome. openHome waits until HomeFragment.logined is 1. shown reads names
 * from the visible list or grid, longPress and choose drive the item dialog, and local and db read
 * the database to compare it with the cloud.
 */
package com.galvetor.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.galvetor.android.ui.MyApplication;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.fragment.HomeFragment;
import com.galvetor.cm.utils.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProjectsTest extends AppTestBase {

	private MyUser user;
	private ActivityController<MainActivity> home;

	@Test
	public void firstLoginShowsTheCloudProjectsAndCopiesThemForLocalLoads() throws Exception {
		user = registerAndLogin("homeuser", "home@qq.com");
		// A type 2 project goes to the star grid, and its task is linked through the objectId set
		// by save.
		Project star = save(project("星标一", 2));
		save(task("任务一", star));
		openHome();
		assertEquals(Arrays.asList("示例项目"), shown(R.id.normal_projects));
		assertEquals(Arrays.asList("星标一"), shown(R.id.star_projects));
		// Opening copies both cloud projects and the seeded task locally, and the params row
		// records logined 1.
		assertEquals(2, local().size());
		assertEquals("任务一", db().getTasksByUserid(user.getObjectId()).get(0).getT_name());
		assertEquals(1, db().getParams(user.getObjectId()).getLogined());

		// A project added to the cloud after the copy shows neither on reopening nor on refresh,
		// because later loads read the local copy.
		save(project("云端新项目", 1));
		MainActivity main = openHome();
		assertEquals(Arrays.asList("示例项目"), shown(R.id.normal_projects));
		assertEquals(Arrays.asList("星标一"), shown(R.id.star_projects));
		((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).onRefresh();
		assertEquals(Arrays.asList("示例项目"), shown(R.id.normal_projects));
		assertEquals(Arrays.asList("星标一"), shown(R.id.star_projects));
	}

	@Test
	public void aFailedTaskQueryOnFirstLoginStillShowsTheProjects() throws Exception {
		user = registerAndLogin("failuser", "fail@qq.com");
		// The task query answers with an error at once; the toast must appear, the projects must
		// still show, and the latest dialog must be closed.
		useBmobUtils(new BmobUtils() {
			@Override
			public void queryTaskByUserid(Context context, String userId, FindListener<Task> listener) {
				listener.onError(9016, "网络不可用");
			}
		});
		// Built directly rather than through openHome, whose wait on logined this test does not
		// rely on.
		home = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the error", () -> "网络不可用".equals(latestToast()));
		assertEquals(Arrays.asList("示例项目"), shown(R.id.normal_projects));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aUserWithoutCloudProjectsIsShownTheSavedSampleProject() throws Exception {
		user = registerAndLogin("emptyuser", "empty@qq.com");
		// Deleting the only cloud project leaves the user with none. Opening home must then save a
		// new sample project both in the cloud and locally.
		delete(cloudProjects(user.getObjectId()).get(0));
		openHome();
		assertEquals(Arrays.asList("示例项目"), shown(R.id.normal_projects));
		assertEquals(1, cloudProjects(user.getObjectId()).size());
		assertEquals("示例项目", local().get(0).getP_name());
	}

	@Test
	public void theFabCreatesAStarredProjectThatShowsInTheGrid() throws Exception {
		user = registerAndLogin("adduser", "add@qq.com");
		MainActivity main = openHome();
		main.findViewById(R.id.fab).performClick();
		Intent intent = nextStarted(main);
		assertEquals(AddProjectActivity.class.getName(), intent.getComponent().getClassName());
		// Home stays paused while the add screen runs; the new project appears in the grid only
		// after resume.
		home.pause();
		AddProjectActivity add = start(AddProjectActivity.class, intent);
		View done = add.findViewById(R.id.title_action_tool);
		done.performClick();
		// Saving with an empty name is refused by toast.
		assertEquals("请输入项目名称", latestToast());

		((EditText) add.findViewById(R.id.project_name)).setText("新项目");
		EditText type = (EditText) add.findViewById(R.id.project_type);
		// A touch ending in ACTION_UP opens the type popup. Its star item sets the field's text,
		// and the saved project then has type 2.
		type.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_star_project, 0);
		assertEquals("星标项目", type.getText().toString());
		done.performClick();
		waitFor("project saved", add::isFinishing);
		assertEquals(2, named(cloudProjects(user.getObjectId()), "新项目").getType());
		assertEquals(2, named(local(), "新项目").getType());

		home.resume();
		assertEquals(Arrays.asList("新项目"), shown(R.id.star_projects));
	}

	@Test
	public void editingRenamesTheProjectInTheCloudLocallyAndInTheList() throws Exception {
		user = registerAndLogin("edituser", "edit@qq.com");
		MainActivity main = openHome();
		longPress(R.id.normal_projects, "示例项目");
		choose(R.id.edit);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(EditProjectActivity.class.getName(), started.intent.getComponent().getClassName());
		// The intent goes through a parcel first, so the edit screen reads its extras as a
		// separately started activity would.
		EditProjectActivity edit = start(EditProjectActivity.class, delivered(started.intent));
		View done = edit.findViewById(R.id.title_action_tool);
		done.performClick();
		// Saving an unchanged form is refused by toast.
		assertEquals("您并没有做修改", latestToast());

		((EditText) edit.findViewById(R.id.project_name)).setText("改名项目");
		// While updateProject fails, saving shows the retry toast and keeps the screen open. After
		// onDestroy the next click succeeds, so the override no longer answers.
		useBmobUtils(new BmobUtils() {
			@Override
			public void updateProject(Context context, Project project, UpdateListener listener) {
				listener.onFailure(9016, "网络不可用");
			}
		});
		done.performClick();
		assertEquals("失败请重试", latestToast());
		BmobUtils.getInstance().onDestroy();
		done.performClick();
		waitFor("project updated", edit::isFinishing);
		assertEquals("改名项目", cloudProjects(user.getObjectId()).get(0).getP_name());
		assertEquals("改名项目", local().get(0).getP_name());
		// The list keeps the old name until MainActivity receives the edit screen's result.
		assertEquals(Arrays.asList("示例项目"), shown(R.id.normal_projects));
		shadowOf(main).receiveResult(started.intent, shadowOf(edit).getResultCode(),
				delivered(shadowOf(edit).getResultIntent()));
		assertEquals(Arrays.asList("改名项目"), shown(R.id.normal_projects));
	}

	@Test
	public void starringMovesAProjectToTheGridAndUnstarringMovesItBack() throws Exception {
		user = registerAndLogin("staruser", "star@qq.com");
		openHome();
		longPress(R.id.normal_projects, "示例项目");
		// Starring writes type 2 to the cloud and locally and moves the item from the list to the
		// grid. The dialog for a starred item relabels the same button for unstarring.
		choose(R.id.star_project);
		waitFor("starred", () -> shown(R.id.star_projects).contains("示例项目"));
		assertTrue(shown(R.id.normal_projects).isEmpty());
		assertEquals(2, cloudProjects(user.getObjectId()).get(0).getType());
		assertEquals(2, local().get(0).getType());

		longPress(R.id.star_projects, "示例项目");
		assertEquals("取消星标", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.star_project)).getText());
		choose(R.id.star_project);
		waitFor("unstarred", () -> shown(R.id.normal_projects).contains("示例项目"));
		assertTrue(shown(R.id.star_projects).isEmpty());
		assertEquals(1, cloudProjects(user.getObjectId()).get(0).getType());
		assertEquals(1, local().get(0).getType());
	}

	@Test
	public void deletingRemovesTheProjectsTasksInTheCloudThenTheProject() throws Exception {
		user = registerAndLogin("deluser", "del@qq.com");
		Project sample = cloudProjects(user.getObjectId()).get(0);
		save(task("任务一", sample));
		save(task("任务二", sample));
		openHome();
		// Both seeded tasks were copied locally when home opened.
		assertEquals(2, db().getTasksByProject(sample.getObjectId()).size());
		longPress(R.id.normal_projects, "示例项目");
		choose(R.id.delete_project);
		waitFor("project deleted", () -> shown(R.id.normal_projects).isEmpty());
		assertTrue(cloudTasks(user.getObjectId()).isEmpty());
		assertTrue(cloudProjects(user.getObjectId()).isEmpty());
		assertTrue(local().isEmpty());
		assertTrue(db().getTasksByUserid(user.getObjectId()).isEmpty());
	}

	@Test
	public void aTaskThatCannotBeDeletedInTheCloudKeepsTheProject() throws Exception {
		user = registerAndLogin("keepuser", "keep@qq.com");
		Project sample = cloudProjects(user.getObjectId()).get(0);
		Task task = save(task("任务一", sample));
		openHome();
		// Deleting the task directly in the cloud leaves a local row whose cloud delete cannot
		// succeed. The project delete then stops with a retry toast and removes nothing.
		delete(task);
		longPress(R.id.normal_projects, "示例项目");
		choose(R.id.delete_project);
		waitFor("refusal", () -> "删除过程出现问题，请重试".equals(latestToast()));
		assertEquals(Arrays.asList("示例项目"), shown(R.id.normal_projects));
		assertEquals(1, cloudProjects(user.getObjectId()).size());
		assertEquals(1, local().size());
	}

	@Test
	public void aThirdProjectNeedsARunningMembershipAndBillingNeverGrantsIt() throws Exception {
		user = registerAndLogin("vipuser", "vip@qq.com");
		// Together with the sample this makes two projects, so the button asks about membership
		// instead of opening the add screen.
		save(project("第二个", 1));
		MainActivity main = openHome();
		main.findViewById(R.id.fab).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您好，您未开通会员，只能创建最多2个项目！", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) buy.findViewById(R.id.month_count)).setText("3");
		assertEquals("费用：15.0元（已优惠：0元）", ((TextView) buy.findViewById(R.id.money_tips)).getText());
		// Buying ends in the interruption toast; vip_end_date stays null in the cloud and on the
		// held user, and nothing is started.
		buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("交易中断", latestToast());
		assertNull(cloudUser(user.getUsername()).getVip_end_date());
		assertNull(MyApplication.myApplication.getCurrentUser().getVip_end_date());
		assertNull(nextStarted(main));

		// Only an end date a month ahead, saved to the cloud, lets the button open the add screen.
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MONTH, 1);
		final MyUser me = MyApplication.myApplication.getCurrentUser();
		me.setVip_end_date(DateUtils.MANDATE.format(later.getTime()));
		update(me);
		main.findViewById(R.id.fab).performClick();
		assertEquals(AddProjectActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void aMembershipEndingTodayStillRunsOneEndedYesterdayDoesNot() throws Exception {
		user = registerAndLogin("enduser", "end@qq.com");
		save(project("第二个", 1));
		MainActivity main = openHome();
		// End dates are compared by day: yesterday counts as ended, while today still counts as
		// running.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		MyApplication.myApplication.getCurrentUser().setVip_end_date(DateUtils.MANDATE.format(day.getTime()));
		main.findViewById(R.id.fab).performClick();
		assertEquals("您好，您未开通会员，只能创建最多2个项目！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(nextStarted(main));

		MyApplication.myApplication.getCurrentUser().setVip_end_date(DateUtils.MANDATE.format(new Date()));
		main.findViewById(R.id.fab).performClick();
		assertEquals(AddProjectActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	/**
	 * Each call builds a new MainActivity and replaces home, so shown and longPress look at the
	 * newest one. On later calls logined is already 1, so the wait returns at once.
	 */
	private MainActivity openHome() throws Exception {
		home = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		waitFor("first-login copy", () -> HomeFragment.logined == 1);
		return home.get();
	}

	/** The names the list or grid shows, none when it is hidden. */
	private List<String> shown(int id) {
		idle();
		AdapterView<?> view = (AdapterView<?>) home.get().findViewById(id);
		// A hidden view yields an empty list, so a hidden view and an empty one look the same to
		// callers.
		if (view.getVisibility() != View.VISIBLE) {
			return Collections.emptyList();
		}
		List<String> names = new ArrayList<String>();
		// Reads only the child views laid out now, not every adapter item.
		for (int i = 0; i < view.getChildCount(); i++) {
			names.add(((TextView) view.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	private void longPress(int id, String name) {
		AdapterView<?> view = (AdapterView<?>) home.get().findViewById(id);
		int position = shown(id).indexOf(name);
		// Calls the listener directly, passing the shown position as both position and id.
		view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(position), position, position);
	}

	/**
	 * Clicks a button in the most recent dialog, which is the item menu that longPress opened.
	 */
	private static void choose(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** The intent as another activity receives it: its extras pass through a parcel. */
	private static Intent delivered(Intent intent) {
		// The position is rewound to 0 before reading, so the copy is built from the start of what
		// was written.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	private DBHelper db() {
		return DBHelper.getInstance(app);
	}

	private List<Project> local() {
		return db().getProjectsByUserid(user.getObjectId());
	}

	private static Project named(List<Project> projects, String name) {
		for (Project p : projects) {
			if (name.equals(p.getP_name())) {
				return p;
			}
		}
		throw new AssertionError("no project " + name);
	}

	/**
	 * In these tests type 1 shows in the normal list and type 2 in the star grid.
	 */
	private Project project(String name, int type) {
		Project p = new Project();
		p.setP_name(name);
		p.setP_content("");
		p.setUser_id(user.getObjectId());
		p.setType(type);
		return p;
	}

	private Task task(String name, Project project) {
		Task t = new Task();
		t.setT_name(name);
		// Both the parent id and the project id point at the given project.
		t.setParent_id(project.getObjectId());
		t.setProject_id(project.getObjectId());
		t.setUser_id(user.getObjectId());
		return t;
	}
}
