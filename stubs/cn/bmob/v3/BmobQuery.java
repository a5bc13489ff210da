// Stand-in for the Bmob cloud SDK, keeping the cloud's tables in process: a query on one table.
package cn.bmob.v3;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;

/**
 * The table is T, read from the listener's type argument (callers pass new FindListener<Project>() {...}).
 * Fields are read by name across the row's class hierarchy; the answer holds copies, without passwords.
 */
public class BmobQuery<T> {

	private final List<String> fields = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	/** Per condition: true for "greater than", false for "equal to". */
	private final List<Boolean> greater = new ArrayList<Boolean>();
	private String order;

	public void addWhereEqualTo(String field, Object value) {
		fields.add(field);
		values.add(value);
		greater.add(false);
	}

	/** Dates compare as their "yyyy-MM-dd HH:mm:ss" text, which is time order. */
	public void addWhereGreaterThan(String field, Object value) {
		fields.add(field);
		values.add(value instanceof BmobDate ? BmobCloud.read(value, "date") : value);
		greater.add(true);
	}

	/** A field name, "-" in front for descending order. */
	public void order(String order) {
		this.order = order;
	}

	@SuppressWarnings("unchecked")
	public void findObjects(Context context, final FindListener<T> listener) {
		Class<T> clazz = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		final List<T> result = new ArrayList<T>();
		synchronized (BmobCloud.class) {
			for (BmobObject row : BmobCloud.table(clazz).values()) {
				if (matches(row)) {
					result.add(BmobCloud.copyAs(row, clazz));
				}
			}
		}
		if (order != null) {
			final boolean descending = order.startsWith("-");
			final String field = descending ? order.substring(1) : order;
			if (descending) {
				// rows of the same time: the later stored first
				Collections.reverse(result);
			}
			Collections.sort(result, new Comparator<T>() {
				@Override
				public int compare(T a, T b) {
					int c = compareValues(BmobCloud.read(a, field), BmobCloud.read(b, field));
					return descending ? -c : c;
				}
			});
		}
		BmobCloud.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(result);
			}
		});
	}

	private boolean matches(BmobObject row) {
		for (int i = 0; i < fields.size(); i++) {
			Object v = BmobCloud.read(row, fields.get(i));
			Object value = values.get(i);
			if (greater.get(i)) {
				if (v == null || value == null || compareValues(v, value) <= 0) {
					return false;
				}
			} else if (value == null ? v != null : !value.equals(v)) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return ((Comparable) a).compareTo(b);
	}
}
