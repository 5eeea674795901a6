package com.mirevik.jumypanel;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;

public class AssetUriLoader extends RequestHandler {

  public final AssetManager assetManager;

  public AssetUriLoader(Context context) {
    this.assetManager = context.getAssets();
  }

  @Override public boolean canHandleRequest(Request data) {
    Uri uri = data.uri;
    return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
        && "android_asset".equals(uri.getPathSegments().get(0));
  }

  // Length of the "file:///android_asset/" prefix
  public static final int PATH_PREFIX_LENGTH = 22;

  public static String getAssetPath(Request data) {
    return data.uri.toString().substring(PATH_PREFIX_LENGTH);
  }

  @Override public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
    // A missing asset makes open throw IOException, which goes up to Picasso as a failed load.
    InputStream is = assetManager.open(getAssetPath(data));
    return new RequestHandler.Result(is, Picasso.LoadedFrom.DISK);
  }

}
