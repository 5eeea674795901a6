/*
 * Runs the sign-in screen: checks the app with TamperGuard, jumps straight to MainActivity when
 * the stored isLogin flag is set, and otherwise shows a non-cancelable login dialog. Login needs
 * server settings first; the initial button fetches an encrypted configuration, decrypts it with
 * AesCrypto, stores its fields in SecurePrefs, then makes the username, password and login
 * controls visible and hides itself. Login sends the credentials and the device ANDROID_ID to the
 * stored server and, on an accepted reply, saves the account fields and isLogin before opening
 * MainActivity.
 */
package com.mirevik.jumypanel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

	public Context context;

	/**
	 * If TamperGuard reports the app invalid, a 5000 ms timer ticking every 1000 ms shows a toast
	 * on each tick and then ends the process with System.exit(0). The check does not block, so
	 * onCreate carries on and the login dialog can appear during the countdown.
	 */
	public void checkCertificate() {
		TamperGuard.Builder builder = new TamperGuard.Builder(this,
				"xPEOkX9g/tt/V7eMSJ9gkmRLbag=\n");
		builder.setRequireStore(false);
		TamperGuard tamperGuard = builder.build();
		boolean genuine = tamperGuard.isValid();
		if (!genuine) {
			new CountDownTimer(5000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					Toast.makeText(LoginActivity.this,
							"App is not genuine wrong certificate ", Toast.LENGTH_SHORT)
							.show();

				}

				@Override
				public void onFinish() {
					System.exit(0);
				}
			}.start();
		}
	}

	/**
	 * Builds the login dialog from dialog_login on the context field set in onCreate; it cannot be
	 * cancelled, so it stays until the activity finishes.
	 */
	public void showLoginDialog() {
		LayoutInflater layout = LayoutInflater.from(context);
		final SecurePrefs sp = new SecurePrefs(context);
		final View sView = layout.inflate(R.layout.dialog_login, null);
		AlertDialog alertDialogBuilder = new AlertDialog.Builder(
				context).create();
		alertDialogBuilder.setTitle("");
		alertDialogBuilder.setView(sView);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.show();
		final TextInputLayout userL = (TextInputLayout) sView.findViewById(R.id.userL);
		final TextInputLayout passL = (TextInputLayout) sView.findViewById(R.id.passL);
		final TextInputEditText username = (TextInputEditText) sView
				.findViewById(R.id.login_username);
		final TextInputEditText password = (TextInputEditText) sView
				.findViewById(R.id.login_password);

		final Button loginbutton = (Button) sView.findViewById(R.id.login_button);
		final Button initial = (Button) sView.findViewById(R.id.initial);

		final Button loginbutton2 = (Button) sView.findViewById(R.id.login_button);

		final Button initial2 = (Button) sView.findViewById(R.id.initial);

		// Credentials are prefilled only when the raw secured preference file already holds this
		// key, which is checked directly rather than through SecurePrefs.
		if (context.getSharedPreferences("secured", Context.MODE_PRIVATE).contains("Y2FTYFxPW1M=")) {
			username.setText(sp.getString("username"));
			password.setText(sp.getString("password"));
		}
		loginbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SecurePrefs sp = new SecurePrefs(context);
				final ProgressDialog dialog;
				dialog = new ProgressDialog(LoginActivity.this);
				dialog.setCancelable(false);
				dialog.setMessage("Wait..");
				dialog.show();
				// The ANDROID_ID is inserted as code without encoding, while user and password are
				// URI-encoded; a password p&w is sent as p%26w.
				String otherLink = sp.getString("default_theme") + "login" + sp.extension
						+ "?username=%s&password=%s&code=%s";
				final String user = username.getText().toString();
				final String pass = password.getText().toString();
				final String URL = String.format(otherLink, Uri.encode(user), Uri.encode(pass),
						Settings.Secure.getString(LoginActivity.this.getContentResolver(),
								Settings.Secure.ANDROID_ID));
				// The three checks cover every empty combination, so the request is sent only when
				// both fields are filled; each case dismisses the progress dialog it just showed.
				if (user.isEmpty() && !pass.isEmpty()) {
					dialog.dismiss();
					Toast.makeText(LoginActivity.this, "username cannot be empty", Toast.LENGTH_SHORT).show();
				} else if (pass.isEmpty() && !user.isEmpty()) {
					dialog.dismiss();
					Toast.makeText(LoginActivity.this, "password cannot be empty", Toast.LENGTH_SHORT).show();
				} else if (user.isEmpty() && pass.isEmpty()) {
					dialog.dismiss();
					Toast.makeText(LoginActivity.this, "Please input login details", Toast.LENGTH_SHORT).show();
				}

				else {

					StringRequest strReq = new StringRequest(URL,

							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									// The reply must contain Login Successful and parse as JSON
									// with an id other than none; an id of none leaves the dialog
									// open with no message, and a missing field toasts the
									// exception message with isLogin still unset.
									if (response.contains("Login Successful")) {
										try {
											final JSONObject json = new JSONObject(response);

											if (!json.getString("id").equals("none")) {

												final SecurePrefs sp = new SecurePrefs(context);
												sp.putString("username", user);
												sp.putString("password", pass);
												sp.putString("session_id", json.getString("id"));
												sp.putString("email", json.getString("email"));
												sp.putString("profile_image", json.getString("profile_image"));
												sp.putString("credits", json.getString("credits"));
												sp.putString("duration", json.getString("duration"));
												sp.putString("user_level", json.getString("user_level"));
												sp.putString("expiry", json.getString("expiry"));
												sp.putString("upline", json.getString("upline"));
												// onCreate checks this flag to skip the login screen
												// on later launches.
												sp.putBoolean("isLogin", true);
												Intent intent = new Intent(getApplicationContext(), MainActivity.class);
												startActivity(intent);
												finish();
											}
										} catch (Exception e) {
											Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
										}
									} else
										Toast.makeText(LoginActivity.this, "Please enter valid login information", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.dismiss();
							Toast.makeText(LoginActivity.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
						}
					});

					RequestQueue requestQueue = Volley.newRequestQueue(context);
					requestQueue.add(strReq);

				}
			}
		});

		// Fetches the configuration from the URL decrypted here; the reply is decrypted as well
		// and must contain url to be accepted.
		initial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextInputLayout userL = (TextInputLayout) sView.findViewById(R.id.userL);
				final TextInputLayout passL = (TextInputLayout) sView.findViewById(R.id.passL);

				final Button loginbutton2 = (Button) sView.findViewById(R.id.login_button);

				final Button initial2 = (Button) sView.findViewById(R.id.initial);
				String link = AesCrypto.decrypt("Re8oPeIK66sBLUeb315laI9Zpmo3yFEdm2fbqurWnm0=");
				final String URL = link;
				Request<String> strReq = new StringRequest(URL, new Response.Listener<String>() {


					@Override
					public void onResponse(String response) {
						// A null result or one without url shows the invalid-login toast and
						// leaves the login controls as they are.
						String decrypted = AesCrypto.decrypt(response);
						if (decrypted != null && decrypted.contains("url")) {
							try {
								JSONObject jsonObject = new JSONObject(decrypted);
								final SecurePrefs sp = new SecurePrefs(context);
								// These keys are read elsewhere: default_theme is the base URL
								// that endpoint names are appended to, theme_color is the update
								// text URL, and repos is the marker AdminActivity looks for in
								// update replies.
								sp.putString("default_theme", jsonObject.getString("url"));
								sp.putString("theme_color", jsonObject.getString("github"));
								sp.putString("repos", jsonObject.getString("repos"));
								sp.putString("theme_version", jsonObject.getString("version"));

								userL.setVisibility(View.VISIBLE);
								passL.setVisibility(View.VISIBLE);
								loginbutton2.setVisibility(View.VISIBLE);

								initial2.setVisibility(View.GONE);
							} catch (Exception e) {
								Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						} else
							Toast.makeText(LoginActivity.this, "Please enter valid login information", Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LoginActivity.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
					}
				});

				RequestQueue requestQueue = Volley.newRequestQueue(context);
				// 30000 ms timeout with no retries.
				strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));

				requestQueue.add(strReq);

			}
		});

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		context = this;

		SecurePrefs sp = new SecurePrefs(this);

		checkCertificate();

		// A saved isLogin flag bypasses the dialog; the return keeps showLoginDialog from running
		// on the finishing activity.
		if (sp.getBoolean("isLogin", false)) {
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
			return;
		} else {

			onNotLoggedIn();


		}


		showLoginDialog();


	}


	/**
	 * Empty hooks: onNotLoggedIn is called from onCreate and onLoginClick from onClick, so both
	 * calls have no effect.
	 */
	public final void onNotLoggedIn() {

	}

	public final void onLoginClick() {
	}

	@Override
	public void onClick(View v) {
		try {
			onLoginClick();
		} catch (Exception e) {
			e.getMessage();
		}
	}
}
