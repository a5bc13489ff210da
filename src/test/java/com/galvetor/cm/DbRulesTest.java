/*
 * Checks DBHelper's queries and its two sync paths directly against the local database, with a
 * user set on MyApplication rather than logged in through the cloud. Tests add tasks with chosen
 * priorities and end dates, some owned by another user. They expect each list and its count to
 * keep to the current user and to that query's rule. The sync tests pass tongbu and tongbuSecond
 * lists and a main-looper Handler, wait until it records HomeFragment's success code, then read
 * the rows and the params row back.
 */
package com.galvetor.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvetor.android.ui.MyApplication;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.bean.Params;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.fragment.HomeFragment;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DbRulesTest extends AppTestBase {

	private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private DBHelper db;
	private int received;

	/**
	 * Only the objectId is set. The no-argument queries below must pick out "me" over "other", so
	 * the user is set before the helper is fetched.
	 */
	private void login(String userId) {
		MyUser me = new MyUser();
		me.setObjectId(userId);
		MyApplication.myApplication.setCurrentUser(me);
		db = DBHelper.getInstance(app);
	}

	@Test
	public void dueTodayAndThisWeekKeepToTheWeekAndTheUser() {
		login("me");
		Calendar monday = Calendar.getInstance();
		// Steps back to this week's Monday. DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d +
		// 5) % 7 is the number of days since Monday: Monday 2 gives 0, Wednesday 4 gives 2, Sunday
		// 1 gives 6.
		monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		Calendar sunday = (Calendar) monday.clone();
		sunday.add(Calendar.DATE, 6);
		task("today", "me", 0, date(0) + " 12:00:00");
		task("mondayStart", "me", 0, day.format(monday.getTime()) + " 00:00:01");
		task("sundayEnd", "me", 0, day.format(sunday.getTime()) + " 23:59:58");
		// Exactly Monday midnight is expected outside the week list, while 00:00:01 on Monday is
		// inside, so the lower bound is exclusive.
		task("mondayBound", "me", 0, day.format(monday.getTime()) + " 00:00:00");
		task("nextWeek", "me", 0, date(7) + " 12:00:00");
		task("lastWeek", "me", 0, date(-7) + " 12:00:00");
		task("othersToday", "other", 0, date(0) + " 12:00:00");

		// ids sorts the names, so expected lists are written in alphabetical order, not insertion
		// order.
		assertEquals(Arrays.asList("mondayStart", "sundayEnd", "today"), ids(db.getTasksJzbz()));
		assertEquals(3, db.getTaskJzbzCount());
		// Checked by membership, not as an exact list: on a Monday or a Sunday the boundary tasks
		// also fall on today.
		List<String> dueToday = ids(db.getTasksJzjt());
		assertTrue(dueToday.contains("today"));
		assertTrue(Collections.disjoint(dueToday, Arrays.asList("nextWeek", "lastWeek", "othersToday")));
		assertEquals(dueToday.size(), db.getTaskJzjtCount());
	}

	@Test
	public void urgentAndVeryUrgentCountsMatchTheirListsPerUser() {
		login("me");
		// Priority 2 is urgent and 3 very urgent. 1 belongs to neither list, and other's rows are
		// kept out of both lists and counts.
		task("urgent", "me", 2, null);
		task("veryUrgent1", "me", 3, null);
		task("veryUrgent2", "me", 3, null);
		task("normal", "me", 1, null);
		task("othersUrgent", "other", 2, null);
		task("othersVeryUrgent", "other", 3, null);

		assertEquals(Arrays.asList("urgent"), ids(db.getTasksJj()));
		assertEquals(1, db.getTaskJjCount());
		assertEquals(Arrays.asList("veryUrgent1", "veryUrgent2"), ids(db.getTasksFcjj()));
		assertEquals(2, db.getTaskFcjjCount());
	}

	@Test
	public void firstSyncCopiesTheListsAndMarksTheUser() throws Exception {
		login("me");
		// A params row must exist before the sync, which then has to record logined 1.
		db.addParams("me", 0, 1);
		// p_tongbuAt must come out as p1's time, the later of the two and the first in the list;
		// t_tongbuAt must come from t1.
		Project p1 = project("p1", "me", "2015-06-02 10:00:00");
		Project p2 = project("p2", "me", "2015-06-01 10:00:00");
		Task t1 = make("t1", "me", 1, null);
		t1.setCreatedAt("2015-06-03 09:00:00");
		db.tongbu(Arrays.asList(p1, p2), Arrays.asList(t1), handler());
		// received holds the last what value, so the wait ends once the success code has arrived.
		waitFor("TBSuccess", () -> received == HomeFragment.TBSuccess);

		assertEquals(2, db.getProjectsByUserid("me").size());
		assertEquals(Arrays.asList("t1"), ids(db.getTasksByUserid("me")));
		Params params = db.getParams("me");
		assertEquals(1, params.getLogined());
		assertEquals("2015-06-02 10:00:00", params.getP_tongbuAt());
		assertEquals("2015-06-03 09:00:00", params.getT_tongbuAt());
	}

	@Test
	public void secondSyncReplacesOnlyTheCurrentUsersRows() throws Exception {
		login("me");
		db.addParams("me", 1, 1);
		db.addProject(project("oldProject", "me", null));
		task("oldTask", "me", 1, null);
		db.addProject(project("othersProject", "other", null));
		task("othersTask", "other", 1, null);
		// tongbuSecond must replace me's earlier project and task with the new ones and leave
		// other's rows untouched.
		db.tongbuSecond(Arrays.asList(project("newProject", "me", null)), Arrays.asList(make("newTask", "me", 1, null)), handler());
		waitFor("TBSECONDSuccess", () -> received == HomeFragment.TBSECONDSuccess);

		assertEquals(Arrays.asList("newTask"), ids(db.getTasksByUserid("me")));
		assertEquals("newProject", db.getProjectsByUserid("me").get(0).getObjectId());
		assertEquals(1, db.getProjectsByUserid("me").size());
		assertEquals(Arrays.asList("othersTask"), ids(db.getTasksByUserid("other")));
		assertEquals(1, db.getProjectsByUserid("other").size());
	}

	/**
	 * Bound to the main looper, which waitFor turns, so handleMessage runs on the test thread
	 * during a wait.
	 */
	private Handler handler() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received = msg.what;
			}
		};
	}

	private String date(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return day.format(c.getTime());
	}

	private void task(String id, String userId, int priority, String end) {
		db.addTask(make(id, userId, priority, end));
	}

	private static Task make(String id, String userId, int priority, String end) {
		Task task = new Task();
		task.setObjectId(id);
		task.setUser_id(userId);
		task.setPriority(priority);
		task.setEnd_date(end);
		return task;
	}

	private static Project project(String id, String userId, String createdAt) {
		Project project = new Project();
		project.setObjectId(id);
		project.setUser_id(userId);
		project.setCreatedAt(createdAt);
		return project;
	}

	/**
	 * Sorted, so the order in which the database returns rows does not matter.
	 */
	private static List<String> ids(List<Task> tasks) {
		List<String> ids = new ArrayList<String>();
		for (Task task : tasks) {
			ids.add(task.getObjectId());
		}
		Collections.sort(ids);
		return ids;
	}
}
