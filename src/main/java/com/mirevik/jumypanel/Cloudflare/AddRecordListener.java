/*
 * Handles the Create button of the DNS create dialog by sending the chosen record name and typed
 * IP to the dns_add endpoint through Volley. The progress dialog it receives was already shown by
 * DnsActivity.showCreateDialog, and this listener dismisses it only once a response or error
 * arrives. When the reply parses, DnsActivity is finished and restarted so its list reloads. All
 * feedback goes through DnsActivity's static toast helper, which relies on
 * DnsActivity.activeContext having been set in onCreate.
 */
package com.mirevik.jumypanel.Cloudflare;

import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.mirevik.jumypanel.SecurePrefs;

import org.json.JSONObject;

public class AddRecordListener implements View.OnClickListener {

    public final AlertDialog createDialog;
    public final ProgressDialog progressDialog;
    public final Spinner spinner;
    public final TextInputEditText ipInput;

    public AddRecordListener(DnsActivity activity, AlertDialog appDialog, Spinner spinner, TextInputEditText textInputEditText, ProgressDialog progressDialog) {
        this.createDialog = appDialog;
        this.spinner = spinner;
        this.ipInput = textInputEditText;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onClick(View view) {
        // The form dialog closes at once, but the progress dialog behind it stays up until the
        // request completes.
        this.createDialog.dismiss();
        SecurePrefs securePrefs = new SecurePrefs(DnsActivity.activeContext);
        // The stored "default_theme" value is the URL prefix, and the extension field is appended
        // to the endpoint name. Each user value is passed through Uri.encode, so an & or a space
        // in the password or IP stays inside its own parameter.
        String urlTemplate = securePrefs.getString("default_theme") + "dns_add" + securePrefs.extension + "?username=%s&password=%s&dns_name=%s&dns_ip=%s";
        String url = String.format(urlTemplate, Uri.encode(securePrefs.getString("username")), Uri.encode(securePrefs.getString("password")), Uri.encode(this.spinner.getSelectedItem().toString()), Uri.encode(this.ipInput.getText().toString()));
        Request<String> request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    // getBoolean throws JSONException when the reply has no success key. The catch
                    // then shows that exception's message, and the activity is not restarted.
                    if (jSONObject.getBoolean("success")) {
                        DnsActivity.showToast("success");
                    } else if (response.contains("Record already exists")) {
                        DnsActivity.showToast("Record already exists");
                    } else {
                        DnsActivity.showToast("add record failed");
                    }
                    DnsActivity.activeActivity.finish();
                    DnsActivity.start(DnsActivity.activeContext);
                } catch (Exception e) {
                    DnsActivity.showToast(e.getMessage());
                }
                // This runs after both the normal path and the catch, so the progress dialog also
                // closes on a malformed reply.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DnsActivity.showToast("No Internet Connection!");
                progressDialog.dismiss();
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(DnsActivity.activeContext);
        // Sets a 30000 ms timeout with zero retries, so Volley sends the add request once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

}
