// Stand-in for the Umeng online parameters SDK: parameters come from online_config.properties beside this class.
package com.umeng.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class OnlineConfigAgent {

	private static OnlineConfigAgent instance;
	private final Properties params = new Properties();
	private OnlineConfigListener listener;

	public static synchronized OnlineConfigAgent getInstance() {
		if (instance == null) {
			instance = new OnlineConfigAgent();
		}
		return instance;
	}

	public void setOnlineConfigListener(OnlineConfigListener listener) {
		this.listener = listener;
	}

	/** Loads the parameters, then tells the listener (later, on the main thread). */
	public void updateOnlineConfig(Context context) {
		final JSONObject data = new JSONObject();
		// The values are read from a resource beside this class rather than fetched from the Umeng
		// server. With no such file, the listener still gets an empty object.
		InputStream in = OnlineConfigAgent.class.getResourceAsStream("online_config.properties");
		if (in != null) {
			try {
				Properties loaded = new Properties();
				loaded.load(new InputStreamReader(in, "UTF-8"));
				synchronized (params) {
					params.putAll(loaded);
				}
				for (String key : loaded.stringPropertyNames()) {
					data.put(key, loaded.getProperty(key));
				}
			} catch (IOException | JSONException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDataReceived(data);
				}
			}
		});
	}

	public String getConfigParams(Context context, String key) {
		synchronized (params) {
			return params.getProperty(key, "");
		}
	}
}
