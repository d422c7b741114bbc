package com.norvifen.mseelive.login;

import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.db.UserManager;

import org.junit.Test;

import standin.StandIns;

import static org.junit.Assert.assertEquals;

public class LoginTest extends AppTest {
	@Test
	public void phoneAndPasswordLoginOpensHomeAndStoresTheUser() {
		loginAs("13900000000", StandIns.SEED_PASSWORD);
		assertEquals(StandIns.uuidOf("13900000000"), UserManager.getInstance().getUser().getUuid());
	}
}
