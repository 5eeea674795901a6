package com.mirevik.jumypanel.ExpiredUsers;

import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;

import com.mirevik.jumypanel.AppDialog;
import com.mirevik.jumypanel.Request;
import com.mirevik.jumypanel.RequestQueue;
import com.mirevik.jumypanel.RetryPolicy;
import com.mirevik.jumypanel.SecurePrefs;
import com.mirevik.jumypanel.StringRequest;
import com.mirevik.jumypanel.Volley;

public class DeleteAllExpiredListener implements View.OnClickListener {
    public final AppDialog dialog;
    public final ProgressDialog progressDialog;

    public DeleteAllExpiredListener(ExpiredUsersActivity activity, AppDialog dialog, ProgressDialog progressDialog) {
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
        url = String.format(url,
                Uri.encode(sessionPrefs.getString("username")),
                Uri.encode(sessionPrefs.getString("password")));
        Request<String> jsonObjRequest = new StringRequest(url,
                new DeleteAllResponseListener(this),
                new DeleteAllErrorListener(this));
        RequestQueue requestQueue = Volley.newRequestQueue(ExpiredUsersActivity.appContext);
        jsonObjRequest.setRetryPolicy(new RetryPolicy(
                20000,
                0,
                1.0F
        ));
        requestQueue.add(jsonObjRequest);

    }
}
