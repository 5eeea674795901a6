/*
 * Shows an admin control panel as a non-cancelable dialog over the navigation-drawer screen and
 * lets the user open other screens or edit two server-hosted texts. onCreate stores the activity
 * in the static appContext before calling showControlPanel, and most dialogs, SecurePrefs readers
 * and request queues created later are built from that field, so it must be set first. Both
 * editors follow the same path: fetch the current text, show it in an editable dialog, then send
 * the edited text back in a formatted GET query whose reply decides what happens next. A completed
 * save finishes the activity and launches it again so the panel reloads.
 */
package com.mirevik.jumypanel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mirevik.jumypanel.Cloudflare.DnsActivity;
import com.mirevik.jumypanel.IAC.IACActivity;
import com.mirevik.jumypanel.Servers.ServerActivity;

import org.json.JSONObject;

public class AdminActivity extends NavDrawerActivity {

	/**
	 * Starts a new AdminActivity from the given context; the save callbacks call it right after
	 * finish() so the panel reloads.
	 */
	public void launch(Context c) {
		Intent i = new Intent(c, AdminActivity.class);
		c.startActivity(i);
	}

	public void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Assigned in onCreate and read by the dialogs, SecurePrefs instances and request queues
	 * below; being static, it holds whichever AdminActivity ran onCreate last.
	 */
	public static Context appContext;

