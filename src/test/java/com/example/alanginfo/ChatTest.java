/*
 * Drives the chat button of AlangMainActivity under Robolectric. A new member is signed up and
 * then signed in. When another password already holds the login, the progress dialog closes and no
 * session exists. member boots the app through Host, logs in, clears AppSession and builds the
 * main screen.
 */
package com.example.alanginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quickblox.chat.QBChatService;
import com.quickblox.q_municate.ui.main.MainActivity;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.q_municate_core.utils.PrefsHelper;
import com.quickblox.users.model.QBUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** A member logged in as user, with no chat session yet; the main screen is up. */
	static AlangMainActivity member(String user) throws Exception {
		Application app = Host.boot();
		Host.login(app, "Coastal Steel", user);
		// Resets the static session, which outlives any single test activity, so each member
		// starts without chat.
		AppSession.startSession(null, null, 0);
		return Robolectric.buildActivity(AlangMainActivity.class).setup().get();
	}

	@Test
	public void unknownMemberIsSignedUpThenSignedIn() throws Exception {
		// System.nanoTime makes the login new on each run.
		String user = "chat user " + System.nanoTime();
		AlangMainActivity main = member(user);
		main.btnChat.performClick();
		Host.idle(() -> main.isFinishing());
		assertEquals(MainActivity.class.getName(), Host.next(main).getComponent().getClassName());
		QBUser saved = AppSession.getSession().getUser();
		// Spaces in the member's name become underscores in the chat login.
		assertEquals(user.replace(' ', '_'), saved.getLogin());
		assertEquals("Coastal Steel", saved.getFullName());
		assertTrue(main.getSharedPreferences(PrefsHelper.PREFS_NAME, 0).getBoolean("remember_me", false));

		// A later tap, once that session is gone, signs the same account in.
		AlangMainActivity again = member(user);
		again.btnChat.performClick();
		Host.idle(() -> Host.next(again) != null);
		assertEquals(saved.getLogin(), AppSession.getSession().getUser().getLogin());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void wrongPasswordClosesTheProgressDialog() throws Exception {
		String user = "taken_" + System.nanoTime();
		// Creates the account first with a different password, so the chat tap meets an existing
		// login whose password differs.
		QBChatService.signUp(new QBUser(user, "another password", null));
		AlangMainActivity main = member(user);
		main.btnChat.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Host.idle(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(Host.next(main));
		// With a zero margin, any signed-in session with an unexpired token would make this true.
		assertFalse(AppSession.isSessionExistOrNotExpired(0));
	}

}
