/*
 * Tests search and tree queries against rows that the `project` and `task` helpers insert straight
 * into the local `DBHelper`. The first test types into the search box on `MainActivity` and checks
 * three states. Matches show both lists, no hits show `no_result`, and empty input shows `tips`.
 * Clicking a result row opens the matching screen with the bean as a serializable extra. The other
 * tests call `getTasksByKeyWord`, `getProjectsByKeyWord`, `getTasksByParent` and `getSubCount`
 * directly. The `daysAgo` argument of `task` gives each row a distinct creation time.
 */
package com.galvetor.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvetor.android.ui.MyApplication;
import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.db.DBHelper;
import com.galvetor.cm.utils.DateUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class SearchRulesTest extends AppTestBase {

	@Test
	public void searchListsMatchingLocalProjectsAndTasksAndOpensThem() throws Exception {
		MyUser user = registerAndLogin("searcher", "search@qq.com");
		DBHelper db = DBHelper.getInstance(app);
		db.setParamsFlags(user.getObjectId(), 1, 1);
		Project p = project("p1", "年度周报汇总", user.getObjectId());
		Task t = task("t1", "写周报", p.getObjectId(), 0, user.getObjectId());
		// This task lacks the keyword, so it must not appear among the task results.
		task("t2", "买菜", p.getObjectId(), 0, user.getObjectId());
		// These rows contain the keyword but belong to another user id. The single-row assertions
		// below show that search only returns the logged-in user's rows.
		Project others = project("p9", "别人的周报", "someone-else");
		task("t9", "别人写周报", others.getObjectId(), 0, "someone-else");
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.tab_search).performClick();
		EditText search = (EditText) main.findViewById(R.id.searchview);
		ListView projects = (ListView) main.findViewById(R.id.project_listview);
		ListView tasks = (ListView) main.findViewById(R.id.task_listview);
		View tips = main.findViewById(R.id.tips);
		View noResult = main.findViewById(R.id.no_result);

		// Each assertion follows `setText` directly, so results must be refreshed on every text
		// change, with no submit step.
		search.setText("周报");
		assertEquals(View.VISIBLE, projects.getVisibility());
		assertEquals(View.VISIBLE, tasks.getVisibility());
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals(Arrays.asList("年度周报汇总"), rows(projects, R.id.name));
		assertEquals(Arrays.asList("写周报"), rows(tasks, R.id.content));

		search.setText("旅游");
		assertEquals(View.VISIBLE, noResult.getVisibility());
		assertEquals(View.GONE, projects.getVisibility());
		assertEquals(View.GONE, tasks.getVisibility());
		// Empty input shows `tips` and hides `no_result`, so clearing the box is treated
		// differently from a search with zero hits.
		search.setText("");
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(View.GONE, noResult.getVisibility());

		search.setText("周报");
		// Row 0 is `p`, the only matching project; it is clicked with a freshly built row view.
		projects.performItemClick(projects.getAdapter().getView(0, null, projects), 0, 0);
		Intent opened = nextStarted(main);
		assertEquals(TasksActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(p.getObjectId(), ((Project) opened.getSerializableExtra("project")).getObjectId());
		tasks.performItemClick(tasks.getAdapter().getView(0, null, tasks), 0, 0);
		opened = nextStarted(main);
		assertEquals(TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(t.getObjectId(), ((Task) opened.getSerializableExtra("task")).getObjectId());
	}

	@Test
	public void keywordSearchMatchesAnywhereInTheName() {
		DBHelper db = DBHelper.getInstance(app);
		MyUser u1 = new MyUser();
		u1.setObjectId("u1");
		// All rows below belong to `u1`, the current user set here, so the counts depend only on
		// the keyword.
		MyApplication.myApplication.setCurrentUser(u1);
		project("p1", "周报模板", "u1");
		project("p2", "季度总结", "u1");
		// Each id equals its name. The keyword sits at the start, end and middle of the first
		// three names. The fourth lacks it, and the fifth splits it with a space, so only three
		// are expected to match.
		for (String name : new String[] { "周报开头", "写周报", "本周报告", "月报", "周 报" }) {
			task(name, name, "p1", 0, "u1");
		}
		// Compared as sets, so the order of the keyword results is not checked.
		assertEquals(new HashSet<String>(Arrays.asList("周报开头", "写周报", "本周报告")),
				new HashSet<String>(taskNames(db.getTasksByKeyWord("周报"))));
		assertEquals(3, db.getTasksByKeyWord("周报").size());
		assertEquals(1, db.getProjectsByKeyWord("周报").size());
		assertEquals("周报模板", db.getProjectsByKeyWord("周报").get(0).getP_name());
		// A keyword with no hits must give an empty list rather than null.
		assertTrue(db.getTasksByKeyWord("年报").isEmpty());
		assertTrue(db.getProjectsByKeyWord("年报").isEmpty());
	}

	@Test
	public void childrenComeInCreationOrderAndOnlyDirectChildrenCount() {
		DBHelper db = DBHelper.getInstance(app);
		// Rows are inserted out of order on purpose: `c` is 1 day old, `b` 2 and `a` 3.
		// Oldest-first ordering must therefore yield `a`, `b`, `c`, not insertion order.
		task("c", "最后建", "root", 1, null);
		task("a", "最先建", "root", 3, null);
		task("b", "中间建", "root", 2, null);
		// `a1` is a grandchild of `root`, so `getSubCount("root")` stays 3. Only direct children
		// are counted.
		task("a1", "孙任务", "a", 0, null);
		// `x` hangs under a different parent and must be excluded from `root`'s children.
		task("x", "别的", "other", 5, null);
		List<Task> children = db.getTasksByParent("root");
		assertEquals(Arrays.asList("最先建", "中间建", "最后建"), taskNames(children));
		assertEquals("a", children.get(0).getObjectId());
		assertEquals(3, db.getSubCount("root"));
		assertEquals(1, db.getSubCount("a"));
		assertEquals(0, db.getSubCount("c"));
		assertTrue(db.getTasksByParent("c").isEmpty());
	}

	/**
	 * Stamps the project with the current time as a normal project and inserts it locally only,
	 * with no cloud call.
	 */
	private Project project(String id, String name, String userId) {
		Project p = new Project();
		p.setObjectId(id);
		p.setP_name(name);
		p.setUser_id(userId);
		p.setType(Project.Type_NormalProject);
		p.setCreatedAt(DateUtils.MANDATETIME.format(Calendar.getInstance().getTime()));
		DBHelper.getInstance(app).addProject(p);
		return p;
	}

	/** A local task of userId created daysAgo days before now. */
	private Task task(String id, String name, String parentId, int daysAgo, String userId) {
		Calendar c = Calendar.getInstance();
		// `Calendar.add` rolls across month boundaries. For example, 3 days before the 2nd of a
		// month lands in the previous month.
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		Task t = new Task();
		t.setObjectId(id);
		t.setT_name(name);
		t.setParent_id(parentId);
		t.setUser_id(userId);
		t.setCreatedAt(DateUtils.MANDATETIME.format(c.getTime()));
		DBHelper.getInstance(app).addTask(t);
		return t;
	}

	private static List<String> taskNames(List<Task> tasks) {
		List<String> names = new ArrayList<String>();
		for (Task t : tasks) {
			names.add(t.getT_name());
		}
		return names;
	}

	/**
	 * Builds every row through `getView` with a null convert view, so it reads the adapter's data
	 * rather than only the rows laid out on screen.
	 */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}
}
