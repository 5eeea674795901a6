package com.mirevik.jumypanel;

import android.net.Uri;

/**
 * The address of one image to load.
 */
public class ImageRequest {

    public final Uri uri;

    public ImageRequest(Uri uri) {
        this.uri = uri;
    }
}
