/*
 * Shows the account's DNS records in a searchable RecyclerView and offers dialogs to create,
 * update and delete them. onCreate stores this activity in the static activeContext and
 * activeActivity fields. showToast, the static dialogs and AddRecordListener all read those
 * fields, so they must run after onCreate. loadRecords fetches the dns_list endpoint into records
 * and builds a fresh DnsListAdapter, and the search box narrows that list through filterRecords.
 * Each write (dns_add, dns_update, dns_delete) is a Volley GET whose URL carries the stored
 * username and password. A parsed reply finishes and restarts the activity, so loadRecords runs
 * again on the new instance.
 */
package com.mirevik.jumypanel.Cloudflare;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mirevik.jumypanel.DnsListAdapter;
import com.mirevik.jumypanel.NavDrawerActivity;
import com.mirevik.jumypanel.SecurePrefs;
import com.mirevik.jumypanel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsActivity extends NavDrawerActivity {

    public EditText searchInput;
    public ImageView searchIcon;
    public ImageView addUserButton;
    public RecyclerView recyclerView;
    public DnsListAdapter adapter;

    /**
     * Static accessors used by the anonymous Volley callback in loadRecords to read and replace
     * the adapter of a given instance.
     */
    public static DnsListAdapter getAdapter(DnsActivity dnsActivity) {
        return dnsActivity.adapter;
    }

    public static DnsListAdapter setAdapter(DnsActivity dnsActivity, DnsListAdapter adapter) {
        dnsActivity.adapter = adapter;
        return adapter;
    }

    /**
     * Used after every write to reopen the screen. The caller has already finished the current
     * instance, so the new one reloads records from the server.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DnsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a confirmation dialog. Only pressing its apply button sends the delete request,
     * identified by recordId as the dns_id parameter.
     */
    public static void showDeleteDialog(final Context context, final String recordId) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final SecurePrefs securePrefs = new SecurePrefs(context);

        View view = inflater.inflate(R.layout.action_user, null);
        Button button = view.findViewById(R.id.actn_apply);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("Do you want to delete this record?");
        dialog.setView(view);
        dialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();

                // The URL is built from the prefs of the static activeContext, not the context
                // argument. Both are the same while this activity is the current one.
                SecurePrefs securePrefs = new SecurePrefs(activeContext);
                String urlTemplate = securePrefs.getString("default_theme") + "dns_delete" + securePrefs.extension + "?username=%s&password=%s&dns_id=%s";

                String url = String.format(urlTemplate, new Object[]{Uri.encode(securePrefs.getString("username")), Uri.encode(securePrefs.getString("password")), Uri.encode(recordId)});

                Request<String> request = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jSONObject = new JSONObject(response);

                            // A false success is reported as a missing record. A reply without a
                            // success key throws and lands in the catch instead.
                            if (jSONObject.getBoolean("success")) {
                                DnsActivity.showToast("success");
                            } else {
                                DnsActivity.showToast("Record does not exist");
                            }

                            // Restart the activity so the list is reloaded
                            DnsActivity.activeActivity.finish();
                            DnsActivity.start(DnsActivity.activeContext);
                        } catch (Exception e) {
                            DnsActivity.showToast(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the create flow, no progress dialog is involved here, so the
                        // error path only shows a toast.
                        DnsActivity.showToast("No Internet Connection!");

                    }
                });
                RequestQueue requestQueue = Volley.newRequestQueue(DnsActivity.activeContext);
                // Sets a 30000 ms timeout with no retry, so the delete is sent once.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
                requestQueue.add(request);
            }
        });
    }

    /**
     * The dialog reuses the create layout but hides the spinner row and shows recordName as fixed
     * text. The IP field starts prefilled with oldIp.
     */
    public static void showUpdateDialog(final Context context, final String recordId, final String recordName, final String oldIp) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final SecurePrefs securePrefs = new SecurePrefs(context);

        View view = inflater.inflate(R.layout.action_dns, null);
        Spinner spinner = (Spinner) view.findViewById(R.id.dns_name);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_dns);
        TextView textView = (TextView) view.findViewById(R.id.name);
        final TextInputEditText textInputEditText = (TextInputEditText) view.findViewById(R.id.dnsip);
        Button button = (Button) view.findViewById(R.id.actn_apply);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        dialog.setTitle("Update Zone Records");
        linearLayout.setVisibility(View.GONE);
        textView.setText(recordName);
        textInputEditText.setText(oldIp);
        dialog.setView(view);
        dialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();

                SecurePrefs securePrefs = new SecurePrefs(activeContext);
                String urlTemplate = securePrefs.getString("default_theme") + "dns_update" + securePrefs.extension + "?username=%s&password=%s&old=%s&new=%s";

                String username = securePrefs.getString("username"),
                        password = securePrefs.getString("password"),
                        ip = textInputEditText.getText().toString();

                // The server receives the previous IP as "old" and the edited field as "new". If
                // the user keeps the prefilled text unchanged, both values are equal.
                String url = String.format(urlTemplate, Uri.encode(username), Uri.encode(password), Uri.encode(oldIp), Uri.encode(ip));
                Request<String> request = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jSONObject = new JSONObject(response);

                            // As with delete, a missing success key throws. The toast then shows
                            // the exception message and the activity is not restarted.
                            if (jSONObject.getBoolean("success")) {
                                DnsActivity.showToast("success");
                            } else {
                                DnsActivity.showToast("update failed");
                            }
                            DnsActivity.activeActivity.finish();
                            DnsActivity.start(DnsActivity.activeContext);
                        } catch (Exception e) {
                            DnsActivity.showToast(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DnsActivity.showToast("No Internet Connection!");

                    }
                });

                RequestQueue requestQueue = Volley.newRequestQueue(DnsActivity.activeContext);

                // Sets a 30000 ms timeout with zero retries, matching the other write requests.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
                requestQueue.add(request);
            }
        });
    }

    /**
     * Set in onCreate and read by every static helper and callback. Until onCreate has run they
     * are null, and showToast or the write callbacks would fail.
     */
    public static Context activeContext;
    public static NavDrawerActivity activeActivity;
    /**
     * The full unfiltered list from the last successful load. filterRecords always filters from
     * this list, never from the adapter's current items.
     */
    public ArrayList<JSONObject> records = new ArrayList<>();

    public static void openCreateDialog(DnsActivity dnsActivity) {
        dnsActivity.showCreateDialog();
    }

    /**
     * Uses the static context, so a toast raised from a callback after a restart appears against
     * the newest instance.
     */
    public static void showToast(String message) {
        Toast.makeText(activeContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps each record whose name or content contains the query as a case-sensitive substring. An
     * empty query matches every record, so clearing the box restores the full list. getString
     * throws JSONException if a record lacks either key, which the caller in onCreate catches.
     */
    public void filterRecords(String query) throws JSONException {
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        Iterator<JSONObject> it = this.records.iterator();
        while (it.hasNext()) {
            JSONObject record = it.next();
            if (record.getString("name").contains(query) || record.getString("content").contains(query)) {
                arrayList.add(record);
            }
        }
        // Before the first load completes there is no adapter, so typing has no visible effect.
        if (this.adapter == null) {
            return;
        }
        this.adapter.setItems(arrayList);
        // The count is read back from the RecyclerView's adapter after setItems. For example, 3
        // matches out of 10 records sets the total label to 3.
        int userCount = this.recyclerView.getAdapter().getItemCount();
        TextView clients = (TextView) findViewById(R.id.totalclients);
        try {
            clients.setText(String.valueOf(userCount));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The progress dialog is shown first and is cancelable. It is handed to AddRecordListener,
     * which dismisses it when the add request finishes. Closing the form without pressing Create
     * leaves the progress dialog up until the user cancels it.
     */
    public final void showCreateDialog() {
        LayoutInflater inflater = LayoutInflater.from(activeContext);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true); // set cancelable to true
        progressDialog.setMessage("Loading.."); // set message
        progressDialog.show(); // show progress dialog

        final SecurePrefs securePrefs = new SecurePrefs(activeContext);


        View view = inflater.inflate(R.layout.action_dns, null);
        Spinner spinner = (Spinner) view.findViewById(R.id.dns_name);
        TextView textView = (TextView) view.findViewById(R.id.name);
        final TextInputEditText textInputEditText = (TextInputEditText) view.findViewById(R.id.dnsip);
        Button button = (Button) view.findViewById(R.id.actn_apply);

        final AlertDialog dialog = new AlertDialog.Builder(activeContext).create();
        // Offers five fixed record names made from the dns string resource with the suffixes 1 to
        // 5. A resource value X gives the entries X1 through X5.
        List arrayList = new ArrayList();
        String string = activeContext.getString(R.string.dns);
        arrayList.add(string + "1");
        arrayList.add(string + "2");
        arrayList.add(string + "3");
        arrayList.add(string + "4");
        arrayList.add(string + "5");
        ArrayAdapter arrayAdapter = new ArrayAdapter(activeContext, android.R.layout.simple_spinner_item, arrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        button.setText("CREATE");
        // The fixed name label is only used by the update dialog. Here the spinner chooses the
        // name instead.
        textView.setVisibility(View.GONE);
        dialog.setTitle("Create DNS record");
        spinner.setEnabled(true);
        dialog.setView(view);
        dialog.show();
        button.setOnClickListener(new AddRecordListener(this, dialog, spinner, textInputEditText, progressDialog));
    }

    /**
     * Not cancelable, so the user cannot interact with the list until the response or error
     * arrives.
     */
    public final void loadRecords() {
        this.records.clear();

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading..");
        progressDialog.show();

        SecurePrefs credentials = new SecurePrefs(this);
        SecurePrefs securePrefs = new SecurePrefs(this);

        final String username = securePrefs.getString("username"),
                password = securePrefs.getString("password");

        // Both credential and URL values come from SecurePrefs. Only the username and password are
        // encoded, not the prefix or extension.
        String serversUrl = credentials.getString("default_theme") + "dns_list" + credentials.extension + "?username=" + Uri.encode(username) + "&password=" + Uri.encode(password);


        Request<String> request = new StringRequest(Request.Method.GET, serversUrl, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                Log.d("quick_1", "onResponse: " + response);
                try {

                    // Replaces the list instead of reusing it, so the adapter and filterRecords
                    // share this new instance.
                    DnsActivity.this.records = new ArrayList<>();
                    // Expects an object with a "result" array. Each element is kept as a raw
                    // JSONObject, and DnsListAdapter and filterRecords read fields from it later.
                    JSONArray jSONArray = new JSONObject(response).getJSONArray("result");

                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i);
                        DnsActivity.this.records.add(jSONObject);
                    }

                    // A new adapter is built on every load. filterRecords later calls setItems on
                    // this same adapter.
                    setAdapter(DnsActivity.this, new DnsListAdapter(DnsActivity.this.records, DnsActivity.this));
                    DnsActivity.getAdapter(DnsActivity.this).notifyDataSetChanged();
                    DnsActivity.this.recyclerView.setAdapter(DnsActivity.getAdapter(DnsActivity.this));

                    DnsActivity.this.recyclerView.getAdapter().getItemCount();

                    TextView activity1 = (TextView) DnsActivity.this.findViewById(R.id.totalclients);
                    TextView totallabel = (TextView) DnsActivity.this.findViewById(R.id.totallabel);

                    try {
                        // The total labels are hidden after each load. filterRecords still writes
                        // the count into the hidden view.
                        totallabel.setVisibility(View.GONE);
                        activity1.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Toast.makeText(activeContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activeContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
                // This runs after both the normal path and the JSONException catch, so the dialog
                // always closes on a response.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error or timeout only logs and closes the dialog. The list stays empty
                // without a message.
                error.printStackTrace();
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                return hashMap;
            }

            @Override
            public Map<String, String> getParams() {
                Map params = new HashMap();
                Log.d("parameter_tab", "getParams: " + params.toString());
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Sets a 3000 ms timeout with one retry. With backoff 1.0 the retry waits 6000 ms, so the
        // dialog can stay up about nine seconds before the error path runs.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        requestQueue.add(request);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_users, frameLayout);
        // Both static fields must be set before loadRecords, because its callbacks and every toast
        // read activeContext.
        activeContext = this;

        SecurePrefs securePrefs = new SecurePrefs(activeContext);
        activeActivity = this;
        this.records = new ArrayList<>();
        this.recyclerView = findViewById(R.id.recyclerView_data);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        ((TextView) findViewById(R.id.activity1)).setText("DNS Management");

        // Runs before the search listener is attached. The adapter is still null until the
        // response arrives, so early typing is ignored by filterRecords.
        loadRecords();

        EditText editText = (EditText) findViewById(R.id.search_input);
        this.searchInput = editText;
        this.searchIcon = (ImageView) findViewById(R.id.searchicon);

        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Each edit refilters the full records list, so deleting characters widens the
                    // results again.
                    DnsActivity.this.filterRecords(editable.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });

        this.searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon only reveals the search field and never hides it again.
                DnsActivity.this.searchInput.setVisibility(View.VISIBLE);
            }
        });

        this.addUserButton = (ImageView) findViewById(R.id.add_user);
        this.addUserButton.setImageResource(R.drawable.ic_addfile);
        this.addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the create dialog, which in turn attaches AddRecordListener to its Create
                // button.
                DnsActivity.openCreateDialog(DnsActivity.this);
            }
        });
    }
}
