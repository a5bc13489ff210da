/*
 * Stores one isUseVip flag, false unless set, as a Bmob SDK object with a getter and setter.
 */
package com.galvetor.cm.bean;

import cn.bmob.v3.BmobObject;

public class Dictionaries extends BmobObject {

	private static final long serialVersionUID = 1L;
	private boolean isUseVip=false;

	public boolean isUseVip() {
		return isUseVip;
	}

	public void setUseVip(boolean isUseVip) {
		this.isUseVip = isUseVip;
	}
}
