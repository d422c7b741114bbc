package com.norvifen.mseelive.setup;


import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.setup.activity.SetupActivity;

import static org.junit.Assert.assertNotNull;

/** Reaching the settings screen as a user does: log in, the my tab, 设置管理. */
abstract class SetupBase extends AppTest {
	protected HomeActivity home;

	/**
	 * beforeOpening may be null. When given, it runs after the my page has loaded and before the
	 * settings entry is tapped.
	 */
	protected SetupActivity openSetup(String phone, String password, Runnable beforeOpening) {
		// home is kept so that tests can reopen settings or check it after a logout.
		home = loginAs(phone, password);
		click(home, R.id.tab_rb_2);
		host.run(1500); // the my page has loaded
		if (beforeOpening != null) beforeOpening.run();
		click(home, R.id.my_set_rl);
		SetupActivity setup = host.runUntil(SetupActivity.class, 5000);
		assertNotNull("settings open", setup);
		return setup;
	}
}
