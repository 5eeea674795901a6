/*
 * Click handler for the delete-all confirmation button. It closes the confirmation, shows the
 * progress dialog it was given and sends one GET request with the stored credentials. The response
 * and error listeners both receive this object, so either one can dismiss that same progress
 * dialog when the request ends.
 */
package com.mirevik.jumypanel.ExpiredUsers;

import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mirevik.jumypanel.SecurePrefs;

public class DeleteAllExpiredListener implements View.OnClickListener {
    public final AlertDialog dialog;
    /**
     * Created by showDeleteAllDialog but not shown there; onClick shows it and the two callbacks
     * dismiss it.
     */
    public final ProgressDialog progressDialog;

    public DeleteAllExpiredListener(ExpiredUsersActivity activity, AlertDialog dialog, ProgressDialog progressDialog) {
        this.dialog = dialog;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        progressDialog.show();
        SecurePrefs sessionPrefs = new SecurePrefs(ExpiredUsersActivity.appContext);

        String url = sessionPrefs.getString("default_theme") + "delete_allexpired" + sessionPrefs.extension
                + "?username=" + "%s" +
                "&password=" + "%s";
        // The username and password are encoded before they fill the placeholders, so reserved
        // characters in either one stay inside their own query value.
        url = String.format(url,
                Uri.encode(sessionPrefs.getString("username")),
                Uri.encode(sessionPrefs.getString("password")));
        Request<String> jsonObjRequest = new StringRequest(url,
                new DeleteAllResponseListener(this),
                new DeleteAllErrorListener(this));
        RequestQueue requestQueue = Volley.newRequestQueue(ExpiredUsersActivity.appContext);
        // Twenty seconds with zero retries means a single attempt.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0F
        ));
        requestQueue.add(jsonObjRequest);

    }
}
