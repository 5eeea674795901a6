package com.mirevik.jumypanel.ExpiredUsers;

import com.mirevik.jumypanel.Callbacks;

import org.json.JSONObject;

public class DeleteAllResponseListener implements Callbacks.ResponseListener<String> {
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
