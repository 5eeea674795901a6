package com.mirevik.jumypanel;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Loads images into image views off the main thread: file:///android_asset/ addresses through
 * AssetUriLoader, http and https addresses from the network.
 */
public class ImageLoader {

    public enum LoadSource { DISK, NETWORK }

    public final Context context;
    public final List<ImageRequestHandler> handlers;

    public ImageLoader(Context context) {
        this.context = context;
        this.handlers = Arrays.asList(new AssetUriLoader(context), new NetworkRequestHandler());
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context.getApplicationContext());
    }

    public ImageRequestBuilder load(String path) {
        return new ImageRequestBuilder(this, path);
    }

    /** Opens the image with the first handler that takes its address. */
    public ImageRequestHandler.Result open(ImageRequest request) throws IOException {
        for (ImageRequestHandler handler : handlers) {
            if (handler.canHandle(request)) {
                return handler.load(request, 0);
            }
        }
        throw new IOException("No handler for " + request.uri);
    }

    public static class NetworkRequestHandler extends ImageRequestHandler {

        @Override
        public boolean canHandle(ImageRequest data) {
            String scheme = data.uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme);
        }

        @Override
        public Result load(ImageRequest data, int networkPolicy) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(data.uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + ": " + data.uri);
            }
            return new Result(connection.getInputStream(), LoadSource.NETWORK);
        }
    }
}
