package com.mirevik.jumypanel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the images of the addresses it can handle; ImageLoader asks each registered handler in
 * turn.
 */
public abstract class ImageRequestHandler {

    public abstract boolean canHandle(ImageRequest data);

    public abstract Result load(ImageRequest data, int networkPolicy) throws IOException;

    public static final class Result {

        public final InputStream stream;
        public final ImageLoader.LoadSource loadedFrom;

        public Result(InputStream stream, ImageLoader.LoadSource loadedFrom) {
            this.stream = stream;
            this.loadedFrom = loadedFrom;
        }
    }
}
