/*
 * Lists expired users with a name search and offers to delete one user or all of them. onCreate
 * sets the statics appContext and activityInstance, then loadExpiredUsers fetches a JSON array and
 * installs an adapter, and filterUsers narrows that list as the search text changes. Both delete
 * flows confirm in a dialog and send a GET request with the stored credentials. On success they
 * finish activityInstance and launch a new instance, which reloads the list from the server.
 * onCreate must have set the statics before any delete flow or toast helper runs.
 */
package com.mirevik.jumypanel.ExpiredUsers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.mirevik.jumypanel.ExpiredUsersListAdapter;
import com.mirevik.jumypanel.NavDrawerActivity;
import com.mirevik.jumypanel.R;
import com.mirevik.jumypanel.SecurePrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpiredUsersActivity extends NavDrawerActivity {

    /**
     * Static so the static helpers and the delete-all listener classes can reach prefs, queues and
     * toasts; it points at the latest instance.
     */
    public static Context appContext;
    /**
     * The instance that the delete callbacks finish before they relaunch the screen.
     */
    public static NavDrawerActivity activityInstance;


    /**
     * The full result of the last load. filterUsers only reads it, so an empty search brings every
     * user back.
     */
    public ArrayList<JSONObject> users = new ArrayList<>();

    public RecyclerView recyclerView;
    public android.widget.EditText searchInput;
    public ImageView searchIcon;
    public ExpiredUsersListAdapter adapter;
    public ImageView addUserButton;



    /**
     * Starts a new instance. The delete callbacks call it after finishing the old one, so the list
     * is fetched again.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ExpiredUsersActivity.class);
        context.startActivity(intent);
    }

    /**
     * Takes the id of the user to remove; nothing is sent until the form's apply button is
     * pressed. Prefs and the request queue use the static appContext, not the passed context, so
     * onCreate must have run first.
     */
    public static void showDeleteUserDialog(final Context context, final String userId) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        SecurePrefs securePrefs = new SecurePrefs(context);

        View actionForm = layoutInflater.inflate(R.layout.action_user, null);
        Button deleteButton = actionForm.findViewById(R.id.actn_apply);

        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);

        final AlertDialog dialog = dialog_builder.create();

        dialog.setTitle("Do you want to delete this user?");
        dialog.setView(actionForm);
        dialog.show();

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SecurePrefs sessionPrefs = new SecurePrefs(appContext);

                String url = sessionPrefs.getString("default_theme") + "delete_expired" + sessionPrefs.extension
                        + "?username=" + "%s" +
                        "&password=" + "%s" +
                        "&uid=" + "%s";
                // Username, password and user id are each percent-encoded before they fill the
                // placeholders, so spaces or an ampersand stay inside their own query value.
                url = String.format(url,
                        Uri.encode(sessionPrefs.getString("username")),
                        Uri.encode(sessionPrefs.getString("password")),
                        Uri.encode(userId));
                Request<String> jsonObjRequest = new StringRequest(url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response_str) {
                                try {
                                    // A JSON object with a message key counts as success: the
                                    // message is shown and the screen is rebuilt. Any other body,
                                    // or a missing key, shows the exception text and leaves the
                                    // screen as it was.
                                    JSONObject response = new JSONObject(response_str);
                                    showToast(response.getString("message"));
                                    activityInstance.finish();
                                    launch(appContext);
                                }
                                catch (Exception e) {
                                    showToast(e.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                showToast("No Internet Connection!");
                            }
                        });
                RequestQueue requestQueue = Volley.newRequestQueue(appContext);
                // Twenty seconds with zero retries means one attempt only, so a slow server also
                // produces the connection toast.
                jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                        20000,
                        0,
                        1.0F
                ));
                requestQueue.add(jsonObjRequest);

            }
        });
    }
    public static void openDeleteAllDialog(final ExpiredUsersActivity activity) {
        activity.showDeleteAllDialog();
    }
    /**
     * Uses the static appContext, so it only works after onCreate has set it.
     */
    public static void showToast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }



    /**
     * Each username is compared both lowercased and uppercased, so case is ignored; for example
     * "bob" matches "Bob". A user without a username makes getString throw JSONException before
     * the adapter is touched.
     */
    public void filterUsers(String searchText) throws JSONException {
        final ArrayList<JSONObject> filteredList = new ArrayList<>();

        for (JSONObject user : users) {
            if (user.getString("username").toLowerCase().contains(searchText.toLowerCase())
                    || user.getString("username").toUpperCase().contains(searchText.toUpperCase())) {
                filteredList.add(user);
            }
        }

        if (adapter == null) {
            return;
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
     * Builds the delete-all confirmation on appContext, which onCreate sets to this activity. The
     * progress dialog is prepared here but is only shown by DeleteAllExpiredListener once the
     * button is pressed. That listener also passes it to the request callbacks, which dismiss it.
     */
    public final void showDeleteAllDialog() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading..");

        LayoutInflater layoutInflater = LayoutInflater.from(appContext);
        SecurePrefs securePrefs = new SecurePrefs(appContext);

        View actionForm = layoutInflater.inflate(R.layout.action_user, null);
        Button deleteButton = actionForm.findViewById(R.id.actn_apply);

        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(appContext);

        final AlertDialog dialog = dialog_builder.create();

        dialog.setTitle("Do you want to delete all expired user?");
        dialog.setView(actionForm);
        dialog.show();
        // Once the confirmation closes, the loading dialog may be cancelled by the user
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.dismiss();
                progressDialog.setCancelable(true);
            }
        });

        // The listener receives both dialogs so it can close the confirmation and show progress in
        // one step.
        deleteButton.setOnClickListener(new DeleteAllExpiredListener(this, dialog, progressDialog));
    }

    /**
     * Fetches the expired users for the stored account. The progress dialog cannot be cancelled,
     * so it stays up until a callback dismisses it. A successful response replaces users and
     * installs a new adapter.
     */
    public final void loadExpiredUsers() {

        users.clear();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading..");
        progressDialog.show();

        final SecurePrefs sessionPrefs = new SecurePrefs(this);
        SecurePrefs userPrefs = new SecurePrefs(this);

        String session_id = userPrefs.getString("session_id");
        final String username = userPrefs.getString("username");
        final String password = userPrefs.getString("password");

        // The request identifies the account by the encoded username and password read from
        // SecurePrefs.
        String url = sessionPrefs.getString("default_theme") + "expired_users" + sessionPrefs.extension
                + "?username=" + Uri.encode(username)
                + "&password=" + Uri.encode(password);
        Request<String> jsonObjRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response_str) {
                        Log.d("quick_1", "onResponse: " + response_str);
                        try {
                            // Replaced rather than appended to, so a reload never doubles entries.
                            users = new ArrayList<>();
                            JSONArray response = new JSONArray(response_str);
                            for (int n = 0; n < response.length(); n++) {
                                JSONObject object = response.getJSONObject(n);
                                users.add(object);
                            }
                            // Assigning the field is what lets filterUsers get past its null
                            // check.
                            adapter = new ExpiredUsersListAdapter(users, ExpiredUsersActivity.this);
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
                            // A body that is not an array, or an element that is not an object,
                            // ends up here and is shown as a toast.
                            e.printStackTrace();
                            showToast(e.getMessage());
                            progressDialog.dismiss();
                        }
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Network errors and timeouts only close the dialog; the user sees no
                        // message.
                        progressDialog.dismiss();
                    }
                }
        )
        {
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

        // One 120 second attempt plus one retry; with multiplier 1.0 Volley doubles the timeout
        // for the retry to 240 seconds.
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
        // Inflated into content_frame before any of the lookups below.
        getLayoutInflater().inflate(R.layout.activity_users, contentFrameLayout);

        // Both statics are set here, before loadExpiredUsers, because the load callbacks and every
        // delete path read them.
        appContext = this;

        SecurePrefs userPrefs = new SecurePrefs(appContext);
        activityInstance = this;

        users = new ArrayList<>();

        recyclerView =(RecyclerView) findViewById(R.id.recyclerView_data);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(appContext.getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        TextView activity = (TextView) findViewById(R.id.activity1);
        activity.setText("Expired users");
        // Loading starts before the search watcher is attached. Text typed before the response
        // arrives is ignored by the null check in filterUsers.
        loadExpiredUsers();

        searchInput = (android.widget.EditText) findViewById(R.id.search_input);
        searchIcon = (ImageView) findViewById(R.id.searchicon);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(android.text.Editable s) {
                try {
                    // Refilters from the full users list after each edit, so removing characters
                    // widens the result.
                    ExpiredUsersActivity.this.filterUsers(s.toString());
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
        // The layout's add button is reused here as a delete-all button with a delete icon.
        addUserButton.setImageResource(R.drawable.ic_delete);
        addUserButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                openDeleteAllDialog(ExpiredUsersActivity.this);
            }
        });

    }
}
