/*
 * Purchase-outcome callbacks with empty default bodies, so a caller overrides only the payment
 * events it cares about.
 */
package com.galvetor.cm.bmobutils;

public abstract class BuyVipListener {

	/** 支付成功 */
	public void onSuccess() {
	};

	/** 支付已付款未确定是否成功 */
	public void onPayed() {
	};

	/**
	 * 支付失败
	 */
	public void onFailed(int type, String error) {
	};

	public void orderId(String orderId) {
	};

	/**
	 * 支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
	 */
	public void unknow() {
	};
	
	public void cancle(){
		
	};
}
