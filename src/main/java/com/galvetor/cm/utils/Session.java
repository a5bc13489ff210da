package com.galvetor.cm.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values handed from one screen to another for a limited time. Made by SessionManager.
 */
public class Session {
	private final String name;
	private final long expireAt;
	private final Map<String, Object> values = new HashMap<String, Object>();

	Session(String name, long lifetime) {
		this.name = name;
		this.expireAt = SystemClock.elapsedRealtime() + lifetime;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	/**
	 * Empties the session and takes it out of SessionManager, so it is not found again.
	 */
	public void destroy() {
		values.clear();
		SessionManager.removeSession(name, this);
	}

	boolean isExpired() {
		return SystemClock.elapsedRealtime() > expireAt;
	}
}