	/**
	 * Builds the non-cancelable panel dialog from admin_activity and wires its six cards: four
	 * open other activities without a transition animation, and two open the text editors below.
	 * The dialog is shown before the listeners are attached.
	 */
	public void showControlPanel() {

		LayoutInflater inflater = LayoutInflater.from(appContext);

		View contentView = inflater.inflate(R.layout.admin_activity, null);
		AlertDialog dialogs = new AlertDialog.Builder(appContext).create();
		dialogs.setTitle("Control Panel");
		dialogs.setCancelable(false);

		dialogs.setView(contentView);

		dialogs.show();

		// Each view is cast to CardView but kept as a FrameLayout, its superclass, because only
		// click listeners are set on it.
		final FrameLayout adminServer = (CardView) contentView.findViewById(R.id.admin_server);
		final FrameLayout adminDns = (CardView) contentView.findViewById(R.id.admin_dns);
		final FrameLayout adminSetting = (CardView) contentView.findViewById(R.id.admin_setting);
		final FrameLayout adminUpdate = (CardView) contentView.findViewById(R.id.admin_update);
		final FrameLayout adminIac = (CardView) contentView.findViewById(R.id.admin_iac);
		final FrameLayout adminNotice = (CardView) contentView.findViewById(R.id.admin_notice);

		adminIac.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), IACActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});

		adminDns.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), DnsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});
		adminServer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ServerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});

		adminSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The settings card leads to MainActivity.
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});
		adminUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUpdateTextDialog();
			}
		});
		adminNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNoticeDialog();
			}
		});

	}

	/**
	 * Loads the update text from the URL stored under theme_color and shows it in the admin_notice
	 * editor with an extra raw button. Saving runs two requests in order: a GET whose JSON reply
	 * carries a sha, then a PUT that sends that sha back with the edited text. The PUT runs only
	 * when the first reply's sha is non-empty; nDialog covers only the initial fetch.
	 */
	public void showUpdateTextDialog() {
		final SecurePrefs sp = new SecurePrefs(appContext);
		final ProgressDialog nDialog;
		nDialog = new ProgressDialog(this);
		nDialog.setCancelable(false);
		nDialog.setMessage("Wait..");
		nDialog.show();
		final String URL = sp.getString("theme_color");

		StringRequest strReq = new StringRequest(URL,

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An empty reply opens no editor; nDialog is still dismissed after this
						// branch, and also on any network error.
						if (!response.isEmpty()) {
							final Dialog dialog = new Dialog(appContext);

							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.admin_notice);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mtrl_btn_transparent_bg_color)));
							dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

							dialog.setCancelable(true);

							FrameLayout upd = (CardView) dialog.findViewById(R.id.save_notice);
							FrameLayout rawNotice = (CardView) dialog.findViewById(R.id.raw);
							final EditText notice = (EditText) dialog.findViewById(R.id.msg);
							TextView title = dialog.findViewById(R.id.title);
							title.setText("Edit Android Online Update Text");
							notice.setText(response);

							// The raw card is made visible only in this editor and opens the same
							// theme_color URL in a browser, so the served text can be checked.
							rawNotice.setVisibility(View.VISIBLE);
							rawNotice.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									String url = sp.getString("theme_color");
									Uri uriUrl = Uri.parse(url);
									Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
									startActivity(launchBrowser);
								}
							});

							upd.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View contentView) {
									try {
										final SecurePrefs sp = new SecurePrefs(appContext);
										final ProgressDialog saveDialog;
										saveDialog = new ProgressDialog(AdminActivity.this);
										saveDialog.setCancelable(false);
										saveDialog.setMessage("Wait..");
										saveDialog.show();
										// First request: method GET and the literal placeholder
										// sha. Username, password and text are URI-encoded so
										// characters such as & or spaces do not split the query; a
										// text of a&b is sent as a%26b.
										String otherLink = sp.getString("default_theme") + "update_android" + sp.extension
												+ "?username=%s&password=%s&text=%s&method=%s&sha=%s";
										final String URL = String.format(otherLink, Uri.encode(sp.getString("username")),
												Uri.encode(sp.getString("password")),
												Uri.encode(notice.getText().toString()), "GET", "sha");
										Request<String> strRequest = new StringRequest(URL,

												new Response.Listener<String>() {
													@Override
													public void onResponse(String response) {
														try {

															final JSONObject json = new JSONObject(response);
															// An empty sha stops with a toast; a non-JSON reply
															// or a missing sha field throws, and the outer catch
															// toasts the exception message.
															if (json.getString("sha").equals("")) {
																showToast("Invalid information");
															} else {

																final SecurePrefs sp = new SecurePrefs(appContext);
																final ProgressDialog putDialog;
																putDialog = new ProgressDialog(AdminActivity.this);
																putDialog.setCancelable(false);
																putDialog.setMessage("Wait..");
																putDialog.show();
																// Second request: the same query except method PUT
																// and the sha returned by the first reply.
																final String otherLink = sp.getString("default_theme") + "update_android"
																		+ sp.extension
																		+ "?username=%s&password=%s&text=%s&method=%s&sha=%s";
																final String URL = String.format(otherLink, Uri.encode(sp.getString("username")),
																		Uri.encode(sp.getString("password")),
																		Uri.encode(notice.getText().toString()), "PUT",
																		json.getString("sha"));

																Request<String> strRequest = new StringRequest(URL,

																		new Response.Listener<String>() {
																			@Override
																			public void onResponse(String response) {
																				try {

																					// The success toast appears only when the reply
																					// contains the repos value stored at setup, but the
																					// activity is finished and relaunched whatever the
																					// reply says.
																					if (response.contains(sp.getString("repos")))
																						showToast(
																								"update success \n note that it may take 5 mins to appear on raw of github.");

																					finish();
																					launch(AdminActivity.this);

																				} catch (Exception e) {
																				}
																				dialog.dismiss();
																				putDialog.dismiss();
																			}
																		}, new Response.ErrorListener() {
																			@Override
																			public void onErrorResponse(VolleyError error) {
																				putDialog.dismiss();
																				showToast("No Internet Connection!");
																			}
																		});

																RequestQueue requestQueue = Volley.newRequestQueue(appContext);
																// Timeout 20000 ms, zero retries and backoff
																// multiplier 1, so a slow save fails once after 20
																// seconds instead of being sent again.
																strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));

																requestQueue.add(strRequest);

															}
														} catch (Exception e) {
															showToast(e.getMessage());
														}
														// The editor and the save progress dialog close as
														// soon as the first reply is handled; putDialog
														// stays up until the PUT answers.
														dialog.dismiss();
														saveDialog.dismiss();
													}
												}, new Response.ErrorListener() {
													@Override
													public void onErrorResponse(VolleyError error) {
														saveDialog.dismiss();
														showToast("No Internet Connection!");
													}
												});

										RequestQueue requestQueue = Volley.newRequestQueue(appContext);
										strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));

										requestQueue.add(strRequest);
									} catch (Exception e) {
									}
								}
							});

							// The dialog was created a few lines above and is not showing yet, so
							// this branch shows it.
							if (dialog.isShowing())
								dialog.dismiss();

							else
								dialog.show();

						}
						nDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						nDialog.dismiss();
					}
				});

		// Built from this activity rather than appContext; every call creates a fresh request
		// queue.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		requestQueue.add(strReq);

	}

	/**
	 * Fetches the text at default_theme plus notice, shows it in the admin_notice editor and saves
	 * the edited text with a single update_notice request. Unlike the update editor there is no
	 * sha step, the raw card is not made visible, and the title view is looked up but keeps
	 * whatever text the layout gives it.
	 */
	public void showNoticeDialog() {
		final SecurePrefs sp = new SecurePrefs(appContext);
		final ProgressDialog nDialog;
		nDialog = new ProgressDialog(this);
		nDialog.setCancelable(false);
		nDialog.setMessage("Wait..");
		nDialog.show();

		String otherLink = sp.getString("default_theme") + "notice";
		final String URL = otherLink;
		StringRequest strReq = new StringRequest(URL,

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!response.isEmpty()) {
							final Dialog dialog = new Dialog(appContext);

							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.admin_notice);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mtrl_btn_transparent_bg_color)));
							dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

							dialog.setCancelable(true);

							FrameLayout upd = (CardView) dialog.findViewById(R.id.save_notice);

							TextView title = dialog.findViewById(R.id.title);
							final EditText notice = (EditText) dialog.findViewById(R.id.msg);
							notice.setText(response);

							upd.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View contentView) {
									try {
										final SecurePrefs sp = new SecurePrefs(appContext);
										final ProgressDialog saveDialog;
										saveDialog = new ProgressDialog(AdminActivity.this);
										saveDialog.setCancelable(false);
										saveDialog.setMessage("Wait..");
										saveDialog.show();
										// Only username, password and text are sent, with a
										// newline appended to the text before encoding, so the
										// saved text ends with a line break; hello is sent as
										// hello%0A.
										String otherLink = sp.getString("default_theme") + "update_notice" + sp.extension
												+ "?username=%s&password=%s&text=%s";
										final String URL = String.format(otherLink, Uri.encode(sp.getString("username")),
												Uri.encode(sp.getString("password")),
												Uri.encode(notice.getText().toString() + "\n"));

										Request<String> strReq = new StringRequest(URL,

												new Response.Listener<String>() {
													@Override
													public void onResponse(String response) {
														try {
															// The reply's message field is toasted whatever it
															// says, then the activity relaunches; a non-JSON
															// reply or one without message only toasts the
															// exception message.
															JSONObject json = new JSONObject(response);

															showToast(json.getString("message"));
															finish();
															launch(AdminActivity.this);
														} catch (Exception e) {
															showToast(e.getMessage());
														}
														dialog.dismiss();
														saveDialog.dismiss();
													}
												}, new Response.ErrorListener() {
													@Override
													public void onErrorResponse(VolleyError error) {
														saveDialog.dismiss();
														showToast("No Internet Connection!");
													}
												});

										RequestQueue requestQueue = Volley.newRequestQueue(appContext);
										strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));

										requestQueue.add(strReq);
									} catch (Exception e) {
									}
								}
							});

							if (dialog.isShowing())
								dialog.dismiss();

							else
								dialog.show();

						}
						nDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						nDialog.dismiss();
					}
				});

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		requestQueue.add(strReq);

	}

	/**
	 * Sets appContext before anything else, because showControlPanel builds its dialog from it,
	 * then inflates activity_owner into content_frame after super.onCreate and opens the panel.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		FrameLayout contentFrame = findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_owner, contentFrame);


		TextView activity1 = (TextView) findViewById(R.id.activity1);

		activity1.setText("Control Panel");

		showControlPanel();

	}
}
