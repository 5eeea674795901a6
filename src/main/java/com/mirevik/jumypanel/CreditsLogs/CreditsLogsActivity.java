/*
 * Shows a searchable list of credit log entries fetched from the server as a JSON array. onCreate
 * places the shared users layout in the drawer's content frame, sets up a vertical list and calls
 * loadCreditLogs. On success, loadCreditLogs fills users, installs a new adapter and writes the
 * row count into totalclients. Each edit of the search box calls filterByName, which narrows users
 * by credits_username and hands the subset to the adapter. The adapter field stays null until the
 * first successful response, so a search typed before then changes nothing.
 */
package com.mirevik.jumypanel.CreditsLogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mirevik.jumypanel.CreditsLogsAdapter;
import com.mirevik.jumypanel.NavDrawerActivity;
import com.mirevik.jumypanel.R;
import com.mirevik.jumypanel.SecurePrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditsLogsActivity  extends NavDrawerActivity {

    /**
     * Static, and set in onCreate; the response callback uses it as the context for its Toasts.
     */
    public static Context currentActivity;

    public EditText searchInput;
    public RecyclerView recyclerView;
    public CreditsLogsAdapter adapter;
    public ImageView addUserIcon;
    public ImageView searchIcon;
    /**
     * Holds the full, unfiltered result set. filterByName reads it without changing it, so
     * clearing the search box brings back every row.
     */
    public ArrayList<JSONObject> users = new ArrayList<>();

    public static CreditsLogsAdapter getAdapter(CreditsLogsActivity activity) {
        return activity.adapter;
    }

    /**
     * Returns the same adapter it stores, which lets a caller chain on the result.
     */
    public static CreditsLogsAdapter setAdapter(CreditsLogsActivity activity, CreditsLogsAdapter oo) {
        activity.adapter = oo;
        return oo;
    }


    /**
     * Keeps entries whose credits_username contains the query with case ignored: for example, "ab"
     * matches "Abby" because "abby" contains "ab". An empty query keeps every entry. An entry
     * without credits_username makes getString throw JSONException, which reaches the caller.
     */
    public void filterByName(String query) throws JSONException {
        if (adapter == null) return; // the list has not loaded yet

                ArrayList<JSONObject> filteredUsers = new ArrayList<>();
                for (JSONObject o : users) {

                    if (o.getString("credits_username").toLowerCase().contains(query.toLowerCase()) || o.getString("credits_username").toUpperCase().contains(query.toUpperCase())) {
                        filteredUsers.add(o);


                    }
                }


        adapter.setItems(filteredUsers);
        // The count is read back from the list's adapter after setItems, so the label matches the
        // rows the adapter reports.
        int number_of_users = recyclerView.getAdapter().getItemCount();
        TextView total_clients = (TextView) findViewById(R.id.totalclients);

        try {

            total_clients.setText(String.valueOf(number_of_users));





        }catch (Exception ex){
                ex.getMessage();
        }

    }



    /**
     * Builds the URL from the "default_theme" preference, then "credit_logs", the stored
     * extension, and "?uid=" with the session id, and sends a GET. users is emptied first, so
     * until the response arrives a search matches nothing.
     */
    public final void loadCreditLogs() {

      users.clear();


        // The dialog can't be cancelled, which blocks the screen until the success or error
        // handler dismisses it.
        final ProgressDialog loading_dialog = new ProgressDialog(this);
        loading_dialog.setCancelable(false);
        loading_dialog.setMessage("Loading..");
        loading_dialog.show();


        SecurePrefs pref;
        pref = new SecurePrefs(this);
        SecurePrefs prefs = new SecurePrefs(this);
        final String uid = prefs.getString("session_id");
        final String credits_logs_theme = pref.getString("default_theme") + "credit_logs" + pref.extension;
        final String url = credits_logs_theme + "?uid=" + uid;
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("quick_1", "onResponse: " + response);
                        try {

                            // Replaces the list instead of appending to it, so a reload never
                            // duplicates entries and later searches run over this response only.
                            users = new ArrayList<>();

                            JSONArray jsonArray = new JSONArray(response);


                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject o = jsonArray.getJSONObject(i);
                                    users.add(o);
                                }


                                // A new adapter is built on each load and stored through
                                // setAdapter, which is what makes filterByName stop returning
                                // early.
                                setAdapter(CreditsLogsActivity.this, new CreditsLogsAdapter(users, CreditsLogsActivity.this));
                                getAdapter(CreditsLogsActivity.this).refresh();
                                recyclerView.setAdapter(getAdapter(CreditsLogsActivity.this));

                                int number_of_users = recyclerView.getAdapter().getItemCount();
                                    TextView total_clients = (TextView)findViewById(R.id.totalclients);
                                    try {
                                        total_clients.setText(String.valueOf(number_of_users));
                                    } catch (Exception e) {
                                        Toast.makeText(currentActivity,e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(currentActivity, e.getMessage(), Toast.LENGTH_SHORT).show();

                            loading_dialog.dismiss();
                        }
                        // Dismiss the progress dialog:
                        loading_dialog.dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //Code to stop the loading
                        // when any error occurs.

                        error.printStackTrace();
                        // Network and server errors are only logged here; no message is shown and
                        // the list keeps whatever it last displayed.
                        loading_dialog.dismiss();
                    }
                }) {


            // Returns an empty map, so the request carries no extra headers.
            @Override
            public Map<String,String> getHeaders() {

                HashMap<String,String> headers = new HashMap<>();
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                Log.d("parameter_tab", "getParams: " + params);
                return params;
            }


        };

        // A new queue is created on each call instead of one being shared.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Sets a 3000 ms timeout with one retry. With Volley's DefaultRetryPolicy and a multiplier
        // of 1.0, the retry waits 3000 + 3000 = 6000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                1,
                1.0F));
        requestQueue.add(stringRequest);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);



        FrameLayout contentFrame = (FrameLayout)findViewById(R.id.content_frame);
        // The later lookups, recyclerView_data, activity1, search_input, searchicon, add_user and
        // totalclients, are found in this inflated layout.
        getLayoutInflater().inflate(R.layout.activity_users,contentFrame);


        // Assigned before loadCreditLogs runs, so the callbacks' Toasts have a context.
        currentActivity = this;
        SecurePrefs securePrefs = new SecurePrefs(currentActivity);



        users = new ArrayList<>();


        recyclerView = findViewById(R.id.recyclerView_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), RecyclerView.VERTICAL, false));

        final TextView title = (TextView)findViewById(R.id.activity1);
        title.setText("Credits Logs");

        loadCreditLogs();


        searchInput = (EditText) findViewById(R.id.search_input);


        searchIcon = (ImageView) findViewById(R.id.searchicon);

        // Add a TextChangedListener to the 'searchInput' EditText.
        searchInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {



                    try {
                        // Runs after every change to the text, so each keystroke refilters the
                        // full list.
                        filterByName(s.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }




            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {



            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Tapping the search icon only reveals the input; filtering is driven by the text
                // watcher.
                searchInput.setVisibility(View.VISIBLE);
            }
        });


        addUserIcon = (ImageView) findViewById(R.id.add_user);

        // The add icon is hidden on this screen, and its click handler does nothing.
        addUserIcon.setVisibility(View.GONE);



        addUserIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

            }
        });

    }



}
