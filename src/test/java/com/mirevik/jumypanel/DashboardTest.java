/*
 * Robolectric tests of the MainActivity dashboard, run against a backend reached through call.
 * Each test builds accounts through backend endpoints, starts the dashboard and waits for the
 * profile to load. It then acts through buttons, the menu popup or dialogs and checks shown text,
 * toasts, values kept in SecurePrefs and later backend answers. Durations count down from the
 * moment they are set, so duration checks go through isDays, which allows a minute of slack.
 */
package com.mirevik.jumypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends PanelTestSupport {

    /**
     * Text shown for a zero duration.
     */
    private static final String NONE = "0 Days 0 Hours 0 Minutes";

    /**
     * A non-empty username field marks the profile as loaded; tests read profile text only after
     * this.
     */
    private static MainActivity dashboard() throws Exception {
        MainActivity activity = start(MainActivity.class);
        waitUntil("the profile", () -> activity.usernameInput.getText().length() > 0);
        return activity;
    }

    /** A Reseller under admin with 30 premium days and the given credits, signed in. */
    private static String seller(int credits) throws Exception {
        String id = addUser("rita", "Reseller", 0);
        call("addcredits.php?username=admin&password=admin&uid=" + id + "&method=add&credits=" + credits);
        signIn("rita", "pw");
        return id;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A duration of n days set moments ago, as the stand-in counts it down. */
    private static boolean isDays(int n, String shown) {
        return shown.equals(n + " Days 0 Hours 0 Minutes") || shown.equals(n - 1 + " Days 23 Hours 59 Minutes");
    }

    /** Opens the dashboard menu and picks an item; returns the dialog it opens. */
    private static Dialog pick(MainActivity activity, int itemId) {
        activity.menuButton.performClick();
        idle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        return latestDialog();
    }

    @Test
    public void openingRefreshesProfileFromBackend() throws Exception {
        // c1 and c2 are clients under rita; freezing id + 2 targets c2, so the counts read 1
        // active, 1 inactive and 2 in all.
        String id = seller(3);
        call("adduser.php?username=c1&password=pw&upline_id=" + id + "&client_role=Normal&subscription=0&code=t");
        call("adduser.php?username=c2&password=pw&upline_id=" + id + "&client_role=Normal&subscription=1&code=t");
        call("freeze.php?username=rita&password=pw&uid=" + (Integer.parseInt(id) + 2));
        MainActivity activity = dashboard();
        assertEquals("rita", text(activity, R.id.username));
        assertEquals("pw", text(activity, R.id.password));
        assertEquals("rita@panel.test", text(activity, R.id.email));
        assertEquals("Reseller", text(activity, R.id.user_level));
        assertEquals("1", text(activity, R.id.credits));
        assertEquals("admin", text(activity, R.id.upline));
        // The view with id dns_ip carries the premium duration, as the convert test also reads it.
        assertTrue(isDays(30, text(activity, R.id.dns_ip)));
        assertEquals(NONE, text(activity, R.id.vip_duration));
        assertEquals(NONE, text(activity, R.id.iac_duration));
        assertEquals("1", text(activity, R.id.activeusers));
        assertEquals("1", text(activity, R.id.inactiveusers));
        assertEquals("2", text(activity, R.id.totalclients));
    }

    @Test
    public void superadminCreditsShowUnlimited() throws Exception {
        signIn("admin", "admin");
        assertEquals("Unlimited", text(dashboard(), R.id.credits));
    }

    @Test
    public void changePasswordStoresTheNewOne() throws Exception {
        seller(0);
        MainActivity activity = dashboard();
        activity.editButton.performClick();
        // Edit mode shows the password as plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, activity.passwordInput.getInputType());
        activity.passwordInput.setText("s3cret");
        activity.saveButton.performClick();
        waitUntil("the answer", () -> ShadowToast.showedToast("Update Success"));
        // The new password must be kept in SecurePrefs, lock the field again and be accepted by
        // the backend's login.
        assertEquals("s3cret", new SecurePrefs(activity).getString("password"));
        assertFalse(activity.passwordInput.isEnabled());
        assertTrue(call("login.php?username=rita&password=s3cret&code=t").contains("Login Successful"));
    }

    @Test
    public void eyeButtonsRevealAndHidePassword() throws Exception {
        signIn("admin", "admin");
        MainActivity activity = dashboard();
        // Starts from whichever eye button is visible, so the test holds for either initial state.
        View visible = activity.showButton.getVisibility() == View.VISIBLE ? activity.showButton : activity.hideButton;
        View other = visible == activity.showButton ? activity.hideButton : activity.showButton;
        visible.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, activity.passwordInput.getInputType());
        assertEquals(View.VISIBLE, other.getVisibility());
        other.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity.passwordInput.getInputType());
        assertEquals(View.VISIBLE, visible.getVisibility());
    }

    @Test
    public void bellShowsNotice() throws Exception {
        signIn("admin", "admin");
        dashboard().notifButton.performClick();
        waitUntil("the notice", () -> latestDialog().findViewById(R.id.msg) != null);
        assertTrue(latestDialog().isShowing());
        assertEquals("Welcome to JumyPanel. This is the stand-in backend.\n",
                ((TextView) latestDialog().findViewById(R.id.msg)).getText().toString());
    }

    @Test
    public void emptyNoticeShowsNothing() throws Exception {
        // Emptying the notice first means the bell should show only the progress dialog.
        call("update_notice.php?username=admin&password=admin&text=");
        signIn("admin", "admin");
        dashboard().notifButton.performClick();
        Dialog progress = latestDialog();
        waitUntil("the answer", () -> !progress.isShowing());
        // No dialog opens after the progress one closes.
        assertEquals(progress, latestDialog());
    }

    @Test
    public void normalAccountIsToldSellersOnly() throws Exception {
        addUser("nora", "Normal", 0);
        signIn("nora", "pw");
        MainActivity activity = dashboard();
        assertEquals("N/A", text(activity, R.id.iac_duration));
        // Each of the four clicks must refuse with a toast and none may open the menu popup.
        for (View v : new View[]{activity.menuButton, activity.premCard, activity.vipCard, activity.iacCard}) {
            v.performClick();
        }
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("function is for sellers only", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void selfReloadSpendsCreditsAndAddsTime() throws Exception {
        // Duration choice 1 and category choice 1 add 60 vip days, taking the credits from 5 to 3.
        seller(5);
        MainActivity activity = dashboard();
        Dialog dialog = pick(activity, R.id.addtime);
        ((Spinner) dialog.findViewById(R.id.itm_duration)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.itm_categ)).setSelection(1);
        idle();
        dialog.findViewById(R.id.actn_apply).performClick();
        waitUntil("the refresh", () -> text(activity, R.id.credits).equals("3"));
        assertTrue(ShadowToast.showedToast("Self reload successful. Added 60 days vip.\nremaining credits : 3"));
        assertTrue(isDays(60, text(activity, R.id.vip_duration)));
    }

    /**
     * Made as admin before any seller signs in; returns the first voucher's code.
     */
    private static String voucher() throws Exception {
        call("iac/generate_iac.php?username=admin&password=admin");
        return new JSONArray(call("iac/iac_vouchers.php?username=admin&password=admin")).getJSONObject(0).getString("code");
    }

    private static void topUp(MainActivity activity, String code) {
        Dialog dialog = pick(activity, R.id.addiac);
        ((EditText) dialog.findViewById(R.id.nusername)).setText(code);
        dialog.findViewById(R.id.actn_apply).performClick();
    }

    @Test
    public void iacVoucherTopsUpIac() throws Exception {
        String code = voucher();
        seller(0);
        MainActivity activity = dashboard();
        topUp(activity, code);
        waitUntil("the refresh", () -> isDays(30, text(activity, R.id.iac_duration)));
        assertTrue(ShadowToast.showedToast("IAC voucher " + code + " applied: +30 days IAC"));
    }

    @Test
    public void usedVoucherIsRefused() throws Exception {
        String code = voucher();
        // The voucher is used up by admin before the seller tries it.
        call("iac/topup_iac.php?username=admin&password=admin&code=" + code);
        seller(0);
        MainActivity activity = dashboard();
        topUp(activity, code);
        waitUntil("the refusal", () -> ShadowToast.showedToast("Invalid or used IAC voucher code"));
        assertEquals(NONE, text(activity, R.id.iac_duration));
    }

    @Test
    public void convertMovesPremiumToVip() throws Exception {
        seller(0);
        MainActivity activity = dashboard();
        Dialog dialog = pick(activity, R.id.convert);
        ((Spinner) dialog.findViewById(R.id.categ)).setSelection(1);
        idle();
        dialog.findViewById(R.id.actn_apply).performClick();
        waitUntil("the refresh", () -> text(activity, R.id.dns_ip).equals(NONE));
        assertTrue(isDays(30, text(activity, R.id.vip_duration)));
    }

    @Test
    public void convertRefusesZeroDurationInApp() throws Exception {
        seller(0);
        MainActivity activity = dashboard();
        Dialog dialog = pick(activity, R.id.convert);
        // The dialog opens showing a zero duration, and applying it is refused with a toast.
        assertEquals(NONE, ((TextView) dialog.findViewById(R.id.sd_dur)).getText().toString());
        dialog.findViewById(R.id.actn_apply).performClick();
        assertEquals("duration must be minimum of 1 day", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coverIsStoredAndLoadedIntoProfilePicture() throws Exception {
        seller(0);
        MainActivity activity = dashboard();
        Dialog dialog = pick(activity, R.id.cover);
        ((EditText) dialog.findViewById(R.id.cover_url)).setText(BASE + "img/profile.png");
        dialog.findViewById(R.id.actn_apply).performClick();
        waitUntil("the picture", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50)); // Picasso batches its answers on looper time
            Drawable d = activity.profilePic.getDrawable();
            // The first pixel must match the image's known opaque colour, proving the bitmap from
            // that URL was loaded and decoded.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == 0xFF3F7FBF;
        });
        assertTrue(ShadowToast.showedToast("Profile picture updated"));
        assertEquals(BASE + "img/profile.png", new SecurePrefs(activity).getString("profile_image"));
    }
}
