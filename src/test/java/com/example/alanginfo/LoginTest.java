/*
 * Checks the login and sign-up screens against WebService. Each test reaches its screen through a
 * main-screen tile, fills the fields and clicks. It then waits until the activity finishes or an
 * expected toast appears. Validation is checked by the error set on the first failing field or by
 * a toast.
 */
package com.example.alanginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.quickblox.q_municate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Boots first because the tile and the screen it opens both need the host set up.
	 */
	static <T extends android.app.Activity> T fromMain(int tile, Class<T> screen) throws Exception {
		Host.boot();
		return Host.open(Host.tile(tile), screen);
	}

	/**
	 * Checks that the privacy link starts WebViewActivity with the given page in IN_URL.
	 */
	static void privacyOpensItsPage(android.app.Activity screen, String url) {
		screen.findViewById(R.id.txtPrivacy).performClick();
		Intent page = Host.next(screen);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("IN_URL"));
	}

	@Test
	public void memberLogsIn() throws Exception {
		LoginScreen login = fromMain(R.id.btnLogin, LoginScreen.class);
		privacyOpensItsPage(login, "http://app.example/privacy-policy.html");
		login.edtUser.setText("demo@vendor.example");
		login.edtPass.setText("demo123");
		login.btnLogin.performClick();
		// The screen finishes only after the server's answer comes back on the main looper.
		Host.idle(() -> login.isFinishing());

		SharedPreferences prefs = login.getSharedPreferences("SP_ALANG", 0);
		assertTrue(prefs.getBoolean("SP_IS_LOGIN", false));
		// The server answers with the company name, which is stored under SP_USER, while the email
		// goes under SP_PASSWORD.
		assertEquals("Harbour Metals", prefs.getString("SP_USER", ""));
		assertEquals("demo@vendor.example", prefs.getString("SP_PASSWORD", ""));
		assertEquals("Login Successful!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginNeedsBothFieldsAndRightPassword() throws Exception {
		LoginScreen login = fromMain(R.id.btnLogin, LoginScreen.class);
		String required = login.getString(R.string.value_required);
		login.edtPass.setText("demo123");
		// Only spaces counts as empty, and the user field is checked before the password.
		login.edtUser.setText("  ");
		login.btnLogin.performClick();
		assertEquals(required, login.edtUser.getError());
		login.edtUser.setText("demo@vendor.example");
		login.edtPass.setText(" ");
		login.btnLogin.performClick();
		assertEquals(required, login.edtPass.getError());

		// With both fields filled the request goes out, and a wrong password leaves the screen
		// open and the login flag unset.
		login.edtPass.setText("wrong");
		login.btnLogin.performClick();
		Host.idle(() -> "Login Failed!!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(login.getSharedPreferences("SP_ALANG", 0).getBoolean("SP_IS_LOGIN", false));
	}

	static void fill(SignUpActivity form, String email) {
		// Parallel arrays: values[i] goes into fields[i], with a matching password and
		// confirmation.
		EditText[] fields = { form.edtCompany, form.edtContact, form.edtTelephone, form.edtEmail, form.edtPassword, form.edtConfirm };
		String[] values = { "Coastal Steel", "A. Shah", "0284 200 1010", email, "pw1", "pw1" };
		for (int i = 0; i < fields.length; i++) {
			fields[i].setText(values[i]);
		}
		// Position 0 does not count as a chosen country, as signUpChecksItsFieldsInOrder shows, so
		// 1 picks the first real one.
		form.spnCountry.setSelection(1);
	}

	@Test
	public void companyRegistersOnce() throws Exception {
		SignUpActivity form = fromMain(R.id.btnRegister, SignUpActivity.class);
		privacyOpensItsPage(form, "http://www.shipportal.example/privacy-policy.html");
		// nanoTime makes the email new on each run, so the first registration cannot clash with an
		// earlier one.
		String email = "new" + System.nanoTime() + "@yard.example";
		fill(form, email);
		form.btnSignUp.performClick();
		Host.idle(() -> form.isFinishing());
		assertEquals("Registration Successful!!", ShadowToast.getTextOfLatestToast());

		// A second form with the same email must be refused and stay open.
		SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		fill(again, email);
		again.btnSignUp.performClick();
		Host.idle(() -> "Registration failed,please try again!!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void signUpChecksItsFieldsInOrder() throws Exception {
		Host.boot();
		SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		EditText[] order = { form.edtCompany, form.edtContact, form.edtTelephone, form.edtEmail };
		String[] values = { "Coastal Steel", "A. Shah", "0284 200 1010", "not-an-email" };
		// Each pass, isValid stops at the first empty field and marks it, and that field is filled
		// so the next pass moves to the following one.
		for (int i = 0; i < order.length; i++) {
			assertFalse(form.isValid());
			assertEquals(form.getString(R.string.value_required), order[i].getError());
			order[i].setText(values[i]);
		}
		assertFalse(form.isValid());
		// The email format is checked only once the four fields are filled.
		assertEquals("Please enter valid Email", form.edtEmail.getError());
		form.edtEmail.setText("a@yard.example");
		form.edtPassword.setText("pw1");
		assertFalse(form.isValid());
		assertEquals("Password and Confirm password not match!!", form.edtConfirm.getError());
		form.edtConfirm.setText("pw1");
		assertFalse(form.isValid());
		// The country is checked last and reported by a toast, not a field error.
		assertEquals("Please select country", ShadowToast.getTextOfLatestToast());
		form.spnCountry.setSelection(2);
		assertTrue(form.isValid());
		// isValid only checks the fields and starts no activity.
		assertNull(Host.next(form));
	}
}
