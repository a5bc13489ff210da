/*
 * Shows a dialog pinned to the bottom of the screen at full width, built from the dialog_add
 * layout, with two buttons that report clicks to an AddProjectListener supplied at construction.
 * The constructor does all the setup, and show and dismiss only forward to the wrapped Dialog. A
 * click does not close the dialog, so the caller decides when to call dismiss.
 */
package com.galvetor.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galvetor.cloud_memoratanbum.R;
import com.galvetor.cm.utils.Tip;

public class AddProjectBottomDialog implements DialogInterface.OnDismissListener {
	private static final String TAG = "AddProjectBottomDialog";
	private View view;
	private Dialog dialog;
	private AddProjectListener addProjectListener;

	@SuppressLint("InflateParams")
	public AddProjectBottomDialog(Activity activity,
			AddProjectListener addProjectListener) {
		Tip.i(TAG, "AddProjectBottomDialog on create");
		this.addProjectListener = addProjectListener;
		view = LayoutInflater.from(activity).inflate(R.layout.dialog_add, null);
		dialog = new Dialog(activity, R.style.add_dialog);
		dialog.setContentView(view);
		// Every dismissal, including one through dismiss(), ends in onDismiss, which only logs.
		dialog.setOnDismissListener(this);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Menu_Dialog_Animation);
		// MATCH_PARENT width and WRAP_CONTENT height make the dialog span the screen width while
		// taking only its content's height at the bottom.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		setOnclickListeners();
	}

	/**
	 * Wires new_task to addTask and new_project to addProject. The listener field is read at click
	 * time, not copied into the click handlers.
	 */
	private void setOnclickListeners() {
		view.findViewById(R.id.new_task).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addProjectListener.addTask();
					}
				});
		view.findViewById(R.id.new_project).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addProjectListener.addProject();
					}
				});
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Tip.i(TAG, "AddProjectBottomDialog on dismiss");
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Callback pair for the two dialog buttons, each called once per click on its button.
	 */
	public interface AddProjectListener {
		public void addProject();

		public void addTask();
	}
}
