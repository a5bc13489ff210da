/*
 * At construction, builds an AlertDialog that shows the dialog_buy_vip layout under a title with a
 * positive and a negative button, and keeps it in alertDialog.
 */
package com.galvetor.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.galvetor.cloud_memoratanbum.R;

public class RemarksDialog {
	private AlertDialog alertDialog;

	public RemarksDialog(Activity context) {
		LayoutInflater inflater = context.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_buy_vip, null);
		// Both button handlers are empty. An AlertDialog button still closes the dialog after its
		// handler returns.
		alertDialog = new AlertDialog.Builder(context).setView(layout)
				.setTitle("开通会员")
				.setPositiveButton("开通", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
	}

	public void show() {
		
	}

}
