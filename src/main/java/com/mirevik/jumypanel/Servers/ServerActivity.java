/*
 * Shows the list of servers from a remote panel and lets the user search it, install a new server,
 * reinstall one or delete one. onCreate stores the instance in the static currentContext and
 * currentActivity fields, sets up the RecyclerView and calls loadServers. loadServers fetches a
 * JSON array over Volley and wraps it in a ServerAdapter. The base URL, extension and credentials
 * all come from SecurePrefs. The static dialog helpers send GET requests to setup/install or
 * setup/delete. On success each one finishes currentActivity and launches a fresh ServerActivity,
 * and the new instance reloads the list in its onCreate. The static helpers read currentContext,
 * so onCreate must have run at least once before any of them is called.
 */
package com.mirevik.jumypanel.Servers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.mirevik.jumypanel.NavDrawerActivity;
import com.mirevik.jumypanel.R;
import com.mirevik.jumypanel.SecurePrefs;
import com.mirevik.jumypanel.ServerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerActivity extends NavDrawerActivity {
    /**
     * Holds the most recently created instance. Static dialogs, showToast and request queues use
     * it, so it must be set before any of them runs.
     */
    public static Context currentContext;

    /**
     * Tapping this icon only makes searchInput visible. Filtering itself runs from the text
     * watcher.
     */
    public ImageView searchIcon;

    /**
     * Shows a confirmation dialog built from the action_user layout. When the apply button is
     * tapped, the dialog closes and a GET request for the given uid is sent. ctx is used only to
     * inflate and host the dialog. The request, toasts and relaunch all go through currentContext
     * and currentActivity.
     */
    public static void showDeleteDialog(Context ctx, String uid){

        LayoutInflater inflater = LayoutInflater.from(ctx);
        SecurePrefs prefs2 = new SecurePrefs(ctx);
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.action_user, null);
        Button button = dialogView.findViewById(R.id.actn_apply);

        AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        dialog.setTitle("Do you want to delete this server?");
        dialog.setView(dialogView);
        dialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                SecurePrefs prefs = new SecurePrefs(currentContext);
                // Builds base URL + "setup/delete" + extension, then fills the three %s slots in
                // order with Uri-encoded values. For example, a uid of "a b" is sent as "a%20b".
                String requestUrl = String.format(prefs.getString("default_theme") + "setup/delete" + prefs.extension + "?username=%s&password=%s&uid=%s",
                        Uri.encode(prefs.getString("username")),
                        Uri.encode(prefs.getString("password")),
                        Uri.encode(uid)
                );

                Request<String> stringRequest = new StringRequest(requestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try{
                            // The response must be a JSON object with a "message" key. If it is
                            // not, the JSONException is caught, its text is toasted, and the
                            // finish-and-relaunch step is skipped.
                            JSONObject json = new JSONObject(response);
                            showToast(json.getString("message"));

                            // Finishing the current screen and starting a new one is how the list
                            // refreshes after a change.
                            currentActivity.finish();
                            ServerActivity.launch(currentContext);

                        }catch (Exception e){
                            showToast(e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Volley reports timeouts, connection failures and non-2xx HTTP statuses
                        // all through this callback, so every one of them shows this same text.
                        showToast("No Internet Connection!");
                    }
                });

                // Each request gets its own new queue.
                RequestQueue requestQueue = Volley.newRequestQueue(currentContext);
                // Uses a 20-second timeout with zero retries, so exactly one attempt is made.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
                requestQueue.add(stringRequest);
            }
        });

    }

    /**
     * Reuses the install layout, pre-filled for an existing server. The name and IP are filled in
     * and locked. The DNS spinner holds only the passed dns value and is disabled. The user
     * supplies only the server password and a category. The dialog is inflated and shown from
     * currentContext.
     */
    public static void showReinstallDialog(Context ctx, String uid, String serverName, String ip, String dns){

        LayoutInflater inflater = LayoutInflater.from(currentContext);
        SecurePrefs prefs2 = new SecurePrefs(currentContext);
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.action_install, null);

        Button button = dialogView.findViewById(R.id.actn_apply);

        TextInputEditText serverip = dialogView.findViewById(R.id.serverip);
        TextInputEditText servername = dialogView.findViewById(R.id.servername);
        TextInputEditText serverpass = dialogView.findViewById(R.id.serverpass);

        Spinner dnsname = dialogView.findViewById(R.id.dnsname);
        Spinner servercateg = dialogView.findViewById(R.id.servercateg);

        AlertDialog dialog = new AlertDialog.Builder(currentContext).create();

        List<String> dns_list = new ArrayList<>();
        dns_list.add(dns);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(currentContext, android.R.layout.simple_spinner_item, dns_list);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dnsname.setAdapter(spinnerAdapter);

        List<String> categ_list = new ArrayList<>();
        categ_list.add("premium");
        categ_list.add("vip");

        dialog.setTitle("Server Reinstall");
        dialog.setView(dialogView);
        dialog.show();

        // These fields are set after show(). The layout's views exist from inflation, so their
        // order relative to show() does not matter here.
        servername.setText(serverName);
        dnsname.setEnabled(false);
        serverip.setText(ip);
        servername.setEnabled(false);
        dnsname.setEnabled(false);
        serverip.setEnabled(false);

        ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<String>(currentContext,android.R.layout.simple_list_item_1, categ_list);
        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        servercateg.setAdapter(spinnerAdapter2);

        servercateg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                String selection = servercateg.getSelectedItem().toString();
                if(selection.equals("premium")){

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Sends the same setup/install request as showInstallDialog, but with the locked name, IP
        // and DNS values carried over from the existing server.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SecurePrefs prefs = new SecurePrefs(currentContext);

                // The progress dialog cannot be cancelled by the user. Every path out of this
                // handler dismisses it: a failed validation, a response or an error.
                ProgressDialog progressDialog;
                progressDialog = new ProgressDialog(currentContext);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Wait..");
                progressDialog.show();

                // The URL template has seven %s slots. The String.format call further down fills
                // them in this exact order: username, password, ip, pass, name, dnsName, category.
                String requestUrl = prefs.getString("default_theme") + "setup/install" + prefs.extension + "?username=%s&password=%s&ip=%s&pass=%s&name=%s&dnsname=%s&category=%s";
                String username = Uri.encode(prefs.getString("username"));
                String password = Uri.encode(prefs.getString("password"));
                String ip = Uri.encode(serverip.getText().toString());
                String pass = Uri.encode(serverpass.getText().toString());
                String name = Uri.encode(servername.getText().toString());
                String dnsName = Uri.encode(dnsname.getSelectedItem().toString());
                String category = Uri.encode(servercateg.getSelectedItem().toString());

                // These checks run on the encoded strings. An empty field encodes to "", so any
                // blank required field stops here silently and leaves the input dialog open.
                // Category is not checked because it comes from the fixed two-item list.
                if (name.isEmpty()) {
                    progressDialog.dismiss();
                    return;
                }
                if (ip.isEmpty()) {
                    progressDialog.dismiss();
                    return;
                }
                if (pass.isEmpty()) {
                    progressDialog.dismiss();
                    return;
                }
                if (dnsName.isEmpty()) {
                    progressDialog.dismiss();
                    return;
                }
                // The input dialog closes only once every check has passed. A failed check keeps
                // the user's entries in place.
                dialog.dismiss();

                String finalRequestUrl = String.format(requestUrl, username, password, ip, pass, name, dnsName, category);


                Request<String> stringRequest = new StringRequest(finalRequestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // On success, the server's "message" is toasted and the screen restarts. A
                        // body that is not JSON, or has no "message" key, toasts the parse error
                        // instead.
                        try{

                            JSONObject json = new JSONObject(response);
                            showToast(json.getString("message"));

                            currentActivity.finish();
                            ServerActivity.launch(currentContext);

                        }catch (Exception e){
                            showToast(e.getMessage());
                        }

                        // This runs after the try/catch, so the progress dialog closes whether
                        // parsing succeeded or failed.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        showToast("No Internet Connection!");
                    }
                });

                RequestQueue requestQueue = Volley.newRequestQueue(currentContext);
                // Allows 60 seconds for the install call, longer than the 20 seconds for delete,
                // with zero retries, so only one attempt is made.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
                requestQueue.add(stringRequest);
            }
        });

    }

    public ServerAdapter adapter;
    /**
     * Uses the static context so callbacks inside static methods can show messages without holding
     * an activity reference.
     */
    public static void showToast(String s) {
        Toast.makeText(currentContext, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Assigned in onCreate. After a successful install, reinstall or delete, the request callbacks
     * finish this instance before launching a new one.
     */
    public static NavDrawerActivity currentActivity;

    /**
     * Opens an empty installer form. The DNS spinner lists five entries, each made of the
     * R.string.dns text followed by a digit from 1 to 5. The category spinner offers "premium" and
     * "vip". Submitting follows the same validate-then-request flow as showReinstallDialog.
     */
    public static void showInstallDialog() {
        LayoutInflater inflater = LayoutInflater.from(currentContext);
        SecurePrefs prefs2 = new SecurePrefs(currentContext);
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.action_install, null);

        Button button = dialogView.findViewById(R.id.actn_apply);

        TextInputEditText serverip = dialogView.findViewById(R.id.serverip);
        TextInputEditText servername = dialogView.findViewById(R.id.servername);
        TextInputEditText serverpass = dialogView.findViewById(R.id.serverpass);

        Spinner dnsname = dialogView.findViewById(R.id.dnsname);
        Spinner servercateg = dialogView.findViewById(R.id.servercateg);

        AlertDialog dialog = new AlertDialog.Builder(currentContext).create();

        // Each entry is the resource string with a digit appended. For example, position 2 of the
        // list holds that text followed by "3".
        List<String> dns_list = new ArrayList<>();
        dns_list.add(currentContext.getString(R.string.dns) + "1");
        dns_list.add(currentContext.getString(R.string.dns) + "2");
        dns_list.add(currentContext.getString(R.string.dns) + "3");
        dns_list.add(currentContext.getString(R.string.dns) + "4");
        dns_list.add(currentContext.getString(R.string.dns) + "5");
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(currentContext, android.R.layout.simple_spinner_item, dns_list);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dnsname.setAdapter(spinnerAdapter);

        List<String> categ_list = new ArrayList<>();
        categ_list.add("premium");
        categ_list.add("vip");

        dialog.setTitle("Server Installer");
        dialog.setView(dialogView);
        dialog.show();

        ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<String>(currentContext,android.R.layout.simple_list_item_1, categ_list);
        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        servercateg.setAdapter(spinnerAdapter2);

        servercateg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Name, IP and password come from free text here, so the emptiness checks below are what
        // stop a blank submission.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecurePrefs prefs = new SecurePrefs(currentContext);

                ProgressDialog progressDialog;
                progressDialog = new ProgressDialog(currentContext);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Wait..");
                progressDialog.show();

                String requestUrl = prefs.getString("default_theme") + "setup/install" + prefs.extension + "?username=%s&password=%s&ip=%s&pass=%s&name=%s&dnsname=%s&category=%s";
                String username = Uri.encode(prefs.getString("username"));
                String password = Uri.encode(prefs.getString("password"));
                String ip = Uri.encode(serverip.getText().toString());
                String pass = Uri.encode(serverpass.getText().toString());
                String name = Uri.encode(servername.getText().toString());
                String dnsName = Uri.encode(dnsname.getSelectedItem().toString());
                String category = Uri.encode(servercateg.getSelectedItem().toString());

                if (name.isEmpty()) {
                    progressDialog.dismiss();
                    return;
                }
                if (ip.isEmpty()) {
                    progressDialog.dismiss();
                    return;
                }
                if (pass.isEmpty()) {
                    progressDialog.dismiss();
                    return;
                }
                if (dnsName.isEmpty()) {
                    progressDialog.dismiss();
                    return;
                }
                dialog.dismiss();

                // Fills the seven slots in template order. Every value was already Uri-encoded, so
                // characters like '&' or spaces in a password do not split the query string.
                String finalRequestUrl = String.format(requestUrl, username, password, ip, pass, name, dnsName, category);


                Request<String> stringRequest = new StringRequest(finalRequestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try{

                            JSONObject json = new JSONObject(response);
                            showToast(json.getString("message"));

                            currentActivity.finish();
                            ServerActivity.launch(currentContext);

                        }catch (Exception e){
                            showToast(e.getMessage());
                        }

                        // Closes the progress dialog after either the success path or a parse
                        // failure.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        showToast("No Internet Connection!");
                    }
                });

                RequestQueue requestQueue = Volley.newRequestQueue(currentContext);
                // Uses a 60-second timeout and a single attempt, the same as the reinstall
                // request.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
                requestQueue.add(stringRequest);
            }
        });

    }

    public RecyclerView recyclerView;
    /**
     * Starts a new ServerActivity from any context. The callbacks call it right after finishing
     * the old instance, so onCreate runs again and reloads the list.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context,ServerActivity.class);
        context.startActivity(intent);
    }

    public EditText searchInput;

    public ImageView addUserButton;
    /**
     * The full, unfiltered result of the last load. filterServers always searches this list, not
     * the adapter's current items, so clearing the query brings every server back.
     */
    public ArrayList<JSONObject> servers = new ArrayList<>();

    /**
     * Keeps the servers whose server_name contains the query, ignoring case. For example, the
     * query "eu" matches "EU-West" because "eu-west" contains "eu". An empty query matches every
     * item. An item without server_name throws JSONException, which aborts the filter before the
     * adapter is touched.
     */
    public void filterServers(String query) throws JSONException {
        ArrayList<JSONObject> filteredItems = new ArrayList<>();


        for (JSONObject items : servers) {
            if (items.getString("server_name").toLowerCase().contains(query.toLowerCase()) || items.getString("server_name").toUpperCase().contains(query.toUpperCase())) {
                filteredItems.add(items);

            }
        }
        // Before the first load finishes, no adapter exists, so typing in the search box changes
        // nothing.
        if (adapter == null) {
            return;
        }
        adapter.setItems(filteredItems);

        // Reads the count back from the RecyclerView's adapter, which loadServers attached and
        // setItems just updated. Any failure while setting the label is swallowed.
        int itemCount = recyclerView.getAdapter().getItemCount();
        TextView total = findViewById(R.id.totalclients);
        try {
            total.setText(String.valueOf(itemCount));
        } catch (Exception e) {
            String s = e.getMessage();
        }
    }

    /**
     * The assignment expression returns the adapter it stored, so callers can use the result
     * directly.
     */
    public static ServerAdapter setAdapter(ServerActivity serverActivity, ServerAdapter adapter) {

        return serverActivity.adapter = adapter;
    }

    public static ServerAdapter getAdapter(ServerActivity serverActivity) {

        return serverActivity.adapter;
    }

    /**
     * Fetches the server list with a GET request to setup/serverlist, sending the stored username
     * and password as encoded query parameters. A JSON array response replaces servers, gets a new
     * ServerAdapter that is attached to the RecyclerView, and updates the total label. A response
     * that is not an array leaves the current adapter and list unchanged and toasts the parse
     * error.
     */
    public final void loadServers(){

        // Empties the list at once, so a search typed while the request is pending filters
        // nothing.
        servers.clear();

        ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading..");
        progressDialog.show();
        final SecurePrefs prefs = new SecurePrefs(ServerActivity.this);
        SecurePrefs prefs2 = new SecurePrefs(ServerActivity.this);
        prefs2.getString("session_id");

        String username = prefs2.getString("username");
        String password = prefs2.getString("password");
        String requestUrl = prefs.getString("default_theme") + "setup/serverlist" + prefs.extension + "?username=" + Uri.encode(username) + "&password=" + Uri.encode(password);

        // request method 0 (GET)
        Request<String> stringRequest = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("quick_1", "onResponse: " + response);

                try {

                    // A new list is created rather than the old one being reused. filterServers
                    // then searches exactly what the new adapter was built from.
                    servers = new ArrayList<>();
                    JSONArray array = new JSONArray(response);
                    for(int i=0;i<array.length();i++){
                        JSONObject jsonObject = array.getJSONObject(i);
                        servers.add(jsonObject);
                    }

                    // The new adapter is stored on the instance before refresh() and attachment,
                    // so later filter calls reach the adapter that is on screen.
                    setAdapter(ServerActivity.this, new ServerAdapter(servers,ServerActivity.this));
                    getAdapter(ServerActivity.this).refresh();
                    recyclerView.setAdapter(getAdapter(ServerActivity.this));

                    int itemCount = recyclerView.getAdapter().getItemCount();
                    // The total label shows how many rows the attached adapter reports right after
                    // the load.
                    TextView total = findViewById(R.id.totalclients);
                    try{
                        total.setText(String.valueOf(itemCount));
                    }catch (Exception e){
                        Toast.makeText(currentContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(currentContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
                // Runs after both the success path and the catch, so the loading dialog always
                // closes once a response arrives.
                progressDialog.dismiss();

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure only logs the error and closes the dialog. No
                        // message is shown to the user, and the list stays empty.
                        error.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
        ) {
            // Both maps are empty, and a GET request sends no body. Everything the server receives
            // comes from the query string.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                Log.d("parameter_tab", "getParams: " + params);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };



        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Uses a 120-second timeout with one retry and a backoff multiplier of 1.0. Volley raises
        // the timeout by timeout times the multiplier before retrying, so the second attempt waits
        // up to 240 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0F));
        requestQueue.add(stringRequest);

    }

    /**
     * Inflates the activity_users layout into the drawer's content frame, stores the static
     * references, sets up a vertical list and starts the first load. It then wires the search
     * input, the search icon and the add button. The try around loadServers only catches errors
     * thrown while building and queuing the request. Network and parse failures arrive later
     * through the Volley callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_users, contentFrameLayout);

        // This must happen before loadServers and before any dialog can open, because their toasts
        // and callbacks read currentContext and currentActivity.
        currentContext = this;
        SecurePrefs prefs = new SecurePrefs(currentContext);
        currentActivity = this;

        TextView title = findViewById(R.id.activity1);
        title.setText("Server Management");

        servers = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView_data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);


        try {

            loadServers();

        }catch (Exception e){
            e.printStackTrace();
        }

        searchInput = findViewById(R.id.search_input);
        searchIcon = findViewById(R.id.searchicon);


        // Filters again after every edit, so each keystroke rebuilds the adapter's items from the
        // full servers list.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    filterServers(editable.toString());

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setVisibility(View.VISIBLE);
            }
        });

        // The add_user view from the shared layout is given the database icon here and opens the
        // server installer.
        addUserButton = findViewById(R.id.add_user);
        addUserButton.setImageResource(R.drawable.database);

        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInstallDialog();
            }
        });

    }
}
