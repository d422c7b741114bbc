package com.norvifen.mseelive.start;

import com.norvifen.mseelive.module.splash.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * Starts the app as a phone would: the stand-ins come up, Robolectric creates MseeLiveApplication
 * from the manifest and launches the launcher, WelcomeActivity; then the main looper runs and the app
 * goes on by itself. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() {
		// Started before the launch, so the app's first requests at start-up are answered.
		Host.startStandIns();
		Host host = new Host();
		host.launch(WelcomeActivity.class);
		// Real time to run, 8000 ms unless -Dstart.millis is set. The looper's clock follows the
		// real clock.
		host.run(Long.getLong("start.millis", 8000L));
		System.out.println("[start] app is at " + host.top().getClass().getSimpleName());
	}
}
