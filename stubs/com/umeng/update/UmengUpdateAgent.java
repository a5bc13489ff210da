// Stand-in for the Umeng update SDK: there is no update server, the installed version is always the latest.
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class UmengUpdateAgent {

	public static void setUpdateUIStyle(int style) {
	}

	public static void forceUpdate(Context context) {
		Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}
}
