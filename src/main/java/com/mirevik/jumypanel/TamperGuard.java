/*
 * Checks the app's own integrity. A Builder collects the context, the expected signature text and
 * an optional store requirement, and build() copies them into final fields. isValid() first
 * rejects installs from another installer when that requirement is on. It then compares the Base64
 * SHA-1 digest of the single signing certificate with the expected text.
 */
package com.mirevik.jumypanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

public class TamperGuard {

    public final Context context;
    public final Boolean requireStore;
    public final String expectedSignature;

    public static class Builder {

        public final Context context;
        /**
         * Defaults to false, so the installer check is skipped unless setRequireStore(true) is
         * called.
         */
        public Boolean requireStore = false;
        public final String expectedSignature;

        public Builder(Context context, String expectedSignature) {
            this.context = context;
            this.expectedSignature = expectedSignature;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static Boolean getRequireStore(Builder builder) {
            return builder.requireStore;
        }

        public static String getExpectedSignature(Builder builder) {
            return builder.expectedSignature;
        }

        /**
         * Returns this so setters can be chained before build().
         */
        public Builder setRequireStore(Boolean requireStore) {
            this.requireStore = requireStore;
            return this;
        }

        public TamperGuard build() {
            return new TamperGuard(this);
        }

    }

    public TamperGuard(Builder builder) {
        context = Builder.getContext(builder);
        requireStore = Builder.getRequireStore(builder);
        expectedSignature = Builder.getExpectedSignature(builder);
    }

    // Static method to check if the app was installed from Google Play Store
    public static boolean isInstalledFromPlayStore(Context context) {
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // Accepts any installer package name that starts with com.android.vending; a null
        // installer name fails.
        return installerPackageName != null && installerPackageName.startsWith("com.android.vending");
    }

    // Static method to check if application is signed correctly
    public static boolean hasValidSignature(Context context, String expectedSignature) {
        try {
            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // More than one signer is rejected outright, so the loop below can only ever see one
            // certificate.
            if (packageInfo.signatures.length > 1) {
                // Multiple signatures
                return false;
            }
            for (Signature signatureRaw : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signatureRaw.toByteArray());
                // Base64.DEFAULT ends the text with a newline, so expectedSignature must carry
                // that newline to match; letter case is ignored in the comparison.
                String signature = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
                if (expectedSignature.compareToIgnoreCase(signature) == 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any exception, including a null expectedSignature or an unknown package, ends in the
            // false return below.
            Log.d("TAMPERING_PROTECTION", ex.getStackTrace().toString());
        }
        return false;
    }

    public Boolean isValid() {
        // requireStore is unboxed here, so it must not be null.
        if (requireStore == true) {
            if (isInstalledFromPlayStore(context) == false) {
                return false;
            }
        }
        // Tampered sign = invalid
        return hasValidSignature(context, expectedSignature);
    }

}
