/*
 * Checks `SplashActivity` timing by advancing Robolectric's main looper by hand. With no user, the
 * bottom buttons are hidden at first and visible after the splash delay plus the fade-in. The
 * secondary button then opens `LoginActivity`. With a logged-in user, `MainActivity` starts at
 * 1500 ms but not at 1400 ms, and the splash finishes.
 */
package com.galvetor.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.galvetor.cloud_memoratanbum.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SplashTest extends AppTestBase {

	@Test
	public void withoutUserTheButtonsFadeInAndLeadToLogin() {
		SplashActivity splash = start(SplashActivity.class, new Intent());
		View buttons = splash.findViewById(R.id.bottom_btn);
		assertTrue(buttons.getVisibility() != View.VISIBLE);
		// 1500 ms of splash delay, then 1700 ms for the buttons to fade in.
		ShadowLooper.idleMainLooper(1500 + 1700, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		// Without a user nothing is started automatically; only the button click leads on.
		assertNull(nextStarted(splash));

		splash.findViewById(R.id.secondary_submit).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void aLoggedInUserGoesToMainAfterTheDelay() throws Exception {
		registerAndLogin("splashuser", "splash@qq.com");
		SplashActivity splash = start(SplashActivity.class, new Intent());
		// 1400 ms is just short of the 1500 ms delay. The extra 100 ms below reaches it exactly.
		ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
		assertNull(nextStarted(splash));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
