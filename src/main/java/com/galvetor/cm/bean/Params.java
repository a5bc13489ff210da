/*
 * Plain holder for two strings, p_tongbuAt and t_tongbuAt, a user_id, and the logined and registed
 * ints. Each getter and setter reads or writes its field directly, and the two ints, declared
 * below the accessors, start at 0.
 */
package com.galvetor.cm.bean;

public class Params {
	private String p_tongbuAt;
	private String t_tongbuAt;
	private String user_id;
	public String getP_tongbuAt() {
		return p_tongbuAt;
	}
	public void setP_tongbuAt(String p_tongbuAt) {
		this.p_tongbuAt = p_tongbuAt;
	}
	public String getT_tongbuAt() {
		return t_tongbuAt;
	}
	public void setT_tongbuAt(String t_tongbuAt) {
		this.t_tongbuAt = t_tongbuAt;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public int getLogined() {
		return logined;
	}
	public void setLogined(int logined) {
		this.logined = logined;
	}
	public int getRegisted() {
		return registed;
	}
	public void setRegisted(int registed) {
		this.registed = registed;
	}
	private int logined;
	private int registed;

}
