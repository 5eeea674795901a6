/*
 * Drives a dashboard screen for an account whose details live in SecurePrefs, and lets the user
 * change the password and run server actions. Each action builds a GET URL from the stored
 * "default_theme" prefix, an endpoint name, SecurePrefs.extension and a query of stored
 * credentials plus dialog input, then sends it with Volley and toasts the JSON "message". After an
 * action succeeds, syncPassword re-posts the stored credentials, writes the returned profile back
 * into SecurePrefs and calls refreshProfile to redraw the views. The static context field, set in
 * onCreate, is shared by every dialog and listener.
 */
package com.mirevik.jumypanel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hosts the profile layout inside the content frame that NavDrawerActivity provides. Only members
 * of MainActivity call refreshProfile, so all view fields must be bound in onCreate before any
 * network response arrives.
 */
public class MainActivity extends NavDrawerActivity {
    
    /**
     * Holds this activity from onCreate onward; the dialogs, spinner adapters and pref readers
     * below use it instead of "this" because they run inside anonymous classes.
     */
    public static Context context;
    /**
     * The three cards only react for the "Normal" user level; for any other level, tapping them
     * does nothing.
     */
    public CardView premCard;
    public CardView iacCard;
    public CardView vipCard;
    /**
     * The three inputs are filled by refreshProfile from the cached profile; only passwordInput is
     * ever switched to editable, by the edit button.
     */
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public TextInputEditText emailInput;
    public TextView uplineView;
    /**
     * Shows the cached "duration" value, not an address; refreshProfile puts it here.
     */
    public TextView dnsIpView;
    public TextView vipDurationView;
    public TextView iacDurationView;
    public TextView userLevelView;
    public TextView creditsView;
    public TextView activeUsersView;
    public TextView inactiveUsersView;
    public TextView totalClientsView;
    /**
     * saveButton and editButton swap visibility so that only one of them shows at a time while the
     * password is being edited.
     */
    public ImageView saveButton;
    /**
     * showButton and hideButton also swap; each one sets the input type that the other undoes.
     */
    public ImageView showButton;
    public ImageView hideButton;
    public ImageView menuButton;
    public ImageView editButton;
    public ImageView profilePic;
    public ImageView notifButton;
    public TextView marqueeText;

