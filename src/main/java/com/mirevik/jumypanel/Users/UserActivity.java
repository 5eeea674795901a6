/*
 * Lists the accounts that the signed-in panel user manages and offers dialogs to add, edit,
 * delete, freeze, reset the device of, extend, and adjust credits or voucher codes for each
 * account. Every server call is a Volley GET whose URL is built from the stored "default_theme"
 * value, an endpoint name and prefs.extension, followed by the stored username and password and
 * the action's own fields, each passed through encodeParam. The static dialog helpers depend on
 * the static appContext and currentActivity fields, which onCreate sets, so onCreate must run
 * before any of them is used. After most actions the response handler calls refreshSession, which
 * logs in again, stores fresh account fields, finishes this activity and starts a new one that
 * reloads the list. Several dialogs hand a spinner choice to their apply button through
 * SecurePrefs keys (creditused, credit_method, selfdur_method, timeadjust) rather than through
 * local variables.
 */
package com.mirevik.jumypanel.Users;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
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
import com.mirevik.jumypanel.UserRecord;
import com.mirevik.jumypanel.DurationAdapter;
import com.mirevik.jumypanel.NavDrawerActivity;
import com.mirevik.jumypanel.R;
import com.mirevik.jumypanel.SecurePrefs;
import com.mirevik.jumypanel.UserListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the navigation drawer screen and inflates its own list layout into the parent's
 * content_frame, so drawer behaviour comes from the superclass and only the user list lives here.
 */
