/*
 * Drives the profile editor under Robolectric. Each test adds its own account through StandIns,
 * logs in, and goes from the home screen's second tab into the edit screen, then into the
 * nickname, sex or photo screens. After each change it checks that three places agree: the text on
 * the edit screen, the profile StandIns holds for the user, and the user cached by UserManager.
 * The photo tests answer the outside pick intent with a content URI backed by a temporary PNG, so
 * the upload runs over real bytes that are later compared with what StandIns stored. The private
 * helpers at the end keep the order each step needs: open, pick or save, then wait for the return.
 */
package com.norvifen.mseelive.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.edit.activity.EditActivity;
import com.norvifen.mseelive.module.edit.activity.EditNickOrSignActivity;
import com.norvifen.mseelive.module.edit.activity.EditSexActivity;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.setup.activity.PhotoChooseActivity;
import com.norvifen.mseelive.module.stream.activity.LiveStartActivity;
import com.norvifen.mseelive.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.Png;
import standin.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile, changing the avatar and the cover. */
public class EditProfileTest extends AppTest {
	/**
	 * Every account here is created with this password, so loginAs can use the same constant.
	 */
	private static final String PW = StandIns.SEED_PASSWORD;

	@Test
	public void nicknameAndSexAreSavedOnTheServerAndShownOnReturn() {
		// addUser returns the id that StandIns.profile takes, while the phone is only for logging
		// in. Each test uses a different phone so its account is new.
		String me = StandIns.addUser("13760610001", PW, "Nina");
		EditActivity edit = openEdit("13760610001");
		assertEquals("Nina", text(edit, R.id.edit_nickname));

		// The nickname row opens the shared nickname/signature editor, which runUntil gives up to
		// 5 s to come on top.
		click(edit, R.id.edit_nickname_rl);
		EditNickOrSignActivity nick = host.runUntil(EditNickOrSignActivity.class, 5000);
		type(nick, R.id.edit_content, "Nina Rose");
		// save taps OK and runs 500 ms. returned then waits until the editor is destroyed and the
		// edit screen is on top, so the text below is the refreshed one.
		save(nick);
		returned(edit, nick);
		assertEquals("Nina Rose", text(edit, R.id.edit_nickname));
		assertEquals("Nina Rose", StandIns.profile(me).get("nickname").getAsString());
		assertEquals("Nina Rose", UserManager.getInstance().getUser().getNickname());

		click(edit, R.id.edit_sex_rl); // new users are men (1)
		EditSexActivity sex = host.runUntil(EditSexActivity.class, 5000);
		// The woman row saves and closes the screen with no separate save tap. Afterwards the
		// server and the cached user both hold 0.
		click(sex, R.id.sex_woman_rl);
		returned(edit, sex);
		assertEquals("女", text(edit, R.id.edit_sex));
		assertEquals(0, StandIns.profile(me).get("sex").getAsInt());
		assertEquals(0, UserManager.getInstance().getUser().getSex());
		// Rechecked after the sex change to show that saving one field left the other as it was.
		assertEquals("Nina Rose", StandIns.profile(me).get("nickname").getAsString());
	}

	@Test
	public void anEmptyNicknameIsRefusedAndTheOldNameKept() {
		String me = StandIns.addUser("13760610002", PW, "Omar");
		EditActivity edit = openEdit("13760610002");
		click(edit, R.id.edit_nickname_rl);
		EditNickOrSignActivity nick = host.runUntil(EditNickOrSignActivity.class, 5000);
		// Two spaces and no letters: the save must be refused, so the name is checked after
		// trimming.
		type(nick, R.id.edit_content, "  ");
		save(nick);
		// Read straight after save's 500 ms run. The editor stays open, and neither the server's
		// name nor the cached name changes.
		assertEquals("昵称不能为空。", ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());
		assertEquals("Omar", StandIns.profile(me).get("nickname").getAsString());
		assertEquals("Omar", UserManager.getInstance().getUser().getNickname());
	}

