// Stand-in for SlideDateTimePicker's listener.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

	public abstract void onDateTimeSet(Date date);

	/**
	 * Abstract here, unlike the library, where overriding onDateTimeCancel is optional.
	 */
	public abstract void onDateTimeCancel();
}
