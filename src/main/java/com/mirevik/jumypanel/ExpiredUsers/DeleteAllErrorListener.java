/*
 * Error callback for the delete-all request. On any Volley failure it shows a connection toast and
 * closes the progress dialog owned by the click listener that sent the request.
 */
package com.mirevik.jumypanel.ExpiredUsers;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class DeleteAllErrorListener implements Response.ErrorListener {
    public final DeleteAllExpiredListener expiredListener;

    public DeleteAllErrorListener(DeleteAllExpiredListener expiredListener) {
        this.expiredListener = expiredListener;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        ExpiredUsersActivity.showToast("No Internet Connection!");
        expiredListener.progressDialog.dismiss();
    }
}
