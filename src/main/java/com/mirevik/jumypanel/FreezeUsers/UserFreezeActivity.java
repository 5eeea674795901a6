/*
 * Shows the client accounts returned by the server and lets the user search them by username, view
 * one account in a bottom dialog, freeze or unfreeze it, and add a new user. loadUsers builds a
 * GET URL from the base stored in SecurePrefs and the saved credentials, parses the JSON array
 * into ClientAccount objects, sorts them by numeric id with the largest first, and installs a
 * FreezeUsersAdapter. filterUsers then swaps the adapter's items and updates the total count. The
 * static fields appContext and currentActivity are set in onCreate and used by the static helpers,
 * so those helpers need an instance to have been created first. A successful freeze or unfreeze
 * reply finishes and relaunches the screen, which loads the list again.
 */
package com.mirevik.jumypanel.FreezeUsers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.mirevik.jumypanel.ClientAccount;
import com.mirevik.jumypanel.FreezeUsersAdapter;
import com.mirevik.jumypanel.NavDrawerActivity;
import com.mirevik.jumypanel.R;
import com.mirevik.jumypanel.SecurePrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflates its own layout into the navigation drawer's content_frame instead of calling
 * setContentView, so the drawer chrome from NavDrawerActivity stays around it.
 */
public class UserFreezeActivity extends NavDrawerActivity {

    public RecyclerView recyclerView;
    public FreezeUsersAdapter userAdapter;
    /**
     * Static and overwritten by each onCreate, so it always points at the newest instance.
     * showToast, copyToClipboard, showUserDetails and the freeze request all use it, and they
     * throw a NullPointerException if called before any instance exists.
     */
    public static Context appContext;

    /**
     * Holds the full list from the last load. filterUsers always filters this list, not the
     * adapter's current items, so clearing the search text brings every row back.
     */
    public ArrayList<ClientAccount> clientAccounts = new ArrayList<>();
    public EditText searchInput;
    public ImageView searchIcon;

    public ImageView addUserIcon;

