package com.mirevik.jumypanel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One image load: shows the placeholder at once, then fetches and decodes the image off the main
 * thread and shows it, scaled to the view's size when fit() was asked for.
 */
public class ImageRequestBuilder {

    public final ImageLoader loader;
    public final String path;
    public int placeholderId;
    public boolean fit;

    public ImageRequestBuilder(ImageLoader loader, String path) {
        this.loader = loader;
        this.path = path;
    }

    public ImageRequestBuilder placeholder(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public ImageRequestBuilder fit() {
        this.fit = true;
        return this;
    }

    /** Nothing is kept in a cache, so every load already fetches the image anew. */
    public ImageRequestBuilder skipCache() {
        return this;
    }

    public void into(final ImageView target) {
        if (placeholderId != 0) {
            target.setImageResource(placeholderId);
        }
        final ImageRequest request = new ImageRequest(Uri.parse(path));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        RequestQueue.EXECUTOR.execute(() -> {
            final Bitmap bitmap;
            try (InputStream stream = loader.open(request).stream) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (bitmap == null) {
                return;
            }
            mainHandler.post(() -> {
                int width = target.getWidth();
                int height = target.getHeight();
                target.setImageBitmap(fit && width > 0 && height > 0
                        ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap);
            });
        });
    }
}
