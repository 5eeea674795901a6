package com.mirevik.jumypanel;

import android.content.Context;

public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
