/*
 * Lists deleted user accounts fetched as a JSON array and offers confirm dialogs that permanently
 * delete a user or restore one. onCreate records the activity in two static fields, places the
 * users layout in the drawer frame and calls loadDeletedUsers, which fills users and installs a
 * new adapter. The search box filters by username through filterByName. The static dialog methods
 * send their request with the stored username and password plus the chosen uid. On a reply that
 * parses, they show its message, finish the current screen through instance, and start a fresh
 * one, which reloads the list.
 */
package com.mirevik.jumypanel.DeletedUsers;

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
import com.mirevik.jumypanel.DeletedUsersListAdapter;
import com.mirevik.jumypanel.NavDrawerActivity;
import com.mirevik.jumypanel.R;
import com.mirevik.jumypanel.SecurePrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeletedUsersActivity extends NavDrawerActivity {

    /**
     * Static, and set in onCreate; the dialogs, showToast and launch use it in place of the ctx
     * argument, so they depend on onCreate having run.
     */
    public static Context currentActivity;
    /**
     * Holds the latest DeletedUsersActivity, so a dialog can finish it after a delete or restore
     * succeeds.
     */
    public static NavDrawerActivity instance;

    public EditText searchInput;
    public RecyclerView recyclerView;
    public DeletedUsersListAdapter adapter;
    public ImageView addUserIcon;
    public ImageView searchIcon;
    public ArrayList<JSONObject> users = new ArrayList<>();

    public static DeletedUsersListAdapter getAdapter(DeletedUsersActivity activity) {
        return activity.adapter;
    }

    public static DeletedUsersListAdapter setAdapter(DeletedUsersActivity activity, DeletedUsersListAdapter oo) {
        activity.adapter = oo;
        return oo;
    }

    /**
     * Starts a new DeletedUsersActivity from any context. The dialogs call this right after
     * finishing the old one, which reloads the list from the server.
     */
    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, DeletedUsersActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Shows the action_user layout in a titled dialog. Tapping its apply button closes the dialog
     * and sends a GET to delete_expired_permanent. Nothing is sent if the dialog is dismissed any
     * other way.
     */
    public static void showDeleteDialog(final Context ctx, final String uid) {
        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        final SecurePrefs prefs = new SecurePrefs(ctx);
        View view =  layoutInflater.inflate(R.layout.action_user, null);
        final Button button = (Button) view.findViewById(R.id.actn_apply);
        final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
        alertDialog.setTitle("Do you want to delete this user?");
        alertDialog.setView(view);
        alertDialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                SecurePrefs securePrefs = new SecurePrefs(currentActivity);
                // The username, password and uid are passed through Uri.encode before they fill
                // the %s slots. Characters such as "&", "=" or a space are escaped (for example, a
                // space becomes %20), so each value stays inside its own query parameter.
                final String recoverURL = String.format(securePrefs.getString("default_theme")  + "delete_expired_permanent"+securePrefs.extension+"?username=%s&password=%s&uid=%s", Uri.encode(securePrefs.getString("username")), Uri.encode(securePrefs.getString("password")), Uri.encode(uid));
                Request<String> req = new StringRequest(recoverURL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON object with a "message" key. If parsing
                            // fails or the key is missing, the exception's message is shown
                            // instead, and the screen is neither finished nor relaunched.
                            showToast((new JSONObject(response)).getString("message"));
                            instance.finish();
                            DeletedUsersActivity.launch(currentActivity);
                        } catch (Exception ex) {
                            showToast(ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error, server error responses included, is reported with
                        // this one fixed text.
                        showToast("No Internet Connection!");
                    }
                });

                RequestQueue requestQueue = Volley.newRequestQueue(currentActivity);
                // Sets a 20000 ms timeout and zero retries, so the request is sent only once.
                req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
                requestQueue.add(req);

            }
        });
    }

    /**
     * Follows the same steps as showDeleteDialog with a different title, and targets the
     * restore_deleted endpoint instead of the delete endpoint.
     */
    public static void showRecoverDialog(final Context ctx, final String uid) {
        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        final SecurePrefs prefs = new SecurePrefs(ctx);
        View view =  layoutInflater.inflate(R.layout.action_user, null);
        final Button button = (Button) view.findViewById(R.id.actn_apply);
        final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
        alertDialog.setTitle("Do you want to recover this user?");
        alertDialog.setView(view);
        alertDialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                SecurePrefs securePrefs = new SecurePrefs(currentActivity);
                final String recoverURL = String.format(securePrefs.getString("default_theme")  + "restore_deleted"+securePrefs.extension+"?username=%s&password=%s&uid=%s", Uri.encode(securePrefs.getString("username")), Uri.encode(securePrefs.getString("password")), Uri.encode(uid));
                Request<String> req = new StringRequest(recoverURL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            showToast((new JSONObject(response)).getString("message"));
                            instance.finish();
                            DeletedUsersActivity.launch(currentActivity);
                        } catch (Exception ex) {
                            showToast(ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast("No Internet Connection!");
                    }
                });

                RequestQueue requestQueue = Volley.newRequestQueue(currentActivity);
                req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
                requestQueue.add(req);

            }
        });
    }

    /**
     * Uses the static currentActivity as the context, so it can be called from the static dialog
     * callbacks.
     */
    public static void showToast(String msg) {
        Toast.makeText(currentActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps entries whose username contains the query with case ignored; an empty query keeps all
     * of them. The loop runs before the adapter check, but users is empty until the first load, so
     * that early return skips little work.
     */
    public void filterByName(String query) throws JSONException {

                ArrayList<JSONObject> filteredUsers = new ArrayList<>();
                for (JSONObject o : users) {

                    // An entry without a username field makes getString throw JSONException, which
                    // ends the whole filter pass and reaches the text watcher.
                    if (o.getString("username").toLowerCase().contains(query.toLowerCase()) || o.getString("username").toUpperCase().contains(query.toUpperCase())) {
                        filteredUsers.add(o);


                    }
                }


        if (adapter == null) {
            return;
        }
        adapter.setItems(filteredUsers);
        // The count is read back from the list's adapter after setItems, so the label matches what
        // the adapter reports.
        int number_of_users = recyclerView.getAdapter().getItemCount();
        TextView total_clients = (TextView) findViewById(R.id.totalclients);

        try {

            total_clients.setText(String.valueOf(number_of_users));





        }catch (Exception ex){
                ex.getMessage();
        }

    }



    /**
     * Requests deleted_users, passing the stored username and password as encoded query
     * parameters. users is emptied first, so a search made while the request is pending matches
     * nothing.
     */
    public final void loadDeletedUsers() {

      users.clear();


        // The dialog can't be cancelled; the success or error handler is what closes it.
        final ProgressDialog loading_dialog = new ProgressDialog(this);
        loading_dialog.setCancelable(false);
        loading_dialog.setMessage("Loading..");
        loading_dialog.show();


        SecurePrefs pref;
        pref = new SecurePrefs(this);
        SecurePrefs prefs = new SecurePrefs(this);
        final String uid = prefs.getString("session_id");
        final String username = prefs.getString("username");
        final String password = prefs.getString("password");
        final String credits_logs_theme = pref.getString("default_theme") + "deleted_users" + pref.extension;
        final String url = credits_logs_theme + "?username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("quick_1", "onResponse: " + response);
                        try {

                            // Starts a fresh list for each response so that reloading never
                            // duplicates entries.
                            users = new ArrayList<>();

                            JSONArray jsonArray = new JSONArray(response);


                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject o = jsonArray.getJSONObject(i);
                                    users.add(o);
                                }


                                // A new adapter is built on each load and stored through
                                // setAdapter, which is what allows filterByName to update it.
                                setAdapter(DeletedUsersActivity.this, new DeletedUsersListAdapter(users, DeletedUsersActivity.this));
                                getAdapter(DeletedUsersActivity.this).refresh();
                                recyclerView.setAdapter(getAdapter(DeletedUsersActivity.this));

                                int number_of_users = recyclerView.getAdapter().getItemCount();
                                    TextView total_clients = (TextView)findViewById(R.id.totalclients);
                                    try {
                                        total_clients.setText(String.valueOf(number_of_users));
                                    } catch (Exception e) {
                                        Toast.makeText(currentActivity,e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(e.getMessage());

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
                        // Errors are only logged; no message is shown to the user.
                        loading_dialog.dismiss();
                    }
                }) {


            @Override
            public Map<String,String> getHeaders() {

                // Returns an empty map, so the request carries no extra headers.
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

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Sets a 120000 ms timeout with one retry. With Volley's DefaultRetryPolicy and a
        // multiplier of 1.0, the retry waits 240000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                1,
                1.0F));
        requestQueue.add(stringRequest);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);



        FrameLayout contentFrame = (FrameLayout)findViewById(R.id.content_frame);
        // The views looked up below are all found in this inflated layout.
        getLayoutInflater().inflate(R.layout.activity_users,contentFrame);


        // Both static fields are set before anything can open a dialog, because the dialogs read
        // them when the apply button is tapped.
        currentActivity = this;
        SecurePrefs securePrefs = new SecurePrefs(currentActivity);

        instance = this;

        users = new ArrayList<>();


        recyclerView = findViewById(R.id.recyclerView_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), RecyclerView.VERTICAL, false));

        final TextView title = (TextView)findViewById(R.id.activity1);
        title.setText("Deleted users");

        // The load starts before the search watcher is attached; searches stay ineffective until
        // the response has set the adapter.
        loadDeletedUsers();


        searchInput = (EditText) findViewById(R.id.search_input);


        searchIcon = (ImageView) findViewById(R.id.searchicon);

        // Add a TextChangedListener to the 'searchInput' EditText.
        searchInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {



                    try {
                        // Called after each text change, so every keystroke refilters the full
                        // list.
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

                // The icon only reveals the input; filtering comes from the text watcher.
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
