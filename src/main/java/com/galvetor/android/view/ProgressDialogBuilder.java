/*
 * Builds a cancelable progress dialog from the progress_dialog layout and exposes its message
 * TextView along with thin pass-throughs to the wrapped Dialog. Setters that return this can be
 * chained, and show only shows a dialog that is not already showing.
 */
package com.galvetor.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.utils.Tip;
import com.galvetor.cm.utils.Utils;

public class ProgressDialogBuilder {
	private static final String TAG = "ProgressDialogBuilder";
	private Context context;
	private Dialog dialog;
	private TextView tv_msg;

	public ProgressDialogBuilder(Context c) {
		context = c;
		dialog = new Dialog(context, R.style.CustomProgressDialog);
		// The back key may cancel the dialog, but touches outside it do not until
		// setCanceledOnTouchOutside(true) is called.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// 设置填充的视图
		View view = View.inflate(c, R.layout.progress_dialog, null);
		tv_msg = (TextView) view.findViewById(R.id.tv_progress_msg);
		// 这2步 主要是为了 消除view的事件
		view.setClickable(true);
		tv_msg.setClickable(true);

		dialog.setContentView(view);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void setCancelable(boolean flag) {
		dialog.setCancelable(flag);
	}

	public ProgressDialogBuilder setTitle(String title) {
		dialog.setTitle(title);
		return this;
	}

	public ProgressDialogBuilder setMessage(final String msg) {
		// The text update is handed to Utils.runOnUI as a Runnable instead of being set directly.
		// msg is final so the Runnable can capture it.
		Utils.runOnUI(new Runnable() {
			@Override
			public void run() {
				tv_msg.setText(msg);
			}
		});
		return this;
	}

	public ProgressDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Unlike dismiss, cancel also invokes any listener given to setOnCancelListener before the
	 * dialog closes.
	 */
	public void cancel() {
		Tip.i(TAG, "cancel");
		dialog.cancel();
	}

	public void dismiss() {
		Tip.i(TAG, "dismiss");
		dialog.dismiss();
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener l) {
		dialog.setOnCancelListener(l);
	}

	public ProgressDialogBuilder show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return this;
	}
}
