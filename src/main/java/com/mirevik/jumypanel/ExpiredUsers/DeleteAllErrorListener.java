package com.mirevik.jumypanel.ExpiredUsers;

import com.mirevik.jumypanel.Callbacks;
import com.mirevik.jumypanel.RequestError;

public class DeleteAllErrorListener implements Callbacks.ErrorListener {
    public final DeleteAllExpiredListener expiredListener;

    public DeleteAllErrorListener(DeleteAllExpiredListener expiredListener) {
        this.expiredListener = expiredListener;
    }
    @Override
    public void onErrorResponse(RequestError error) {
        ExpiredUsersActivity.showToast("No Internet Connection!");
        expiredListener.progressDialog.dismiss();
    }
}
