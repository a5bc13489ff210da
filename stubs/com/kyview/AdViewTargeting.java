// Stand-in for the AdView ads SDK's ad settings: ads are not rebuilt, the settings are ignored.
package com.kyview;

import android.content.Context;

public class AdViewTargeting {

	public enum Html5Switcher {
		SUPPORT
	}

	public enum BannerSwitcher {
		CANCLOSED
	}

	public enum UpdateMode {
		EVERYTIME
	}

	public enum AdSize {
		BANNER_AUTO_FILL
	}

	public enum InstlSwitcher {
		CANCLOSED
	}

	public static void setHtml5Switcher(Context context, Html5Switcher switcher) {
	}

	public static void setBannerSwitcherMode(BannerSwitcher mode) {
	}

	public static void setUpdateMode(UpdateMode mode) {
	}

	public static void setAdSize(AdSize size) {
	}

	public static void setInstlSwitcherMode(InstlSwitcher mode) {
	}

	public static void setAdWidthHeight(int width, int height) {
	}

	public static void setAdChinaView(int style) {
	}
}
