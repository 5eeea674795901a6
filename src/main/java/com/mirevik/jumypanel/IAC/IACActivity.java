/*
 * Lists IAC vouchers fetched from a server and sends actions on them: generate, mark sold, delete,
 * and apply to a client. onCreate inflates the voucher layout into the drawer's content frame and
 * stores this instance in static fields. It then calls loadclients, which GETs a JSON array,
 * builds an IacListAdapter from it and shows the count. Search edits call filter_clients, which
 * narrows all_users into the adapter. The static action methods build URLs from the stored base
 * address and credentials. On a success reply they toast the server message, finish
 * currentActivity and start a fresh instance, which loads the list again.
 */
package com.mirevik.jumypanel.IAC;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.mirevik.jumypanel.IacListAdapter;
import com.mirevik.jumypanel.NavDrawerActivity;
import com.mirevik.jumypanel.R;
import com.mirevik.jumypanel.SecurePrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IACActivity extends NavDrawerActivity {
    /**
     * Set in onCreate. Every static helper below uses it for toasts, dialogs, preferences and
     * request queues, so none of them may run before an instance has been created.
     */
    public static Context appContext;

    public RecyclerView recycler;
    public IacListAdapter adapter;
    /**
     * The full, unfiltered result of the last load. filter_clients always searches this list,
     * while the adapter holds only what is currently shown.
     */
    public ArrayList<JSONObject> all_users = new ArrayList<>();
    public EditText search_input;
    public ImageView search_icon, add_user;
    /**
     * The most recently created instance. Action callbacks finish it and then call open, so the
     * screen is replaced rather than updated in place.
     */
    public static NavDrawerActivity currentActivity;



    /**
     * The action callbacks call this with appContext after finishing the current instance, so that
     * a new instance runs loadclients again.
     */
    public static void open(Context context) {

        Intent intent = new Intent(context, IACActivity.class);
        context.startActivity(intent);

    }

    /**
     * Matches the query as a case-insensitive substring of each voucher's "code". For example,
     * "ab" keeps "XAB12" because both are lowercased first. An empty query keeps every item, so
     * clearing the search restores the full list. An item without "code" throws before setItems,
     * which leaves the previous items shown.
     */
    public void filter_clients(String query) throws JSONException {
        if (adapter == null) return; // the list has not loaded yet
        ArrayList<JSONObject> filteredUsers = new ArrayList<>();
        // Filter the vouchers by code
        for (JSONObject user : all_users) {
            if (user.getString("code").toLowerCase().contains(query.toLowerCase()) || user.getString("code").toUpperCase().contains(query.toUpperCase())) {
                filteredUsers.add(user);
            }
        }

        // Only the adapter's items change. all_users stays whole, so a shorter query later can
        // widen the results again.
        adapter.setItems(filteredUsers);

        // Read back from the adapter, so the label shows the number of matches, not the total
        // loaded.
        final int all_users_count = recycler.getAdapter().getItemCount();

        // setup textview
        TextView total_users = (TextView) findViewById(R.id.totalclients);

        // Any failure while setting the label is swallowed, so the filtered list still shows.
        try {
            total_users.setText(String.valueOf(all_users_count));
        } catch (Exception a) {
            a.getMessage();
        }
    }

    /**
     * Fetches every voucher with one GET request. The progress dialog cannot be cancelled, and it
     * stays up until the success or error listener dismisses it.
     */
    public final void loadclients() {

        all_users.clear();

        final ProgressDialog progress_load = new ProgressDialog(this);
        progress_load.setCancelable(false);
        progress_load.setMessage("Loading..");
        progress_load.show();

        // The value stored under "default_theme" is used as the URL base, with the path appended
        // directly, so it must end with a slash.
        final String IP_ADDRESS = new SecurePrefs(this).getString("default_theme");
        final SecurePrefs session_pref = new SecurePrefs(this);

        final String session_id = session_pref.getString("session_id");

        final String admin_name = session_pref.getString("username");
        final String admin_pass = session_pref.getString("password");

        // Credentials are URL-encoded. A password such as "a&b" becomes "a%26b", so it cannot
        // split off into an extra query parameter. session_pref.extension goes between the path
        // and the query.
        String url = IP_ADDRESS + "iac/iac_vouchers" + session_pref.extension + "?username=" + encodeParam(admin_name) + "&password=" + encodeParam(admin_pass);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("quick_1", "onResponse: " + response);
                        try {
                            // A new list replaces the reference instead of clearing it, and the
                            // adapter built below receives this instance.
                            all_users = new ArrayList<>();

                            // The body must be a top-level JSON array of objects. Anything else
                            // throws JSONException, which lands in the catch and toasts its
                            // message.
                            JSONArray jsonResponse = new JSONArray(response);
                            for (int K = 0; K < jsonResponse.length(); K++) {
                                JSONObject obj = jsonResponse.getJSONObject(K);
                                all_users.add(obj);
                            }            // Initialize and set the adapter
                            // The adapter is rebuilt on each load. filter_clients reaches it
                            // through the adapter field, so it works against this new instance.
                            adapter = new IacListAdapter(all_users, IACActivity.this);
                            adapter.refresh();
                            recycler.setAdapter(adapter);
                            // total number of vouchers
                            final int all_users_count = recycler.getAdapter().getItemCount();

                            // setup textview
                            TextView total_users = (TextView) findViewById(R.id.totalclients);

                            try {
                                total_users.setText(String.valueOf(all_users_count));
                            } catch (Exception a) {
                                Toast.makeText(appContext, a.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                            progress_load.dismiss();
                        }
                        // Runs after either branch, so the dialog closes even when parsing failed.
                        progress_load.dismiss();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged. The list stays empty and no message reaches
                // the user.
                error.printStackTrace();
                progress_load.dismiss();
            }
        }) {
            // No extra headers are sent. Volley sends getParams only as a POST or PUT body, so for
            // this GET the credentials travel in the URL.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                Log.d("parameter_tab", "getParams: " + params);
                return params;
            }
        };
        // A new queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Timeout of 120000 ms, one retry, backoff multiplier 1.0. The retry's timeout becomes
        // 120000 + 120000 × 1.0 = 240000 ms, so a dead server can hold the dialog for about six
        // minutes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(stringRequest);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrame = findViewById(R.id.content_frame);

        getLayoutInflater().inflate(R.layout.activity_users, contentFrame);

        // Set before loadclients below, whose callbacks use appContext for their toasts.
        appContext = this;

        SecurePrefs session_pref = new SecurePrefs(appContext);
        currentActivity = this;
        //setup header
        TextView header = (TextView) findViewById(R.id.activity1);
        header.setText("IAC Management");

        all_users = new ArrayList<>();
        // Initialize RecyclerView
        recycler = (RecyclerView) findViewById(R.id.recyclerView_data);
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        // Starts before the search field is wired. Typing before the reply arrives returns early,
        // because adapter is still null.
        loadclients();

        // input style
        search_input = (EditText) findViewById(R.id.search_input);
        search_icon = (ImageView) findViewById(R.id.searchicon);

        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Runs after every edit and filters from the full list each time, never from
                    // the previous result.
                    filter_clients(s.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reveals the field. Nothing here hides it again.
                search_input.setVisibility(View.VISIBLE);
            }
        });


        add_user = (ImageView) findViewById(R.id.add_user);
        add_user.setVisibility(View.VISIBLE);
        add_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showGenerateDialog();

            }

        });
    }

    public static void showToast(String msg){
        Toast.makeText(appContext,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * String.valueOf turns a null preference into the text "null", which is then sent as is. UTF-8
     * is always available in Java, so the checked exception is only rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * Shows a confirmation built from action_user. No request is made until its apply button is
     * pressed. appContext is the activity itself, which an AlertDialog needs for its window.
     */
    public static void showGenerateDialog() {
        // Create the dialog
        LayoutInflater inflater = LayoutInflater.from(appContext);
        SecurePrefs session_pref = new SecurePrefs(appContext);
        View dialogView = inflater.inflate(R.layout.action_user, null);

        Button actn_renew = dialogView.findViewById(R.id.actn_apply);

        AlertDialog dialog = new AlertDialog.Builder(appContext)
                .create();

        dialog.setTitle("Do you want to generate iac voucher?");
        // Set the custom layout
        dialog.setView(dialogView);
        dialog.show();

        actn_renew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so it cannot be confirmed twice while the request runs.
                dialog.dismiss();

                SecurePrefs sp=new SecurePrefs(appContext);
                String url = sp.getString("default_theme") + "iac/generate_iac"+sp.extension+"?username=%s&password=%s";
                // The template uses %s slots, and String.format fills them with the
                // already-encoded credentials.
                url=String.format(url,encodeParam(sp.getString("username")),encodeParam(sp.getString("password")));

                Request<String> request=new StringRequest(url,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Success expects a JSON object with "message". A non-JSON body or a
                            // missing key toasts the exception text instead, and the screen is not
                            // reloaded.
                            JSONObject json = new JSONObject(response);

                            showToast(json.getString("message"));
                            // The old instance is finished before open starts a new one, so only
                            // one copy stays on the back stack.
                            currentActivity.finish();
                            open(appContext);
                        } catch (Exception a) {
                            showToast(a.getMessage());
                        }
                    }
                },new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error, including timeouts and error status codes, shows
                        // this same text.
                        showToast("No Internet Connection!");
                    }
                });
                RequestQueue requestQueue= Volley.newRequestQueue(appContext);
                // 20000 ms timeout and zero retries, so each action is attempted exactly once.
                request.setRetryPolicy(new DefaultRetryPolicy(20000,0,1));
                requestQueue.add(request);
            }
        });

    }

    /**
     * Sends set_sold for the voucher at once, with no confirmation. Preferences and the queue come
     * from appContext.
     */
    public static void markAsSold(final Context context, String uid) {
        SecurePrefs sp=new SecurePrefs(appContext);
        String url = sp.getString("default_theme") + "iac/set_sold"+sp.extension+"?username=%s&password=%s&uid=%s";
        // The uid is encoded like the credentials, so any character in it stays inside its own
        // parameter.
        url=String.format(url,encodeParam(sp.getString("username")),encodeParam(sp.getString("password")), encodeParam(uid));

        Request<String> request=new StringRequest(url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    showToast(json.getString("message"));
                    currentActivity.finish();
                    open(appContext);
                } catch (Exception a) {
                    showToast(a.getMessage());
                }
            }
        },new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                showToast("No Internet Connection!");
            }
        });
        RequestQueue requestQueue= Volley.newRequestQueue(appContext);
        request.setRetryPolicy(new DefaultRetryPolicy(20000,0,1));
        requestQueue.add(request);

    }

    /**
     * Copies the given text and then toasts that same text as feedback.
     */
    public static void copyToClipboard(String key) {
        ClipboardManager clipboard = (ClipboardManager)
                appContext.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setText(key);

        showToast(key);
    }

    /**
     * Follows the same confirm-then-request pattern as showGenerateDialog, but builds the dialog
     * on the context passed in.
     */
    public static void showDeleteDialog(final Context context, String uid) {
        // Create the dialog
        LayoutInflater inflater = LayoutInflater.from(context);
        SecurePrefs session_pref = new SecurePrefs(context);
        View dialogView = inflater.inflate(R.layout.action_user, null);

        Button actn_renew = dialogView.findViewById(R.id.actn_apply);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .create();

        dialog.setTitle("Do you want to delete this voucher?");
        // Set the custom layout
        dialog.setView(dialogView);
        dialog.show();

        actn_renew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                SecurePrefs sp=new SecurePrefs(appContext);
                String url = sp.getString("default_theme") + "iac/delete_iac"+sp.extension+"?username=%s&password=%s&uid=%s";
                // uid is captured from the method argument when the click handler is created.
                url=String.format(url,encodeParam(sp.getString("username")),encodeParam(sp.getString("password")),encodeParam(uid));

                Request<String> request=new StringRequest(url,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);

                            showToast(json.getString("message"));
                            currentActivity.finish();
                            open(appContext);
                        } catch (Exception a) {
                            showToast(a.getMessage());
                        }
                    }
                },new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        showToast("No Internet Connection!");
                    }
                });
                RequestQueue requestQueue= Volley.newRequestQueue(appContext);
                request.setRetryPolicy(new DefaultRetryPolicy(20000,0,1));
                requestQueue.add(request);
            }
        });
    }

    /**
     * Asks for a client username in a dialog. The clnt_iac text in the shared layout is hidden
     * because it does not apply here.
     */
    public static void showApplyDialog(final Context context, String uid) {
        // Create the custom dialog
        LayoutInflater inflater = LayoutInflater.from(context);
        SecurePrefs session_pref = new SecurePrefs(context);
        View dialogView = inflater.inflate(R.layout.action_apply_iac, null);

        TextInputEditText usrname_input = (TextInputEditText) dialogView.findViewById(R.id.nusername);

        TextView iacText = (TextView) dialogView.findViewById(R.id.clnt_iac);
        iacText.setVisibility(View.GONE);

        Button actn_renew = dialogView.findViewById(R.id.actn_apply);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .create();

        dialog.setTitle("Apply IAC voucher to this user?");
        // Set the custom layout
        dialog.setView(dialogView);
        dialog.show();

        actn_renew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                SecurePrefs sp=new SecurePrefs(appContext);
                String url = sp.getString("default_theme") + "iac/apply_iac"+sp.extension+"?username=%s&password=%s&uid=%s&client=%s";
                // The username is read when apply is pressed, so the latest typed text is sent. An
                // empty field sends an empty client parameter.
                url=String.format(url,encodeParam(sp.getString("username")),encodeParam(sp.getString("password")),encodeParam(uid),encodeParam(usrname_input.getText().toString()));

                Request<String> request=new StringRequest(url,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);

                            showToast(json.getString("message"));
                            // As with the other actions, a success reply finishes and reopens the
                            // screen to show the updated vouchers.
                            currentActivity.finish();

                            open(appContext);
                        } catch (Exception a) {
                            showToast(a.getMessage());
                        }
                    }
                },new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        showToast("No Internet Connection!");
                    }
                });
                RequestQueue requestQueue= Volley.newRequestQueue(appContext);
                request.setRetryPolicy(new DefaultRetryPolicy(20000,0,1));
                requestQueue.add(request);
            }
        });
    }
}
