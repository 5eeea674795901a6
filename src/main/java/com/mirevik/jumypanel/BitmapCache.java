/*
 * Defines a bitmap cache keyed by URL; the constant initialized runs initialize once when the
 * interface loads, which creates a no-op instance and returns true.
 */
package com.mirevik.jumypanel;

import android.graphics.Bitmap;

public interface BitmapCache {

	boolean initialized = initialize();

	static boolean initialize() {
		new BitmapCache() {
			@Override
			public Bitmap get(String url) {
				return null;
			}

			@Override
			public void put(String url, Bitmap bmp) {}

			@Override
			public int size() {
				return 0;
			}

			@Override
			public int maxSize() {
				return 0;
			}
		};
		return true;
	}

	Bitmap get(String url);

	void put(String url, Bitmap bmp);

	int size();
	
	int maxSize();

}
