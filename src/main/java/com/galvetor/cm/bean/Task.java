/*
 * Data holder saved as a Bmob cloud object: each of its eleven instance fields has one getter and
 * one setter, with no other logic. Dates are plain strings and the three int fields default to 0,
 * so nothing is checked or converted here.
 */
package com.galvetor.cm.bean;

import cn.bmob.v3.BmobObject;

/**
 * A task of a project. parent_id is the project's id for a root task, else the parent task's id.
 * Dates are "yyyy-MM-dd HH:mm:ss" text.
 */
public class Task extends BmobObject {
	/**
	 * Fixed, so Java serialization does not work out a version from the shape of the class.
	 */
	private static final long serialVersionUID = 1L;
	private String t_name;
	private String t_content;
	private String parent_id;
	private String project_id;
	private String user_id;
	private String note;
	/**
	 * Held as text, not Date, so it must be parsed with the pattern from the class comment before
	 * any date arithmetic; DateUtils.MANDATETIME has that pattern.
	 */
	private String start_date;
	private String end_date;
	/**
	 * Stays 0 until setStage is called, so a Task built without it reports stage 0.
	 */
	private int stage;
	private int priority;
	private int sub_count;

	public String getT_name() {
		return t_name;
	}

	public void setT_name(String t_name) {
		this.t_name = t_name;
	}

	public String getT_content() {
		return t_content;
	}

	public void setT_content(String t_content) {
		this.t_content = t_content;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getProject_id() {
		return project_id;
	}

	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getSub_count() {
		return sub_count;
	}

	public void setSub_count(int sub_count) {
		this.sub_count = sub_count;
	}
}
