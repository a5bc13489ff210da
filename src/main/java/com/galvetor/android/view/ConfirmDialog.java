/*
 * Builds one AlertDialog.Builder, to which the two shorter constructors pass nulls for the missing
 * title and button texts; the full constructor adds the title only when it is given and wires each
 * button to the listener. Callers set the message and then call show, which makes a new dialog
 * from the builder, so setMessage after show changes only a later show.
 */
package com.galvetor.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialog with a confirm button and, when asked for, a cancel button. The listener may be
 * null.
 */
public class ConfirmDialog {
	private AlertDialog.Builder builder;

	public ConfirmDialog(String title, Context context, OnClickListener listener,
			boolean showCancel) {
		this(title, context, listener, null, null, showCancel);
	}

	public ConfirmDialog(Context context, OnClickListener listener,
			boolean showCancel) {
		this(null, context, listener, null, null, showCancel);
	}

	/**
	 * A null confirmText or cancelText shows "确定" or "取消".
	 */
	public ConfirmDialog(String title, Context context,
			final OnClickListener listener, String confirmText,
			String cancelText, boolean showCancel) {
		builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(confirmText == null ? "确定" : confirmText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onConfirm();
						}
					}
				});
		// onCancle is reached only through this button; closing the dialog any other way calls
		// neither listener method.
		if (showCancel) {
			builder.setNegativeButton(cancelText == null ? "取消" : cancelText,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onCancle();
							}
						}
					});
		}
	}

	public void setMessage(String message) {
		builder.setMessage(message);
	}

	public void show() {
		builder.show();
	}

	public interface OnClickListener {
		void onConfirm();

		void onCancle();
	}
}