    /**
     * Short toast tied to this activity; every request callback reports its results through it or
     * through an equivalent Toast call.
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // Encodes a value for use as a URL query parameter
    private static String encode(String value) {
        // A null value stays null, and String.format then writes the literal text "null" into the
        // URL.
        if (value == null) {
            return null;
        }
        try {
            // Form-encodes for a query string, so "a b&c" becomes "a+b%26c"; without this, a
            // password containing "&" would split into a second parameter.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw value is not
            // expected to run.
            return value;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so the content frame below already exists in the window's
        // view tree.
        super.onCreate(savedInstanceState);
        context = this;
    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
    // Inflating with frameLayout as root attaches the profile views, which is why the findViewById
    // calls that follow can find them on the activity.
    getLayoutInflater().inflate(R.layout.activity_profile, frameLayout);
    premCard = (CardView) findViewById(R.id.prem);
    iacCard = (CardView) findViewById(R.id.iac_crd);
    vipCard = (CardView) findViewById(R.id.vip);
    usernameInput = (TextInputEditText) findViewById(R.id.username);
    passwordInput = (TextInputEditText) findViewById(R.id.password);
    emailInput = (TextInputEditText) findViewById(R.id.email);
    uplineView = (TextView) findViewById(R.id.upline);
    dnsIpView = (TextView) findViewById(R.id.dns_ip);
    vipDurationView = (TextView) findViewById(R.id.vip_duration);
    iacDurationView = (TextView) findViewById(R.id.iac_duration);
    userLevelView = (TextView) findViewById(R.id.user_level);
    creditsView = (TextView) findViewById(R.id.credits);
    activeUsersView = (TextView) findViewById(R.id.activeusers);
    inactiveUsersView = (TextView) findViewById(R.id.inactiveusers);
    totalClientsView = (TextView) findViewById(R.id.totalclients);
    saveButton = (ImageView) findViewById(R.id.save);
    showButton = (ImageView) findViewById(R.id.show);
    hideButton = (ImageView) findViewById(R.id.hide);
    menuButton = (ImageView) findViewById(R.id.mymenu);
    editButton = (ImageView) findViewById(R.id.edit);
    profilePic = (ImageView) findViewById(R.id.mypic);
    notifButton = (ImageView) findViewById(R.id.notif);
    TextView activityTitle = (TextView) findViewById(R.id.activity1);
    activityTitle.setText("Dashboard");
    marqueeText = (TextView) findViewById(R.id.marqueeText);
    // A marquee TextView only scrolls while it is selected, so this starts the ticker without
    // needing focus.
    marqueeText.setSelected(true);

        profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        // Unlocks the password field and shows its text in plain form while it is edited;
        // saveButton replaces editButton.
        editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    passwordInput.setEnabled(true);
                    editButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            });
        notifButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNotice();
                }
            });
        // updatePassword reads passwordInput before the field is locked again; the request is
        // asynchronous, so the UI returns to read-only at once, whatever the server answers.
        saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updatePassword();
                    passwordInput.setEnabled(false);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    saveButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                }
            });
        // Despite its name, this button masks the field by restoring the password variation, then
        // hands control to hideButton.
        showButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showButton.setVisibility(View.GONE);
                    hideButton.setVisibility(View.VISIBLE);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            });
        // Sets the field back to plain text, revealing the password, and brings showButton back.
        hideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    hideButton.setVisibility(View.GONE);
                    showButton.setVisibility(View.VISIBLE);
                }
            });
        premCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the level cached by the last profile sync; the value "Normal" only
                    // triggers the toast here.
                    SecurePrefs secretD = new SecurePrefs(context);
                    if (secretD.getString("user_level").equals("Normal")) {
                        showToast("function is for sellers only");
                    }
                }
            });
        vipCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SecurePrefs secretD = new SecurePrefs(context);
                    if (secretD.getString("user_level").equals("Normal")) {
                        showToast("function is for sellers only");
                    }
                }
            });
        iacCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SecurePrefs secretD = new SecurePrefs(context);
                    if (secretD.getString("user_level").equals("Normal")) {
                        showToast("function is for sellers only");
                    }
                }
            });
        // Only accounts whose cached level is not "Normal" get the action menu; the four items
        // each open one of the dialogs below.
        menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    SecurePrefs secretD = new SecurePrefs(context);
                    if (secretD.getString("user_level").equals("Normal")) {
                        showToast("function is for sellers only");
                    } else {
                        // Anchored to menuButton and aligned to its end edge; a new menu is built
                        // on every tap.
                        final PopupMenu popupMenu = new PopupMenu(MainActivity.this, menuButton);
                        popupMenu.getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());
                        popupMenu.setGravity(Gravity.END);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    int itemId = item.getItemId();
                                    if (itemId == R.id.addtime) {

                                        showAddTimeDialog();

                                    } else if (itemId == R.id.addiac) {

                                        showTopupIacDialog();

                                    } else if (itemId == R.id.convert) {

                                        showConvertDialog();

                                    } else if (itemId == R.id.cover) {

                                        showCoverDialog();

                                    }
                                    // Returns true for any item, including unmatched IDs, so the
                                    // click is always treated as handled.
                                    return true;
                                }
                            });
                        popupMenu.show();
                    }
                }
            });
            // The profile views stay empty until this request answers, because refreshProfile is
            // only called from the sync and update responses.
            syncPassword();
    }

    /**
     * Self-reload dialog: the user picks a category (premium or vip) and a credit amount (1 to 3),
     * and Apply calls the "ownreload" endpoint with the stored session id.
     */
    public void showAddTimeDialog() {
        LayoutInflater inf = LayoutInflater.from(context);
        final SecurePrefs secret = new SecurePrefs(context);
        View v = inf.inflate(R.layout.action_duration, null);
        final Button apply = (Button) v.findViewById(R.id.actn_apply);
        final Spinner dura = (Spinner) v.findViewById(R.id.itm_duration);
        final Spinner categ = (Spinner) v.findViewById(R.id.itm_categ);
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        List<String> list = new ArrayList<String>();
        list.add("premium");
        list.add("vip");
        List<String> time = new ArrayList<String>();
        time.add("1 Credit");
        time.add("2 Credits");
        time.add("3 Credits");
        // The title shows the credit balance cached at the moment the dialog opens; it does not
        // update while the dialog is open.
        alert.setTitle("Self Reload | Credits: " + secret.getString("credits"));
        alert.setView(v);
        alert.show();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
            android.R.layout.simple_list_item_1, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categ.setAdapter(dataAdapter);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(context,
            android.R.layout.simple_list_item_1, time);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dura.setAdapter(dataAdapter2);
        // The chosen credit count is passed through SecurePrefs as "reload_credit" rather than
        // read directly at Apply time; position maps to position + 1, so index 2 ("3 Credits")
        // stores 3. A Spinner reports its initial selection once laid out, so index 0 normally
        // stores 1 even without a tap.
        dura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int spinner = dura.getSelectedItemPosition();
                    if (spinner == 0) {
                        secret.putInt("reload_credit", 1);
                    } else if (spinner == 1) {
                        secret.putInt("reload_credit", 2);
                    } else if (spinner == 2) {
                        secret.putInt("reload_credit", 3);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The dialog closes before the request is built, so any input error is
                        // only reported by toast afterwards.
                        alert.dismiss();

                        // Shadows the outer secret with a fresh reader so the values are current
                        // at click time.
                        SecurePrefs secret = new SecurePrefs(context);
                        // Five %s slots in order: username, password, uid, duration, category.
                        final String path=secret.getString("default_theme")+"ownreload" + secret.extension + "?username=%s&password=%s&uid=%s&duration=%s&category=%s";
                        final String sid = secret.getString("session_id");
                        final String USERNAME;
                        final String PASSWORD;

                        USERNAME = secret.getString("username");
                        PASSWORD = secret.getString("password");

                        final int duration = secret.getInt("reload_credit");
                        final String category = categ.getSelectedItem().toString();
                        // Only the credentials are encoded; the session id and category go in raw,
                        // and the category can only be "premium" or "vip". Example: user "a b", 2
                        // credits, vip gives
                        // "...?username=a+b&password=...&uid=<session>&duration=2&category=vip".
                        final String API_URL = String.format(path, encode(USERNAME), encode(PASSWORD), sid, duration, category);
                        final Request<String> stringRequest = new StringRequest(API_URL, new Response.Listener<String>(){
                                @Override
                                public void onResponse(String response){

                                    try

                                    {
                                        JSONObject json = new JSONObject(response);

                                        // Joins "message" and "message2" with no separator; if any
                                        // of the three keys is missing, a JSONException is thrown
                                        // and its text is toasted instead.
                                        showToast(json.getString("message") + json.getString("message2") + "\nremaining credits : " + json.getString("credits"));
                                        // Re-fetches the profile so the cached and displayed
                                        // credit balance match the server after the reload.
                                        syncPassword();



                                    } catch (Exception e)

                                    {

                                        showToast(e.getMessage());

                                    }


                                }

                            }, new Response.ErrorListener(){

                                @Override
                                public void onErrorResponse(VolleyError error){


                                    // Volley also routes timeouts and HTTP error statuses here, so
                                    // every failure shows this same text.
                                    showToast("No Internet Connection!");
                                }

                            });

                        // Each action creates its own request queue rather than sharing one.
                        final RequestQueue queue = Volley.newRequestQueue(context);
                        // 20000 ms timeout, 0 retries and a backoff multiplier of 1, so the
                        // request is sent exactly once.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
                        queue.add(stringRequest);


                    } catch (Exception e)

                    {

                    }



                }
            });
    }	

    /**
     * Voucher dialog: it reuses a layout whose input is relabelled for a code, shows the cached
     * IAC duration, and Apply sends the code to "iac/topup_iac".
     */
    public void showTopupIacDialog() {
        LayoutInflater inf = LayoutInflater.from(context);
        final SecurePrefs secret = new SecurePrefs(context);
        View v = inf.inflate(R.layout.action_apply_iac, null);
        final TextInputEditText clnt = (TextInputEditText) v.findViewById(R.id.nusername);
        final TextView clntIac = (TextView) v.findViewById(R.id.clnt_iac);
        final Button apply = (Button) v.findViewById(R.id.actn_apply);
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        // The layout's username field is relabelled only through its hint; its text is read as the
        // voucher code.
        clnt.setHint("Voucher Code");
        alert.setTitle("Topup IAC Voucher");
        alert.setView(v);
        alert.show();
        // Shows the IAC duration cached at open time, not a live value.
        clntIac.setText(secret.getString("iac_duration"));
        apply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					alert.dismiss();
					final SecurePrefs secret = new SecurePrefs(context);
					final String path = secret.getString("default_theme")+"iac/topup_iac" + secret.extension + "?username=%s&password=%s&code=%s";
					final String USERNAME;
					final String PASSWORD;
					USERNAME = secret.getString("username");
					PASSWORD = secret.getString("password");
					final String VOUCHER = clnt.getText().toString();
                    // The voucher is encoded like the credentials, so spaces or symbols in a code
                    // survive the query string.
                    final String API_URL = String.format(path, encode(USERNAME), encode(PASSWORD), encode(VOUCHER));
                    final Request<String> stringRequest = new StringRequest(API_URL, new Response.Listener<String>(){
                            @Override
                            public void onResponse(String response){

                                try

                                {

                                    JSONObject json = new JSONObject(response);

                                    showToast(json.getString("message"));
                                    // The sync updates the cached iac_duration, which the next
                                    // opening of this dialog will show.
                                    syncPassword();


                                } catch (Exception e)

                                {

                                    showToast(e.getMessage());

                                }


                            }

                        }, new Response.ErrorListener(){

                            @Override
                            public void onErrorResponse(VolleyError error){

                                showToast("No Internet Connection!");


                            }

                        });

                    final RequestQueue queue = Volley.newRequestQueue(context);
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
                    queue.add(stringRequest);


                }

            });

    }



	
    /**
     * Cover dialog: the entered URL goes to "profile_pic" as the link parameter, and the following
     * sync lets refreshProfile load the new image.
     */
    public void showCoverDialog() {
        LayoutInflater inf = LayoutInflater.from(context);
        View v = inf.inflate(R.layout.setcover, null);
        final TextInputEditText pipet = (TextInputEditText) v.findViewById(R.id.cover_url);
        final Button apply = (Button) v.findViewById(R.id.actn_apply);
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle("input your profile cover url");
        alert.setView(v);
        alert.show();
        apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    alert.dismiss();
                    final SecurePrefs secret = new SecurePrefs(context);
                    final String path = secret.getString("default_theme")+"profile_pic" + secret.extension + "?username=%s&password=%s&link=%s";
                    final String USERNAME;
                    final String PASSWORD;
                    USERNAME = secret.getString("username");
                    PASSWORD = secret.getString("password");
                    final String PIPE = pipet.getText().toString();
                    // An empty field still sends a request, with link left blank.
                    final String API_URL = String.format(path, encode(USERNAME), encode(PASSWORD), encode(PIPE));
                    final Request<String> stringRequest = new StringRequest(API_URL, new Response.Listener<String>(){
                            @Override
                            public void onResponse(String response){

                                try

                                {

                                    JSONObject json = new JSONObject(response);

                                    showToast(json.getString("message"));
                                    // After the sync, refreshProfile loads the returned
                                    // profile_image URL into profilePic unless it contains
                                    // "default.png".
                                    syncPassword();


                                } catch (Exception e)

                                {


                                    showToast(e.getMessage());

                                }


                            }

                        }, new Response.ErrorListener(){

                            @Override
                            public void onErrorResponse(VolleyError error){

                                showToast("No Internet Connection!");


                            }

                        });

                    final RequestQueue queue = Volley.newRequestQueue(context);
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
                    queue.add(stringRequest);


                }

            });
    }

    /**
     * Convert dialog: it shows the source duration for the chosen direction and sends the spinner
     * position to the "convert" endpoint.
     */
    public final void showConvertDialog() {
        LayoutInflater inf = LayoutInflater.from(context);
        final SecurePrefs secret = new SecurePrefs(context);
        View v = inf.inflate(R.layout.action_convert, null);
        final Spinner cat = (Spinner) v.findViewById(R.id.categ);
        final TextView dur = (TextView) v.findViewById(R.id.sd_dur);
        final Button convert = (Button) v.findViewById(R.id.actn_apply);
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        List<String> list = new ArrayList<String>();
        list.add("vip to premium");
        list.add("premium to vip");
        alert.setTitle("Convert Duration");
        alert.setView(v);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
            android.R.layout.simple_list_item_1, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cat.setAdapter(dataAdapter);
        // Position 0 ("vip to premium") shows vip_duration; any other position shows the cached
        // "duration", the premium figure. The text shown here is also what the Apply check reads.
        cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4) {
					if (cat.getSelectedItemPosition() == 0) {
						dur.setText(secret.getString("vip_duration"));
					} else
					dur.setText(secret.getString("duration"));
				}

				@Override
				public void onNothingSelected(AdapterView<?> p1) {
				}
			});
        alert.show();
        convert.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View p1) {
                    alert.dismiss();
                    // The minimum check only looks at the prefix of the displayed text, so a value
                    // like "0 Days 5 Hours" is rejected and no request is sent; the dialog has
                    // already closed either way.
                    String hhmmss=dur.getText().toString();
                    if(hhmmss.startsWith("0 Days")){
                        showToast("duration must be minimum of 1 day");
                    }else{

                        final SecurePrefs secret = new SecurePrefs(context);
                        final String path = secret.getString("default_theme")+"convert" + secret.extension + "?username=%s&password=%s&category=%s";
                        final String USERNAME;
                        final String PASSWORD;
                        USERNAME = secret.getString("username");
                        PASSWORD = secret.getString("password");
                        // The server receives the index, "0" or "1", not the label text.
                        final String CATG = String.valueOf(cat.getSelectedItemPosition());
                        final String API_URL = String.format(path, encode(USERNAME), encode(PASSWORD), CATG);
                        final Request<String> stringRequest = new StringRequest(API_URL, new Response.Listener<String>(){
                                @Override
                                public void onResponse(String response){

                                    try

                                    {

                                        JSONObject json = new JSONObject(response);

                                        showToast(json.getString("message"));
                                        syncPassword();


                                    } catch (Exception e)

                                    {

                                        showToast(e.getMessage());

                                    }


                                }

                            }, new Response.ErrorListener(){

                                @Override
                                public void onErrorResponse(VolleyError error){

                                    showToast("No Internet Connection!");


                                }

                            });

                        final RequestQueue queue = Volley.newRequestQueue(context);
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
                        queue.add(stringRequest);

                    }
                }
            });
    }

    /**
     * Copies every cached profile field into the views; must run on the UI thread after the views
     * are bound, which both response callbacks satisfy.
     */
    public final void refreshProfile() {
    final SecurePrefs secret = new SecurePrefs(this);
    usernameInput.setText(secret.getString("username"));
    passwordInput.setText(secret.getString("password"));
    emailInput.setText(secret.getString("email"));
    userLevelView.setText(secret.getString("user_level"));
    dnsIpView.setText(secret.getString("duration"));
    vipDurationView.setText(secret.getString("vip_duration"));
    // The "Normal" level shows "N/A" for IAC instead of the cached value.
    iacDurationView.setText(secret.getString("user_level").equals("Normal") ? "N/A" : secret.getString("iac_duration"));
    // "Superadmin" shows "Unlimited" instead of a credit count.
    creditsView.setText(secret.getString("user_level").equals("Superadmin") ? "Unlimited" : secret.getString("credits"));
    uplineView.setText(secret.getString("upline"));
    activeUsersView.setText(secret.getString("active_users"));
    inactiveUsersView.setText(secret.getString("inactive_users"));
    totalClientsView.setText(secret.getString("total_clients"));
    // When the URL contains "default.png", the view keeps whatever image the layout gave it.
    if (!secret.getString("profile_image").contains("default.png")) {
        RequestCreator load = Picasso.with(context).load(secret.getString("profile_image"));
        load.placeholder(R.drawable.logo);
        load.fit();
        // fit() waits until profilePic has a measured size, and skipMemoryCache makes a replaced
        // cover at the same URL fetch again instead of reusing the in-memory copy.
        load.skipMemoryCache();
        load.into(profilePic);
    }
	}
    /**
     * Fetches the notice text from the "notice" endpoint, with no extension and no credentials,
     * behind a blocking progress dialog, then shows any non-empty reply in a full-width custom
     * dialog.
     */
    public void showNotice() {
        final SecurePrefs secret = new SecurePrefs(context);
        ProgressDialog progressDialog = new ProgressDialog(this);
        // The user cannot dismiss the wait dialog; both the success and error callbacks close it.
        progressDialog.setCancelable(false); // set cancelable to false
        progressDialog.setMessage("Wait.."); // set message
        progressDialog.show();
        final String API_URL =  secret.getString("default_theme")+"notice";
        final StringRequest noticeRequest = new StringRequest(API_URL, new Response.Listener<String>(){
                @Override
                public void onResponse(String response){
                    // An empty body only clears the progress dialog, and no notice appears.
                    if(!response.isEmpty()){
                        Dialog dialog;
                        dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_notif);
                        // Uses a transparent window background so the layout's own shape shows,
                        // and MATCH_PARENT width stretches the dialog across the screen.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mtrl_btn_transparent_bg_color)));
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);
                        final LinearLayout ex =(LinearLayout) dialog.findViewById(R.id.exit);
                        TextView mmsg = (TextView) dialog.findViewById(R.id.msg);
                        mmsg.setText(response);
                        ex.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                        // The dialog was just created and is not yet showing, so this always takes
                        // the show branch.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        } else {
                            dialog.show();
                        }
                    }
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error){
                    progressDialog.dismiss();
                }
            });
        final RequestQueue noticeQueue = Volley.newRequestQueue(this);
        // No retry policy is set here, so Volley's default timeout and retry settings apply.
        noticeQueue.add(noticeRequest);
	}

    // Re-sends the stored credentials to refresh the cached profile
    public final void syncPassword() {
        final SecurePrefs secret = new SecurePrefs(this);
        // Three %s slots: username, password and password_two; passing the same password in both
        // slots asks the server to keep it unchanged while returning the full profile.
        final String path = secret.getString("default_theme")+"update_password" + secret.extension + "?username=%s&password=%s&password_two=%s";
        final String USERNAME;
        final String PASSWORD;
        USERNAME = secret.getString("username");
        PASSWORD = secret.getString("password");
        // With no stored username or password, nothing is sent and the views are left as they are.
        if(USERNAME.isEmpty())
            return;
        if(PASSWORD.isEmpty())
            return;
        final String API_URL = String.format(path, encode(USERNAME), encode(PASSWORD), encode(PASSWORD));
        final Request<String> stringRequest = new StringRequest(API_URL, new Response.Listener<String>(){
                @Override
                public void onResponse(String response){
                    // Success is detected by the substring "Update Success" before any JSON
                    // parsing; any other body, including an error JSON, only shows the login
                    // message.
                    if (!response.contains("Update Success")) {
                        Toast.makeText(MainActivity.this,"Please enter valid login information", Toast.LENGTH_SHORT).show();
                    } else {

                        try

                        {
                            JSONObject json = new JSONObject(response);
                            // An id of "none" leaves the cache and views untouched; any other id
                            // overwrites every profile key, including the session id used by the
                            // reload request.
                            if (!json.getString("id").equals("none")) {
                                SecurePrefs secret = new SecurePrefs(context);
                                secret.putString("username", json.getString("username"));
                                secret.putString("password", json.getString("password"));
                                secret.putString("session_id", json.getString("id"));
                                secret.putString("email", json.getString("email"));
                                secret.putString("profile_image", json.getString("profile_image"));
                                secret.putString("credits", json.getString("credits"));
                                secret.putString("duration", json.getString("duration"));
                                secret.putString("vip_duration", json.getString("vip_duration"));
                                secret.putString("iac_duration", json.getString("iac_duration"));
                                secret.putString("user_level", json.getString("user_level"));
                                secret.putString("expiry", json.getString("expiry"));
                                secret.putString("upline", json.getString("upline"));
                                secret.putString("active_users", json.getString("active_users"));
                                secret.putString("inactive_users", json.getString("inactive_users"));
                                secret.putString("total_clients", json.getString("total_clients"));
                                // Marks the session as logged in again after the stored fields are
                                // refreshed.
                                secret.putBoolean("isLogin", true);

                                // Redraws the dashboard from the values just written.
                                refreshProfile();

                            }
                        } catch (Exception e) {

                            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

                        }

                    }
                }
            }, new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error){


                    Toast.makeText(MainActivity.this,"No Internet Connection!", Toast.LENGTH_SHORT).show();

                }

            });

        final RequestQueue queue = Volley.newRequestQueue(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(stringRequest);
    }


    /**
     * Sends the stored password as "password" and the field's text as "password_two"; with stored
     * "old1" and typed "new2", the query ends "password=old1&password_two=new2".
     */
    public final void updatePassword() {
        final SecurePrefs secret = new SecurePrefs(this);
        final String path = secret.getString("default_theme") + "update_password" + secret.extension + "?username=%s&password=%s&password_two=%s";
        final String USERNAME;
        final String PASSWORD;
        final String CURRENT_PASSWORD;
        USERNAME = secret.getString("username");
        PASSWORD = secret.getString("password");
        // Read here, before the save handler disables the field and changes its input type.
        CURRENT_PASSWORD = passwordInput.getText().toString();
        // With no stored credentials this returns without a request or toast, although the save
        // handler has already locked the field.
        if (USERNAME.isEmpty())
            return;
        if (PASSWORD.isEmpty())
            return;
        final String API_URL = String.format(path, encode(USERNAME), encode(PASSWORD), encode(CURRENT_PASSWORD));
        final Request<String> stringRequest = new StringRequest(API_URL, new Response.Listener<String>(){
                @Override
                public void onResponse(String response){
                    if (!response.contains("Update Success")) {
                        Toast.makeText(MainActivity.this, "Please enter valid login information", Toast.LENGTH_SHORT).show();
                    } else {

                        try

                        {
                            JSONObject json = new JSONObject(response);
                            if (!json.getString("id").equals("none")) {
                                SecurePrefs secret = new SecurePrefs(context);
                                secret.putString("username", json.getString("username"));
                                // Caches the password returned by the server, which the next sync
                                // and every action will send.
                                secret.putString("password", json.getString("password"));
                                secret.putString("session_id", json.getString("id"));
                                secret.putString("email", json.getString("email"));
                                secret.putString("profile_image", json.getString("profile_image"));
                                secret.putString("credits", json.getString("credits"));
                                secret.putString("duration", json.getString("duration"));
                                secret.putString("vip_duration", json.getString("vip_duration"));
                                secret.putString("iac_duration", json.getString("iac_duration"));
                                secret.putString("user_level", json.getString("user_level"));
                                secret.putString("expiry", json.getString("expiry"));
                                secret.putString("upline", json.getString("upline"));
                                secret.putString("active_users", json.getString("active_users"));
                                secret.putString("inactive_users", json.getString("inactive_users"));
                                secret.putString("total_clients", json.getString("total_clients"));
                                secret.putBoolean("isLogin", true);
                                // Unlike syncPassword, success here also toasts the server's
                                // message.
                                Toast.makeText(MainActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                                refreshProfile();

                            }
                        } catch (Exception e) {

                            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

                        }

                    }
                }
            }, new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error){


                    Toast.makeText(MainActivity.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();

                }

            });

        final RequestQueue queue = Volley.newRequestQueue(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(stringRequest);
    }
    
}
