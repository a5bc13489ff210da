/*
 * Wraps one SQLite database holding the tables tb_project, tb_task and tb_params. It binds
 * Project, Task and Params beans into SQL statements with placeholders, and turns cursor rows back
 * into beans. Callers get the single shared instance through getInstance, which opens a writable
 * connection once and keeps it in static state. Many queries filter by the objectId of
 * MyApplication's current user, so a user must be set before they run. The tongbu methods write
 * downloaded lists into the tables on a new thread, record sync times in tb_params and then post a
 * message to a Handler.
 */
package com.galvetor.cm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.galvetor.android.ui.MyApplication;
import com.galvetor.cm.bean.MyUser;
import com.galvetor.cm.bean.Params;
import com.galvetor.cm.bean.Project;
import com.galvetor.cm.bean.Task;
import com.galvetor.cm.utils.DateUtils;
import com.galvetor.cm.utils.Tip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库操作类
 */
public class DBHelper {
	public static final String TAG = "DBHelper";

	/**
	 * Process-wide instance, created lazily by getInstance and never reset afterwards, not even by
	 * Close.
	 */
	private static DBHelper dbHelper;
	/**
	 * Owns the database file; the writable database it opens is cached in db so every method
	 * shares one connection.
	 */
	private SQLiteHelper sqLiteHelper;
	private SQLiteDatabase db;

	private DBHelper() {
	}

	private DBHelper(Context context) {
		sqLiteHelper = new SQLiteHelper(context);
		db = sqLiteHelper.getWritableDatabase();
	}

