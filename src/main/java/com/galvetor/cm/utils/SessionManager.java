package com.galvetor.cm.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps sessions by name. A new session replaces an older one of the same name.
 */
public class SessionManager {
	private static final Map<String, Session> sessions = new HashMap<String, Session>();

	/**
	 * lifetime is in milliseconds.
	 */
	public static synchronized Session newSession(String name, long lifetime) {
		Session session = new Session(name, lifetime);
		sessions.put(name, session);
		return session;
	}

	/**
	 * Null when there is no session of that name or it has expired.
	 */
	public static synchronized Session getSession(String name) {
		Session session = sessions.get(name);
		if (session != null && session.isExpired()) {
			sessions.remove(name);
			return null;
		}
		return session;
	}

	static synchronized void removeSession(String name, Session session) {
		if (sessions.get(name) == session) {
			sessions.remove(name);
		}
	}
}
