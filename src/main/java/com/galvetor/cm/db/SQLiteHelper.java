/*
 * Creates the local SQLite schema the first time the database is opened: one table for projects,
 * one for tasks and one for per-user sync flags and timestamps.
 */
package com.galvetor.cm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "sqlite-test.db";

	public SQLiteHelper(Context context) {
		// Schema version 1; onCreate runs only when the database file does not exist yet, so these
		// tables are built once per install.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "
				+ "tb_project"
				+ " (objectId varchar, p_name varchar, p_content varchar, user_id varchar, type int, sub_count int, createdAt varchar, updatedAt varchar)");
		// Task rows point at their project through project_id and at a parent task through
		// parent_id.
		db.execSQL("create table "
				+ "tb_task"
				+ " (objectId varchar, t_name varchar, t_content varchar, parent_id varchar, project_id varchar, user_id varchar, stage int, priority int, note varchar, start_date varchar, end_date varchar, sub_count int, createdAt varchar, updatedAt varchar)");
		db.execSQL("create table "
				+ "tb_params"
				+ " (user_id varchar, logined int, registed int, p_tongbuAt varchar, t_tongbuAt varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
