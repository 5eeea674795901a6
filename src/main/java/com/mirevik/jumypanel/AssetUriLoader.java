package com.mirevik.jumypanel;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class AssetUriLoader extends ImageRequestHandler {

  public final AssetManager assetManager;

  public AssetUriLoader(Context context) {
    this.assetManager = context.getAssets();
  }

  @Override public boolean canHandle(ImageRequest data) {
    Uri uri = data.uri;
    return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
        && "android_asset".equals(uri.getPathSegments().get(0));
  }

  // Length of the "file:///android_asset/" prefix
  public static final int PATH_PREFIX_LENGTH = 22;

  public static String getAssetPath(ImageRequest data) {
    return data.uri.toString().substring(PATH_PREFIX_LENGTH);
  }

  @Override public ImageRequestHandler.Result load(ImageRequest data, int networkPolicy) throws IOException {
    InputStream is = assetManager.open(getAssetPath(data));
    return new ImageRequestHandler.Result(is, ImageLoader.LoadSource.DISK);
  }

}