    /**
     * The freeze callback finishes this instance just before it launches a fresh one.
     */
    public static NavDrawerActivity currentActivity;
    /**
     * Holds the most recently built details dialog. Each showUserDetails call replaces it with a
     * new Dialog.
     */
    public static Dialog bottomSheetDialog;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, UserFreezeActivity.class));
    }

    /**
     * action is the account's current freeze value. "no" selects the freeze endpoint and the
     * "freeze" title, and any other value selects unfreeze. For example, action "yes" for user
     * "bob" gives the title "Do you want to unfreeze bob ?".
     */
    public static void showFreezeDialog(Context context, String userid, String username, String action) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.action_user, null);
        Button apply = view.findViewById(R.id.actn_apply);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title and view are set on the built dialog, not on the builder, so they must be in
        // place before show() on the next lines.
        AlertDialog dialog = builder.create();
        // "no" means the user is not frozen yet
        dialog.setTitle("Do you want to " + (action.equals("no") ? "freeze" : "unfreeze") + " " + username + " ?\n");
        dialog.setView(view);
        dialog.show();

		apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SecurePrefs prefs = new SecurePrefs(appContext);
                // For a stored base B and extension E, a frozen account yields B + "unfreeze" + E
                // + "?username=…&password=…&uid=…". The stored username and password are
                // Uri-encoded, but userid is inserted exactly as given.
                String url = String.format(
                        (action.equals("no") ? prefs.getString("default_theme") + "freeze" + prefs.extension : prefs.getString("default_theme") + "unfreeze" + prefs.extension) + "?username=%s&password=%s&uid=%s",
                        Uri.encode(prefs.getString("username")),
                        Uri.encode(prefs.getString("password")),
                        userid);

                Request<String> request = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON object with a "message" key. A non-JSON
                            // body or a missing key goes to the catch, which toasts the exception
                            // text and leaves the screen as it is.
                            JSONObject object = new JSONObject(response);
                            showToast(object.getString("message"));
                            // Finishing and relaunching builds a new instance, and its onCreate
                            // calls loadUsers, so the list shows the changed freeze state.
                            currentActivity.finish();
                            launch(appContext);

                        } catch (Exception e) {
                            showToast(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError requestError) {
                        // Every Volley failure shows this same text, including timeouts and HTTP
                        // error statuses.
                        showToast("No Internet Connection!");
                    }
                });
                // Each click creates its own request queue on the shared static context.
                RequestQueue queue = Volley.newRequestQueue(appContext);
                // A 20-second timeout with zero retries, so a timed-out freeze request is not sent
                // again.
                request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
                queue.add(request);

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        // Appends activity_users inside the drawer's content frame, so every findViewById below
        // resolves against that inflated layout.
        getLayoutInflater().inflate(R.layout.activity_users, contentFrameLayout);
        // Each new instance overwrites these statics, which is what the relaunch after a freeze
        // depends on.
        appContext = this;
        currentActivity = this;

        clientAccounts = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_data);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        TextView activityName = findViewById(R.id.activity1);
        activityName.setText("Freeze Users");
        // The load runs asynchronously, so its callback arrives after onCreate has also wired the
        // search field below.
        loadUsers();

        searchInput = findViewById(R.id.search_input);
        searchIcon = findViewById(R.id.searchicon);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do nothing before text is changed
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do nothing while text is changed
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String searchText = editable.toString();
                filterUsers(searchText);
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setVisibility(View.VISIBLE);
            }
        });

        addUserIcon = findViewById(R.id.add_user);
        // The add-user button is hidden on this screen, but its click handler stays wired.
        addUserIcon.setVisibility(View.GONE);
        addUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddUserDialog(UserFreezeActivity.this);
            }
        });
    }


    /**
     * Static pass-through that opens the add-user dialog on the given instance.
     */
    public static void openAddUserDialog(UserFreezeActivity activity) {
        activity.showAddUserDialog();
    }

    /**
     * Static pass-through to addUser, which does the validation and sends the request.
     */
    public static void submitNewUser(UserFreezeActivity activity, String username, String password, String role, int clientrole, int subscription) {
        activity.addUser(username, password, role, clientrole, subscription);
    }

    /**
     * Builds a new Dialog on appContext from bottomsheetlayout and copies the given strings into
     * its read-only fields. Any exception, such as a missing view id or a null argument, is caught
     * and shown as a toast.
     */
    public static void showUserDetails(
            String uid,
            String username,
            String password,
            String duration,
            String loginStatus,
            String expiry,
            String upline,
            String freeze,
            String deviceid) {

        try {
            bottomSheetDialog = new Dialog(appContext);
            bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bottomSheetDialog.setContentView(R.layout.bottomsheetlayout);

            TextInputEditText usernameText = bottomSheetDialog.findViewById(R.id.btm_user);
            TextInputEditText passwordText = bottomSheetDialog.findViewById(R.id.btm_password);
            TextInputEditText expiryText = bottomSheetDialog.findViewById(R.id.btm_expire);
            TextInputEditText statusText = bottomSheetDialog.findViewById(R.id.btm_status);
            TextInputEditText freezeText = bottomSheetDialog.findViewById(R.id.btm_freeze);
            TextInputEditText uplineText = bottomSheetDialog.findViewById(R.id.btm_upline);
            TextInputEditText deviceText = bottomSheetDialog.findViewById(R.id.btm_device);

            usernameText.setText(username);
            passwordText.setText(password);
            expiryText.setText(expiry);
            freezeText.setText(freeze);
            statusText.setText(loginStatus);
            uplineText.setText(upline);
            // An empty device id is shown as "no device". A null deviceid throws here and ends up
            // in the catch below.
            if (deviceid.isEmpty()) {
                deviceText.setText("no device");
            } else {
                deviceText.setText(deviceid);
            }

            // The window styling is applied after show(). It makes the dialog full width and as
            // tall as its content, with a transparent background, a custom animation, and
            // placement at the bottom of the screen.
            bottomSheetDialog.show();
            bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            bottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Static pass-through used by the add-user callback to fetch the list again.
     */
    public static void reloadUsers(UserFreezeActivity activity) {
        activity.loadUsers();
    }

    public static void showToast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the text-only setText API of ClipboardManager, then echoes the copied text in a toast
     * as confirmation.
     */
    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        showToast(text);
    }

    /**
     * Matching is a case-insensitive substring test on the username. For example, "ad" matches
     * "Admin1" because "admin1" contains "ad". The filtered list is built before the null check,
     * so typing before the first load finishes just discards it.
     */
    public void filterUsers(String searchText) {
        ArrayList<ClientAccount> filteredList = new ArrayList<>();
        for (ClientAccount user : clientAccounts) {
            if (user.getUsername().toLowerCase().contains(searchText.toLowerCase()) || user.getUsername().toUpperCase().contains(searchText.toUpperCase())) {
                filteredList.add(user);
            }
        }
        if (userAdapter == null) {
            return;
        }
        userAdapter.setItems(filteredList);

        // The count is read after setItems, so the total shows the number of matches, not the full
        // list size.
        int totalclient = recyclerView.getAdapter().getItemCount();

        TextView clientTotal = (TextView) findViewById(R.id.totalclients);
        // A failure to set the count is caught and ignored.
        try {
            clientTotal.setText(String.valueOf(totalclient));
        } catch (Exception ex) {
            ex.getMessage();
        }

    }

    /**
     * Static accessor for the adapter that loadUsers installs.
     */
    public static FreezeUsersAdapter getUserAdapter(UserFreezeActivity activity) {
        return activity.userAdapter;
    }

    /**
     * Static setter that stores the adapter on the instance and returns it unchanged.
     */
    public static FreezeUsersAdapter setUserAdapter(UserFreezeActivity activity, FreezeUsersAdapter adapter) {
        activity.userAdapter = adapter;
        return adapter;
    }

    /**
     * The format's six %s slots are filled in order: the encoded username and password, then role
     * as upline_id, then client_role, subscription and the device's ANDROID_ID as code. An empty
     * username or password stops the method before any request is sent.
     */
    public final void addUser(String username, String password, String role, int clientrole, int subscription) {
        SecurePrefs prefs = new SecurePrefs(UserFreezeActivity.this);
        String adduser = (prefs.getString("default_theme") + "adduser" + prefs.extension + "?username=%s&password=%s&upline_id=%s&client_role=%s&subscription=%s&code=%s");

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if (username.isEmpty()) {
            showMessage("Please type a username!");
            return;
        } else if (password.isEmpty()) {
            showMessage("Please type a password!");
            return;
        }

        // The two ints are spinner positions formatted by %s. For example, "Reseller" with "1
        // Month Subscription" gives client_role=1&subscription=1, and "Normal" with "Trial 2
        // Hours" gives 0 and 0.
        String url = String.format(adduser, Uri.encode(username), Uri.encode(password), role, clientrole, subscription, androidId);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Success is decided by a substring test on the raw body before any parsing. Both
                // branches toast the server's "message", but only a success reloads the list.
                boolean checkAccount = response.contains("Successfully Added");
                try {
                    if (checkAccount) {
                        JSONObject object = new JSONObject(response);
                        Toast.makeText(UserFreezeActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        reloadUsers(UserFreezeActivity.this);

                    } else {
                        JSONObject object = new JSONObject(response);
                        Toast.makeText(UserFreezeActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception ex) {
                    // A body that is not a JSON object with "message" shows the parser's error
                    // text.
                    showMessage(ex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMessage("No Internet Connection!");
            }
        });
        // This request uses Volley's default retry policy, unlike the freeze and load requests.
        RequestQueue requestQueue = Volley.newRequestQueue(UserFreezeActivity.this);
        requestQueue.add(stringRequest);
    }

    public void showMessage(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The order of the entries in roles and subscriptions fixes the integers sent to the server,
     * so reordering these arrays changes what a choice means.
     */
    public final void showAddUserDialog() {
        SecurePrefs prefs = new SecurePrefs(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.adduser_dialog, null);
        EditText username = dialogView.findViewById(R.id.clientuser);
        EditText password = dialogView.findViewById(R.id.clientpass);
        Spinner clientrole = dialogView.findViewById(R.id.clientrole);
        Spinner subscription = dialogView.findViewById(R.id.subscription);
        Button saveUser = dialogView.findViewById(R.id.saveUser);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.setTitle("Add New User");
        dialog.setView(dialogView);

        String[] roles = new String[]{"Normal", "Reseller"};
        String[] subscriptions = new String[]{"Trial 2 Hours", "1 Month Subscription"};

        ArrayAdapter<String> roleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, roles);
        roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clientrole.setAdapter(roleAdapter);


        ArrayAdapter<String> subsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, subscriptions);
        subsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subscription.setAdapter(subsAdapter);

        dialog.show();
        saveUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clientRoleValue = clientrole.getSelectedItemPosition();
                int subscriptionValue = subscription.getSelectedItemPosition();
                // The stored "session_id" is passed as the role argument, and addUser puts it in
                // the upline_id query parameter.
                String role = prefs.getString("session_id");
                submitNewUser(UserFreezeActivity.this, username.getText().toString(), password.getText().toString(), role, clientRoleValue, subscriptionValue);
                // The dialog closes even when addUser rejects an empty field, so the user only
                // sees that toast and must reopen the dialog.
                dialog.dismiss();
            }
        });
    }


    /**
     * Clears the current list at once and shows a progress dialog that cannot be cancelled. The
     * dialog is dismissed on success, on a JSON parse error and on a network error.
     */
    public final void loadUsers() {
        clientAccounts.clear();
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading..");
        progressDialog.show();

        SecurePrefs prefs = new SecurePrefs(this);
        SecurePrefs securePrefs = new SecurePrefs(this);
        String username = securePrefs.getString("username");
        String password = securePrefs.getString("password");
        // Same base-plus-extension scheme as the other endpoints, with "freeze_users" as the path
        // and the encoded stored credentials as query parameters.
        String apiUrl = prefs.getString("default_theme") + "freeze_users" + prefs.extension + "?username=" + Uri.encode(username) + "&password=" + Uri.encode(password);

        Request<String> stringRequest = new StringRequest(Request.Method.GET, apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("quick_1", "onResponse");
                try {
                    // Replaces the cleared list with a new one, so the adapter built below gets
                    // the new object.
                    clientAccounts = new ArrayList<>();
                    JSONArray users = new JSONArray(response);
                    for (int i = 0; i < users.length(); i++) {
                        ClientAccount clientAccount = new ClientAccount();
                        // Every field is read with getString, so one missing key throws
                        // JSONException. That abandons the whole response, and no adapter is built
                        // from it.
                        JSONObject user = users.getJSONObject(i);
                        clientAccount.setUid(user.getString("user_id"));
                        clientAccount.setUsername(user.getString("username"));
                        clientAccount.setPassword(user.getString("password"));
                        clientAccount.setEmail(user.getString("email"));
                        clientAccount.setCredits(user.getString("credits"));
                        clientAccount.setLoginStatus(user.getString("login_status"));
                        clientAccount.setUpline(user.getString("upline"));
                        clientAccount.setFreeze(user.getString("freeze"));
                        clientAccount.setDeviceId(user.getString("device_id"));
                        clientAccount.setDeviceModel(user.getString("device_model"));
                        clientAccount.setDuration(user.getString("duration"));
                        clientAccount.setUserLevel(user.getString("user_level"));
                        clientAccount.setExpiry(user.getString("expiry"));
                        clientAccounts.add(clientAccount);
                    }

                    // Uids are compared as integers, not strings, so "10" sorts after "7". For
                    // example, ids 3, 10 and 7 sort to 3, 7, 10, and the reverse below turns that
                    // into 10, 7, 3.
                    Collections.sort(clientAccounts, new Comparator<ClientAccount>() {
                        @Override
                        public int compare(ClientAccount o1, ClientAccount o2) {
                            Integer id1 = Integer.valueOf(o1.getUid());
                            Integer id2 = Integer.valueOf(o2.getUid());
                            // Sort in ascending order
                            return id1.compareTo(id2);
                        }
                    });

                    Collections.reverse(clientAccounts);
                    // A new adapter is created on every load over the freshly built list.
                    // filterUsers later replaces its items through setItems.
                    userAdapter = new FreezeUsersAdapter(clientAccounts, UserFreezeActivity.this);
                    getUserAdapter(UserFreezeActivity.this).notifyDataSetChanged();
                    recyclerView.setAdapter(getUserAdapter(UserFreezeActivity.this));

                    // After a load this is the full list size, and filterUsers later overwrites it
                    // with the match count.
                    int totalclient = recyclerView.getAdapter().getItemCount();

                    TextView clientTotal = (TextView) findViewById(R.id.totalclients);
                    try {
                        clientTotal.setText(String.valueOf(totalclient));
                    } catch (Exception ex) {
                        Toast.makeText(UserFreezeActivity.appContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();

            }
        }) {
            // Adds no extra headers to the request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> parms = new HashMap<String, String>();
                return parms;
            }

            // Volley uses getParams only for request bodies, so this GET sends no params from
            // here, and everything travels in the query string built above.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> paramsTab = new HashMap<>();
                final String TAG = "parameter_tab";

                Log.d(TAG, "getParams: " + paramsTab);
                return paramsTab;
            }

        };

        // The application context keeps the queue independent of this activity instance.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        // 120 second timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1f));
        queue.add(stringRequest);

    }
}
