/*
 * Drives the sign-in screen and the navigation drawer against the backend started for each test.
 * Signing in takes two steps: a tap on the first button fetches a config answer, which is stored
 * and reveals the login button, and a login then stores the session and opens the dashboard.
 * Further tests cover a config answer that can't be read, a wrong password, empty fields, a stored
 * session skipping sign-in, which drawer items each role sees, and logout clearing the session and
 * returning to sign-in.
 */
package com.mirevik.jumypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SignInTest extends PanelTestSupport {

    /**
     * Taps the config button on the dialog the screen shows at start, then runs the main looper
     * until the login button becomes visible, which happens once the config answer has been
     * handled.
     */
    private Dialog signInDialog(LoginActivity activity) throws Exception {
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.initial).performClick();
        waitUntil("the config", () -> dialog.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
        return dialog;
    }

    private static void type(Dialog dialog, String username, String password) {
        ((EditText) dialog.findViewById(R.id.login_username)).setText(username);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(password);
        // Clicking sends the sign-in only when both fields are filled, as emptyFieldsSendNothing
        // checks.
        dialog.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void fetchConfigThenSignInOpensDashboard() throws Exception {
        LoginActivity activity = start(LoginActivity.class);
        Dialog dialog = signInDialog(activity);
        // The config button hides once the config is stored.
        assertEquals(View.GONE, dialog.findViewById(R.id.initial).getVisibility());
        SecurePrefs prefs = new SecurePrefs(activity);
        // The config answer points both stored addresses at the local backend, the same values
        // that signIn in the support class stores.
        assertEquals(BASE, prefs.getString("default_theme"));
        assertEquals(BASE + "android.txt", prefs.getString("theme_color"));

        type(dialog, "admin", "admin");
        // A successful sign-in finishes this screen and starts the dashboard.
        waitUntil("the dashboard", () -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("Superadmin", prefs.getString("user_level"));
        // Admin's account id 1 becomes the session id.
        assertEquals("1", prefs.getString("session_id"));
        assertTrue(prefs.getBoolean("isLogin", false));
    }

    @Test
    public void unreadableConfigAnswerIsRefused() throws Exception {
        // Frees the port so a plain HTTP server can answer every path with an HTML page and status
        // 200.
        backend.stop();
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            LoginActivity activity = start(LoginActivity.class);
            latestDialog().findViewById(R.id.initial).performClick();
            // A 200 answer that isn't a readable config still counts as a failure and shows the
            // refusal toast.
            waitUntil("the refusal", () -> ShadowToast.showedToast("Please enter valid login information"));
            // The login button stays hidden, so sign-in can't go on without a config.
            assertEquals(View.GONE, latestDialog().findViewById(R.id.login_button).getVisibility());
        } finally {
            // Stops the page server even when an assertion fails, so the port is free again.
            page.stop(0);
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = start(LoginActivity.class);
        Dialog dialog = signInDialog(activity);
        type(dialog, "admin", "wrong");
        // After a refused password nothing is stored and the screen stays open.
        waitUntil("the refusal", () -> ShadowToast.showedToast("Please enter valid login information"));
        assertFalse(activity.isFinishing());
        assertFalse(new SecurePrefs(activity).getBoolean("isLogin", false));
    }

    @Test
    public void emptyFieldsSendNothing() throws Exception {
        LoginActivity activity = start(LoginActivity.class);
        Dialog dialog = signInDialog(activity);
        type(dialog, "", "admin");
        // Each empty-field check answers at once with its own toast, so no wait is needed before
        // reading it.
        assertEquals("username cannot be empty", ShadowToast.getTextOfLatestToast());
        type(dialog, "admin", "");
        assertEquals("password cannot be empty", ShadowToast.getTextOfLatestToast());
        type(dialog, "", "");
        assertEquals("Please input login details", ShadowToast.getTextOfLatestToast());
        // Gives any request that went out time to answer and be delivered, so a sign-in that
        // slipped through would have finished the screen before the check.
        Thread.sleep(200);
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedSessionOpensDashboardAtOnce() throws Exception {
        signIn("admin", "admin");
        LoginActivity activity = start(LoginActivity.class);
        // A stored session makes the screen finish during setup, with no request to wait for.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    private static Menu drawerMenu(NavDrawerActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    @Test
    public void drawerShowsDashboardAndLogoutToNormal() throws Exception {
        addUser("client", "Normal", 0);
        signIn("client", "pw");
        Menu menu = drawerMenu(start(MainActivity.class));
        for (int id : new int[]{R.id.manage, R.id.freezeUser, R.id.expiredUser, R.id.deletedUser, R.id.voucher_logs,
                R.id.credits_logs, R.id.access}) {
            // A Normal account sees none of the management, list, log or access items.
            assertFalse(menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.dashboard).isVisible());
        assertTrue(menu.findItem(R.id.logout).isVisible());
    }

    @Test
    public void drawerShowsEverythingToSuperadminAndOpensAccess() throws Exception {
        signIn("admin", "admin");
        MainActivity activity = start(MainActivity.class);
        Menu menu = drawerMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            // The item title is the failure message, naming the hidden item.
            assertTrue(menu.getItem(i).getTitle().toString(), menu.getItem(i).isVisible());
        }
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        // Selecting access must start the admin screen.
        navigation.getMenu().performIdentifierAction(R.id.access, 0);
        Intent next = nextStarted(activity);
        assertEquals(AdminActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void drawerHidesAccessFromSellers() throws Exception {
        addUser("seller", "Reseller", 0);
        signIn("seller", "pw");
        Menu menu = drawerMenu(start(MainActivity.class));
        // Resellers still see the manage item but not access.
        assertTrue(menu.findItem(R.id.manage).isVisible());
        assertFalse(menu.findItem(R.id.access).isVisible());
    }

    @Test
    public void logoutReturnsToSignIn() throws Exception {
        signIn("admin", "admin");
        MainActivity activity = start(MainActivity.class);
        // Logout acts at once: the screen finishes, the login flag is cleared and a toast confirms
        // it.
        drawerMenu(activity).performIdentifierAction(R.id.logout, 0);
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        SecurePrefs prefs = new SecurePrefs(RuntimeEnvironment.getApplication());
        assertFalse(prefs.getBoolean("isLogin", false));
        assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
    }
}
