// Stand-in for the Bmob cloud SDK, keeping the cloud's tables in process: a user account and the session.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * Every subclass shares the one user table. The password stays in the stored row: no query, session copy
 * or callback hands it back.
 */
public class BmobUser extends BmobObject {

	private static final long serialVersionUID = 1L;
	private String username;
	private String password;
	private String email;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/** Stores the account and makes it the signed-in user; a taken username fails with 202, a taken e-mail with 203. */
	public void signUp(Context context, final SaveListener listener) {
		int code = 0;
		String msg = null;
		synchronized (BmobCloud.class) {
			for (BmobObject o : BmobCloud.table(BmobUser.class).values()) {
				BmobUser u = (BmobUser) o;
				if (username != null && username.equals(u.username)) {
					code = 202;
					msg = "username '" + username + "' already taken.";
					break;
				}
				if (code == 0 && email != null && email.equals(u.email)) {
					code = 203;
					msg = "email '" + email + "' already taken.";
				}
			}
			if (code == 0) {
				BmobCloud.keepCurrentUser(context, BmobCloud.insert(this));
			}
		}
		answer(listener, code, msg);
	}

	/** Finds the account by username and password, fills this object from it and makes it the signed-in user. */
	public void login(Context context, final SaveListener listener) {
		int code = BmobCloud.CODE_NOT_FOUND;
		synchronized (BmobCloud.class) {
			for (BmobObject o : BmobCloud.table(BmobUser.class).values()) {
				BmobUser u = (BmobUser) o;
				if (username != null && username.equals(u.username)
						&& password != null && password.equals(u.password)) {
					BmobCloud.copyFields(BmobCloud.deepCopy(u), this, false);
					BmobCloud.keepCurrentUser(context, u);
					code = 0;
					break;
				}
			}
		}
		answer(listener, code, "username or password incorrect.");
	}

	public static void logOut(Context context) {
		BmobCloud.forgetCurrentUser(context);
	}

	/** The signed-in user (kept in the app's preferences, so it outlives the process), or null. */
	public static <T> T getCurrentUser(Context context, Class<T> clazz) {
		synchronized (BmobCloud.class) {
			return BmobCloud.currentUser(context, clazz);
		}
	}

	public static void updateCurrentUserPassword(Context context, String oldPwd, String newPwd,
			final UpdateListener listener) {
		final int code;
		final String msg;
		synchronized (BmobCloud.class) {
			BmobUser current = BmobCloud.currentUser(context, BmobUser.class);
			BmobUser row = current == null ? null
					: (BmobUser) BmobCloud.table(BmobUser.class).get(current.cloudId());
			if (row == null) {
				code = 206;
				msg = "no user is logged in.";
			} else if (row.password == null || !row.password.equals(oldPwd)) {
				code = 210;
				msg = "old password incorrect.";
			} else {
				row.password = newPwd;
				code = 0;
				msg = null;
			}
		}
		BmobCloud.post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					listener.onSuccess();
				} else {
					listener.onFailure(code, msg);
				}
			}
		});
	}

	/** Succeeds when an account has this e-mail. No mail is sent: there is no mail server behind this stand-in. */
	public static void resetPasswordByEmail(Context context, final String email,
			final ResetPasswordByEmailListener listener) {
		boolean found = false;
		synchronized (BmobCloud.class) {
			for (BmobObject o : BmobCloud.table(BmobUser.class).values()) {
				if (email != null && email.equals(((BmobUser) o).email)) {
					found = true;
					break;
				}
			}
		}
		final boolean ok = found;
		BmobCloud.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					listener.onSuccess();
				} else {
					listener.onFailure(205, "no user found with email: " + email);
				}
			}
		});
	}

	private static void answer(final SaveListener listener, final int code, final String msg) {
		BmobCloud.post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					listener.onSuccess();
				} else {
					listener.onFailure(code, msg);
				}
			}
		});
	}
}
