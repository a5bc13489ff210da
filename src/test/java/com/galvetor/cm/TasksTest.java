/*
 * Drives the task screens under Robolectric, against cloud and local storage reached through
 * `BmobUtils`. Fixtures are saved with `BmobUtils.getInstance().addProject`/`addTask`, followed by
 * `idle()`, so each bean has its object id before it is referenced. The tests show `addTask` also
 * fills the local table. `HomeFragment.logined` is set before a screen starts; with 0, root tasks
 * are read from the cloud. Started activities are not launched by Robolectric. The tests capture
 * each intent with `nextStarted`, start the target by hand where needed, and feed results back
 * with `receiveResult`. Tree nodes are located by their `node_value` label text.
 */
package com.galvetor.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.bmobutils.BmobUtils;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.fragment.HomeFragment;
import com.galvetor.cm.utils.DateUtils;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class TasksTest extends AppTestBase {

	@Test
	public void localTreeExpandsLevelByLevelAndTheFabAndMenuAddTasks() throws Exception {
		MyUser user = registerAndLogin("treeuser", "tree@qq.com");
		// A two-level fixture: `设计` has child `画草图`, which has child `选纸张`. `采购` is a leaf root.
		Project p = project(user, "新房装修");
		Task design = task(user, p, p.getObjectId(), "设计");
		task(user, p, p.getObjectId(), "采购");
		Task sketch = task(user, p, design.getObjectId(), "画草图");
		task(user, p, sketch.getObjectId(), "选纸张");
		HomeFragment.logined = 1;
		TasksActivity tasks = start(TasksActivity.class, new Intent(app, TasksActivity.class).putExtra("project", p));
		// Runs pending main-looper work, such as the callbacks of the initial load.
		idle();

		assertEquals("新房装修", ((TextView) tasks.findViewById(R.id.project_name)).getText().toString());
		assertTrue(node(tasks, "设计").isShown() && node(tasks, "采购").isShown());
		// The first child level exists but is hidden, and the level below is not built at all.
		// Each expansion builds one level ahead.
		assertFalse(node(tasks, "画草图").isShown());
		assertNull(node(tasks, "选纸张"));
		// The arrow is visible only on nodes that have children.
		assertTrue(arrowShown(tasks, "设计"));
		assertFalse(arrowShown(tasks, "采购"));

		node(tasks, "设计").performClick();
		idle();
		assertTrue(node(tasks, "画草图").isShown());
		assertFalse(node(tasks, "选纸张").isShown());
		assertTrue(arrowShown(tasks, "画草图"));
		// No idle is needed here, because `选纸张` was built when `设计` expanded; this click only
		// reveals it.
		node(tasks, "画草图").performClick();
		assertTrue(node(tasks, "选纸张").isShown());

		// The fab adds a root task, so the project is passed both as `parent` and as `project`.
		tasks.findViewById(R.id.fab).performClick();
		Intent addRoot = nextStarted(tasks);
		assertEquals(AddTaskActivity.class.getName(), addRoot.getComponent().getClassName());
		assertEquals(p.getObjectId(), ((Project) addRoot.getSerializableExtra("parent")).getObjectId());
		assertEquals(p.getObjectId(), ((Project) addRoot.getSerializableExtra("project")).getObjectId());
		// The task is saved first so that it has an object id. `receiveResult` then hands it to
		// the activity as if `AddTaskActivity` had returned it.
		Task check = task(user, p, p.getObjectId(), "验收");
		shadowOf(tasks).receiveResult(addRoot, Activity.RESULT_OK, new Intent().putExtra("result", check));
		assertTrue(node(tasks, "验收").isShown());
		// Equal grandparents show that the new node joins the same container as the other roots.
		assertEquals(((View) node(tasks, "设计").getParent()).getParent(), ((View) node(tasks, "验收").getParent()).getParent());

		// A long click opens the node dialog, which holds both `add_sub` and `delete_task`.
		node(tasks, "验收").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_sub).performClick();
		Intent addSub = nextStarted(tasks);
		assertEquals(check.getObjectId(), ((Task) addSub.getSerializableExtra("parent")).getObjectId());
		Task sign = task(user, p, check.getObjectId(), "签字");
		shadowOf(tasks).receiveResult(addSub, Activity.RESULT_OK, new Intent().putExtra("result", sign));
		idle();
		// The returned sub-task is inserted inside `验收`'s container, and `验收` now shows an arrow
		// because it has a child.
		assertTrue(isUnder(node(tasks, "签字"), (View) node(tasks, "验收").getParent()));
		assertTrue(arrowShown(tasks, "验收"));
	}

	@Test
	public void deletingIsRefusedWhileATaskHasSubTasksAndRemovesALeafEverywhere() throws Exception {
		MyUser user = registerAndLogin("deluser", "del@qq.com");
		Project p = project(user, "搬家");
		Task pack = task(user, p, p.getObjectId(), "打包");
		task(user, p, pack.getObjectId(), "买纸箱");
		Task car = task(user, p, p.getObjectId(), "叫车");
		HomeFragment.logined = 1;
		TasksActivity tasks = start(TasksActivity.class, new Intent(app, TasksActivity.class).putExtra("project", p));
		idle();

		node(tasks, "打包").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_task).performClick();
		// `打包` has a child, so the confirm dialog warns about sub-tasks. Pressing OK must leave
		// the node and all 3 cloud tasks in place.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("子任务"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(node(tasks, "打包"));
		assertEquals(3, cloudTasks(user.getObjectId()).size());

		node(tasks, "叫车").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_task).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("删除成功", latestToast());
		assertNull(node(tasks, "叫车"));
		// Only `打包` and `买纸箱` remain in the cloud. Locally `叫车` is gone, leaving `打包` as the
		// project's only direct child.
		assertEquals(2, cloudTasks(user.getObjectId()).size());
		for (Task t : DBHelper.getInstance(app).getTasksByUserid(user.getObjectId())) {
			assertFalse(car.getObjectId().equals(t.getObjectId()));
		}
		assertEquals(1, DBHelper.getInstance(app).getTasksByParent(p.getObjectId()).size());
	}

	@Test
	public void onFirstLoginTheRootTasksComeFromTheCloud() throws Exception {
		MyUser user = registerAndLogin("clouduser", "cloud@qq.com");
		Project p = project(user, "旅行");
		final Task root = new Task();
		root.setT_name("订机票");
		root.setParent_id(p.getObjectId());
		root.setUser_id(user.getObjectId());
		// Saved through the base helper rather than `BmobUtils`, so the task exists only in the
		// cloud. The empty local query below confirms that the screen displayed the cloud data.
		save(root);
		HomeFragment.logined = 0;
		TasksActivity tasks = start(TasksActivity.class, new Intent(app, TasksActivity.class).putExtra("project", p));
		idle();

		assertTrue(node(tasks, "订机票").isShown());
		assertEquals(View.GONE, tasks.findViewById(R.id.nodata).getVisibility());
		assertTrue(DBHelper.getInstance(app).getTasksByParent(p.getObjectId()).isEmpty());
	}

	@Test
	public void addTaskChecksItsFieldsAndSavesThePickedValues() throws Exception {
		MyUser user = registerAndLogin("adduser", "add@qq.com");
		Project p = project(user, "读书");
		AddTaskActivity add = start(AddTaskActivity.class, new Intent(app, AddTaskActivity.class)
				.putExtra("parent", p).putExtra("project", p));
		View done = add.findViewById(R.id.title_action_tool);

		// Validation runs in order: the name first, then both dates. The end date cannot be picked
		// before a start date exists.
		done.performClick();
		assertEquals("请输入任务名称", latestToast());
		((EditText) add.findViewById(R.id.task_name)).setText("读完三体");
		((EditText) add.findViewById(R.id.task_content)).setText("每天五十页");
		done.performClick();
		assertEquals("请选择开始时间和结束时间", latestToast());
		add.findViewById(R.id.end_date).performClick();
		assertEquals("请先选择开始时间", latestToast());

		add.findViewById(R.id.start_date).performClick();
		// `pickDate` confirms the picker unchanged, so the start is about now. The check allows
		// 120000 ms, that is 2 minutes.
		pickDate(add);
		String start = text(add, R.id.start_date_textview);
		assertTrue(Math.abs(DateUtils.MANDATETIME.parse(start).getTime() - new Date().getTime()) < 120000);
		add.findViewById(R.id.end_date).performClick();
		pickDate(add);
		Calendar dayAfter = Calendar.getInstance();
		dayAfter.setTime(DateUtils.MANDATETIME.parse(start));
		dayAfter.add(Calendar.DAY_OF_MONTH, 1);
		// Confirming the end picker unchanged must give exactly one day after the start. The
		// expected value is derived with the same formatter and `Calendar.add`.
		String end = DateUtils.MANDATETIME.format(dayAfter.getTime());
		assertEquals(end, text(add, R.id.end_date_textview));

		add.findViewById(R.id.stage).performClick();
		// The `jxz` and `jinji` choices are later checked to be stored as stage 2 and priority 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.jxz).performClick();
		add.findViewById(R.id.priority).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.jinji).performClick();
		assertEquals("进行中", text(add, R.id.stage_textview));
		assertEquals("紧急", text(add, R.id.priority_textview));

		add.findViewById(R.id.note).performClick();
		Intent noteIntent = nextStarted(add);
		// The remarks screen is started by hand from the captured intent. Its result code and
		// intent are then passed back to `add`.
		RemarksActivity remarks = start(RemarksActivity.class, noteIntent);
		((EditText) remarks.findViewById(R.id.remark)).setText("借图书馆的");
		remarks.findViewById(R.id.title_action_tool).performClick();
		shadowOf(add).receiveResult(noteIntent, shadowOf(remarks).getResultCode(), shadowOf(remarks).getResultIntent());
		assertEquals("借图书馆的", text(add, R.id.note_textview));

		done.performClick();
		// Lets the asynchronous cloud save and its callback finish before the activity's result is
		// read.
		idle();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Task result = (Task) shadowOf(add).getResultIntent().getSerializableExtra("result");
		assertEquals(1, cloudTasks(user.getObjectId()).size());
		Task cloud = cloudTasks(user.getObjectId()).get(0);
		Task local = DBHelper.getInstance(app).getTasksByParent(p.getObjectId()).get(0);
		// The returned, cloud and local copies must agree on every field, including the object id
		// assigned by the cloud save.
		for (Task t : new Task[] { result, cloud, local }) {
			assertEquals(cloud.getObjectId(), t.getObjectId());
			assertEquals("读完三体", t.getT_name());
			assertEquals("每天五十页", t.getT_content());
			assertEquals(start, t.getStart_date());
			assertEquals(end, t.getEnd_date());
			assertEquals(2, t.getStage());
			assertEquals(2, t.getPriority());
			assertEquals("借图书馆的", t.getNote());
			assertEquals(p.getObjectId(), t.getProject_id());
		}
	}

	@Test
	public void taskDetailsCancelRestoresAndSaveUpdatesCloudAndDatabase() throws Exception {
		MyUser user = registerAndLogin("detailuser", "detail@qq.com");
		Project p = project(user, "健身");
		Task run = task(user, p, p.getObjectId(), "晨跑");
		// Only the in-memory copy passed to the screen gets this end date. The stored records
		// still hold start plus 3 days until the save below writes them.
		String savedEnd = "2030-01-01 08:00:30";
		run.setEnd_date(savedEnd);
		TaskDetailActivity detail = start(TaskDetailActivity.class, new Intent(app, TaskDetailActivity.class).putExtra("task", run));
		View edit = detail.findViewById(R.id.title_action_tool);
		// `title_action_tool` switches into editing and, when pressed again, saves;
		// `title_action_tool2` cancels.
		View cancel = detail.findViewById(R.id.title_action_tool2);
		EditText name = (EditText) detail.findViewById(R.id.task_name_et);
		assertEquals("晨跑", text(detail, R.id.task_name));
		assertEquals(run.getEnd_date(), text(detail, R.id.end_date_textview));
		// Priority 1 from the `task` helper is displayed as `普通`.
		assertEquals("普通", text(detail, R.id.priority_textview));

		edit.performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.editting).getVisibility());
		name.setText("夜跑");
		cancel.performClick();
		assertEquals("晨跑", name.getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.showing).getVisibility());
		// The end date can be picked even outside edit mode. Cancel still reverts it to the saved
		// value.
		detail.findViewById(R.id.end_date).performClick();
		pickDate(detail);
		assertFalse(savedEnd.equals(text(detail, R.id.end_date_textview)));
		cancel.performClick();
		assertEquals(savedEnd, text(detail, R.id.end_date_textview));

		edit.performClick();
		name.setText("跑五公里");
		detail.findViewById(R.id.priority).performClick();
		// `fcjinji` is later checked to be stored as priority 3.
		ShadowDialog.getLatestDialog().findViewById(R.id.fcjinji).performClick();
		// The second press on `edit` saves the changes.
		edit.performClick();
		idle();
		assertEquals("保存成功", latestToast());
		assertEquals("跑五公里", text(detail, R.id.task_name));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("跑五公里", ((Task) shadowOf(detail).getResultIntent().getSerializableExtra("result")).getT_name());
		Task cloud = cloudTasks(user.getObjectId()).get(0);
		Task local = DBHelper.getInstance(app).getTasksByParent(p.getObjectId()).get(0);
		for (Task t : new Task[] { cloud, local }) {
			assertEquals("跑五公里", t.getT_name());
			assertEquals(3, t.getPriority());
			assertEquals(run.getStart_date(), t.getStart_date());
			// The stored end equals the intent's value, so saving writes the screen's whole task,
			// not just the edited fields.
			assertEquals(savedEnd, t.getEnd_date());
		}

		edit.performClick();
		// Entering edit mode and saving at once, with nothing changed, must report that nothing
		// was modified.
		edit.performClick();
		assertEquals("您没有修改任何内容", latestToast());
	}

	@Test
	public void subTaskLevelsGoBackToTheirParentAlsoWhenALevelFailsToOpen() throws Exception {
		MyUser user = registerAndLogin("leveluser", "level@qq.com");
		Project p = project(user, "装修");
		Task root = task(user, p, p.getObjectId(), "设计");
		task(user, p, root.getObjectId(), "画草图");
		HomeFragment.logined = 0;
		// Both sub-task activity classes must pass the same navigation checks.
		for (Class<? extends Activity> c : Arrays.asList(SubTaskActivity.class, SubTaskActivity_old.class)) {
			BmobUtils.getInstance().onDestroy();
			Activity sub = start(c, new Intent(app, c).putExtra("task", root));
			idle();
			ListView list = (ListView) sub.findViewById(R.id.task_listview);
			// `画草图` has no children, so opening its level empties the list. Back must then return
			// to `root`'s level, which the fab's `parent` extra confirms.
			list.getAdapter().getView(0, null, list).findViewById(R.id.subtask).performClick();
			idle();
			assertEquals(0, list.getAdapter().getCount());
			sub.onBackPressed();
			sub.findViewById(R.id.fab).performClick();
			assertEquals(root.getObjectId(), ((Task) nextStarted(sub).getSerializableExtra("parent")).getObjectId());

			// Replaces the cloud query with one that fails immediately with code 9016. The screen
			// must show the error and keep its current level, so the next back press finishes the
			// activity.
			useBmobUtils(new BmobUtils() {
				@Override
				public void queryTaskAll(Context context, String parentId, FindListener<Task> listener) {
					listener.onError(9016, "网络不可用");
				}
			});
			list.getAdapter().getView(0, null, list).findViewById(R.id.subtask).performClick();
			assertEquals("网络不可用", latestToast());
			assertEquals("画草图", ((Task) list.getAdapter().getItem(0)).getT_name());
			sub.onBackPressed();
			assertTrue(c.getSimpleName(), sub.isFinishing());
		}
	}

	/**
	 * Uses `quietSave` so that a cloud failure fails the test. Idling lets the save complete,
	 * which sets the object id that tasks then reference.
	 */
	private Project project(MyUser user, String name) throws Exception {
		Project p = new Project();
		p.setP_name(name);
		p.setP_content(name + "的描述");
		p.setUser_id(user.getObjectId());
		p.setType(Project.Type_NormalProject);
		BmobUtils.getInstance().addProject(app, p, quietSave());
		idle();
		return p;
	}

	private Task task(MyUser user, Project p, String parentId, String name) throws Exception {
		Calendar c = Calendar.getInstance();
		Task t = new Task();
		t.setT_name(name);
		t.setT_content(name + "的内容");
		t.setParent_id(parentId);
		t.setProject_id(p.getObjectId());
		t.setUser_id(user.getObjectId());
		// Stage and priority 1, starting now and ending 3 days later. The detail test checks
		// against these stored values.
		t.setStage(1);
		t.setPriority(1);
		t.setStart_date(DateUtils.MANDATETIME.format(c.getTime()));
		c.add(Calendar.DAY_OF_MONTH, 3);
		t.setEnd_date(DateUtils.MANDATETIME.format(c.getTime()));
		BmobUtils.getInstance().addTask(app, t, quietSave());
		idle();
		return t;
	}

	private static SaveListener quietSave() {
		return new SaveListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				// Turns a failed fixture save into a test failure instead of ignoring it.
				throw new AssertionError(msg);
			}
		};
	}

	/** Presses 确定 on the date-time picker that the last click opened. */
	private static void pickDate(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		// The picker is shown through a fragment transaction, so pending transactions must run
		// before the tag lookup can find it.
		fm.executePendingTransactions();
		DialogFragment picker = (DialogFragment) fm.findFragmentByTag(SlideDateTimePicker.TAG);
		((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Runs the transaction that dismisses the picker, so a later `pickDate` does not find the
		// old fragment.
		fm.executePendingTransactions();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The tree node's view that shows the task name, or null. */
	private static View node(Activity activity, String name) {
		// Returns the label's parent, the node view that receives clicks and holds `arrow_icon`,
		// or null if no label has that text.
		View label = find(activity.getWindow().getDecorView(), name);
		return label == null ? null : (View) label.getParent();
	}

	private static boolean arrowShown(Activity activity, String name) {
		return node(activity, name).findViewById(R.id.arrow_icon).getVisibility() == View.VISIBLE;
	}

	/**
	 * Depth-first in child order. It returns the first `node_value` view whose text equals `name`,
	 * so duplicate names resolve to the earliest in the tree.
	 */
	private static View find(View v, String name) {
		if (v.getId() == R.id.node_value && name.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean isUnder(View v, View ancestor) {
		// Starts from the parent, so `v` itself never counts as its own ancestor. The loop stops
		// when the parent chain leaves the view hierarchy.
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}
}
