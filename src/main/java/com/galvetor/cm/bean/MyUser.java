/*
 * Extends the Bmob SDK's user type with a device ID, age, vip value and end date, sign-in score
 * and time, total score and vip order id, each behind a plain getter and setter.
 */
package com.galvetor.cm.bean;

import android.content.Context;

import cn.bmob.v3.BmobUser;

import com.galvetor.android.ui.MyApplication;

public class MyUser extends BmobUser {

	private static final long serialVersionUID = 1L;
	private String deviceID;
	/**
	 * age is an Integer, so it stays null until set, while the int fields start at 0.
	 */
	private Integer age;
	private int vip;
	private String vip_end_date;
	private int signin_score;
	private String signin_time;
	private int total_score;
	private String vip_order_id;
	
	public int getTotal_score() {
		return total_score;
	}
	public String getVip_order_id() {
		return vip_order_id;
	}
	public void setVip_order_id(String vip_order_id) {
		this.vip_order_id = vip_order_id;
	}
	public void setTotal_score(int total_score) {
		this.total_score = total_score;
	}
	public String getSignin_time() {
		return signin_time;
	}
	public void setSignin_time(String signin_time) {
		this.signin_time = signin_time;
	}
	public int getSignin_score() {
		return signin_score;
	}
	public void setSignin_score(int signin_score) {
		this.signin_score = signin_score;
	}
	public int getVip() {
		return vip;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	public String getVip_end_date() {
		return vip_end_date;
	}
	public void setVip_end_date(String vip_end_date) {
		this.vip_end_date = vip_end_date;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public Integer getAge() {
		return age;
	}
	public void setAge(Integer age) {
		this.age = age;
	}
	/**
	 * Ends the Bmob session first, then clears the user cached in MyApplication, so neither the
	 * SDK nor the app keeps a current user.
	 */
	public static void logout(Context context) {
		BmobUser.logOut(context);
		MyApplication.myApplication.setCurrentUser(null);
	}
}
