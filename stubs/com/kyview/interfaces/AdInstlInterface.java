// Stand-in for the AdView ads SDK's interstitial callbacks.
package com.kyview.interfaces;

import android.view.View;

public interface AdInstlInterface {
	void onClickAd();

	void onDisplayAd();

	void onReceivedAd(int adIndex, View view);

	void onReceivedAdFailed(String message);

	void onAdDismiss();
}
