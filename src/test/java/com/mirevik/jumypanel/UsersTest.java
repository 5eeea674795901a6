/*
 * Drives the account list screen end to end against the HTTP backend that the shared test support
 * runs. Each test seeds accounts with direct calls, signs in, opens UserActivity, then works rows,
 * dialogs and spinners as a user would. The helpers cover the repeated steps: row and count read
 * the list, action opens a row's action dialog and taps one button, and apply submits a dialog and
 * waits first for its toast and then for the screen to restart. Outcomes are checked both on
 * screen and in the account read back through stored.
 */
package com.mirevik.jumypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mirevik.jumypanel.Users.UserActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UsersTest extends PanelTestSupport {

    /**
     * The holder exists only for rows the RecyclerView has laid out; for any other position this
     * returns null.
     */
    private static UserListAdapter.UserViewHolder row(UserActivity a, int i) {
        return (UserListAdapter.UserViewHolder) a.recyclerView.findViewHolderForAdapterPosition(i);
    }

    /**
     * This is the total the screen shows, so after a search it is the filtered count: "bo" leaves
     * only bob and gives "1".
     */
    private static String count(UserActivity a) {
        return ((TextView) a.findViewById(R.id.totalclients)).getText().toString();
    }

    /** Adds the accounts (name, role pairs) under admin, signs in as admin and opens the screen. */
    private static UserActivity asAdmin(String... nameRole) throws Exception {
        // Arguments must come in name, role pairs. With an odd count, the last name has no role
        // and the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameRole.length; i += 2) addUser(nameRole[i], nameRole[i + 1], 0);
        signIn("admin", "admin");
        return startList(UserActivity.class);
    }

    private static int shown(int button) {
        return latestDialog().findViewById(button).getVisibility();
    }

    /** Opens row i's action dialog and taps one of its buttons; returns the dialog that follows. */
    private static Dialog action(UserActivity a, int i, int button) {
        // latestDialog is read twice on purpose. First it is the action dialog the row opened,
        // then the dialog the tapped button opened. idle() runs pending main-looper work before
        // the second read.
        row(a, i).actionButton.performClick();
        latestDialog().findViewById(button).performClick();
        idle();
        return latestDialog();
    }

    private static void apply(UserActivity a, Dialog d, String toast) throws Exception {
        d.findViewById(R.id.actn_apply).performClick();
        // The result comes back after the click returns, so the toast is polled for rather than
        // asserted at once. A wrong message therefore shows up as a waitUntil timeout.
        waitUntil(toast, () -> showedToast(toast));
        waitForRestart(a);
    }

    private static void pick(Dialog d, int spinner, int i) {
        ((Spinner) d.findViewById(spinner)).setSelection(i);
        // Lets any selection listener work queued on the main looper run before the test reads or
        // taps anything else.
        idle();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void type(Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    /** A field of the account as the stand-in now holds it. */
    private static String stored(String name, String key) throws Exception {
        JSONObject account = account(name);
        // Null once the account can no longer be found, which is how deleteMovesToDeletedUsers
        // checks removal.
        return account == null ? null : account.getString(key);
    }

    private static int days(String name, String key) throws Exception {
        // Keeps the leading number of a text such as "29 Days 23 Hours 59 Minutes". Thirty days
        // granted a moment ago already read as 29, which is why the tests assert >= 29.
        return Integer.parseInt(stored(name, key).split(" ")[0]);
    }

    /** Signs in as "seller" (Admin, 4 credits, no time of its own) with a Reseller "client". */
    private static void sellerWithClient() throws Exception {
        // Five credits go in, and the 720-hour deduct takes 30 days of the seller's premium back.
        // Adding client then costs one credit, leaving the 4 named above.
        String seller = addUser("seller", "Admin", 0), admin = "?username=admin&password=admin&uid=" + seller;
        call("addcredits.php" + admin + "&method=add&credits=5");
        call("selfreload.php" + admin + "&method=deduct&duration=720&cat=0");
        call("adduser.php?username=client&password=pw&upline_id=" + seller + "&client_role=Reseller&subscription=0&code=t");
        signIn("seller", "pw");
    }

    @Test
    public void listShowsNewestFirstWithColoursAndExpands() throws Exception {
        addUser("alice", "Normal", 0);
        String bob = addUser("bob", "Reseller", 1);
        // The freeze on bob and the deduct on carol set up the two states whose colours are
        // checked below. alice, added first, ends up last.
        String carol = addUser("carol", "Normal", 0);
        call("freeze.php?username=admin&password=admin&uid=" + bob);
        call("selfreload.php?username=admin&password=admin&uid=" + carol + "&method=deduct&duration=720&cat=0");
        signIn("admin", "admin");
        UserActivity a = startList(UserActivity.class);
        assertEquals("3", count(a));
        assertEquals("carol", row(a, 0).nameText.getText().toString());
        assertEquals(Color.RED, row(a, 0).nameText.getCurrentTextColor());
        assertEquals("bob", row(a, 1).nameText.getText().toString());
        assertEquals(Color.GRAY, row(a, 1).nameText.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(a, R.color.freeze), row(a, 1).vipDurationText.getCurrentTextColor());
        assertEquals(Color.RED, row(a, 1).durationText.getCurrentTextColor());
        // alice was never granted IAC, so the row shows "None" rather than a zero duration.
        assertEquals("None", row(a, 2).userIacText.getText().toString());

        // plus and minus toggle the same row's expand area: VISIBLE after plus, GONE after minus.
        row(a, 2).plusImage.performClick();
        assertEquals(View.VISIBLE, row(a, 2).expandLayout.getVisibility());
        row(a, 2).negativeImage.performClick();
        assertEquals(View.GONE, row(a, 2).expandLayout.getVisibility());
    }

    @Test
    public void searchMatchesNameOrRoleAndSortFillsRole() throws Exception {
        UserActivity a = asAdmin("alice", "Normal", "bob", "Reseller");
        a.findViewById(R.id.searchicon).performClick();
        a.searchInput.setText("bo");
        assertEquals("1", count(a));
        // Picking index 2 in the sort dialog writes "Reseller" into the search box. That filter
        // again matches only bob, so the count stays at 1.
        a.findViewById(R.id.sortr).performClick();
        pick(latestDialog(), R.id.sort_user, 2);
        assertEquals("Reseller", a.searchInput.getText().toString());
        assertEquals("1", count(a));
    }

    @Test
    public void searchIconBeforeListArrivesDoesNotCrash() throws Exception {
        signIn("admin", "admin");
        // With the backend stopped, the list never arrives, so the screen is opened with start
        // instead of startList. The search icon must still work on an empty screen.
        backend.stop();
        UserActivity a = start(UserActivity.class);
        a.findViewById(R.id.searchicon).performClick();
        assertEquals(View.VISIBLE, a.searchInput.getVisibility());
    }

    @Test
    public void addUserSendsChoicesAndReloadsList() throws Exception {
        UserActivity a = asAdmin();
        a.findViewById(R.id.add_user).performClick();
        Dialog d = latestDialog();
        String name = text(d, R.id.clientuser);
        // The dialog prefills a generated name of four characters drawn from 1-9 and a-z.
        assertTrue(name.matches("[1-9a-z]{4}"));
        // The signed-in admin account is offered all five roles. roleListsFollowSignedInLevel
        // checks the smaller lists of other levels.
        assertEquals(5, ((Spinner) d.findViewById(R.id.clientrole)).getCount());
        // Role index 2 is Reseller, as the stored user_level shows. Subscription index 1 is the
        // one whose time lands in vip_duration.
        pick(d, R.id.clientrole, 2);
        pick(d, R.id.subscription, 1);
        d.findViewById(R.id.saveUser).performClick();
        // Saving reloads the list, so the test waits for the new row instead of reading the count
        // at once.
        waitUntil("the new row", () -> count(a).equals("1"));
        assertTrue(showedToast("Successfully Added " + name));
        assertEquals("Reseller", stored(name, "user_level"));
        assertTrue(days(name, "vip_duration") >= 29);
    }

    @Test
    public void emptyFieldsSendNothing() throws Exception {
        UserActivity a = asAdmin("alice", "Normal");
        a.findViewById(R.id.add_user).performClick();
        // A lone space counts as empty, so the name is trimmed before the check and no request is
        // sent.
        type(latestDialog(), R.id.clientuser, " ");
        latestDialog().findViewById(R.id.saveUser).performClick();
        assertEquals("Please type a username!", getTextOfLatestToast());
        a.findViewById(R.id.add_user).performClick();
        type(latestDialog(), R.id.clientpass, "");
        latestDialog().findViewById(R.id.saveUser).performClick();
        assertEquals("Please type a password!", getTextOfLatestToast());

        Dialog edit = action(a, 0, R.id.atn_pass);
        type(edit, R.id.npass, "");
        edit.findViewById(R.id.actn_apply).performClick();
        // An empty password must not send anything. After a pause and idle, the activity has not
        // started to restart and alice's stored password is still pw.
        Thread.sleep(300);
        idle();
        assertFalse(a.isFinishing());
        assertEquals("pw", stored("alice", "password"));
    }

    @Test
    public void roleListsFollowSignedInLevel() throws Exception {
        String[] levels = {"Admin", "Subadmin", "Reseller", "Subreseller"};
        for (int i = 0; i < levels.length; i++) {
            addUser("u" + i, levels[i], 0);
            signIn("u" + i, "pw");
            UserActivity a = startList(UserActivity.class);
            a.findViewById(R.id.add_user).performClick();
            // Each level below Admin is offered one role fewer. For example, i = 2 (Reseller)
            // expects 4 - 2 = 2 roles.
            assertEquals(levels[i], 4 - i, ((Spinner) latestDialog().findViewById(R.id.clientrole)).getCount());
        }
    }

    @Test
    public void editInfoChangesPasswordNameRoleAndUpline() throws Exception {
        UserActivity a = asAdmin("alice", "Subadmin", "bob", "Reseller");
        // The list is newest first, so bob is row 0 and alice row 1. The dialog opens prefilled
        // with alice's role, password and upline.
        Dialog d = action(a, 1, R.id.atn_pass);
        assertEquals("Subadmin", ((Spinner) d.findViewById(R.id.nrole)).getSelectedItem());
        assertEquals("pw", text(d, R.id.npass));
        assertEquals("admin", text(d, R.id.nupline));
        type(d, R.id.npass, "secret");
        type(d, R.id.nuser, "alice2");
        type(d, R.id.nupline, "bob");
        pick(d, R.id.nrole, 2);
        // The toast carries the new name, and the stored account is then looked up under alice2.
        apply(a, d, "Updated alice2");
        assertEquals("secret", stored("alice2", "password"));
        assertEquals("Reseller", stored("alice2", "user_level"));
        assertEquals("bob", stored("alice2", "upline"));
    }

    @Test
    public void rowEditOpensEditInfoForThatRow() throws Exception {
        UserActivity a = asAdmin("alice", "Subadmin", "bob", "Reseller");
        // The row's edit button opens the same edit dialog as the action path, prefilled from that
        // row.
        row(a, 1).editButton.performClick();
        idle();
        Dialog d = latestDialog();
        assertEquals("alice", text(d, R.id.nuser));
        assertEquals("pw", text(d, R.id.npass));
        assertEquals("admin", text(d, R.id.nupline));
        assertEquals("Subadmin", ((Spinner) d.findViewById(R.id.nrole)).getSelectedItem());
    }

    @Test
    public void rowCopyUsesOnlyTappedAccountWhenNamesRepeat() throws Exception {
        UserActivity a = asAdmin("alice", "Normal");
        // A second account named alice, with its own id and password, is appended after the real
        // one. Copying row 0 must give alice's own pw, so the copy goes by the tapped row, not by
        // a name lookup.
        UserRecord alice = a.users.get(0), twin = new UserRecord();
        twin.username = "alice";
        twin.userId = "99";
        twin.password = "other";
        twin.userLevel = alice.userLevel;
        twin.duration = alice.duration;
        twin.vipDuration = alice.vipDuration;
        twin.freeze = alice.freeze;
        twin.iacDuration = alice.iacDuration;
        ArrayList<UserRecord> items = new ArrayList<>(a.users);
        items.add(twin);
        a.userAdapter.setItems(items);
        idle();
        row(a, 0).copyButton.performClick();
        assertEquals("Username:\nalice\nPassword\npw", a.getSystemService(ClipboardManager.class).getText().toString());
    }

    @Test
    public void freezeThenUnfreezeByRowFreezeValue() throws Exception {
        UserActivity a = asAdmin("alice", "Normal");
        apply(a, action(a, 0, R.id.atn_freeze), "Froze alice");
        assertEquals("yes", stored("alice", "freeze"));
        // apply waited for the first screen to restart, so a fresh screen is opened. Its row now
        // holds freeze "yes", which makes the same button unfreeze.
        UserActivity again = startList(UserActivity.class);
        apply(again, action(again, 0, R.id.atn_freeze), "Unfroze alice");
        assertEquals("no", stored("alice", "freeze"));
    }

    @Test
    public void resetDeviceClearsDevice() throws Exception {
        addUser("alice", "Normal", 0);
        // Signing alice in with a code leaves a device id on her account, so the reset has
        // something to clear.
        call("login.php?username=alice&password=pw&code=dev-1");
        signIn("admin", "admin");
        UserActivity a = startList(UserActivity.class);
        apply(a, action(a, 0, R.id.atn_reset), "Device reset for alice");
        assertEquals("", stored("alice", "device_id"));
    }

    @Test
    public void durationSpendsSellerCreditsOnClient() throws Exception {
        sellerWithClient();
        UserActivity a = startList(UserActivity.class);
        Dialog d = action(a, 0, R.id.atn_duration);
        // Duration index 1 here spends two credits: 2 × 30 = 60 days of VIP. The seller's 4
        // credits drop to 2, as the toast and stored value show.
        pick(d, R.id.itm_duration, 1);
        pick(d, R.id.itm_categ, 1);
        apply(a, d, "Extended client. Added 60 days vip.\nremaining credits : 2");
        assertTrue(days("client", "vip_duration") >= 59);
        assertEquals("2", stored("seller", "credits"));
    }

    @Test
    public void selfDurationMovesTimeByServerChoice() throws Exception {
        UserActivity a = asAdmin("alice", "Normal");
        Dialog d = action(a, 0, R.id.atn_selfduration);
        // Index 2 is a 7-day move and method index 1 takes time back. alice's 30 days of premium
        // fall to about 23, which reads as 22 or 23 days.
        pick(d, R.id.itm_duration, 2);
        pick(d, R.id.itm_method, 1);
        apply(a, d, "Moved 7 Days 0 Hours 0 Minutes premium back from alice");
        assertTrue(days("alice", "duration") <= 23);
    }

    @Test
    public void actionButtonsHideByRowRoleAndOwnTime() throws Exception {
        // A Normal row gets neither IAC nor credits but does get self duration.
        row(asAdmin("alice", "Normal"), 0).actionButton.performClick();
        assertEquals(View.GONE, shown(R.id.atn_iac));
        assertEquals(View.GONE, shown(R.id.atn_credit));
        assertEquals(View.VISIBLE, shown(R.id.atn_selfduration));

        // The seller has no time of its own, so its client's row shows IAC and credits and hides
        // self duration.
        sellerWithClient();
        row(startList(UserActivity.class), 0).actionButton.performClick();
        assertEquals(View.VISIBLE, shown(R.id.atn_iac));
        assertEquals(View.VISIBLE, shown(R.id.atn_credit));
        assertEquals(View.GONE, shown(R.id.atn_selfduration));
    }

    @Test
    public void creditsChecksThenAddFromSeller() throws Exception {
        sellerWithClient();
        UserActivity a = startList(UserActivity.class);
        // Each case is a spinner index, a typed amount and the toast expected. Both the spinner
        // choice and the amount decide which check fires.
        String[][] cases = {{"0", "-1", "Amount cannot be negative!"}, {"0", "5", "Amount cannot be zero or negative!"},
            {"1", "1", "Amount cannot be zero or negative!"}, {"0", "", "Amount cannot be empty!"}};
        for (String[] c : cases) {
            // Cleared each round, so the assertion sees only this round's toast.
            ShadowToast.reset();
            Dialog d = action(a, 0, R.id.atn_credit);
            pick(d, R.id.itm_credits, Integer.parseInt(c[0]));
            type(d, R.id.crd_addcredits, c[1]);
            d.findViewById(R.id.actn_apply).performClick();
            assertEquals(c[2], getTextOfLatestToast());
        }
        // None of the rejected cases may reach the backend: after the pause the screen has not
        // restarted and client still holds 0 credits.
        Thread.sleep(300);
        idle();
        assertFalse(a.isFinishing());
        assertEquals("0", stored("client", "credits"));

        Dialog d = action(a, 0, R.id.atn_credit);
        type(d, R.id.crd_addcredits, "3");
        // Three credits move from the seller's 4, leaving 1, and client ends with 3.
        apply(a, d, "Credits added successfully");
        assertEquals("3", stored("client", "credits"));
        assertEquals("1", stored("seller", "credits"));
    }

    @Test
    public void iacGrantedBySuperadminOrBySellerVoucher() throws Exception {
        UserActivity a = asAdmin("bob", "Reseller");
        // The signed-in admin grants IAC to bob directly, with no voucher.
        apply(a, action(a, 0, R.id.atn_iac), "Granted 30 days IAC to bob");
        assertTrue(days("bob", "iac_duration") >= 29);

        call("iac/generate_iac.php?username=admin&password=admin");
        // The voucher just generated is the only one, so the first entry of the list is it.
        String code = new JSONArray(call("iac/iac_vouchers.php?username=admin&password=admin")).getJSONObject(0).getString("code");
        sellerWithClient();
        UserActivity b = startList(UserActivity.class);
        Dialog d = action(b, 0, R.id.atn_iac);
        // A seller that is not admin applies IAC by typing a voucher code in the dialog.
        type(d, R.id.nusername, code);
        apply(b, d, "IAC voucher " + code + " applied to client: +30 days IAC");
        assertTrue(days("client", "iac_duration") >= 29);
    }

    @Test
    public void deleteMovesToDeletedUsers() throws Exception {
        UserActivity a = asAdmin("alice", "Normal");
        apply(a, action(a, 0, R.id.atn_delete), "Deleted alice");
        assertNull(stored("alice", "username"));
        // The deleted account leaves the active accounts but appears in deleted_users, matched as
        // a quoted JSON string.
        assertTrue(call("deleted_users.php?username=admin&password=admin").contains("\"alice\""));
    }

    @Test
    public void detailsSheetAndCopy() throws Exception {
        UserActivity a = asAdmin("alice", "Normal");
        row(a, 0).detailsButton.performClick();
        int[] ids = {R.id.btm_user, R.id.btm_password, R.id.btm_expire, R.id.btm_status, R.id.btm_freeze, R.id.btm_upline,
            R.id.btm_device};
        // Expiry depends on the time of creation, so it is read back from the stored account
        // rather than written out. alice never signed in, so she shows Offline and no device.
        String[] shown = {"alice", "pw", stored("alice", "expiry"), "Offline", "no", "admin", "no device"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(UserActivity.currentDialog, ids[i]));
        row(a, 0).copyButton.performClick();
        assertEquals("Username:\nalice\nPassword\npw", a.getSystemService(ClipboardManager.class).getText().toString());
    }
}