public class UserActivity extends NavDrawerActivity {
    /**
     * Vertical list of accounts; loadUsers attaches a newly built adapter to it after each
     * successful response, so it shows nothing until the first load returns.
     */
    public RecyclerView recyclerView;
    /**
     * Static so that the request callbacks started from static dialog helpers can reach the live
     * screen; reauthenticate finishes this instance before it starts a replacement.
     */
    public static NavDrawerActivity currentActivity=null;
    /**
     * Complete, unfiltered account list. filterUsers always searches this list rather than the
     * adapter's items, so clearing a query brings every row back. loadUsers replaces it with a new
     * list on each response.
     */
    public ArrayList<UserRecord> users = new ArrayList<>();
    /**
     * Holds the most recent details bottom sheet; each call to showUserDetailsDialog builds a new
     * dialog and overwrites this reference.
     */
    public static Dialog currentDialog;
    public EditText searchInput;
    /**
     * Stays null until the first load response arrives; filterUsers checks for null so that typing
     * before then does nothing.
     */
    public UserListAdapter userAdapter;
    public ImageView addUserIcon , sortIcon ,searchIcon;
    /**
     * Set to the activity itself in onCreate, so it is an Activity context that can host
     * AlertDialogs as well as toasts and request queues. The static helpers use it instead of the
     * context they are passed.
     */
    public static Context appContext;
    /**
     * Shared static list that showSelfDurationDialog clears and refills from the stored
     * duration_data JSON each time it opens, so it holds only the entries from the most recent
     * dialog.
     */
    public static ArrayList<JSONObject> durationItems = new ArrayList<JSONObject>();
    /**
     * Static accessor used by loadUsers to read back the adapter it has just stored.
     */
    public static UserListAdapter getUserAdapter(UserActivity activity) {
        return activity.userAdapter;
    }
    /**
     * Stores the adapter on the given activity and returns the same instance so the call can be
     * chained.
     */
    public static UserListAdapter setUserAdapter(UserActivity activity, UserListAdapter adapter) {
        activity.userAdapter = adapter;
        return adapter;
    }
    /**
     * Builds a string of i characters, each drawn uniformly by SecureRandom from a 35-character
     * alphabet of the digits 1 to 9 plus the lowercase letters; the digit zero is never produced.
     * With i = 4, as used by the add-user dialog, there are 35^4 = 1,500,625 possible values. A
     * value of zero gives an empty string, and a negative value makes the StringBuilder
     * constructor throw.
     */
    public static String randomString(int i) {
        String AB = "123456789qwertyuiopasdfghjklzxcvbnm";
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(i);
        for (int j = 0; j < i; j++) {
            sb.append(AB.charAt(random.nextInt(AB.length())));
        }
        return sb.toString();
    }
    /**
     * URL-encodes one query value as UTF-8 form data, so "a b&c" becomes "a+b%26c" and cannot
     * break the query string. Null is returned as null, which String.format then writes into the
     * URL as the text "null". The UTF-8 charset is always present on Java, so the catch only
     * satisfies the checked exception and would return the raw value.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    /**
     * Starts a new UserActivity from any context. reauthenticate uses it to rebuild the screen
     * after the session data changes.
     */
    public static void startUserActivity(Context context) {
        Intent intent = new Intent(context, 	UserActivity.class);
        context.startActivity(intent);
    }
    /**
     * Shows a confirmation whose apply button sends the delete request for the account with the
     * given id. Nothing is sent unless apply is tapped.
     */
    public static void showDeleteUserDialog(Context context, String id, String username) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        SecurePrefs prefs = new SecurePrefs(context);
        // The action_user layout also serves as the confirmation body for device reset and for
        // freeze; only the dialog title tells the three apart.
        View dialogView = layoutInflater.inflate(R.layout.action_user, null);
        Button apply = dialogView.findViewById(R.id.actn_apply);
        AlertDialog appDialog = new AlertDialog.Builder(context).create();
        appDialog.setTitle("Do you want to delete this user?");
        appDialog.setView(dialogView);
        // Showing the dialog before wiring the button is harmless because the listener is attached
        // on the main thread before any tap can be delivered.
        appDialog.show();
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the request goes out, so a slow or failed call leaves
                // no dialog open; the result is reported only by toast.
                appDialog.dismiss();
                SecurePrefs prefs = new SecurePrefs(appContext);
                // The template has three %s slots, filled in order with the signed-in username,
                // the password and the target uid.
                String url = prefs.getString("default_theme") + "delete" + prefs.extension + "?username=%s&password=%s&uid=%s";
                String getUsername = prefs.getString("username");
                String getPassword = prefs.getString("password");
                String uid = id;
                String loadreq = String.format(url, encodeParam(getUsername), encodeParam(getPassword), encodeParam(uid));
                // A StringRequest built without a method argument is a GET, so every parameter
                // travels in the query string built above.
                Request<String> loadRequest = new StringRequest(loadreq, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject getresponse = new JSONObject(response);
                            // The body must be a JSON object with a "message" key; a non-JSON body
                            // or a missing key throws, and the exception text is shown instead.
                            showMessage(getresponse.getString("message"));
                            // Logs in again and restarts the screen so that the list is reloaded
                            // without the deleted account.
                            refreshSession();
                        } catch (Exception e) {
                            showMessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, including timeouts and HTTP error codes from a
                        // reachable server, reports the same connectivity message.
                        showMessage("No Internet Connection!");
                    }
                });
                // A new request queue is created for each call rather than shared across the
                // screen.
                RequestQueue loadqueue = Volley.newRequestQueue(appContext);
                // A 20-second timeout, zero retries and a backoff multiplier of 1.0 mean the
                // request is sent exactly once.
                loadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                loadqueue.add(loadRequest);
            }
        });
    }
    /**
     * Shows the account's current value in the dialog and, on apply, calls iac/set_admin_iac with
     * only the target uid. The account menu routes here only when the signed-in user's level is
     * "Superadmin".
     */
    public static void showIacDialog(Context context,String id, String username, String iac) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        SecurePrefs prefs = new SecurePrefs(context);
        View dialogView = layoutInflater.inflate(R.layout.action_auto_iac, null);
        Button apply = dialogView.findViewById(R.id.actn_apply);
        TextView current = dialogView.findViewById(R.id.clnt_iac);
        AlertDialog appDialog = new AlertDialog.Builder(context).create();
        appDialog.setTitle("Enter IAC voucher code");
        appDialog.setView(dialogView);
        appDialog.show();
        current.setText(iac);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                SecurePrefs prefs = new SecurePrefs(appContext);
                // Unlike showApplyIacDialog, this template has no code slot, so no typed value
                // reaches the server from this dialog.
                String url = prefs.getString("default_theme") + "iac/set_admin_iac" + prefs.extension + "?username=%s&password=%s&uid=%s";
                String getUsername = prefs.getString("username");
                String getPassword = prefs.getString("password");
                String uid = id;
                String loadreq = String.format(url, encodeParam(getUsername), encodeParam(getPassword), encodeParam(uid));
                Request<String> loadRequest = new StringRequest(loadreq, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject getresponse = new JSONObject(response);
                            showMessage(getresponse.getString("message"));
                            refreshSession();
                        } catch (Exception e) {
                            showMessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showMessage("No Internet Connection!");
                    }
                });
                RequestQueue loadqueue = Volley.newRequestQueue(appContext);
                loadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                loadqueue.add(loadRequest);
            }
        });
    }
    /**
     * Extends an account by spending the signed-in user's credits. The category spinner switches
     * the displayed remaining time between the premium and VIP values passed in, and the credit
     * spinner records how many credits to spend in prefs, where apply reads it back.
     */
    public static void showDurationDialog(Context context,String id, String username, String duration , String vip_duration) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        SecurePrefs prefs = new SecurePrefs(context);
        View dialogView = layoutInflater.inflate(R.layout.action_duration, null);

        TextView duration_text = dialogView.findViewById(R.id.sd_dur3);
        Button apply = dialogView.findViewById(R.id.actn_apply);
        Spinner spinner = dialogView.findViewById(R.id.itm_duration);
        AlertDialog appDialog = new AlertDialog.Builder(context).create();
        Spinner category = dialogView.findViewById(R.id.itm_categ);
        List<String> creditList = new ArrayList<>();
        creditList.add("1 Credit");
        creditList.add("2 Credits");
        creditList.add("3 Credits");
        List<String> categories = new ArrayList<>();
        categories.add("premium");
        categories.add("vip");
        // Shows the locally stored credit balance, which refreshSession and the response handler
        // below keep current.
        appDialog.setTitle("Credits: " + prefs.getString("credits")+ " | Username: "+username);
        appDialog.setView(dialogView);
        appDialog.show();
        ArrayAdapter<String> categoryadapter = new ArrayAdapter<>(appContext, android.R.layout.simple_list_item_1, categories);
        categoryadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        category.setAdapter(categoryadapter);
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares against the selected item's text rather than the position: "premium"
                // shows duration, and any other choice, which here can only be "vip", shows
                // vip_duration.
                if(category.getSelectedItem().toString().equals("premium")){
                    duration_text.setText(duration);
                }else{
                    duration_text.setText(vip_duration);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<>(appContext, android.R.layout.simple_list_item_1, creditList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps positions 0, 1 and 2 to 1, 2 and 3 credits. Spinners normally report their
                // initial selection after layout, so creditused usually already holds 1 before the
                // user touches the spinner.
                int selectedItemPosition = spinner.getSelectedItemPosition();
                if (selectedItemPosition == 0) {
                    prefs.putInt("creditused", 1);

                } else if (selectedItemPosition == 1) {
                    prefs.putInt("creditused", 2);
                } else if (selectedItemPosition == 2) {
                    prefs.putInt("creditused", 3);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                SecurePrefs prefs = new SecurePrefs(appContext);
                // Five slots: username, password, uid, the credit count and the category name
                // ("premium" or "vip").
                String url = prefs.getString("default_theme") + "extend" + prefs.extension + "?username=%s&password=%s&uid=%s&duration=%s&categ=%s";
                String getUsername = prefs.getString("username");
                String getPassword = prefs.getString("password");
                String type =  category.getSelectedItem().toString();
                String uid = id;
                // The int fills a %s slot and becomes its decimal text, for example 2 becomes "2";
                // digits need no URL encoding.
                int duration = prefs.getInt("creditused");
                String loadreq = String.format(url, encodeParam(getUsername), encodeParam(getPassword), encodeParam(uid),duration,encodeParam(type));
                Request<String> loadRequest = new StringRequest(loadreq, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject getresponse = new JSONObject(response);
                            // The toast joins "message", "message2" and the remaining balance; if
                            // any of the three keys is missing, the exception text is shown
                            // instead and the balance is not stored.
                            showMessage(getresponse.getString("message")+getresponse.getString("message2")+"\nremaining credits : "+getresponse.getString("credits"));
                            // Saves the server's remaining balance right away so the next dialog
                            // title is correct even before the re-login finishes.
                            prefs.putString("credits",getresponse.getString("credits"));
                            refreshSession();
                        } catch (Exception e) {
                            showMessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showMessage("No Internet Connection!");
                    }
                });
                RequestQueue loadqueue = Volley.newRequestQueue(appContext);
                loadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                loadqueue.add(loadRequest);
            }
        });
    }
    /**
     * Edits the target's username, password, role and, for session id 1 only, upline. The role
     * list and its preselected entry depend on the signed-in user's session id and level.
     */
    public static void showEditInfoDialog(Context context,String id, String username, String password , String role,String upline) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        SecurePrefs prefs = new SecurePrefs(context);
        View dialogView = layoutInflater.inflate(R.layout.action_updateinfos, null);
        Button apply = dialogView.findViewById(R.id.actn_apply);
        com.google.android.material.textfield.TextInputEditText npass = dialogView.findViewById(R.id.npass);
        com.google.android.material.textfield.TextInputEditText nuser = dialogView.findViewById(R.id.nuser);
        com.google.android.material.textfield.TextInputEditText nupline = dialogView.findViewById(R.id.nupline);
        Spinner nrole = dialogView.findViewById(R.id.nrole);
        AlertDialog appDialog = new AlertDialog.Builder(context).create();
        nuser.setText(username);
        npass.setText(password);
        nupline.setText(upline);
        // session_id must be decimal integer text, because parseInt throws otherwise; only id 1
        // sees the upline field.
        if(Integer.parseInt(prefs.getString("session_id"))==1){
            nupline.setVisibility(View.VISIBLE);
        }else{
            nupline.setVisibility(View.GONE);
        }
        String getUserlevel = prefs.getString("user_level");
        String getId = prefs.getString("session_id");
        // The choices grow with rank. Id 1 gets all five roles, Admin gets four, Subadmin three
        // and Reseller two, and any other level gets only Normal. Each list is a prefix of the
        // same order, so an index always names the same role.
        List<String> roles = new ArrayList<>();
        if(Integer.parseInt(getId)==1){
            roles.add("Normal");
            roles.add("Subreseller");
            roles.add("Reseller");
            roles.add("Subadmin");
            roles.add("Admin");
        }
        else if(getUserlevel.equals("Admin")){
            roles.add("Normal");
            roles.add("Subreseller");
            roles.add("Reseller");
            roles.add("Subadmin");
        }
        else if(getUserlevel.equals("Subadmin")){
            roles.add("Normal");
            roles.add("Subreseller");
            roles.add("Reseller");
        }
        else if(getUserlevel.equals("Reseller")){
            roles.add("Normal");
            roles.add("Subreseller");
        }
        else{
            roles.add("Normal");
        }
        appDialog.setTitle("Edit Info");
        appDialog.setView(dialogView);
        appDialog.show();
        ArrayAdapter<String> rolesadapter = new ArrayAdapter<>(appContext, android.R.layout.simple_list_item_1, roles);
        rolesadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nrole.setAdapter(rolesadapter);
        // Preselects the target's current role by index. Because the lists share one order, index
        // 0 is always Normal, 1 Subreseller, 2 Reseller, 3 Subadmin and 4 Admin. A role outside
        // the signed-in user's list leaves the spinner at its default position 0.
        if(Integer.parseInt(getId)==1){
            if(role.contains("Admin")){
                nrole.setSelection(4);
            }else if(role.contains("Subadmin")){
                nrole.setSelection(3);
            }else if(role.contains("Reseller")){
                nrole.setSelection(2);
            }
            else if(role.contains("Subreseller")){
                nrole.setSelection(1);
            }
            else if(role.contains("Normal")){
                nrole.setSelection(0);
            }
        }else{
            // Level-based branches check only the roles that level may assign, so indexes never go
            // past the end of the shorter lists built above.
            if(getUserlevel.equals("Admin")){
                if(role.contains("Subadmin")){
                    nrole.setSelection(3);
                }else if(role.contains("Reseller")){
                    nrole.setSelection(2);
                }
                else if(role.contains("Subreseller")){
                    nrole.setSelection(1);
                }
                else if(role.contains("Normal")){
                    nrole.setSelection(0);
                }
            }
            else if(getUserlevel.equals("Subadmin")){
                if(role.contains("Reseller")){
                    nrole.setSelection(2);
                }else if(role.contains("Subreseller")){
                    nrole.setSelection(1);
                }
                else if(role.contains("Normal")){
                    nrole.setSelection(0);
                }
            }
            else if(getUserlevel.equals("Reseller")){
                if(role.contains("Subreseller")){
                    nrole.setSelection(1);
                }
                else if(role.contains("Normal")){
                    nrole.setSelection(0);
                }
            }
            else if(getUserlevel.equals("Subreseller")){
                if(role.contains("Normal")){
                    nrole.setSelection(0);
                }
            }
        }
        nrole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                nrole.getSelectedItemPosition();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before validation, so an empty password ends the action
                // silently with no request and no message.
                appDialog.dismiss();
                SecurePrefs prefs = new SecurePrefs(appContext);
                // Seven slots, in order: username, password, uid, new password, new username, new
                // role name and new upline.
                String url = prefs.getString("default_theme") + "cpass" + prefs.extension + "?username=%s&password=%s&uid=%s&newpass=%s&newuser=%s&newrole=%s&newupline=%s";
                String getUsername = prefs.getString("username");
                String getPassword = prefs.getString("password");
                String newpass = npass.getText().toString();
                String newusername = nuser.getText().toString();
                String newupline = nupline.getText().toString();
                String newrole =  nrole.getSelectedItem().toString();
                String uid = id;
                // An empty new password stops the update; the other fields may be empty and are
                // sent as empty values.
                if(newpass.isEmpty()){
                    return;
                }
                String loadreq = String.format(url, encodeParam(getUsername), encodeParam(getPassword), encodeParam(uid),encodeParam(newpass),encodeParam(newusername),encodeParam(newrole),encodeParam(newupline));
                Request<String> loadRequest = new StringRequest(loadreq, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject getresponse = new JSONObject(response);
                            showMessage(getresponse.getString("message"));
                            refreshSession();
                        } catch (Exception e) {
                            showMessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showMessage("No Internet Connection!");
                    }
                });
                RequestQueue loadqueue = Volley.newRequestQueue(appContext);
                loadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                loadqueue.add(loadRequest);
            }
        });
    }
    /**
     * Action menu for one account row. Each button closes the menu and opens the matching dialog,
     * passing on the row values it needs, so this method only routes and never calls the server
     * itself.
     */
    public static void showAccountActionDialog(Context context,String id, String username, String password,String freeze,String credit,String role,String duration,String vipduration,String iac,String upline) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        SecurePrefs prefs = new SecurePrefs(context);
        View dialogView = layoutInflater.inflate(R.layout.dialog_action, null);
        Button updatepass = dialogView.findViewById(R.id.atn_pass);
        Button freezeuser = dialogView.findViewById(R.id.atn_freeze);
        Button reset = dialogView.findViewById(R.id.atn_reset);
        Button editduration= dialogView.findViewById(R.id.atn_duration);
        Button selfduration= dialogView.findViewById(R.id.atn_selfduration);
        Button credits= dialogView.findViewById(R.id.atn_credit);
        Button iaccode= dialogView.findViewById(R.id.atn_iac);
        androidx.appcompat.widget.AppCompatButton delete= dialogView.findViewById(R.id.atn_delete);
        AlertDialog appDialog = new AlertDialog.Builder(context).create();
        appDialog.setTitle("Account Action : "+username);
        appDialog.setView(dialogView);
        appDialog.show();
        // Normal accounts get neither the voucher button nor the credits button.
        if(role.equals("Normal")){
            iaccode.setVisibility(View.GONE);
            credits.setVisibility(View.GONE);
        }
        // A signed-in Subreseller never sees the credits button, whatever the target's role.
        if(prefs.getString("user_level").equals("Subreseller")){
            credits.setVisibility(View.GONE);
        }
        // The self-duration button appears unless both of the signed-in user's stored durations
        // begin with "0 Days"; if either has time left, it is shown.
        if(prefs.getString("duration").startsWith("0 Days")
                && prefs.getString("vip_duration").startsWith("0 Days")
        ){
            selfduration.setVisibility(View.GONE);
        }else{
            selfduration.setVisibility(View.VISIBLE);
        }
        updatepass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                // Each handler passes appContext, not the context this menu was opened with, so
                // the next dialog attaches to the activity stored in onCreate.
                showEditInfoDialog(appContext,id,username,password,role,upline);
            }
        });
        freezeuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                showFreezeDialog(appContext,id,username,freeze);
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                showResetDeviceDialog(appContext,id,username);
            }
        });
        editduration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                showDurationDialog(appContext,id,username,duration,vipduration);
            }
        });
        selfduration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                showSelfDurationDialog(appContext,id,username,duration,vipduration);
            }
        });
        iaccode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                // Superadmin goes to the admin voucher dialog, which needs no code; everyone else
                // goes to the code-entry dialog, but only for non-Normal targets. For Normal
                // targets the button is already hidden, so this check is a second guard.
                if(prefs.getString("user_level").equals("Superadmin")){
                    showIacDialog(appContext,id,username,iac);
                }else{
                     if(role.equals("Normal")){
                        showMessage("cannot apply credits to normal user");
                    }else{
                        showApplyIacDialog(appContext,id,username,iac);
                    }
                }

            }
        });
        credits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                // Same Normal-role guard as the voucher button, repeated here because the handler
                // does not rely on the button being hidden.
                if(role.equals("Normal")){
                    showMessage("cannot apply credits to normal user");
                }else{
                    showCreditsDialog(appContext,id,username,credit);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                showDeleteUserDialog(appContext,id,username);

            }
        });
    }
    /**
     * Static bridge to the instance method, used by the add-user icon's click handler.
     */
    public static void openAddUserDialog(UserActivity activity) {
        activity.showAddUserDialog();
    }
    /**
     * Static bridge that forwards the dialog's values to addUser on the given instance.
     */
    public static void addUserFromActivity(UserActivity activity, String username, String password , String id, String role, int subscription) {
        activity.addUser(username, password, id,role,subscription);
    }
    /**
     * Fills a bottom-anchored sheet with one account's details. Any exception, such as one from a
     * null deviceid or a missing view, is caught and shown as a toast instead of crashing.
     */
    public static void showUserDetailsDialog(String code, String username, String password , String duration,String vipduration,String type , String expiry,String upline , String freeze , String deviceid){
        try {
            currentDialog = new Dialog(appContext);
            currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            currentDialog.setContentView(R.layout.bottomsheetlayout);
            EditText editText_username  = currentDialog.findViewById(R.id.btm_user);
            EditText editText_password  = currentDialog.findViewById(R.id.btm_password);
            EditText editText_expiry  = currentDialog.findViewById(R.id.btm_expire);
            EditText editText_type  = currentDialog.findViewById(R.id.btm_status);
            EditText editText_freeze  = currentDialog.findViewById(R.id.btm_freeze);
            EditText editText_upline  = currentDialog.findViewById(R.id.btm_upline);
            EditText editText_device  = currentDialog.findViewById(R.id.btm_device);
            editText_username.setText(username);
            editText_password.setText(password);
            editText_expiry.setText(expiry);
            editText_freeze.setText(freeze);
            editText_type.setText(type);
            editText_upline.setText(upline);
            // An empty device id is shown as "no device" so that the field never appears blank.
            if(deviceid.isEmpty()){
                editText_device.setText("no device");
            }else{
                editText_device.setText(deviceid);
            }
            // The window is styled after show(), giving it full width, wrapped height, a
            // transparent background, the DialogAnimation style and bottom gravity, so it slides
            // up like a bottom sheet.
            currentDialog.show();
            Window window = currentDialog.getWindow();
            // The GridLayout constants are the inherited ViewGroup.LayoutParams values, so this is
            // plain full width by content height.
            window.setLayout(GridLayout.LayoutParams.MATCH_PARENT, GridLayout.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.BOTTOM);

        } catch (Exception e) {
            showMessage(e.getMessage());
        }
    }
    /**
     * Confirmation dialog that, on apply, asks the server to clear the stored device for the given
     * uid, then re-logs in to refresh the list.
     */
    public static void showResetDeviceDialog(Context context, String id, String username) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        SecurePrefs prefs = new SecurePrefs(context);
        View dialogView = layoutInflater.inflate(R.layout.action_user, null);
        Button apply = dialogView.findViewById(R.id.actn_apply);
        AlertDialog appDialog = new AlertDialog.Builder(context).create();
        appDialog.setTitle("Do you want to reset this user's device information?");
        appDialog.setView(dialogView);
        appDialog.show();
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                SecurePrefs prefs = new SecurePrefs(appContext);
                // Three slots: username, password, uid.
                String url = prefs.getString("default_theme") + "devicereset" + prefs.extension + "?username=%s&password=%s&uid=%s";
                String getUsername = prefs.getString("username");
                String getPassword = prefs.getString("password");
                String uid = id;
                String loadreq = String.format(url, encodeParam(getUsername), encodeParam(getPassword), encodeParam(uid));
                Request<String> loadRequest = new StringRequest(loadreq, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject getresponse = new JSONObject(response);
                            showMessage(getresponse.getString("message"));
                            refreshSession();
                        } catch (Exception e) {
                            showMessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showMessage("No Internet Connection!");
                    }
                });
                RequestQueue loadqueue = Volley.newRequestQueue(appContext);
                loadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                loadqueue.add(loadRequest);
            }
        });
    }
    /**
     * Moves credits between the signed-in user and the target. The method spinner stores "add" or
     * "deduct" under credit_method, which apply reads back together with the typed amount.
     */
    public static void showCreditsDialog(Context context,String id, String username, String credits) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        SecurePrefs prefs = new SecurePrefs(context);
        View dialogView = layoutInflater.inflate(R.layout.action_credits, null);
        Button apply = dialogView.findViewById(R.id.actn_apply);
        Spinner methodspinner  = dialogView.findViewById(R.id.itm_credits);
        TextView name  = dialogView.findViewById(R.id.crd_username);
        TextView mycredits  = dialogView.findViewById(R.id.crd_credits);
        TextView cmycredits  = dialogView.findViewById(R.id.crd_mycredits);
        com.google.android.material.textfield.TextInputEditText usercredit = dialogView.findViewById(R.id.crd_addcredits);
        AlertDialog appDialog = new AlertDialog.Builder(context).create();
        name.setText(username);
        // Shows the signed-in user's balance next to the target's balance so that both sides of
        // the transfer are visible.
        cmycredits.setText(prefs.getString("credits"));
        mycredits.setText(credits);
        List<String> method = new ArrayList<>();
        method.add("Add");
        method.add("Subtract");
        appDialog.setTitle("Adjust Credits");
        appDialog.setView(dialogView);
        appDialog.show();
        ArrayAdapter<String> rolesadapter = new ArrayAdapter<>(appContext, android.R.layout.simple_list_item_1, method);
        rolesadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        methodspinner.setAdapter(rolesadapter);
        methodspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedItemPosition = methodspinner.getSelectedItemPosition();
                // Position 0 stores "add" and position 1 stores "deduct"; the spinner's initial
                // selection usually writes "add" before any tap.
                if (selectedItemPosition == 0) {
                    prefs.putString("credit_method","add");
                } else if (selectedItemPosition == 1) {
                    prefs.putString("credit_method","deduct");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                SecurePrefs prefs = new SecurePrefs(appContext);
                String url = prefs.getString("default_theme") + "addcredits" + prefs.extension + "?username=%s&password=%s&uid=%s&method=%s&credits=%s";
                String getUsername = prefs.getString("username");
                String getPassword = prefs.getString("password");
                String method =  prefs.getString("credit_method");
                String mycredit =  prefs.getString("credits");
                // The amount must be non-empty, and the check happens after the dialog has already
                // closed, so failures appear only as toasts.
                if(usercredit.getText().toString().isEmpty()){
                    showMessage("Amount cannot be empty!");
                    return;
                }
                int newcredits = Integer.parseInt(usercredit.getText().toString());
                // Negative amounts are rejected, but zero passes every check below and is sent.
                if(newcredits<0){
                    showMessage("Amount cannot be negative!");
                    return;
                }else {
                    // For "add" the signed-in user's balance must cover the amount: with a balance
                    // of 10, an amount of 12 is refused and 10 is allowed. For "deduct" the
                    // target's balance passed in must cover it instead. Any other method value
                    // skips both checks.
                    if (method.equals("add")){
                        if(Integer.parseInt(mycredit)<newcredits) {
                            showMessage("Amount cannot be zero or negative!");
                            return;
                        }
                    }else if(method.equals("deduct")){
                        if(Integer.parseInt(credits)<newcredits) {
                            showMessage("Amount cannot be zero or negative!");
                            return;
                        }
                    }
                }
                // Five slots: username, password, target id, method and the integer amount, which
                // is written as its decimal text.
                String loadreq = String.format(url, encodeParam(getUsername), encodeParam(getPassword), encodeParam(id),encodeParam(method),newcredits);
                Request<String> loadRequest = new StringRequest(loadreq, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject getresponse = new JSONObject(response);
                            showMessage(getresponse.getString("message"));
                            // The local balance is overwritten only when the message text contains
                            // "successfully", so a refused transfer leaves it untouched.
                            if(getresponse.getString("message").contains("successfully")){
                               prefs.putString("credits",getresponse.getString("credits"));
                            }
                            refreshSession();
                        } catch (Exception e) {
                            showMessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showMessage("No Internet Connection!");
                    }
                });
                RequestQueue loadqueue = Volley.newRequestQueue(appContext);
                loadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                loadqueue.add(loadRequest);
            }
        });
    }
    /**
     * Moves the signed-in user's own remaining time to or from the target. Three spinners feed the
     * apply button: category by position, method through selfdur_method, and amount through
     * timeadjust, which comes from the duration_data JSON saved in onCreate.
     */
    public static void showSelfDurationDialog(Context context,String id, String username, String duration,String vipduration) {
        SecurePrefs prefs = new SecurePrefs(context);
        LayoutInflater builder2 = LayoutInflater.from(context);
        View dialog2 = builder2.inflate(R.layout.action_selfduration, null);
        Button apply = dialog2.findViewById(R.id.actn_apply);
        Spinner category = dialog2.findViewById(R.id.itm_cat);
        Spinner durationspin = dialog2.findViewById(R.id.itm_duration);
        Spinner methodspinner  = dialog2.findViewById(R.id.itm_method);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        TextView daysleft = dialog2.findViewById(R.id.sd_dur);
        TextView daysleft2 = dialog2.findViewById(R.id.sd_dur2);
        List<String> method = new ArrayList<>();
        method.add("Add");
        method.add("Subtract");
        List<String> categories = new ArrayList<>();
        categories.add("premium");
        categories.add("vip");
        dialog.setTitle("Reload Duration | Username: "+username);
        dialog.setView(dialog2);
        dialog.show();
        ArrayAdapter<String> categoryadapter = new ArrayAdapter<>(appContext, android.R.layout.simple_list_item_1, categories);
        categoryadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        category.setAdapter(categoryadapter);
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 shows premium time and position 1 shows VIP time; daysleft holds the
                // signed-in user's stored value and daysleft2 holds the target's value passed in.
                int selectedItemPosition = category.getSelectedItemPosition();
                if (selectedItemPosition == 0) {
                    daysleft2.setText(duration);
                    daysleft.setText(prefs.getString("duration"));
                } else if (selectedItemPosition == 1) {
                    daysleft.setText(prefs.getString("vip_duration"));
                    daysleft2.setText(vipduration);
                }else {
                    return;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter<String> rolesadapter = new ArrayAdapter<>(appContext, android.R.layout.simple_list_item_1, method);
        rolesadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        methodspinner.setAdapter(rolesadapter);
        methodspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same add/deduct mapping as the credits dialog, but stored under its own key,
                // selfdur_method, so the two dialogs do not overwrite each other's choice.
                int selectedItemPosition = methodspinner.getSelectedItemPosition();
                if (selectedItemPosition == 0) {
                    prefs.putString("selfdur_method","add");
                } else if (selectedItemPosition == 1) {
                    prefs.putString("selfdur_method","deduct");
                } else {
                    return;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // duration_data must be a JSON object with a "data" array of objects. If parsing fails,
        // the exception text is toasted and the duration spinner is left without an adapter.
        try {
            durationItems.clear();
            String jsonStr = prefs.getString("duration_data");
            JSONObject jobj = new JSONObject(jsonStr);
            JSONArray arr = jobj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                durationItems.add(json);
            }
            // DurationAdapter renders each JSON entry; notifyDataSetChanged is called after
            // setAdapter and has no visible effect at this point.
            ArrayAdapter<JSONObject> dadapter = new DurationAdapter(appContext, R.id.itm_duration, durationItems);
            durationspin.setAdapter(dadapter);
            dadapter.notifyDataSetChanged();
            durationspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Re-parses the saved JSON on every selection and indexes it by position,
                        // which matches durationItems because both come from the same array in the
                        // same order. The entry's "value" field is what gets sent.
                        JSONObject jobj = new JSONObject(jsonStr);
                        JSONArray arr = jobj.getJSONArray("data");
                        JSONObject obj = arr.getJSONObject(position);
                        prefs.putString("timeadjust", obj.getString("value"));
                    } catch (Exception e) {
                        showMessage(e.getMessage());
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            showMessage(e.getMessage());
        }
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SecurePrefs prefs = new SecurePrefs(appContext);
                // Six slots: username, password, target id, method, the selected "value" and the
                // category.
                String url = prefs.getString("default_theme") + "selfreload" + prefs.extension + "?username=%s&password=%s&uid=%s&method=%s&duration=%s&cat=%s";
                String getUsername = prefs.getString("username");
                String getPassword = prefs.getString("password");
                String method =  prefs.getString("selfdur_method");
                String timeadjust = prefs.getString("timeadjust");
                // The category is sent as its position number, "0" for premium or "1" for VIP,
                // whereas showDurationDialog sends the category name.
                String categs = String.valueOf(category.getSelectedItemPosition());
                String loadreq = String.format(url, encodeParam(getUsername), encodeParam(getPassword), encodeParam(id),encodeParam(method),encodeParam(timeadjust),encodeParam(categs));
                Request<String> loadRequest = new StringRequest(loadreq, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject getresponse = new JSONObject(response);
                            showMessage(getresponse.getString("message"));
                            refreshSession();
                        } catch (Exception e) {
                            showMessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showMessage("No Internet Connection!");
                    }
                });
                RequestQueue loadqueue = Volley.newRequestQueue(appContext);
                loadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                loadqueue.add(loadRequest);
            }
        });
    }
    /**
     * Static bridge that reloads the list on the given instance; addUser calls it after a
     * successful add.
     */
    public static void reloadUsers(UserActivity activity) {
        activity.loadUsers();
    }
    /**
     * Shows the target's current value and a text field; on apply, the typed code is sent to
     * iac/set_iac for that uid, then the session is refreshed.
     */
    public static void showApplyIacDialog(Context context,String id, String username, String iac) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        SecurePrefs prefs = new SecurePrefs(context);
        View dialogView = layoutInflater.inflate(R.layout.action_apply_iac, null);
        Button apply = dialogView.findViewById(R.id.actn_apply);
        com.google.android.material.textfield.TextInputEditText npass = dialogView.findViewById(R.id.nusername);
        TextView current = dialogView.findViewById(R.id.clnt_iac);
        AlertDialog appDialog = new AlertDialog.Builder(context).create();
        appDialog.setTitle("Enter IAC voucher code");
        appDialog.setView(dialogView);
        appDialog.show();
        current.setText(iac);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                SecurePrefs prefs = new SecurePrefs(appContext);
                // Four slots: username, password, uid and the code typed in the field.
                String url = prefs.getString("default_theme") + "iac/set_iac" + prefs.extension + "?username=%s&password=%s&uid=%s&code=%s";
                String getUsername = prefs.getString("username");
                String getPassword = prefs.getString("password");
                String newpass = npass.getText().toString();
                String uid = id;
                String loadreq = String.format(url, encodeParam(getUsername), encodeParam(getPassword), encodeParam(uid), encodeParam(newpass));
                Request<String> loadRequest = new StringRequest(loadreq, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject getresponse = new JSONObject(response);
                            showMessage(getresponse.getString("message"));
                            refreshSession();
                        } catch (Exception e) {
                            showMessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showMessage("No Internet Connection!");
                    }
                });
                RequestQueue loadqueue = Volley.newRequestQueue(appContext);
                loadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                loadqueue.add(loadRequest);
            }
        });
    }
    /**
     * Short toast through the shared appContext, so it works from static callbacks where no
     * instance is at hand.
     */
    public static void showMessage(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Freezes or unfreezes depending on the current flag: the value "no" means the account is not
     * frozen, so both the title and the endpoint become "freeze"; any other value selects
     * "unfreeze".
     */
    public static void showFreezeDialog(Context context,String id, String username,String freeze) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        SecurePrefs prefs = new SecurePrefs(context);
        View dialogView = layoutInflater.inflate(R.layout.action_user, null);
        Button apply = dialogView.findViewById(R.id.actn_apply);
        AlertDialog appDialog = new AlertDialog.Builder(context).create();
        appDialog.setTitle("Do you want to "+( freeze.equals("no")? "freeze" : "unfreeze")+" this user?");
        appDialog.setView(dialogView);
        appDialog.show();
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDialog.dismiss();
                SecurePrefs prefs = new SecurePrefs(appContext);
                // The two templates differ only in the endpoint name, and both have the same three
                // slots (username, password, uid).
                String url = freeze.equals("no") ? prefs.getString("default_theme") + "freeze" + prefs.extension + "?username=%s&password=%s&uid=%s" : prefs.getString("default_theme") + "unfreeze" + prefs.extension + "?username=%s&password=%s&uid=%s";
                String getUsername = prefs.getString("username");
                String getPassword = prefs.getString("password");
                String uid = id;
                String loadreq = String.format(url, encodeParam(getUsername), encodeParam(getPassword), encodeParam(uid));
                Request<String> loadRequest = new StringRequest(loadreq, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject getresponse = new JSONObject(response);
                            showMessage(getresponse.getString("message"));
                            refreshSession();
                        } catch (Exception e) {
                            showMessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showMessage("No Internet Connection!");
                    }
                });
                RequestQueue loadqueue = Volley.newRequestQueue(appContext);
                loadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                loadqueue.add(loadRequest);
            }
        });
    }
    /**
     * Places the given text on the clipboard through the system ClipboardManager, then echoes it
     * in a toast to confirm the copy.
     */
    public static void copyToClipboard(String key) {
        ClipboardManager clipboardManager = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(key);
        showMessage(key);
    }
    /**
     * Single entry point used after every dialog action; it only delegates to reauthenticate.
     */
    public static void refreshSession() {
        reauthenticate();
    }
    // Logs in again with the stored credentials and restarts the activity with fresh account data.
    public static void reauthenticate() {
        SecurePrefs prefs = new SecurePrefs(appContext);
        // Calls the password-update endpoint with the stored password as both the old and new
        // value, so the password stays the same while the response returns the current account
        // fields.
        String url = prefs.getString("default_theme") + "update_password" + prefs.extension + "?username=%s&password=%s&password_two=%s";
        String username =  prefs.getString("username");
        String oldpass = prefs.getString("password");
        String newpass = prefs.getString("password");
        // Without a stored username or password there is nothing to log in with, so the call stops
        // quietly and the screen is not restarted.
        if (username.isEmpty()) {
            return;
        }
        if (oldpass.isEmpty()) {
            return;
        }
        String loadreq = String.format(url, encodeParam(username), encodeParam(oldpass),encodeParam(newpass));
        Request<String> loadRequest = new StringRequest(loadreq, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response must contain the text "Update Success" before it is parsed; an id
                // of "none" then means no account matched, and nothing is stored or restarted.
                if (response.contains("Update Success")) {
                    try {
                        JSONObject getresponse = new JSONObject(response);
                        if (!getresponse.getString("id").equals("none")) {
                            SecurePrefs prefs = new SecurePrefs(appContext);
                            // Stores eleven account fields that the dialogs read later, including
                            // session_id and user_level, which decide the role lists, and credits
                            // and duration, which appear in titles and checks.
                            prefs.putString("username", getresponse.getString("username"));
                            prefs.putString("password", getresponse.getString("password"));
                            prefs.putString("session_id", getresponse.getString("id"));
                            prefs.putString("email", getresponse.getString("email"));
                            prefs.putString("credits", getresponse.getString("credits"));
                            prefs.putString("duration", getresponse.getString("duration"));
                            prefs.putString("vip_duration", getresponse.getString("vip_duration"));
                            prefs.putString("iac_duration", getresponse.getString("iac_duration"));
                            prefs.putString("user_level", getresponse.getString("user_level"));
                            prefs.putString("expiry", getresponse.getString("expiry"));
                            prefs.putString("upline", getresponse.getString("upline"));
                            // The fields are written before the restart so that the new instance's
                            // onCreate and its first load see the fresh values.
                            currentActivity.finish();
                            startUserActivity(appContext);
                        }
                    } catch (Exception e) {
                        showMessage(e.getMessage());
                    }
                } else {
                    showMessage("Please enter valid login information");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMessage("No Internet Connection!");
            }
        });
        RequestQueue loadqueue = Volley.newRequestQueue(appContext);
        loadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        loadqueue.add(loadRequest);
    }
    /**
     * Reads the raw "server" resource one byte at a time into a buffer and decodes it with the
     * platform default charset. On an IOException the stack trace is printed and whatever was read
     * so far is returned. onCreate saves the result as duration_data.
     */
    public String readServerConfig(){
        InputStream inputStream = getResources().openRawResource(R.raw.server);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                outputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toString();
    }
    /**
     * Keeps every account whose lowercased or uppercased username contains the text, or whose
     * level contains it case-sensitively. An empty query matches everything. With the text
     * "Reseller", the level check matches "Reseller" but not "Subreseller", because the latter has
     * a lowercase r, and neither cased username form can contain mixed-case text.
     */
    public void filterUsers(String text) {
        ArrayList<UserRecord> searchdata = new ArrayList<>();
        for (UserRecord s : users) {
            if (s.getUsername().toLowerCase().contains(text) || s.getUsername().toUpperCase().contains(text) || s.getUserLevel().contains(text)) {
                searchdata.add(s);
            }
        }
        // The filtered list is built first, but it is discarded while no adapter exists yet, that
        // is, before the first load response.
        if (userAdapter == null) {
            return;
        }
        userAdapter.setItems(searchdata);
        // The count comes from the adapter after setItems, so the header shows how many rows
        // match, not the total number of accounts.
        int count = recyclerView.getAdapter().getItemCount();
        TextView val = (TextView) findViewById(R.id.totalclients);
        try {
            val.setText(String.valueOf(count));
        } catch (Exception e) {
            Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Creates an account under the given upline id with a role name and a subscription index. The
     * device's ANDROID_ID is sent as the code. On a reply containing "Successfully Added" the list
     * is reloaded; otherwise the server's message is shown.
     */
    public final void addUser(String username, String password , String id, String role, int subscription) {
        SecurePrefs prefs = new SecurePrefs(this);
        String url = prefs.getString("default_theme") + "adduser" + prefs.extension + "?username=%s&password=%s&upline_id=%s&client_role=%s&subscription=%s&code=%s";
        // ANDROID_ID is a per-device identifier read from secure settings; it fills the last slot
        // of the URL.
        String code = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Empty username or password is refused with a toast before any request is built.
        if (username.isEmpty()) {
            showToast("Please type a username!");
            return;
        }
        if (password.isEmpty()) {
            showToast("Please type a password!");
            return;
        }
        // Six slots: username, password, upline id, role, the subscription index (written as its
        // number, 0 or 1) and the device code.
        String loadreq = String.format(url, encodeParam(username),encodeParam(password),encodeParam(id),encodeParam(role),subscription,encodeParam(code));
        Request<String> loadRequest = new StringRequest(loadreq, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Success is decided by a text match on the raw body, not by a JSON field; both
                // branches then parse the body only to show its "message".
                if (response.contains("Successfully Added")) {
                    try {
                        JSONObject getresponse = new JSONObject(response);
                        Toast.makeText(UserActivity.this, getresponse.getString("message"), Toast.LENGTH_SHORT).show();
                        reloadUsers(UserActivity.this);
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                } else {
                    try {
                        JSONObject getresponse = new JSONObject(response);
                        Toast.makeText(UserActivity.this, getresponse.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same message is shown for timeouts and server errors as for a lost
                // connection.
                showToast("No Internet Connection!");
            }
        });
        RequestQueue loadqueue = Volley.newRequestQueue(this);
        loadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        loadqueue.add(loadRequest);
    }
    /**
     * Instance form of showMessage; it also uses appContext rather than this activity.
     */
    public void showToast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Shows the add-user form prefilled with random four-character credentials. It offers the
     * roles the signed-in user may assign and the two subscription packages, then hands the
     * cleaned values to addUser.
     */
    public final void showAddUserDialog() {
        SecurePrefs prefs = new SecurePrefs(this);
        View dialogView = getLayoutInflater().inflate(R.layout.adduser_dialog, null);
        EditText editTextUsername = dialogView.findViewById(R.id.clientuser);
        EditText editTextPassword = dialogView.findViewById(R.id.clientpass);
        Spinner roles = dialogView.findViewById(R.id.clientrole);
        Spinner subs = dialogView.findViewById(R.id.subscription);
        Button btnSaveUser = dialogView.findViewById(R.id.saveUser);
        AlertDialog addUserDialog = new AlertDialog.Builder(this).create();
        addUserDialog.setTitle("Add New User");
        addUserDialog.setView(dialogView);
        String getUserlevel = prefs.getString("user_level");
        String getId = prefs.getString("session_id");
        String getCredits = prefs.getString("credits");
        // Both fields start with independent random values from randomString, so a user can be
        // added without typing anything.
        editTextUsername.setText(randomString(4));
        editTextPassword.setText(randomString(4));
        List<String> rolelist = new ArrayList<>();
        // Same rank rule as the edit dialog: id 1 may create all five roles, and each lower level
        // may create only roles below its own.
        if(Integer.parseInt(getId)==1){
            rolelist.add("Normal");
            rolelist.add("Subreseller");
            rolelist.add("Reseller");
            rolelist.add("Subadmin");
            rolelist.add("Admin");
        }
        else if(Integer.parseInt(getId)!=1 && getUserlevel.equals("Admin")){
            rolelist.add("Normal");
            rolelist.add("Subreseller");
            rolelist.add("Reseller");
            rolelist.add("Subadmin");
        }
        else if(Integer.parseInt(getId)!=1 && getUserlevel.equals("Subadmin")){
            rolelist.add("Normal");
            rolelist.add("Subreseller");
            rolelist.add("Reseller");
        }
        else if(Integer.parseInt(getId)!=1 && getUserlevel.equals("Reseller")){
            rolelist.add("Normal");
            rolelist.add("Subreseller");
        }
        else{
            rolelist.add("Normal");
        }
        List<String> pkgList = new ArrayList<>();
        int credit = Integer.parseInt(getCredits);
        // List order defines the subscription index sent to the server: 0 is Premium Client and 1
        // is VIP Client.
        pkgList.add("Premium Client");
        pkgList.add("VIP Client");
        ArrayAdapter<String> rolesadapter = new ArrayAdapter<>(appContext, android.R.layout.simple_spinner_item, rolelist);
        rolesadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roles.setAdapter(rolesadapter);
        ArrayAdapter<String> dadapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,pkgList);
        dadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subs.setAdapter(dadapter);
        addUserDialog.show();
        btnSaveUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String role = roles.getSelectedItem().toString();
                // The position, not the label, is passed on as the subscription value.
                int none = subs.getSelectedItemPosition();
                String id = prefs.getString("session_id");
                // Spaces and newlines are stripped from both fields, so "ab c\n" is sent as "abc".
                // The signed-in user's session id becomes the upline.
                addUserFromActivity(UserActivity.this,
                        editTextUsername.getText().toString().replaceAll(" ", "").replaceAll("\n", ""),
                        editTextPassword.getText().toString().replaceAll(" ", "").replaceAll("\n", ""),id,role,none);
                // addUser runs first and does its own validation, so an empty field shows a toast
                // and the dialog still closes afterwards.
                addUserDialog.dismiss();
            }
        });
    }
    /**
     * Fetches the signed-in user's accounts, sorts them by numeric id in descending order, and
     * rebuilds the adapter and the count. A progress dialog that cannot be cancelled blocks the
     * screen until either callback dismisses it.
     */
    public final void loadUsers() {
        users.clear();
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading..");
        progressDialog.show();
        SecurePrefs prefs = new SecurePrefs(this);
        SecurePrefs dePrefs = new SecurePrefs(this);
        String loaduser = dePrefs.getString("username");
        String loadpass = dePrefs.getString("password");
        // Built by concatenation rather than String.format, but both values still go through
        // encodeParam.
        String finalUrl = prefs.getString("default_theme") + "users" + prefs.extension + "?username=" + encodeParam(loaduser) + "&password=" + encodeParam(loadpass);
        Request<String> postRequest = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("quick_1", "onResponse received");
                try {
                    // A new list is created so that the adapter built from the previous response
                    // keeps its own list until it is replaced.
                    users = new ArrayList<>();
                    // The body must be a JSON array of objects that each have all thirteen string
                    // keys read below; a missing key throws a JSONException and the list is not
                    // shown.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        UserRecord userRecord = new UserRecord();
                        JSONObject val = array.getJSONObject(i);
                        userRecord.setUsername(val.getString("username"));
                        userRecord.setUserId(val.getString("user_id"));
                        userRecord.setFreeze(val.getString("freeze"));
                        userRecord.setCredits(val.getString("credits"));
                        userRecord.setUpline(val.getString("upline"));
                        userRecord.setUserLevel(val.getString("user_level"));
                        userRecord.setLoginStatus(val.getString("login_status"));
                        userRecord.setDeviceId(val.getString("device_id"));
                        userRecord.setDuration(val.getString("duration"));
                        userRecord.setExpiry(val.getString("expiry"));
                        userRecord.setPassword(val.getString("password"));
                        userRecord.setVipDuration(val.getString("vip_duration"));
                        userRecord.setIacDuration(val.getString("iac_duration"));
                        users.add(userRecord);
                    }
                    // Sort by user id as a number, then reverse for descending order
                    Collections.sort(users, new Comparator<UserRecord>() {
                        @Override
                        public int compare(UserRecord userRecord1, UserRecord userRecord2) {
                            return Integer.valueOf(userRecord1.getUserId()).compareTo(Integer.valueOf(userRecord2.getUserId()));
                        }
                    });
                    Collections.reverse(users);
                    // The adapter is stored on the field that getUserAdapter reads, which is why
                    // the next lines can fetch it back through the static accessor.
                    userAdapter = new UserListAdapter(users, UserActivity.this);
                    getUserAdapter(UserActivity.this).notifyDataSetChanged();
                    recyclerView.setAdapter(getUserAdapter(UserActivity.this));
                    // The total is taken from the freshly attached adapter and written into the
                    // header; if the view is missing, the exception text is toasted.
                    int count = recyclerView.getAdapter().getItemCount();
                    TextView val = (TextView) findViewById(R.id.totalclients);
                    try {
                        val.setText(String.valueOf(count));
                    } catch (Exception e) {
                        Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
            }
        }) {
            // Empty headers and params add nothing; Volley uses getParams only for POST or PUT
            // bodies, so it has no effect on this GET.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                Log.d("parameter_tab", "getParams: " + params);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The user list gets a 120-second timeout with one retry, longer than the 20-second,
        // no-retry policy used by the action requests.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(postRequest);
    }
    /**
     * Opens a role picker that filters the list by writing the chosen role name into the search
     * field; the field's TextWatcher then calls filterUsers. The apply button only closes the
     * dialog.
     */
    public void showSortDialog() {
        LayoutInflater builder2 = LayoutInflater.from(appContext);
        SecurePrefs conf = new SecurePrefs(appContext);
        View dialog2 = builder2.inflate(R.layout.action_sort, null);
        Spinner sort_user = dialog2.findViewById(R.id.sort_user);
        EditText find_input = findViewById(R.id.sort_input);
        EditText search_input = findViewById(R.id.search_input);
        Button apply = dialog2.findViewById(R.id.actn_apply);
        AlertDialog dialog = new AlertDialog.Builder(appContext).create();
        String getUserlevel = conf.getString("user_level");
        String getId = conf.getString("session_id");
        List<String> roles = new ArrayList<>();
        // Offers the same rank-limited role set as the add and edit dialogs, so a user can filter
        // only by roles they are allowed to assign.
        if(Integer.parseInt(getId)==1){
            roles.add("Normal");
            roles.add("Subreseller");
            roles.add("Reseller");
            roles.add("Subadmin");
            roles.add("Admin");
        }
        else if(getUserlevel.equals("Admin")){
            roles.add("Normal");
            roles.add("Subreseller");
            roles.add("Reseller");
            roles.add("Subadmin");
        }
        else if(getUserlevel.equals("Subadmin")){
            roles.add("Normal");
            roles.add("Subreseller");
            roles.add("Reseller");
        }
        else if(getUserlevel.equals("Reseller")){
            roles.add("Normal");
            roles.add("Subreseller");
        }
        else{
            roles.add("Normal");
        }
        dialog.setTitle("My Users");
        dialog.setView(dialog2);
        ArrayAdapter<String> sadapter = new ArrayAdapter<>(appContext, android.R.layout.simple_list_item_1, roles);
        sadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sort_user.setAdapter(sadapter);
        sort_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Filtering happens as each choice is picked, not when apply is tapped. Picking
                // "Admin" shows only Admin-level rows, because "Subadmin" has a lowercase a and
                // does not contain it.
                search_input.setText(sort_user.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        dialog.show();
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Set-up order matters. The content is inflated into the drawer frame first, then the static
     * context and activity are set, so that static helpers and callbacks can use them, and
     * duration_data is saved before loadUsers and any dialog can read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_users, contentFrame);
        // Every later static call depends on this assignment, including showMessage, the dialogs
        // and reauthenticate.
        appContext = UserActivity.this;
        SecurePrefs prefs = new SecurePrefs(appContext);
        currentActivity = this;
        users = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // Saves the raw server resource text under duration_data each time the screen is created,
        // so the self-duration dialog always parses the bundled copy.
        prefs.putString("duration_data",readServerConfig());
        // Fires the first load; the list and count fill in asynchronously when the response
        // arrives.
        loadUsers();
        TextView name = (TextView) findViewById(R.id.activity1);
        name.setText("All Users");
        searchInput = findViewById(R.id.search_input);
        searchIcon = findViewById(R.id.searchicon);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            // Filters on every edit, including text set by code such as the sort dialog or the
            // search icon.
            @Override
            public void afterTextChanged(Editable s) {
                filterUsers(s.toString());
            }
        });
        addUserIcon = findViewById(R.id.add_user);
        addUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserActivity.openAddUserDialog(UserActivity.this);
            }
        });
        sortIcon = findViewById(R.id.sortr);
        sortIcon.setVisibility(View.VISIBLE);
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the role picker hides the free-text field, although the picker still
                // writes its choice into that hidden field.
                showSortDialog();
                searchInput.setVisibility(View.GONE);
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the field again and clearing it fires afterTextChanged with an empty
                // string, which makes filterUsers restore the full list.
                searchInput.setVisibility(View.VISIBLE);
                searchInput.setText("");
            }
        });
    }
}
