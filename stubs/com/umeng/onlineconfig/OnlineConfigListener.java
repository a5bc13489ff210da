// Stand-in for the Umeng online parameters SDK's "parameters arrived" listener.
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface OnlineConfigListener {
	void onDataReceived(JSONObject data);
}
