// Stand-in for the Bmob cloud SDK, keeping the cloud's tables in process: the tables and the helpers they use.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The cloud: every table, table name -> (objectId -> stored row). Rows are copies of what callers saved.
 * All table work locks on BmobCloud.class; callbacks are posted to the main thread afterwards.
 */
final class BmobCloud {

	static final Map<String, LinkedHashMap<String, BmobObject>> tables = new HashMap<String, LinkedHashMap<String, BmobObject>>();

	/** The one table of every BmobUser subclass. */
	static final String USER_TABLE = "_User";

	/** Unknown objectId, wrong user name or password. */
	static final int CODE_NOT_FOUND = 101;

	/** The signed-in user, kept on the client as the SDK does: serialized without password, Base64. */
	private static final String PREFS = "bmob_current_user";
	private static final String KEY_USER = "user";

	private BmobCloud() {
	}

	static String tableName(Class<?> c) {
		return BmobUser.class.isAssignableFrom(c) ? USER_TABLE : c.getSimpleName();
	}

	/** Call with the lock held. */
	static LinkedHashMap<String, BmobObject> table(Class<?> c) {
		String name = tableName(c);
		LinkedHashMap<String, BmobObject> t = tables.get(name);
		if (t == null) {
			t = new LinkedHashMap<String, BmobObject>();
			tables.put(name, t);
		}
		return t;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Stores a copy of o under a new objectId; o gets the id and createdAt = updatedAt = now. */
	static synchronized BmobObject insert(BmobObject o) {
		LinkedHashMap<String, BmobObject> t = table(o.getClass());
		String id;
		do {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		} while (t.containsKey(id));
		String time = now();
		o.cloudFields(id, time, time);
		BmobObject row = deepCopy(o);
		t.put(id, row);
		return row;
	}

	/** Copies o's non-null fields over the stored row id and stamps updatedAt; null when id is unknown. */
	static synchronized BmobObject update(Context context, BmobObject o, String id) {
		BmobObject row = id == null ? null : table(o.getClass()).get(id);
		if (row == null) {
			return null;
		}
		BmobObject src = deepCopy(o);
		try {
			for (Field f : fields(o.getClass())) {
				if (isObjectIdOrCreatedAt(f) || isPassword(f) || !f.getDeclaringClass().isInstance(row)) {
					continue;
				}
				Object v = f.get(src);
				if (v != null) {
					f.set(row, v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		String time = now();
		row.cloudFields(row.cloudId(), row.cloudCreatedAt(), time);
		o.cloudFields(o.cloudId(), o.cloudCreatedAt(), time);
		if (row instanceof BmobUser) {
			BmobUser current = currentUser(context, BmobUser.class);
			if (current != null && id.equals(current.cloudId())) {
				keepCurrentUser(context, row);
			}
		}
		return row;
	}

	static synchronized boolean delete(BmobObject o) {
		String id = o.cloudId();
		return id != null && table(o.getClass()).remove(id) != null;
	}

	/** Every instance field of c and its superclasses. */
	static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	/** The field called name, looked up from o's class upwards; null when there is none. */
	static Object read(Object o, String name) {
		for (Field f : fields(o.getClass())) {
			if (f.getName().equals(name)) {
				try {
					return f.get(o);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return null;
	}

	static boolean isPassword(Field f) {
		return f.getDeclaringClass() == BmobUser.class && f.getName().equals("password");
	}

	private static boolean isObjectIdOrCreatedAt(Field f) {
		return f.getDeclaringClass() == BmobObject.class
				&& (f.getName().equals("objectId") || f.getName().equals("createdAt"));
	}

	/** Copies every field of to's class hierarchy that from also has (the password only if withPassword). */
	static void copyFields(Object from, Object to, boolean withPassword) {
		try {
			for (Field f : fields(to.getClass())) {
				if (f.getDeclaringClass().isInstance(from) && (withPassword || !isPassword(f))) {
					f.set(to, f.get(from));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** A deep copy of o as an object of class c, without password. */
	static <T> T copyAs(Object o, Class<T> c) {
		try {
			Constructor<T> ctor = c.getDeclaredConstructor();
			ctor.setAccessible(true);
			T t = ctor.newInstance();
			copyFields(deepCopy((Serializable) o), t, false);
			return t;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Serializable> T deepCopy(T o) {
		return (T) fromBytes(toBytes(o));
	}

	private static byte[] toBytes(Object o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Object fromBytes(byte[] b) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			Object o = in.readObject();
			in.close();
			return o;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Keeps user (a copy without password) as the signed-in user in the app's private preferences. */
	static void keepCurrentUser(Context context, BmobObject user) {
		String s = Base64.encodeToString(toBytes(copyAs(user, user.getClass())), Base64.NO_WRAP);
		prefs(context).edit().putString(KEY_USER, s).commit();
	}

	static <T> T currentUser(Context context, Class<T> c) {
		String s = prefs(context).getString(KEY_USER, null);
		if (s == null) {
			return null;
		}
		return copyAs(fromBytes(Base64.decode(s, Base64.NO_WRAP)), c);
	}

	static void forgetCurrentUser(Context context) {
		prefs(context).edit().remove(KEY_USER).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
