/*
 * Checks that the package's launch intent resolves to LoginActivity, then starts the activity
 * named in that intent and runs queued main-looper work. It expects a showing dialog in which only
 * the initial button is visible and the user, password and login views are gone, plus a toast
 * about a wrong certificate.
 */
package com.mirevik.jumypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSignInWithOnlyTheInitialButton() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Runs the posted work so the dialog and toast exist before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.initial).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.userL).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.passL).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.login_button).getVisibility());
        assertTrue(ShadowToast.showedToast("App is not genuine wrong certificate "));
    }
}
