// Stand-in for the AdView ads SDK's interstitial manager: ads are not rebuilt, no ad is ever served.
package com.kyview.screen.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kyview.interfaces.AdInstlInterface;

public class AdInstlManager {

	private AdInstlInterface adInstlInterface;

	public AdInstlManager(Activity activity, String key) {
	}

	public void setAdInstlInterface(AdInstlInterface adInstlInterface) {
		this.adInstlInterface = adInstlInterface;
	}

	/** Serves no ad: the interface hears onReceivedAdFailed later, on the main thread. */
	public void requestAd() {
		final AdInstlInterface target = adInstlInterface;
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onReceivedAdFailed("no ad");
			}
		});
	}

	public void showInstal(Activity activity) {
	}
}
