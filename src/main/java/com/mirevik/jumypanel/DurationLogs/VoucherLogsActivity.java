/*
 * Shows a searchable list of duration log entries fetched for the stored session id. onCreate
 * inflates the list layout into content_frame and sets the static context. It then calls
 * loadVoucherLogs, which fetches a JSON array over Volley, stores each element in clients and
 * installs a new adapter. Typing in the search box calls filterClients, which narrows clients by
 * name and hands the subset to that adapter, so search only has an effect once a load has
 * finished. Both paths rewrite the total count label from the adapter's item count.
 */
package com.mirevik.jumypanel.DurationLogs;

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
import com.mirevik.jumypanel.NavDrawerActivity;
import com.mirevik.jumypanel.R;
import com.mirevik.jumypanel.SecurePrefs;
import com.mirevik.jumypanel.VoucherLogsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherLogsActivity extends NavDrawerActivity {

    /**
     * Static so the Volley callbacks can show toasts through it; it holds whichever instance last
     * ran onCreate.
     */
    public static Context appContext;

    /**
     * The full, unfiltered result of the last load. filterClients only reads it, so clearing the
     * search brings every row back.
     */
    public ArrayList<JSONObject> clients = new ArrayList<>();

    public RecyclerView recyclerView;
    public EditText searchInput;
    public ImageView searchIcon;
    public VoucherLogsAdapter adapter;
    public ImageView addUserButton;

    /**
     * Each name is compared both lowercased and uppercased, so case is ignored; for example "ali"
     * matches "Alice" through the lowercase test, and an empty search matches every entry because
     * every string contains "". An entry without client_name makes getString throw JSONException,
     * which stops the filter before the adapter is updated.
     */
    public void filterClients(String searchText) throws JSONException {
        if (adapter == null) return; // the list has not loaded yet
        final ArrayList<JSONObject> filteredList = new ArrayList<>();

        for (JSONObject client : clients) {
            if (client.getString("client_name").toLowerCase().contains(searchText.toLowerCase())
                    || client.getString("client_name").toUpperCase().contains(searchText.toUpperCase())) {
                filteredList.add(client);
            }
        }

        adapter.setItems(filteredList);

        final int total_clients = recyclerView.getAdapter().getItemCount();
        final TextView total_clients_txt = (TextView) findViewById(R.id.totalclients);
        try {
            total_clients_txt.setText(String.valueOf(total_clients));
        }
        catch (Exception e) {
            String err = e.getMessage();
        }
    }


    /**
     * Each call starts a new fetch. The list is emptied, and a progress dialog that cannot be
     * cancelled stays up until a callback dismisses it. A successful response then replaces both
     * clients and the adapter.
     */
    public final void loadVoucherLogs() {

        clients.clear();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading..");
        progressDialog.show();


        final SecurePrefs sessionPrefs = new SecurePrefs(this);
        SecurePrefs userPrefs = new SecurePrefs(this);
        String session_id = userPrefs.getString("session_id");

        String url = sessionPrefs.getString("default_theme") + "voucher_logs" + sessionPrefs.extension + "?uid=" + session_id;
        Request<String> jsonObjRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response_str) {
                        Log.d("quick_1", "onResponse: " + response_str);
                        try {
                            // A new list replaces clients rather than being appended to, so a
                            // response cannot add to entries left from an earlier load.
                            clients = new ArrayList<>();
                            JSONArray response = new JSONArray(response_str);
                            for (int n = 0; n < response.length(); n++) {
                                JSONObject object = response.getJSONObject(n);
                                clients.add(object);
                            }
                            // A new adapter is built on each successful load and kept in the
                            // field, which is what lets filterClients get past its null check.
                            adapter = new VoucherLogsAdapter(clients, VoucherLogsActivity.this);
                            adapter.refresh();
                            recyclerView.setAdapter(adapter);

                            final int total_clients = recyclerView.getAdapter().getItemCount();
                            final TextView total_clients_txt = (TextView) findViewById(R.id.totalclients);
                            try {
                                total_clients_txt.setText(String.valueOf(total_clients));
                            }
                            catch (Exception e) {
                                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e) {
                            // A body that is not a JSON array, or an element that is not an
                            // object, ends up here and is shown as a toast.
                            e.printStackTrace();
                            Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Network failures and timeouts are only logged and close the dialog; the
                        // user sees no message.
                        progressDialog.dismiss();
                    }
                }
        )
        {
            // No extra headers or form parameters are supplied, so the query string carries
            // everything the request sends.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                Log.d("parameter_tab", "getParams: " + params);
                return params;
            }
        };

        // A new queue is created for each load. The policy gives the first attempt 120 seconds and
        // allows one retry; with multiplier 1.0 Volley doubles the timeout, so the retry may wait
        // 240 seconds.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                1,
                1.0F
        ));
        requestQueue.add(jsonObjRequest);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_users, contentFrameLayout);

        // Set before loadVoucherLogs so its callbacks have a context for toasts.
        appContext = this;

        SecurePrefs userPrefs = new SecurePrefs(appContext);
        clients = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_data);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(appContext.getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        TextView activity = (TextView) findViewById(R.id.activity1);
        activity.setText("Duration Logs");

        // Loading starts before the search watcher is attached. Text typed before the response
        // arrives is ignored by the null check in filterClients.
        loadVoucherLogs();

        searchInput = (android.widget.EditText) findViewById(R.id.search_input);
        searchIcon = (ImageView) findViewById(R.id.searchicon);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Runs after every edit and refilters from the full list each time, so
                    // deleting characters widens the results again.
                    VoucherLogsActivity.this.filterClients(s.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setVisibility(View.VISIBLE);
            }
        });


        addUserButton = findViewById(R.id.add_user);
        // The layout's add button is hidden on this screen and its click does nothing.
        addUserButton.setVisibility(View.GONE);
        addUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
        });

    }
}
