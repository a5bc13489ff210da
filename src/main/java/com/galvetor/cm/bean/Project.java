/*
 * Holds a project record for the Bmob SDK: name, content, owner user_id, sub_count and a type
 * matching Type_NormalProject (1) or Type_StarProject (2). The created and updated time overrides
 * keep a local copy, which is returned whenever the SDK's own field is null or blank.
 */
package com.galvetor.cm.bean;

import cn.bmob.v3.BmobObject;

public class Project extends BmobObject{
	private static final long serialVersionUID = 1L;
	public static final int  Type_NormalProject=1;
	public static final int  Type_StarProject=2;
	private String p_name;
	private String p_content;
	private String user_id;
	private int sub_count;
	/**
	 * type defaults to 0, which matches neither constant.
	 */
	private int type;
	private String createdAt2;
	private String updatedAt2;
	@Override
	public String getCreatedAt() {
		// Prefers the SDK value and falls back to createdAt2 when that value is null or only
		// whitespace. E.g. if super returns "  ", this yields whatever setCreatedAt last stored.
		return super.getCreatedAt()==null?createdAt2:
			(super.getCreatedAt().trim().equals("")?createdAt2:super.getCreatedAt());
	}

	@Override
	public void setCreatedAt(String createdAt) {
		// Writes only the local copy and leaves the SDK's own field untouched.
		this.createdAt2=createdAt;
	}

	@Override
	public  String getUpdatedAt() {
		return super.getUpdatedAt()==null?updatedAt2:
			(super.getUpdatedAt().trim().equals("")?updatedAt2:super.getUpdatedAt());
	}

	@Override
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt2=updatedAt;
	}
	public int getSub_count() {
		return sub_count;
	}
	public void setSub_count(int sub_count) {
		this.sub_count = sub_count;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getP_name() {
		return p_name;
	}
	public void setP_name(String p_name) {
		this.p_name = p_name;
	}
	public String getP_content() {
		return p_content;
	}
	public void setP_content(String p_content) {
		this.p_content = p_content;
	}
}
