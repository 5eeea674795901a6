/*
 * Wraps the private "secured" SharedPreferences. Int and string entries are stored under
 * ShiftBase64-encoded keys, and string values are encoded as well. Boolean entries keep plain
 * keys. Every put goes through the one editor created in the constructor and is applied
 * asynchronously.
 */
package com.mirevik.jumypanel;

import android.content.Context;
import android.content.SharedPreferences;

public class SecurePrefs {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public String extension = ".php";

    public SecurePrefs(Context context) {
        this.prefs = context.getSharedPreferences("secured", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    public int getInt(String key) {
        key = ShiftBase64.encode(key);
        // A key that was never stored reads as 0.
        return prefs.getInt(key, 0);
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        // Uses the plain key, matching putBoolean, so boolean entries never pass through the
        // encoder.
        return prefs.getBoolean(key, defaultValue);
    }

    public String getString(String key) {
        // The fallback is built from the plain key, before encoding
        String fixValue = "" + key.toString();
        key = ShiftBase64.encode(key);
        String recievedValue = prefs.getString(key, fixValue);
        // Whatever was read, the stored value or the fallback, goes through decode before it is
        // returned.
        recievedValue = ShiftBase64.decode(recievedValue);
        return recievedValue;
    }

    public void putInt(String key, int value) {
        key = ShiftBase64.encode(key);
        editor.putInt(key, value);
        // apply writes to disk in the background, and the in-memory value is visible to reads at
        // once.
        editor.apply();
    }

    public void putString(String key, String value) {
        key = ShiftBase64.encode(key);
        value = ShiftBase64.encode(value);
        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

}
