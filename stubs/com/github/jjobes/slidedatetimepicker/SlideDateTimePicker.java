// Stand-in for SlideDateTimePicker: a plain date + time dialog (DatePicker and TimePicker) with 确定 / 取消.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

	/** Tag of the dialog fragment that show() adds. */
	public static final String TAG = "SlideDateTimePicker";

	private final FragmentManager fragmentManager;
	private SlideDateTimeListener listener;
	private Date initialDate;
	private boolean is24HourTime;

	private SlideDateTimePicker(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void setInitialDate(Date initialDate) {
		this.initialDate = initialDate;
	}

	/**
	 * The library throws a NullPointerException when no listener was set; here a null listener is
	 * allowed, and both buttons then do nothing.
	 */
	public void show() {
		DateTimeDialogFragment fragment = new DateTimeDialogFragment();
		fragment.listener = listener;
		fragment.initialDate = initialDate != null ? initialDate : new Date();
		// Without a setIs24HourTime call this stays false, so the picker shows 12-hour time. The
		// library instead follows the device's 24-hour setting.
		fragment.is24HourTime = is24HourTime;
		fragment.show(fragmentManager, TAG);
	}

	public static class Builder {

		private final SlideDateTimePicker picker;

		public Builder(FragmentManager fragmentManager) {
			picker = new SlideDateTimePicker(fragmentManager);
		}

		public Builder setListener(SlideDateTimeListener listener) {
			picker.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			picker.initialDate = initialDate;
			return this;
		}

		public Builder setIs24HourTime(boolean is24HourTime) {
			picker.is24HourTime = is24HourTime;
			return this;
		}

		public SlideDateTimePicker build() {
			return picker;
		}
	}

	/** The dialog: a DatePicker above a TimePicker, 确定 hands the date on, 取消 cancels. */
	public static class DateTimeDialogFragment extends DialogFragment {

		SlideDateTimeListener listener;
		Date initialDate = new Date();
		boolean is24HourTime;

		public DateTimeDialogFragment() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(initialDate);

			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			final DatePicker datePicker = new DatePicker(getActivity());
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
			final TimePicker timePicker = new TimePicker(getActivity());
			timePicker.setIs24HourView(is24HourTime);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			layout.addView(datePicker);
			layout.addView(timePicker);

			// This is one plain AlertDialog with both pickers, in place of the library's sliding
			// date and time tabs.
			return new AlertDialog.Builder(getActivity())
					.setView(layout)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Calendar chosen = Calendar.getInstance();
							chosen.clear();
							chosen.set(datePicker.getYear(), datePicker.getMonth(),
									datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
									timePicker.getCurrentMinute(), 0);
							if (listener != null) {
								listener.onDateTimeSet(chosen.getTime());
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onDateTimeCancel();
							}
						}
					}).create();
		}
	}
}
