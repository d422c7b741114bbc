/*
 * Tests the update check in two places: by hand from settings, which offers only a release newer
 * than 1.0.0, and on start, where declining a forced release finishes home. The download is
 * followed through notification 1111. It first fails while a file blocks the update folder. Once
 * the file is removed, it ends with an install intent whose package bytes match the uploaded file.
 * The After hook resets the server's release so later tests find nothing to offer.
 */
package com.norvifen.mseelive.setup;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.setup.activity.SetupActivity;
import com.norvifen.mseelive.view.MyDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

import standin.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checking for an update by hand and on start, and downloading it. */
public class UpdateTest extends SetupBase {
	private static final String PW = "updpw123";

	@After
	public void backToTheCurrentRelease() {
		StandIns.setUpdate("1.0.0", 0, "First release.");
	}

	@Test
	public void aHandCheckOffersANewerReleaseAndDownloadsIt() throws Exception {
		StandIns.addUser("13942000011", PW, "Updater");
		final SetupActivity setup = openSetup("13942000011", PW, null);
		// With the server at the current release, the check only shows a toast.
		assertEquals("当前已是最新版。", toastAfter(() -> click(setup, R.id.set_update_rl), 10000));
		StandIns.setUpdate("0.9.10", 0, "An older release.");
		assertEquals("an older release is not offered", "当前已是最新版。", toastAfter(() -> click(setup, R.id.set_update_rl), 10000));

		// A newer release opens the update dialog, which shows the release text as its body.
		StandIns.setUpdate("1.1.0", 0, "Faster rooms.");
		click(setup, R.id.set_update_rl);
		final MyDialog dialog = updateDialog();
		assertEquals("Faster rooms.", ((TextView) dialog.findViewById(R.id.dialog_my_text)).getText().toString());
		assertEquals("立即升级", ((TextView) dialog.findViewById(R.id.dialog_my_ok)).getText().toString());

		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// At first the phone's storage can't take the package (a file stands where its folder goes): the download fails.
		File folder = new File(Environment.getExternalStorageDirectory(), "mseelive/update");
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		dialog.findViewById(R.id.dialog_my_ok).performClick();
		// The notification's custom view is inflated with apply so its progress text can be read.
		waitFor("the failure in the download's notification", () -> notes.getNotification(1111) != null
				&& "下载失败".equals(((TextView) notes.getNotification(1111).contentView.apply(app, null).findViewById(R.id.tv_progress)).getText().toString()));
		assertFalse(dialog.isShowing());

		// Removing the file lets the second download create its folder.
		folder.delete();
		click(setup, R.id.set_update_rl);
		updateDialog().findViewById(R.id.dialog_my_ok).performClick();
		// askedOutside holds the intent the app sent outside itself, here the one that opens the
		// package.
		waitFor("the package is opened for install", () -> host.askedOutside() != null);
		Intent install = host.askedOutside();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertArrayEquals(StandIns.uploadedFile("app/mseelive-1.1.0.apk"), Files.readAllBytes(apk.toPath()));
		// The download notification is cancelled once the package has been handed on for install.
		assertNull("the notification is gone", notes.getNotification(1111));
	}

	@Test
	public void aForcedReleaseFoundOnStartLeavesTheAppWhenCancelled() {
		StandIns.addUser("13942000012", PW, "Forced");
		// The second argument is 1 here and 0 in the hand check; with 1, cancelling the dialog
		// leaves the app.
		StandIns.setUpdate("1.2.0", 1, "Must update.");
		HomeActivity home = loginAs("13942000012", PW);
		MyDialog dialog = updateDialog();
		assertEquals("Must update.", ((TextView) dialog.findViewById(R.id.dialog_my_text)).getText().toString());
		dialog.findViewById(R.id.dialog_my_no).performClick();
		assertFalse(dialog.isShowing());
		assertTrue("the app is left", home.isFinishing());
	}

	private MyDialog updateDialog() {
		waitFor("the update dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof MyDialog && d.isShowing();
		});
		MyDialog d = (MyDialog) ShadowDialog.getLatestDialog();
		assertEquals("有新版本啦", ((TextView) d.findViewById(R.id.dialog_my_title)).getText().toString());
		return d;
	}
}