	/**
	 * Only the first call builds the instance; the context passed on every later call is converted
	 * but otherwise ignored.
	 */
	public static DBHelper getInstance(Context context) {
		// The application context is used so that the long-lived instance holds no reference to an
		// Activity or other short-lived context the caller passed.
		context = context.getApplicationContext();
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	/**
	 * Closes the connection and the helper but leaves the static instance set, so a later
	 * getInstance returns this same object with its closed database.
	 */
	public void Close() {
		db.close();
		sqLiteHelper.close();
	}
	
	/*-------------------------------params-------------------------------------*/
	
	//params record whether the user has registed or logined
	public boolean addParams(MyUser user) {
		// Creates the user's tb_params row with logined 0 and registed 1; a null user writes
		// nothing and the method returns false.
		boolean rtn = true;
		if (user != null) {
			addParams(user.getObjectId(), 0, 1);
		} else {
			rtn = false;
		}
		return rtn;
	}

	/*--------------------------------表操作------------------------------------*/
	
	/**
	 * 添加项目
	 */
	public boolean addProject(Project obj) {
		boolean rtn = true;
		if (obj != null) {
			// No column list is given, so the eight values must stay in the order of tb_project's
			// columns as SQLiteHelper creates them. True means only that the project was non-null;
			// a failing statement throws from execSQL rather than returning false.
			String sql = "insert into tb_project values(?,?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] { obj.getObjectId(),
					obj.getP_name(), obj.getP_content(),
					obj.getUser_id(), obj.getType(), obj.getSub_count(),obj.getCreatedAt(), obj.getUpdatedAt() });
		} else {
			rtn = false;
		}
		return rtn;
	}

	/**
	 * 添加任务
	 */
	public boolean addTask(Task obj) {
		boolean rtn = true;
		if (obj != null) {
			// Fourteen positional values that must follow tb_task's column order; parent_id and
			// project_id are stored as given, with no check that the rows they name exist.
			String sql = "insert into tb_task values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] { obj.getObjectId(),
					obj.getT_name(), obj.getT_content(),
					obj.getParent_id(), obj.getProject_id(), obj.getUser_id(), obj
							.getStage(), obj.getPriority(), obj.getNote(), obj
							.getStart_date(), obj.getEnd_date(), obj.getSub_count(),obj.getCreatedAt(), obj
							.getUpdatedAt() });
		} else {
			rtn = false;
		}
		return rtn;
	}

	/**
	 * 删除任务
	 */
	public boolean deleteTask(Task obj) {
		boolean rtn = true;
		if (obj != null) {
			Tip.i(TAG, "----------------deleteTask = " + obj.getObjectId());
			// Removes only the row with this objectId; tasks whose parent_id names it stay in the
			// table.
			String sql = "delete from tb_task where objectId=?";
			db.execSQL(sql, new Object[] { obj.getObjectId() });
		} else {
			rtn = false;
		}
		return rtn;
	}

	/**
	 * 删除项目
	 */
	public boolean deleteProject(Project obj) {
		boolean rtn = true;
		if (obj != null) {
			Tip.i(TAG, "----------------deleteProject = " + obj.getObjectId());
			// Deletes only the project row; tasks carrying this project_id remain in tb_task.
			String sql = "delete from tb_project where objectId=?";
			db.execSQL(sql, new Object[] { obj.getObjectId() });
		} else {
			rtn = false;
		}
		return rtn;
	}

	/**
	 * 根据用户获取项目
	 */
	public List<Project> getProjectsByUserid(String userid) {
		// A user with no projects gets an empty list, never null; rows come back sorted ascending
		// by the createdAt text.
		List<Project> listRtn = new ArrayList<Project>();
		Cursor cursor = db.rawQuery(
				"select * from tb_project where user_id=? order by createdAt",
				new String[] { userid });
		while (cursor.moveToNext()) {
			Project model = new Project();
			// Columns are read by name, so their order in tb_project does not matter here, unlike
			// in addProject.
			model.setObjectId(cursor.getString(cursor
					.getColumnIndex("objectId")));
			model.setP_name(cursor.getString(cursor.getColumnIndex("p_name")));
			model.setP_content(cursor.getString(cursor.getColumnIndex("p_content")));
			model.setType(cursor.getInt(cursor.getColumnIndex("type")));
			model.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			model.setSub_count(cursor.getInt(cursor.getColumnIndex("sub_count")));
			model.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
			model.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
			listRtn.add(model);
		}
		cursor.close();
		return listRtn;
	}
	
	/**
	 * 根据关键字获取项目
	 */
	public List<Project> getProjectsByKeyWord(String key) {
		// Three patterns are bound: key anywhere, key at the start and key at the end. For key
		// "ab" they are "%ab%", "ab%" and "%ab". The first already covers the other two, so a row
		// matches whenever p_name contains key. getCurrentUser must return a user, or the lookup
		// of its objectId fails.
		List<Project> listRtn = new ArrayList<Project>();
		// The key is concatenated into LIKE patterns, so any % or _ inside it acts as a wildcard.
		// A null key becomes the literal text "null".
		// Only the current user's projects are searched.
		Cursor cursor = db.rawQuery(
				"select * from tb_project where user_id=? and (p_name like ? or p_name like ? or p_name like ?)",
				new String[] { MyApplication.myApplication.getCurrentUser().getObjectId(),
						"%"+key+"%", key+"%", "%"+key });
		while (cursor.moveToNext()) {
			Project model = new Project();
			model.setObjectId(cursor.getString(cursor
					.getColumnIndex("objectId")));
			model.setP_name(cursor.getString(cursor.getColumnIndex("p_name")));
			model.setP_content(cursor.getString(cursor.getColumnIndex("p_content")));
			model.setType(cursor.getInt(cursor.getColumnIndex("type")));
			model.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			model.setSub_count(cursor.getInt(cursor.getColumnIndex("sub_count")));
			model.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
			model.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
			listRtn.add(model);
		}
		cursor.close();
		return listRtn;
	}
	
	/**
	 * 根据关键字获取任务
	 */
	public List<Task> getTasksByKeyWord(String key) {
		// Same three-pattern search as getProjectsByKeyWord, applied to t_name; results keep the
		// order SQLite returns since there is no order by.
		List<Task> listRtn = new ArrayList<Task>();
		// The key is concatenated into LIKE patterns, so any % or _ inside it acts as a wildcard.
		// A null key becomes the literal text "null".
		// Only the current user's tasks are searched.
		Cursor cursor = db.rawQuery(
				"select * from tb_task where user_id=? and (t_name like ? or t_name like ? or t_name like ?)",
				new String[] { MyApplication.myApplication.getCurrentUser().getObjectId(),
						"%"+key+"%", key+"%", "%"+key });
		while (cursor.moveToNext()) {
			Task model = new Task();
			model.setObjectId(cursor.getString(cursor
					.getColumnIndex("objectId")));
			model.setT_name(cursor.getString(cursor
					.getColumnIndex("t_name")));
			model.setT_content(cursor.getString(cursor
					.getColumnIndex("t_content")));
			model.setParent_id(cursor.getString(cursor
					.getColumnIndex("parent_id")));
			model.setProject_id(cursor.getString(cursor
					.getColumnIndex("project_id")));
			model.setStage(cursor.getInt(cursor.getColumnIndex("stage")));
			model.setPriority(cursor.getInt(cursor
					.getColumnIndex("priority")));
			model.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			model.setSub_count(cursor.getInt(cursor.getColumnIndex("sub_count")));
			model.setNote(cursor.getString(cursor.getColumnIndex("note")));
			model.setStart_date(cursor.getString(cursor
					.getColumnIndex("start_date")));
			model.setEnd_date(cursor.getString(cursor
					.getColumnIndex("end_date")));
			model.setCreatedAt(cursor.getString(cursor
					.getColumnIndex("createdAt")));
			model.setUpdatedAt(cursor.getString(cursor
					.getColumnIndex("updatedAt")));
			listRtn.add(model);
		}
		cursor.close();
		return listRtn;
	}

	/**
	 * 根据用户获取任务
	 */
	public List<Task> getTasksByUserid(String userid) {
		List<Task> listRtn = new ArrayList<Task>();
		// Unlike the other task lists, this query has no order by, so rows arrive in whatever
		// order SQLite returns them.
		Cursor cursor = db.rawQuery(
				"select * from tb_task where user_id=?",
				new String[] { userid });
		while (cursor.moveToNext()) {
			Task model = new Task();
			model.setObjectId(cursor.getString(cursor
					.getColumnIndex("objectId")));
			model.setT_name(cursor.getString(cursor
					.getColumnIndex("t_name")));
			model.setT_content(cursor.getString(cursor
					.getColumnIndex("t_content")));
			model.setParent_id(cursor.getString(cursor
					.getColumnIndex("parent_id")));
			model.setProject_id(cursor.getString(cursor
					.getColumnIndex("project_id")));
			model.setStage(cursor.getInt(cursor.getColumnIndex("stage")));
			model.setPriority(cursor.getInt(cursor
					.getColumnIndex("priority")));
			model.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			model.setSub_count(cursor.getInt(cursor.getColumnIndex("sub_count")));
			model.setNote(cursor.getString(cursor.getColumnIndex("note")));
			model.setStart_date(cursor.getString(cursor
					.getColumnIndex("start_date")));
			model.setEnd_date(cursor.getString(cursor
					.getColumnIndex("end_date")));
			model.setCreatedAt(cursor.getString(cursor
					.getColumnIndex("createdAt")));
			model.setUpdatedAt(cursor.getString(cursor
					.getColumnIndex("updatedAt")));
			listRtn.add(model);
		}
		cursor.close();
		return listRtn;
	}

	/**
	 * 根据父节点获取任务
	 */
	public List<Task> getTasksByParent(String parent_id) {
		List<Task> listRtn = new ArrayList<Task>();
		// Matches direct children only; reaching grandchildren needs another call with each
		// child's objectId. The filter ignores user_id.
		Cursor cursor = db.rawQuery(
				"select * from tb_task where parent_id=? order by createdAt",
				new String[] { parent_id });
		while (cursor.moveToNext()) {
			Task model = new Task();
			model.setObjectId(cursor.getString(cursor
					.getColumnIndex("objectId")));
			model.setT_name(cursor.getString(cursor
					.getColumnIndex("t_name")));
			model.setT_content(cursor.getString(cursor
					.getColumnIndex("t_content")));
			model.setParent_id(cursor.getString(cursor
					.getColumnIndex("parent_id")));
			model.setProject_id(cursor.getString(cursor
					.getColumnIndex("project_id")));
			model.setStage(cursor.getInt(cursor.getColumnIndex("stage")));
			model.setPriority(cursor.getInt(cursor
					.getColumnIndex("priority")));
			model.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			model.setSub_count(cursor.getInt(cursor.getColumnIndex("sub_count")));
			model.setNote(cursor.getString(cursor.getColumnIndex("note")));
			model.setStart_date(cursor.getString(cursor
					.getColumnIndex("start_date")));
			model.setEnd_date(cursor.getString(cursor
					.getColumnIndex("end_date")));
			model.setCreatedAt(cursor.getString(cursor
					.getColumnIndex("createdAt")));
			model.setUpdatedAt(cursor.getString(cursor
					.getColumnIndex("updatedAt")));
			listRtn.add(model);
		}
		cursor.close();
		return listRtn;
	}

	/**
	 * 根据项目获取任务
	 */
	public List<Task> getTasksByProject(String project_id) {
		List<Task> listRtn = new ArrayList<Task>();
		// Returns every task of the project at any depth of the parent chain, since only
		// project_id is compared, and for any user.
		Cursor cursor = db.rawQuery(
				"select * from tb_task where project_id=? order by createdAt",
				new String[] { project_id });
		while (cursor.moveToNext()) {
			Task model = new Task();
			model.setObjectId(cursor.getString(cursor
					.getColumnIndex("objectId")));
			model.setT_name(cursor.getString(cursor
					.getColumnIndex("t_name")));
			model.setT_content(cursor.getString(cursor
					.getColumnIndex("t_content")));
			model.setParent_id(cursor.getString(cursor
					.getColumnIndex("parent_id")));
			model.setProject_id(cursor.getString(cursor
					.getColumnIndex("project_id")));
			model.setStage(cursor.getInt(cursor.getColumnIndex("stage")));
			model.setPriority(cursor.getInt(cursor
					.getColumnIndex("priority")));
			model.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			model.setSub_count(cursor.getInt(cursor.getColumnIndex("sub_count")));
			model.setNote(cursor.getString(cursor.getColumnIndex("note")));
			model.setStart_date(cursor.getString(cursor
					.getColumnIndex("start_date")));
			model.setEnd_date(cursor.getString(cursor
					.getColumnIndex("end_date")));
			model.setCreatedAt(cursor.getString(cursor
					.getColumnIndex("createdAt")));
			model.setUpdatedAt(cursor.getString(cursor
					.getColumnIndex("updatedAt")));
			listRtn.add(model);
		}
		cursor.close();
		return listRtn;
	}

	/**
	 * 获取截至本周的任务数
	 */
	public int getTaskJzbzCount() {
		int rtn = 0;
		// end_date is compared as text against this week's Monday plus " 00:00:00" and Sunday plus
		// " 23:59:59", both formatted with MANDATE. The stored end_date strings must use the same
		// layout for the text order to match date order. Both bounds are strict, so a value equal
		// to either bound string is not counted.
		Cursor cursor = db.rawQuery(
				"select count(*) from tb_task where end_date>? and end_date<? and user_id=?",
				new String[] {
						DateUtils.MANDATE.format(DateUtils.getThisMonday())
								+ " 00:00:00",
						DateUtils.MANDATE.format(DateUtils.getThisSunday())
								+ " 23:59:59",
						MyApplication.myApplication.getCurrentUser()
								.getObjectId() });
		// count(*) always yields one row, so rtn stays 0 only when no task matches.
		if (cursor.moveToNext()) {
			rtn = cursor.getInt(0);
		}
		cursor.close();
		return rtn;
	}

	/**
	 * 获取截至到本周的任务列表
	 */
	public List<Task> getTasksJzbz() {
		List<Task> listRtn = new ArrayList<Task>();
		// Same week window and user filter as getTaskJzbzCount, so the list size equals that count
		// when no write happens in between.
		Cursor cursor = db
				.rawQuery(
						"select * from tb_task where end_date>? and end_date<? and user_id=? order by createdAt",
						new String[] {
								DateUtils.MANDATE.format(DateUtils.getThisMonday())
										+ " 00:00:00",
								DateUtils.MANDATE.format(DateUtils.getThisSunday())
										+ " 23:59:59",
								MyApplication.myApplication.getCurrentUser()
										.getObjectId() });
		while (cursor.moveToNext()) {
			Task model = new Task();
			model.setObjectId(cursor.getString(cursor
					.getColumnIndex("objectId")));
			model.setT_name(cursor.getString(cursor
					.getColumnIndex("t_name")));
			model.setT_content(cursor.getString(cursor
					.getColumnIndex("t_content")));
			model.setParent_id(cursor.getString(cursor
					.getColumnIndex("parent_id")));
			model.setProject_id(cursor.getString(cursor
					.getColumnIndex("project_id")));
			model.setStage(cursor.getInt(cursor.getColumnIndex("stage")));
			model.setPriority(cursor.getInt(cursor
					.getColumnIndex("priority")));
			model.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			model.setSub_count(cursor.getInt(cursor.getColumnIndex("sub_count")));
			model.setNote(cursor.getString(cursor.getColumnIndex("note")));
			model.setStart_date(cursor.getString(cursor
					.getColumnIndex("start_date")));
			model.setEnd_date(cursor.getString(cursor
					.getColumnIndex("end_date")));
			model.setCreatedAt(cursor.getString(cursor
					.getColumnIndex("createdAt")));
			model.setUpdatedAt(cursor.getString(cursor
					.getColumnIndex("updatedAt")));
			listRtn.add(model);
		}
		cursor.close();
		return listRtn;
	}

	/**
	 * 获取今日截止的任务数
	 */
	public int getTaskJzjtCount() {
		int rtn = 0;
		// The LIKE pattern is today's date formatted with MANDATE followed by "%", a prefix match:
		// any end_date that starts with today's date counts, whatever time follows it.
		Cursor cursor = db
				.rawQuery(
						"select count(*) from tb_task where end_date like ? and user_id=?",
						new String[] {
								DateUtils.MANDATE.format(new Date()) + "%",
								MyApplication.myApplication.getCurrentUser()
										.getObjectId() });
		if (cursor.moveToNext()) {
			rtn = cursor.getInt(0);
		}
		cursor.close();
		return rtn;
	}

	/**
	 * 获取今日截至的任务列表
	 */
	public List<Task> getTasksJzjt() {
		List<Task> listRtn = new ArrayList<Task>();
		// Same filter as getTaskJzjtCount, with the matching rows listed in createdAt order.
		Cursor cursor = db
				.rawQuery(
						"select * from tb_task where end_date like ? and user_id=? order by createdAt",
						new String[] {
								DateUtils.MANDATE.format(new Date()) + "%",
								MyApplication.myApplication.getCurrentUser()
										.getObjectId() });
		while (cursor.moveToNext()) {
			Task model = new Task();
			model.setObjectId(cursor.getString(cursor
					.getColumnIndex("objectId")));
			model.setT_name(cursor.getString(cursor
					.getColumnIndex("t_name")));
			model.setT_content(cursor.getString(cursor
					.getColumnIndex("t_content")));
			model.setParent_id(cursor.getString(cursor
					.getColumnIndex("parent_id")));
			model.setProject_id(cursor.getString(cursor
					.getColumnIndex("project_id")));
			model.setStage(cursor.getInt(cursor.getColumnIndex("stage")));
			model.setPriority(cursor.getInt(cursor
					.getColumnIndex("priority")));
			model.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			model.setSub_count(cursor.getInt(cursor.getColumnIndex("sub_count")));
			model.setNote(cursor.getString(cursor.getColumnIndex("note")));
			model.setStart_date(cursor.getString(cursor
					.getColumnIndex("start_date")));
			model.setEnd_date(cursor.getString(cursor
					.getColumnIndex("end_date")));
			model.setCreatedAt(cursor.getString(cursor
					.getColumnIndex("createdAt")));
			model.setUpdatedAt(cursor.getString(cursor
					.getColumnIndex("updatedAt")));
			listRtn.add(model);
		}
		cursor.close();
		return listRtn;
	}

	/**
	 * 获取紧急的任务数
	 */
	public int getTaskJjCount() {
		int rtn = 0;
		// Counts the current user's tasks whose priority equals 2; getTasksJj lists the same rows.
		Cursor cursor = db
				.rawQuery(
						"select count(*) from tb_task where priority=? and user_id=?",
						new String[] {
								"2",
								MyApplication.myApplication.getCurrentUser()
										.getObjectId() });
		if (cursor.moveToNext()) {
			rtn = cursor.getInt(0);
		}
		cursor.close();
		return rtn;
	}

	/**
	 * 获取紧急的任务列表
	 */
	public List<Task> getTasksJj() {
		List<Task> listRtn = new ArrayList<Task>();
		// Same filter as getTaskJjCount, priority 2 for the current user, listed in createdAt
		// order.
		Cursor cursor = db
				.rawQuery(
						"select * from tb_task where priority=? and user_id=? order by createdAt",
						new String[] {
								"2",
								MyApplication.myApplication.getCurrentUser()
										.getObjectId() });
		while (cursor.moveToNext()) {
			Task model = new Task();
			model.setObjectId(cursor.getString(cursor
					.getColumnIndex("objectId")));
			model.setT_name(cursor.getString(cursor
					.getColumnIndex("t_name")));
			model.setT_content(cursor.getString(cursor
					.getColumnIndex("t_content")));
			model.setParent_id(cursor.getString(cursor
					.getColumnIndex("parent_id")));
			model.setProject_id(cursor.getString(cursor
					.getColumnIndex("project_id")));
			model.setStage(cursor.getInt(cursor.getColumnIndex("stage")));
			model.setPriority(cursor.getInt(cursor
					.getColumnIndex("priority")));
			model.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			model.setSub_count(cursor.getInt(cursor.getColumnIndex("sub_count")));
			model.setNote(cursor.getString(cursor.getColumnIndex("note")));
			model.setStart_date(cursor.getString(cursor
					.getColumnIndex("start_date")));
			model.setEnd_date(cursor.getString(cursor
					.getColumnIndex("end_date")));
			model.setCreatedAt(cursor.getString(cursor
					.getColumnIndex("createdAt")));
			model.setUpdatedAt(cursor.getString(cursor
					.getColumnIndex("updatedAt")));
			listRtn.add(model);
		}
		cursor.close();
		return listRtn;
	}
	
	/**
	 * 获取非常紧急的任务列表
	 */
	public List<Task> getTasksFcjj() {
		List<Task> listRtn = new ArrayList<Task>();
		// Identical to getTasksJj except for the priority value 3; getTaskFcjjCount counts the
		// same rows.
		Cursor cursor = db
				.rawQuery(
						"select * from tb_task where priority=? and user_id=? order by createdAt",
						new String[] {
								"3",
								MyApplication.myApplication.getCurrentUser()
										.getObjectId() });
		while (cursor.moveToNext()) {
			Task model = new Task();
			model.setObjectId(cursor.getString(cursor
					.getColumnIndex("objectId")));
			model.setT_name(cursor.getString(cursor
					.getColumnIndex("t_name")));
			model.setT_content(cursor.getString(cursor
					.getColumnIndex("t_content")));
			model.setParent_id(cursor.getString(cursor
					.getColumnIndex("parent_id")));
			model.setProject_id(cursor.getString(cursor
					.getColumnIndex("project_id")));
			model.setStage(cursor.getInt(cursor.getColumnIndex("stage")));
			model.setPriority(cursor.getInt(cursor
					.getColumnIndex("priority")));
			model.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			model.setSub_count(cursor.getInt(cursor.getColumnIndex("sub_count")));
			model.setNote(cursor.getString(cursor.getColumnIndex("note")));
			model.setStart_date(cursor.getString(cursor
					.getColumnIndex("start_date")));
			model.setEnd_date(cursor.getString(cursor
					.getColumnIndex("end_date")));
			model.setCreatedAt(cursor.getString(cursor
					.getColumnIndex("createdAt")));
			model.setUpdatedAt(cursor.getString(cursor
					.getColumnIndex("updatedAt")));
			listRtn.add(model);
		}
		cursor.close();
		return listRtn;
	}
	
	/**
	 * 获取非常紧急的 任务数
	 */
	public int getTaskFcjjCount() {
		int rtn = 0;
		// Counterpart of getTasksFcjj, returning only the number of rows for priority 3.
		Cursor cursor = db
				.rawQuery(
						"select count(*) from tb_task where priority=? and user_id=?",
						new String[] {
								"3",
								MyApplication.myApplication.getCurrentUser()
										.getObjectId() });
		if (cursor.moveToNext()) {
			rtn = cursor.getInt(0);
		}
		cursor.close();
		return rtn;
	}

	/**
	 * 获取子任务数
	 */
	public int getSubCount(String parent_id) {
		int rtn = 0;
		// Counts direct children across all users. This live count is separate from the sub_count
		// column on each row, which this class only copies to and from beans and never recomputes.
		Cursor cursor = db.rawQuery(
				"select count(*) from tb_task where parent_id=?",
				new String[] { parent_id });
		if (cursor.moveToNext()) {
			rtn = cursor.getInt(0);
		}
		cursor.close();
		return rtn;
	}

	public Params getParams(String user_id) {
		// Returns null when the user has no tb_params row, so callers must check the result. If
		// several rows share the user_id, only the first is read.
		Params params = null;
		Cursor cursor = db.rawQuery(
				"select * from tb_params where user_id=?", new String[] { user_id });
		if (cursor.moveToNext()) {
			params = new Params();
			params.setUser_id(cursor.getString(cursor
					.getColumnIndex("user_id")));
			params.setLogined(cursor.getInt(cursor
					.getColumnIndex("logined")));
			params.setRegisted(cursor.getInt(cursor
					.getColumnIndex("registed")));
			params.setP_tongbuAt(cursor.getString(cursor
					.getColumnIndex("p_tongbuAt")));
			params.setT_tongbuAt(cursor.getString(cursor
					.getColumnIndex("t_tongbuAt")));
		}
		cursor.close();
		return params;
	}

	public void setParams(String user_id, int logined, int registed, String p_tongbuAt, String t_tongbuAt) {
		// An update changes only an existing row: with no row for user_id nothing happens and no
		// error is raised, so addParams must have run first. The int flags are bound as their
		// decimal strings.
		db.execSQL(
				"update tb_params set logined=?, registed=?, p_tongbuAt=?, t_tongbuAt=? where user_id=?",
				new String[] { logined + "", registed + "", p_tongbuAt, t_tongbuAt, user_id });
	}
	
	public void setParamsP(String user_id, String p_tongbuAt) {
		// Touches only p_tongbuAt, leaving the flags and t_tongbuAt as they were.
		db.execSQL(
				"update tb_params set p_tongbuAt=? where user_id=?",
				new String[] {p_tongbuAt, user_id });
	}
	
	public void setParamsT(String user_id, String t_tongbuAt) {
		// Touches only t_tongbuAt, leaving the flags and p_tongbuAt as they were.
		db.execSQL(
				"update tb_params set t_tongbuAt=? where user_id=?",
				new String[] { t_tongbuAt, user_id });
	}

	public void setParamsFlags(String user_id, int logined, int registed) {
		// Sets the two flags while keeping both stored sync times.
		db.execSQL(
				"update tb_params set logined=?, registed=? where user_id=?",
				new String[] { logined + "", registed + "", user_id });
	}

	public void addParams(String user_id, int logined, int registed) {
		// Positional insert of five values: user_id, the two flags as strings, and empty strings
		// for p_tongbuAt and t_tongbuAt until a sync fills them.
		db.execSQL("insert into tb_params values(?,?,?,?,?)",
				new String[] { user_id, logined+"", registed+"", "", "" });
	}
	
	/**
	 * Runs the inserts on a new thread, so the method returns at once and completion is reported
	 * only through handler message 1001. The lists must not change while the thread reads them.
	 */
	public void tongbu(final List<Project> object, final List<Task> obj,
			final Handler handler) {
		new Thread() {
			public void run() {
				// Projects are inserted before tasks, each as its own statement with no
				// transaction. An exception partway through leaves the earlier rows written and
				// sends no message.
				for (Project project : object) {
					addProject(project);
				}
				for (Task task : obj) {
					addTask(task);
				}
				// Both sync times default to the current time formatted with MANDATETIME. A
				// non-empty list replaces its default with the createdAt of its first element, so
				// the caller's list order decides the stored value. For example, with two projects
				// and no tasks, p is the first project's createdAt and t is the current time.
				String p = DateUtils.MANDATETIME.format(new Date());
				String t = p;
				if (object.size() > 0) {
					p = object.get(0).getCreatedAt();
				} 
				if (obj.size() > 0) {
					t = obj.get(0).getCreatedAt();
				} 
				// Sets logined and registed to 1 together with the two times; like every setParams
				// call, this needs an existing tb_params row for the user.
				setParams(MyApplication.myApplication.getCurrentUser()
						.getObjectId(), 1, 1, p, t);
				handler.sendEmptyMessage(1001);
			}
		}.start();
	}
	
	/**
	 * Replaces instead of merging: the current user's local tasks and projects are deleted first,
	 * the given lists are inserted, and message 1002 is posted when done.
	 */
	public void tongbuSecond(final List<Project> object, final List<Task> obj,
			final Handler handler) {
		new Thread() {
			public void run() {
				String userId = MyApplication.myApplication.getCurrentUser().getObjectId();
				// Tasks are removed before projects, both only for the user id read once at the
				// start of the thread.
				db.execSQL("delete from tb_task where user_id=?",
						new String[] { userId });
				db.execSQL("delete from tb_project where user_id=?", 
						new String[] { userId });
				for (Project project : object) {
					addProject(project);
				}
				for (Task task : obj) {
					addTask(task);
				}
				// Sync times are chosen exactly as in tongbu: the first element's createdAt, or
				// the current time for an empty list.
				String p = DateUtils.MANDATETIME.format(new Date());
				String t = p;
				if (object.size() > 0) {
					p = object.get(0).getCreatedAt();
				} 
				if (obj.size() > 0) {
					t = obj.get(0).getCreatedAt();
				}
				setParams(MyApplication.myApplication.getCurrentUser()
						.getObjectId(), 1, 1, p, t);
				handler.sendEmptyMessage(1002);
			}
		}.start();
	}
	
	
	/**
	 * 更新项目信息
	 */
	public boolean updateProject(Project obj) {
		boolean rtn = true;
		if (obj != null) {
			// Every column except objectId is overwritten from the bean, so fields left null in it
			// become NULL in the row; objectId, bound last, only selects the row. True is returned
			// for any non-null project, even when no row has that objectId.
			String sql = "update tb_project set p_name=?, p_content=?, type=?, " +
					"user_id=?, sub_count=?, createdAt=?, updatedAt=? where objectId=?";
			db.execSQL(sql, new Object[] { obj.getP_name(),
					 obj.getP_content(), obj.getType(),
					obj.getUser_id(), obj.getSub_count(), obj.getCreatedAt(), obj.getUpdatedAt(), obj.getObjectId() });
		} else {
			rtn = false;
		}
		return rtn;
	}

	/**
	 * 更新任务信息  
	 */
	public boolean updateTask(Task obj) {
		boolean rtn = true;
		if (obj != null) {
			// project_id is absent from the set list, so this method never moves a task to another
			// project. Every other column is taken from the bean, and objectId, bound last,
			// selects the row.
			String sql = "update tb_task set t_name=?, t_content=?, parent_id=?, " +
					"user_id=?, stage=?, priority=?, note=?, start_date=?, end_date=?, " +
					"sub_count=?, createdAt=?, updatedAt=? where objectId=?";
			db.execSQL(sql, new Object[] { obj.getT_name(),
					obj.getT_content(),
					obj.getParent_id(),  obj.getUser_id(), obj
							.getStage(), obj.getPriority(), obj.getNote(), obj
							.getStart_date(), obj.getEnd_date(), 
							obj.getSub_count(),obj.getCreatedAt(), 
							obj.getUpdatedAt(), obj.getObjectId() });
		} else {
			rtn = false;
		}
		return rtn;
	}
	
}
