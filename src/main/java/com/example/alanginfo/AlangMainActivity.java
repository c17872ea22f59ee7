/*
 * Home screen activity that sends each tile tap to another screen and handles the chat login for a
 * user saved in the "SP_ALANG" preferences. A chat tap reads the stored credentials and checks for
 * a live session. It then either opens MainActivity or starts a login command, whose result
 * reaches the Command handlers registered in addActions. Those handlers hide the progress dialog,
 * fall back to a sign-up when the login error says "Unauthorized", and open MainActivity on
 * success. The USER_* fields are written by the chat tap and read later by LoginFailAction, so the
 * two share state across that async round trip.
 */
package com.example.alanginfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.q_municate.R;
import com.quickblox.q_municate.core.gcm.GSMHelper;
import com.quickblox.q_municate.ui.base.BaseActivity;
import com.quickblox.q_municate.ui.main.MainActivity;
import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_core.db.managers.ChatDatabaseManager;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.q_municate_core.qb.commands.QBLoginCommand;
import com.quickblox.q_municate_core.qb.commands.QBSignUpCommand;
import com.quickblox.q_municate_core.utils.PrefsHelper;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlangMainActivity extends BaseActivity {

	LinearLayout btnDirectory;

	Button btnLogin;
	Button btnRegister;

	LinearLayout btnNews;
	LinearLayout btnShips;
	LinearLayout btnClassified;
	LinearLayout btnSearch;

	LinearLayout lnrSteel;
	TextView txtSteel;
	TextView txtClassifiedCount;

	/**
	 * These hold the last values read on a chat tap, with spaces turned into underscores, and stay
	 * empty before one; LoginFailAction signs up with them.
	 */
	private String USER_LOGIN = "";
	private String USER_FULL_NAME = "";
	private String USER_PASSWORD = "";

	QBUser user;

	LinearLayout btnChat;

	private ProgressDialog progressBar;

	static final int AUTO_PRESENCE_INTERVAL_IN_SECONDS = 30;

	private GSMHelper gsmHelper;
	private QBChatService chatService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Handlers are registered before any login or sign-up command can be started from this
		// screen.
		addActions();

		setContentView(R.layout.activity_main_alang);

		gsmHelper = new GSMHelper(this);

		btnLogin = (Button) findViewById(R.id.btnLogin);

		btnRegister = (Button) findViewById(R.id.btnRegister);

		btnDirectory = (LinearLayout) findViewById(R.id.btn_directory);
		btnNews = (LinearLayout) findViewById(R.id.btn_news);
		btnShips = (LinearLayout) findViewById(R.id.btn_ship_detail);
		btnClassified = (LinearLayout) findViewById(R.id.btn_classified);
		btnSearch = (LinearLayout) findViewById(R.id.btn_search);

		btnChat = (LinearLayout) findViewById(R.id.btn_chat);

		txtClassifiedCount = (TextView) findViewById(R.id.txtClassifiedCount);

		txtSteel = (TextView) findViewById(R.id.txtSteel);

		lnrSteel = (LinearLayout) findViewById(R.id.lnrSteel);

		// The ticker text comes from a static on SplashScreen, and the row is shown only when it
		// is non-empty; setSelected is what a marquee-ellipsized TextView needs before it scrolls.
		if (SplashScreen.TickerSteel.length() > 0) {
			lnrSteel.setVisibility(View.VISIBLE);
			txtSteel.setSelected(true);
			txtSteel.setText(SplashScreen.TickerSteel);
		}

		btnChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					SharedPreferences prefs = getSharedPreferences("SP_ALANG",
							MODE_PRIVATE);

					// A missing or false flag, or any exception while reading preferences, sends
					// the user to LoginScreen instead of the chat.
					boolean IS_LOGIN = prefs.getBoolean("SP_IS_LOGIN", false);

					if (IS_LOGIN) {
						USER_FULL_NAME = prefs.getString("SP_USER", "");

						USER_LOGIN = prefs.getString("SP_PASSWORD", "");
						USER_PASSWORD = prefs.getString("SP_PASSWORD", "");

						// For example "John Doe" becomes "John_Doe" for both values before the
						// session check sees them.
						USER_LOGIN = USER_LOGIN.replaceAll(" ", "_");
						USER_PASSWORD = USER_PASSWORD.replaceAll(" ", "_");

						checkStartExistSession(USER_LOGIN, USER_PASSWORD);
					} else {

						Intent i = new Intent(AlangMainActivity.this,
								LoginScreen.class);
						startActivity(i);

					}

				} catch (Exception ex) {
					ex.printStackTrace();

					Intent i = new Intent(AlangMainActivity.this,
							LoginScreen.class);
					startActivity(i);
				}

			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(AlangMainActivity.this,
						SearchActivity.class);
				startActivity(i);

			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(AlangMainActivity.this,
						SignUpActivity.class);
				startActivity(i);

			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// The Register button's visibility doubles as the logged-in state, because
					// onResume hides it when SP_IS_LOGIN is true, so a visible button means logged
					// out.
					if (btnRegister.getVisibility() == View.VISIBLE) {
						Intent i = new Intent(AlangMainActivity.this,
								LoginScreen.class);
						startActivity(i);
					} else {
						SharedPreferences.Editor editor = getSharedPreferences(
								"SP_ALANG", MODE_PRIVATE).edit();

						// commit writes synchronously, so the flag is already false if onResume
						// runs again right after this tap.
						editor.putBoolean("SP_IS_LOGIN", false);
						editor.commit();

						btnRegister.setVisibility(View.VISIBLE);
						
						btnLogin.setText("Login");
						
						// remove this device's push subscription on logout
						QBMessages.getSubscriptions(new QBEntityCallbackImpl<ArrayList<QBSubscription>>() {
				            @Override
				            public void onSuccess(ArrayList<QBSubscription> subscriptions, Bundle args) {
				                // Each subscription's device id is compared with the phone's
				                // device id; the first match is deleted and break stops the loop,
				                // so at most one subscription is removed per logout.
				                String deviceId = ((TelephonyManager)getBaseContext().getSystemService(TELEPHONY_SERVICE)).getDeviceId();
				                for (QBSubscription subscription : subscriptions) {
				                    if(subscription.getDevice().getId().equals(deviceId)){
				                        QBMessages.deleteSubscription(subscription.getId(), new QBEntityCallbackImpl<Void>() {
				                            @Override
				                            public void onSuccess() {
				                              
				                            }

				                            @Override
				                            public void onError(List<String> errors) {
				                               
				                            }
				                        });

				                        break;
				                    }
				                }
				            }

				            @Override
				            public void onError(List<String> errors) {
				               
				            }
				        });
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});

		btnNews.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AlangMainActivity.this,
						NewsListActivity.class);
				startActivity(intent);

			}
		});

		btnDirectory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				startActivity(new Intent(AlangMainActivity.this,
						DirectoryMenuActivity.class));

			}
		});

		btnShips.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				startActivity(new Intent(AlangMainActivity.this,
						ShipListActivity.class));
			}
		});

		btnClassified.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				startActivity(new Intent(AlangMainActivity.this,
						ClassifiedListActivity.class));
			}
		});

		checkGCMRegistration();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {

			// Clears a progress dialog that may be left over from a chat login started before the
			// user left this screen.
			hideProgress();

		} catch (Exception ex1) {
			ex1.printStackTrace();
		}

		try {
			
			SharedPreferences prefs = getSharedPreferences("SP_ALANG",
					MODE_PRIVATE);

			boolean IS_LOGIN = prefs.getBoolean("SP_IS_LOGIN", false);

			// This branch only hides Register; showing it again is done by the logout path of the
			// login button.
			if (IS_LOGIN) {
				btnRegister.setVisibility(View.GONE);
				
				btnLogin.setText("LogOut");
			}
			
			// A count of 3 shows the badge with "3"; zero or a negative count hides it.
			if (SplashScreen.classifiedCount > 0) {

				txtClassifiedCount.setText(String
						.valueOf(SplashScreen.classifiedCount));
				txtClassifiedCount.setVisibility(View.VISIBLE);
			} else {
				txtClassifiedCount.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Two failure action names share one LoginFailAction, so a login failure and a failure to join
	 * chats are handled the same way.
	 */
	private void addActions() {
		addAction("login_success_action", new LoginSuccessAction());
		addAction("login_and_join_chats_fail_action",
				new LoginFailAction());
		addAction("login_fail_action", new LoginFailAction());

		addAction("signup_success_action",
				new SignUpSuccessAction());
		addAction("signup_fail_action", new SignUpFailAction());
	}

	/**
	 * This overload marks import as initialized and opens MainActivity but keeps this activity on
	 * the back stack, unlike the three-argument overload.
	 */
	private void startMainActivity() {
		PrefsHelper.getPrefsHelper().savePref("import_initialized",
				true);
		MainActivity.start(this);

	}

	private class LoginSuccessAction implements Command {

		@Override
		public void execute(Bundle bundle) {
			hideProgress();

			startMainActivity();

		}
	}

	/**
	 * The Exception comes from the bundle under "error". A message containing "Unauthorized" is
	 * taken to mean that no chat account exists yet, and a sign-up starts with the stored USER_*
	 * values while the progress dialog stays up. Any other message, or none, hides the dialog, and
	 * a missing exception lands in the catch, which hides it too.
	 */
	public class LoginFailAction implements Command {

		@Override
		public void execute(Bundle bundle) {
			String errorMessage = null;

			try {
				Exception exception = (Exception) bundle
						.getSerializable("error");
				if (!TextUtils.isEmpty(exception.getMessage())) {
					errorMessage = exception.getMessage();
				}

				// unknown chat user: sign up with the stored credentials
				if (errorMessage != null && errorMessage.contains("Unauthorized")) {
					PrefsHelper.getPrefsHelper().savePref(
							"import_initialized", true);

					user = new QBUser();
					user.setLogin(USER_LOGIN);
					user.setPassword(USER_PASSWORD);
					user.setFullName(USER_FULL_NAME);

					QBSignUpCommand.start(AlangMainActivity.this, user, null);
				} else {
					hideProgress();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				hideProgress();
			}

		}
	}

	private class SignUpSuccessAction implements Command {

		@Override
		public void execute(Bundle bundle) {
			hideProgress();

			// The signed-up user comes from the bundle under "user" and is passed on as a new
			// user, so remember-me is saved as true.
			QBUser user = (QBUser) bundle.getSerializable("user");

			startMainActivity(AlangMainActivity.this, user, true);
		}
	}

	private class SignUpFailAction implements Command {

		@Override
		public void execute(Bundle bundle) {
			hideProgress();

			Exception exception = (Exception) bundle
					.getSerializable("error");
			String errorMessage = null;

			// Only a non-empty message is shown; an exception with an empty message closes the
			// dialog silently.
			if (!TextUtils.isEmpty(exception.getMessage())) {
				errorMessage = exception.getMessage();
			}

			if (errorMessage != null) {
				Toast.makeText(AlangMainActivity.this, errorMessage,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void startMainActivity(Context context, QBUser user, boolean isNewUser) {

		// The chat cache is cleared before the session takes the new user, and finish removes this
		// screen so Back from MainActivity does not return here.
		ChatDatabaseManager.clearAllCache(context);

		AppSession.getSession().updateUser(user);

		AppSession.saveRememberMe(isNewUser);

		MainActivity.start(context);

		finish();
	}

	private void checkStartExistSession(String userLogin, String userPassword) {
		// The dialog shown here is hidden when either value is empty; otherwise it stays until
		// runExistSession or a command handler hides it.
		showProgress();
		boolean isEmailEntered = !TextUtils.isEmpty(userLogin);
		boolean isPasswordEntered = !TextUtils.isEmpty(userPassword);

		if (isEmailEntered && isPasswordEntered) {
			runExistSession(userLogin, userPassword);
		} else {
			hideProgress();
		}
	}

	private void runExistSession(String userLogin, String userPassword) {
		// TimeUnit.MINUTES.toMillis(1) is 60000 ms, the window passed to the session check.
		boolean isSessionExist = AppSession
				.isSessionExistOrNotExpired(TimeUnit.MINUTES.toMillis(1));

		if (isSessionExist) {

			hideProgress();
			
			try {

				// A session user with a creation date goes straight to MainActivity; otherwise
				// login runs, which in this branch happens after the dialog is already hidden.
				if (AppSession.getSession().getUser().getCreatedAt() != null) {
					startMainActivity();
				} else {
					login(userLogin, userPassword);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {
			login(userLogin, userPassword);
		}
	}

	private void login(String userLogin, String userPassword) {
		// The result of this command is reported only through the handlers registered in
		// addActions.
		QBUser user = new QBUser(userLogin, userPassword, null);

		QBLoginCommand.start(this, user);
	}

	private void checkGCMRegistration() {
		
		try {
			// Registration runs only when Play Services are available and the helper reports no
			// stored registration, either null or empty, so every onCreate repeats this check.
			if (gsmHelper.checkPlayServices()) {
				Log.e("rusty", "CheckGCMRegistration");
				if (gsmHelper.isDeviceRegistered() == null || gsmHelper.isDeviceRegistered().length() == 0) {
					gsmHelper.registerInBackground();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
}
