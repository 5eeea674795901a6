package com.mirevik.jumypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import panel.PanelBackend;

/**
 * Shared set-up of the screen tests: a fresh stand-in backend per test, a stored session, and
 * waits that let the main looper deliver answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PanelTestSupport {

    /**
     * The port comes from the system property panel.port when set, otherwise PanelBackend.PORT.
     * BASE, and every address stored in the session below, follows it.
     */
    public static final int PORT = Integer.getInteger("panel.port", PanelBackend.PORT);
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    protected PanelBackend backend;

    @Before
    public void startBackend() throws IOException {
        // A new backend for each test, so accounts added in one test never show up in another.
        backend = PanelBackend.start(PORT);
    }

    /** Lets the requests still in flight answer within this test, so none reaches the next one. */
    @After
    public void stopBackend() throws InterruptedException {
        // Dispatcher threads that are idle wait on their queue and are not RUNNABLE, so this only
        // waits while a request is being worked on. Stopping the backend first could fail that
        // request or let it reach the next test's backend on the same port.
        waitUntil("the requests in flight", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> (t instanceof CacheDispatcher || t instanceof NetworkDispatcher)
                        && t.getState() == Thread.State.RUNNABLE));
        backend.stop();
    }

    /** GETs a backend path directly (test set-up); returns the body. */
    protected static String call(String pathAndQuery) throws IOException {
        // No method is set, so this is a GET. HttpURLConnection throws an IOException here when
        // the answer has an error status, so a refused call fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + pathAndQuery).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Form encoding, so "a b&c" becomes "a+b%26c" and cannot split into extra parameters.
     */
    protected static String q(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Adds an account under the signed-in admin (id 1) and returns its id. */
    protected static String addUser(String username, String role, int subscription) throws Exception {
        // Only the username is encoded, so role must already be safe in a query. The password is
        // always "pw".
        call("adduser.php?username=" + q(username) + "&password=pw&upline_id=1&client_role=" + role
                + "&subscription=" + subscription + "&code=test");
        // The id is read back from admin's list because the add call's body is not used.
        JSONObject account = account(username);
        if (account == null) {
            throw new AssertionError("user not added: " + username);
        }
        return account.getString("user_id");
    }

    /** The account as users.php shows it to admin, or null when admin's list doesn't hold it. */
    protected static JSONObject account(String username) throws Exception {
        // Each lookup queries as admin/admin. Null also covers a name that admin's list does not
        // hold.
        JSONArray users = new JSONArray(call("users.php?username=admin&password=admin"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(username)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Stores the session that signing in stores, for the given account. */
    protected static void signIn(String username, String password) throws Exception {
        // The same password is sent twice, so the call changes nothing and its answer supplies the
        // account fields stored below.
        JSONObject account = new JSONObject(call("update_password.php?username=" + q(username) + "&password=" + q(password)
                + "&password_two=" + q(password)));
        SecurePrefs prefs = new SecurePrefs(RuntimeEnvironment.getApplication());
        // These are the same values that fetching the config stores. SignInTest checks both after
        // a real fetch.
        prefs.putString("default_theme", BASE);
        prefs.putString("theme_color", BASE + "android.txt");
        prefs.putString("repos", "jumypanel-updates");
        prefs.putString("username", username);
        prefs.putString("password", password);
        prefs.putString("session_id", account.getString("id"));
        // getString throws on a missing key. isLogin is then never set, so the screens do not see
        // a session.
        for (String key : new String[]{"email", "profile_image", "credits", "duration", "vip_duration", "iac_duration",
                "user_level", "expiry", "upline", "active_users", "inactive_users", "total_clients"}) {
            prefs.putString(key, account.getString(key));
        }
        // Set last, so isLogin only becomes true after every field above is stored.
        prefs.putBoolean("isLogin", true);
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        // setup() runs the activity through create, start and resume. idle() then runs what those
        // steps posted to the main looper.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /** Starts a list screen and waits until its list answer is shown. */
    protected static <T extends Activity> T startList(Class<T> screen) throws InterruptedException {
        T activity = start(screen);
        RecyclerView list = activity.findViewById(R.id.recyclerView_data);
        // The adapter is only set once the list answer has arrived. The following idle() lets the
        // rows bind.
        waitUntil("the list", () -> list.getAdapter() != null);
        idle();
        return activity;
    }

    /** Waits until the screen finishes and asks to start itself again, as its reloads do. */
    protected static void waitForRestart(Activity activity) throws InterruptedException {
        waitUntil("the restart", activity::isFinishing);
        assertEquals(activity.getClass().getName(), nextStarted(activity).getComponent().getClassName());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (answers arrive from other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms sleep, about 5 s plus idle time, before the test fails.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The main looper only runs inside idle(). The sleep gives the network and backend
            // threads time to answer.
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The activity the screen asked to start next, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Each call takes the intent off Robolectric's list, so a second call returns the
        // following start or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** True when some visible TextView under the view shows exactly this text. */
    protected static boolean shows(View view, String text) {
        // A hidden group hides its whole subtree, so text under a GONE parent never counts.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // An exact, case-sensitive match on the characters, not a substring.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