	@Test
	public void newAvatarIsUploadedAndHandedBack() throws Exception {
		String me = StandIns.addUser("13760610003", PW, "Pia");
		EditActivity edit = openEdit("13760610003");
		click(edit, R.id.edit_icon_rl);
		PhotoChooseActivity photo = host.runUntil(PhotoChooseActivity.class, 5000);
		// A 64 by 48 two-colour PNG, kept as bytes because the upload is compared with it byte for
		// byte below.
		byte[] png = Png.make(64, 48, 0x3366cc, 0xffcc00);
		// a file stands where the uploader keeps its resume records: the upload fails and may be tried again
		File records = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "MseeQiniu");
		// createNewFile returns false if the path already exists, so this asserts the blocking
		// file is made by this test; it is deleted again before the second pick.
		assertTrue(records.createNewFile());
		// toastAfter takes a Runnable, and pick throws checked exceptions, so they are rethrown as
		// AssertionError to fail the test with the cause kept.
		assertEquals("上传失败，请稍后再试。", toastAfter(() -> {
			try {
				pick(photo, png);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 5000));
		// After the failed upload the picker is still open, so the same screen can pick again once
		// the file is removed.
		assertFalse(photo.isFinishing());
		records.delete();
		pick(photo, png);
		returned(edit, photo);

		// The avatar URL is the uploads prefix plus the key; cutting the prefix off gives the key
		// StandIns stored the bytes under.
		String url = StandIns.profile(me).get("avatar").getAsString();
		assertTrue(url, url.startsWith("http://uploads.example/"));
		assertArrayEquals(png, StandIns.uploadedFile(url.substring("http://uploads.example/".length())));
		assertEquals(url, UserManager.getInstance().getUser().getAvatar());
	}

	@Test
	public void coverReviewStateAndANewCoverGoingToReview() throws Exception {
		String me = StandIns.addUser("13760610004", PW, "Quin");
		// The store is locked while the user's record is written directly, as it is again below
		// when coverStatus is read.
		synchronized (StandIns.store()) {
			// Copies the cover of the seeded user Aria, so this user has a cover whose review
			// state the screen can show.
			StandIns.store().user(me).liveCover = StandIns.profile(StandIns.uuidOf(StandIns.SEED_ARIA)).get("live_cover").getAsString();
		}
		// Status 0: the label waits for the in-review text, and a tap on the cover row only gives
		// a toast and opens no picker.
		StandIns.setCoverStatus(me, 0);
		EditActivity edit = openEdit("13760610004");
		until(() -> "封面审核中".equals(text(edit, R.id.edit_haibao_tv)));
		click(edit, R.id.edit_haibao_rl);
		assertEquals("封面审核中不能继续修改封面。", ShadowToast.getTextOfLatestToast());
		assertFalse(host.top() instanceof PhotoChooseActivity);
		// Finishing the editor leaves home on top. The status changes before the editor is opened
		// again, so the new state is loaded fresh.
		edit.finish();

		StandIns.setCoverStatus(me, -1); // rejected: a new cover may be chosen
		HomeActivity home = (HomeActivity) host.top();
		click(home, R.id.my_edit_rl);
		// Home is still on its second tab, so the edit row can be tapped straight away.
		EditActivity edit2 = host.runUntil(EditActivity.class, 5000);
		until(() -> "封面审核被拒,请重新上传".equals(text(edit2, R.id.edit_haibao_tv)));
		click(edit2, R.id.edit_haibao_rl);
		PhotoChooseActivity photo = host.runUntil(PhotoChooseActivity.class, 5000);
		pick(photo, Png.make(80, 80, 0x00aa00, 0x0000aa));
		returned(edit2, photo);
		// After a new cover is picked, the label shows the waiting text and a dialog is up. The
		// server's coverStatus is back at 0.
		assertEquals("审核中，请耐心等待", text(edit2, R.id.edit_haibao_tv));
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "提交成功"
		String url = StandIns.profile(me).get("live_cover").getAsString();
		assertEquals(url, UserManager.getInstance().getUser().getLiveCover());
		synchronized (StandIns.store()) {
			assertEquals(0, StandIns.store().user(me).coverStatus);
		}
	}

	@Test
	public void goLiveWithNoCoverAsksForOneThenGoesOn() throws Exception {
		String me = StandIns.addUser("13760610005", PW, "Rex");
		// Logs in directly: the centre button on home is the way in, not the edit screen.
		HomeActivity home = loginAs("13760610005", PW);
		click(home, R.id.home_fabu_ib);
		PhotoChooseActivity photo = host.runUntil(PhotoChooseActivity.class, 5000);
		assertNotNull("no cover: the picker comes first", photo);
		pick(photo, Png.make(90, 60, 0xaa0000, 0x00aaaa));
		LiveStartActivity start = host.runUntil(LiveStartActivity.class, 5000);
		assertNotNull("the chosen cover leads on to the live start", start);
		String url = StandIns.profile(me).get("live_cover").getAsString();
		assertTrue(url, url.startsWith("http://uploads.example/"));
		assertEquals(url, UserManager.getInstance().getUser().getLiveCover());
		// The isHasCover preference is 1 once the cover has been uploaded.
		assertEquals(1, SPUtils.getInt("isHasCover"));
	}

	/**
	 * Logs in, switches to tab 2 and runs 300 ms so its fragment is up, then taps the edit row and
	 * waits up to 5 s for the editor.
	 */
	private EditActivity openEdit(String phone) {
		HomeActivity home = loginAs(phone, PW);
		click(home, R.id.tab_rb_2);
		host.run(300);
		click(home, R.id.my_edit_rl);
		return host.runUntil(EditActivity.class, 5000);
	}

	/** Taps the album button and picks in the system's picker: it answers a content URI of the image (the upload follows). */
	private void pick(PhotoChooseActivity photo, byte[] image) throws Exception {
		// The album button must send ACTION_PICK outside the app; askedOutside gives that intent
		// after 50 ms of looper.
		click(photo, R.id.photo_album);
		host.run(50);
		assertEquals(Intent.ACTION_PICK, host.askedOutside().getAction());
		File file = File.createTempFile("picked", ".png");
		Files.write(file.toPath(), image);
		// The URI ends in the image's hash, made non-negative, so it depends on the bytes. Picking
		// the same image twice gives the same URI, registered again with a new stream from the
		// file.
		Uri uri = Uri.parse("content://media/external/images/media/" + Math.abs(Arrays.hashCode(image)));
		// Robolectric's content resolver shadow serves this stream when the app opens the URI.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, Files.newInputStream(file.toPath()));
		// Answers as the system picker does: RESULT_OK with the URI as the data.
		host.answerOutside(Activity.RESULT_OK, new Intent().setData(uri));
	}

	private void save(Activity a) {
		// The action bar's OK view is found through the window's decor view. The 500 ms run lets
		// the save request get its answer.
		a.getWindow().getDecorView().findViewById(R.id.actionbar_ok).performClick();
		host.run(500);
	}

	/** Waits for the screen to close and the one below to be back on top. */
	private void returned(Activity to, Activity from) {
		// Both conditions must hold, so a screen that is only finishing, or another screen on top,
		// does not count as returned.
		until(() -> from.isDestroyed() && host.top() == to);
	}
}
