// Stand-in for the Bmob payment SDK: billing is not rebuilt, every payment answers unpaid.
package c.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BP {

	/** Code and message handed to fail(): the payment was not completed. */
	public static final int CODE_UNPAID = 10077;
	public static final String MSG_UNPAID = "支付未完成";

	public static void pay(Context context, String title, String description,
			double price, boolean alipay, final PListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.fail(CODE_UNPAID, MSG_UNPAID);
			}
		});
	}
}
