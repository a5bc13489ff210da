// Stand-in for the Bmob cloud SDK (keeps the cloud's tables in process): a date in a query condition.
package cn.bmob.v3.datatype;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate {

	/** The date as "yyyy-MM-dd HH:mm:ss", the form createdAt/updatedAt are stored in (BmobQuery reads it). */
	private final String date;

	public BmobDate(Date date) {
		this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}
}
