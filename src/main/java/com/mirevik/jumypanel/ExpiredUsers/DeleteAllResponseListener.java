/*
 * Success callback for the delete-all request. It expects a JSON object with a message, shows it
 * as a toast, then finishes the current list screen and launches a new one so the list reloads. A
 * parse or lookup failure is shown as a toast instead, and the progress dialog is dismissed in
 * either case.
 */
package com.mirevik.jumypanel.ExpiredUsers;

import com.android.volley.Response;

import org.json.JSONObject;

public class DeleteAllResponseListener implements Response.Listener<String> {
    public final DeleteAllExpiredListener expiredListener;

    public DeleteAllResponseListener(DeleteAllExpiredListener expiredListener) {
        this.expiredListener = expiredListener;
    }

    @Override
    public void onResponse(String response_str) {
        try {
            JSONObject response = new JSONObject(response_str);
            ExpiredUsersActivity.showToast(response.getString("message"));
            ExpiredUsersActivity.activityInstance.finish();
            ExpiredUsersActivity.launch(ExpiredUsersActivity.appContext);
        }
        catch (Exception e) {
            ExpiredUsersActivity.showToast(e.getMessage());
        }
        expiredListener.progressDialog.dismiss();
    }
}
