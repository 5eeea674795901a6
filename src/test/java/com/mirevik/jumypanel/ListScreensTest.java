/*
 * Exercises five list screens (frozen, expired and deleted accounts, voucher logs and credit logs)
 * against the backend that PanelTestSupport starts fresh for each test. Each test seeds accounts
 * with direct backend calls, stores a session, starts a screen with startList and then reads rows,
 * totals, dialogs, toasts and the clipboard. Row actions go through confirm, which taps a row
 * button, checks the question, applies it and waits for the screen to finish and start itself
 * again; the tests then check the backend's state with further direct calls. Other tests stop the
 * backend first to check that searching a list that never loaded leaves the screen running.
 */
package com.mirevik.jumypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.jumypanel.CreditsLogs.CreditsLogsActivity;
import com.mirevik.jumypanel.DeletedUsers.DeletedUsersActivity;
import com.mirevik.jumypanel.DurationLogs.VoucherLogsActivity;
import com.mirevik.jumypanel.ExpiredUsers.ExpiredUsersActivity;
import com.mirevik.jumypanel.FreezeUsers.UserFreezeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListScreensTest extends PanelTestSupport {

    /**
     * Query string that signs backend calls in as admin, whose password stays admin except in
     * tests that change it with update_password.php.
     */
    private static final String ADMIN = "username=admin&password=admin";

    /**
     * Reads the i-th laid-out child of the list, which matches list position i only while the list
     * is unscrolled and that row is on screen; the tests keep their lists to a few rows.
     */
    private static View row(Activity activity, int i) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView_data)).getChildAt(i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searching the whole decor view finds the count label wherever the layout places it; tests
     * expect it to follow the search filter, e.g. "2" before and "1" after a search matching one
     * name.
     */
    private static String total(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.totalclients);
    }

    /**
     * Taps the icon first so the search box is shown, then types; idle runs what the text change
     * queued on the main looper, so rows and total are updated before the caller reads them.
     */
    private static void search(Activity activity, String text) {
        activity.findViewById(R.id.searchicon).performClick();
        ((EditText) activity.findViewById(R.id.search_input)).setText(text);
        idle();
    }

    /** Clicks the first row's button, confirms the asked question, and waits until the screen restarts. */
    private static void confirm(Activity activity, int button, String question) throws Exception {
        row(activity, 0).findViewById(button).performClick();
        // shows compares whole texts, so the question must match exactly, including the trailing
        // newline of the unfreeze prompt.
        assertTrue(shows(latestDialog().getWindow().getDecorView(), question));
        // Applying sends the request; the screen then reloads by finishing and starting itself,
        // which waitForRestart asserts.
        latestDialog().findViewById(R.id.actn_apply).performClick();
        waitForRestart(activity);
    }

    /**
     * Deducts a duration of 720 with cat 0 through the admin reload endpoint; the expired-list
     * tests rely on this putting the account in the expired list with "0 Days 0 Hours 0 Minutes"
     * left.
     */
    private static void expire(String uid) throws Exception {
        call("selfreload.php?" + ADMIN + "&uid=" + uid + "&method=deduct&duration=720&cat=0");
    }

    /** A reseller (signed in) with its own clients, added by it. */
    private static void sellerWithClients(String... clients) throws Exception {
        // addUser creates the seller under admin with password pw, which the signIn below uses.
        String seller = addUser("seller", "Reseller", 0);
        // Gives the seller credits before it adds clients; the credit logs later show one credit
        // per client added.
        call("addcredits.php?" + ADMIN + "&uid=" + seller + "&method=add&credits=5");
        for (String client : clients) {
            // Each client goes under the seller's uid, so the seller's own lists and logs hold
            // them.
            call("adduser.php?username=" + client + "&password=pw&upline_id=" + seller
                    + "&client_role=Normal&subscription=0&code=t");
        }
        // Signs in as the seller last, so screens started afterwards run with the seller's
        // session, not admin's.
        signIn("seller", "pw");
    }

    @Test
    public void freezeListShowsFrozenNewestFirstAndSearches() throws Exception {
        // Freezes alice and carol but not bob, so the list must hold two accounts and skip the
        // unfrozen one.
        call("freeze.php?" + ADMIN + "&uid=" + addUser("alice", "Normal", 0));
        addUser("bob", "Normal", 0);
        call("freeze.php?" + ADMIN + "&uid=" + addUser("carol", "Normal", 0));
        signIn("admin", "admin");
        UserFreezeActivity activity = startList(UserFreezeActivity.class);
        assertEquals("2", total(activity));
        // carol was frozen last and shows first, so this list runs newest first.
        assertEquals("carol", text(row(activity, 0), R.id.name));
        assertEquals("alice", text(row(activity, 1), R.id.name));
        // Upper-case "ALI" still finds alice, so the filter ignores case.
        search(activity, "ALI");
        assertEquals("1", total(activity));
        assertEquals("alice", text(row(activity, 0), R.id.name));
    }

    @Test
    public void freezeDetailsShowStatusExpiryUplineFreezeAndDevice() throws Exception {
        String id = addUser("alice", "Normal", 0);
        // The sheet's device field is expected to echo the code dev42 sent with this login, and
        // its status to start with "Online ".
        call("login.php?username=alice&password=pw&code=dev42");
        call("freeze.php?" + ADMIN + "&uid=" + id);
        // Reads alice's expiry as the backend reports it, taking her as the first account in
        // admin's list, so the sheet's text can be compared exactly.
        String expiry = new org.json.JSONArray(call("users.php?" + ADMIN)).getJSONObject(0).getString("expiry");
        signIn("admin", "admin");
        UserFreezeActivity activity = startList(UserFreezeActivity.class);
        // The details button opens a sheet as a dialog; each field is read from that dialog's
        // decor view.
        row(activity, 0).findViewById(R.id.details_btn).performClick();
        Dialog sheet = latestDialog();
        assertEquals("alice", text(sheet.getWindow().getDecorView(), R.id.btm_user));
        assertEquals("pw", text(sheet.getWindow().getDecorView(), R.id.btm_password));
        assertTrue(text(sheet.getWindow().getDecorView(), R.id.btm_status).startsWith("Online "));
        assertEquals(expiry, text(sheet.getWindow().getDecorView(), R.id.btm_expire));
        assertEquals("admin", text(sheet.getWindow().getDecorView(), R.id.btm_upline));
        assertEquals("yes", text(sheet.getWindow().getDecorView(), R.id.btm_freeze));
        assertEquals("dev42", text(sheet.getWindow().getDecorView(), R.id.btm_device));
    }

    @Test
    public void freezeCopyPutsUsernameAndPasswordOnClipboard() throws Exception {
        call("freeze.php?" + ADMIN + "&uid=" + addUser("alice", "Normal", 0));
        signIn("admin", "admin");
        UserFreezeActivity activity = startList(UserFreezeActivity.class);
        row(activity, 0).findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is one item laid out as label, username, label and password on separate lines.
        assertEquals("Username:\nalice\nPassword\npw", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void unfreezeReloadsWithoutTheAccount() throws Exception {
        call("freeze.php?" + ADMIN + "&uid=" + addUser("alice", "Normal", 0));
        signIn("admin", "admin");
        UserFreezeActivity activity = startList(UserFreezeActivity.class);
        confirm(activity, R.id.action_btn, "Do you want to unfreeze alice ?\n");
        assertEquals("Unfroze alice", ShadowToast.getTextOfLatestToast());
        // The backend must now report the account as not frozen.
        assertTrue(call("users.php?" + ADMIN).contains("\"freeze\":\"no\""));
        // A new screen instance loads again from the backend and must list nothing.
        assertEquals("0", total(startList(UserFreezeActivity.class)));
    }

    @Test
    public void freezeListAndUnfreezeWorkForPasswordWithReservedCharacters() throws Exception {
        // q keeps the '&' in the password from splitting the query, so the seller really gets the
        // password "pw&1".
        call("adduser.php?username=seller&password=" + q("pw&1") + "&upline_id=1&client_role=Reseller&subscription=0&code=t");
        // Reads the seller's id back, since this add doesn't go through addUser.
        String seller = account("seller").getString("user_id");
        call("addcredits.php?" + ADMIN + "&uid=" + seller + "&method=add&credits=5");
        // carol goes under the seller so she appears in the seller's freeze list.
        call("adduser.php?username=carol&password=pw&upline_id=" + seller + "&client_role=Normal&subscription=0&code=t");
        call("freeze.php?" + ADMIN + "&uid=" + account("carol").getString("user_id"));
        // The list and the unfreeze pass only if the screen's own requests carry the stored
        // password "pw&1" intact.
        signIn("seller", "pw&1");
        UserFreezeActivity activity = startList(UserFreezeActivity.class);
        assertEquals("carol", text(row(activity, 0), R.id.name));
        confirm(activity, R.id.action_btn, "Do you want to unfreeze carol ?\n");
        assertEquals("Unfroze carol", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freezeAddUserSendsPasswordWithReservedCharacters() throws Exception {
        signIn("admin", "admin");
        UserFreezeActivity activity = startList(UserFreezeActivity.class);
        // Opens the add-user dialog directly rather than through a tap on the screen.
        activity.showAddUserDialog();
        Dialog d = latestDialog();
        ((EditText) d.findViewById(R.id.clientuser)).setText("dave");
        ((EditText) d.findViewById(R.id.clientpass)).setText("p+w&2");
        // In a query '+' reads as a space and '&' as a separator, so reading the account back
        // checks that the password arrived as typed.
        d.findViewById(R.id.saveUser).performClick();
        // Waits on the toast because the answer comes in from a network thread.
        waitUntil("the answer", () -> ShadowToast.showedToast("Successfully Added dave"));
        assertEquals("p+w&2", account("dave").getString("password"));
    }

    @Test
    public void freezeSearchBeforeListArrivesDoesNotCrash() throws Exception {
        signIn("admin", "admin");
        // With the backend down the list never arrives, so start is used rather than startList,
        // which would time out.
        backend.stop();
        UserFreezeActivity activity = start(UserFreezeActivity.class);
        // Searching before any data has loaded must keep the typed text in place and not crash the
        // screen.
        search(activity, "al");
        assertEquals("al", activity.searchInput.getText().toString());
    }

    @Test
    public void freezeRowCopyAndFreezeUseOnlyTappedAccountWhenNamesRepeat() throws Exception {
        call("freeze.php?" + ADMIN + "&uid=" + addUser("alice", "Normal", 0));
        signIn("admin", "admin");
        UserFreezeActivity activity = startList(UserFreezeActivity.class);
        // A second account with the same username but another uid and password, which the backend
        // never received.
        ClientAccount twin = new ClientAccount();
        twin.setUid("99");
        twin.setUsername("alice");
        twin.setPassword("other");
        twin.setFreeze("yes");
        ArrayList<ClientAccount> items = new ArrayList<>(activity.clientAccounts);
        items.add(twin);
        // The twin goes after the real alice, so row 0 still holds the real account.
        activity.userAdapter.setItems(items);
        idle();
        row(activity, 0).findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying row 0 must give alice's password pw, not the twin's "other", so the row must act
        // on its own item rather than look the name up.
        assertEquals("Username:\nalice\nPassword\npw", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The unfreeze must succeed for the account behind row 0; the twin's uid 99 is unknown to
        // the backend.
        confirm(activity, R.id.action_btn, "Do you want to unfreeze alice ?\n");
        assertEquals("Unfroze alice", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredListShowsTimedOutAccountsAndSearches() throws Exception {
        // alice and carol are expired; bob keeps his time and must not appear.
        expire(addUser("alice", "Normal", 0));
        addUser("bob", "Normal", 0);
        expire(addUser("carol", "Normal", 0));
        signIn("admin", "admin");
        ExpiredUsersActivity activity = startList(ExpiredUsersActivity.class);
        assertEquals("2", total(activity));
        // Unlike the freeze list, the account expired first shows first here.
        assertEquals("alice", text(row(activity, 0), R.id.name));
        // Admin holds id 1, so alice, the first account added, gets id 2.
        assertEquals("2", text(row(activity, 0), R.id.uid));
        // The duration column shows the time left, all zero once expired.
        assertEquals("0 Days 0 Hours 0 Minutes", text(row(activity, 0), R.id.dns_ip));
        search(activity, "car");
        assertEquals("1", total(activity));
        assertEquals("carol", text(row(activity, 0), R.id.name));
    }

    @Test
    public void deleteOneExpiredMovesItToDeleted() throws Exception {
        expire(addUser("alice", "Normal", 0));
        signIn("admin", "admin");
        // The delete button on an expired row asks a question that doesn't name the account.
        confirm(startList(ExpiredUsersActivity.class), R.id.delete_bttn, "Do you want to delete this user?");
        assertEquals("Deleted alice", ShadowToast.getTextOfLatestToast());
        // Deleting an expired account moves it into the deleted list rather than removing it
        // outright.
        assertTrue(call("deleted_users.php?" + ADMIN).contains("\"alice\""));
        assertEquals("0", total(startList(ExpiredUsersActivity.class)));
    }

    @Test
    public void binDeletesAllExpiredOnly() throws Exception {
        expire(addUser("alice", "Normal", 0));
        addUser("bob", "Normal", 0);
        expire(addUser("carol", "Normal", 0));
        signIn("admin", "admin");
        ExpiredUsersActivity activity = startList(ExpiredUsersActivity.class);
        // The screen's add_user button acts as the delete-all bin here.
        activity.findViewById(R.id.add_user).performClick();
        Dialog confirm = latestDialog();
        assertTrue(shows(confirm.getWindow().getDecorView(), "Do you want to delete all expired user?"));
        confirm.findViewById(R.id.actn_apply).performClick();
        // Waits only for the screen to finish, then reads the toast the delete-all showed.
        waitUntil("the restart", activity::isFinishing);
        assertEquals("Deleted 2 expired user(s)", ShadowToast.getTextOfLatestToast());
        String deleted = call("deleted_users.php?" + ADMIN);
        // Both expired accounts must land in the deleted list while bob, never expired, stays out.
        assertTrue(deleted.contains("\"alice\"") && deleted.contains("\"carol\"") && !deleted.contains("\"bob\""));
    }

    @Test
    public void binWithBackendDownToastsAndStays() throws Exception {
        expire(addUser("alice", "Normal", 0));
        signIn("admin", "admin");
        ExpiredUsersActivity activity = startList(ExpiredUsersActivity.class);
        // Stopped after the list has loaded, so only the delete-all request fails.
        backend.stop();
        activity.findViewById(R.id.add_user).performClick();
        latestDialog().findViewById(R.id.actn_apply).performClick();
        // The failed request gives this toast and the screen must not finish as it does after a
        // successful delete.
        waitUntil("the error", () -> ShadowToast.showedToast("No Internet Connection!"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void expiredListAndDeleteWorkWithReservedCharactersInPassword() throws Exception {
        expire(addUser("alice", "Normal", 0));
        // Changes admin's password to "pw&1" using the old one, then signs in with the new one so
        // the screen's requests carry reserved characters.
        call("update_password.php?" + ADMIN + "&password_two=" + q("pw&1"));
        signIn("admin", "pw&1");
        ExpiredUsersActivity activity = startList(ExpiredUsersActivity.class);
        assertEquals("alice", text(row(activity, 0), R.id.name));
        confirm(activity, R.id.delete_bttn, "Do you want to delete this user?");
        assertEquals("Deleted alice", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void binWorksWithReservedCharactersInPassword() throws Exception {
        expire(addUser("alice", "Normal", 0));
        // '+' and the space both have special meanings in a query, so this password checks that
        // the delete-all request carries them intact.
        call("update_password.php?" + ADMIN + "&password_two=" + q("p+w 2"));
        signIn("admin", "p+w 2");
        ExpiredUsersActivity activity = startList(ExpiredUsersActivity.class);
        activity.findViewById(R.id.add_user).performClick();
        latestDialog().findViewById(R.id.actn_apply).performClick();
        waitUntil("the restart", activity::isFinishing);
        assertEquals("Deleted 1 expired user(s)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredRowLackingDurationKeepsNoOldTextOrDelete() throws Exception {
        expire(addUser("alice", "Normal", 0));
        signIn("admin", "admin");
        ExpiredUsersActivity activity = startList(ExpiredUsersActivity.class);
        // Replaces the loaded data with one entry holding only a username and id, with no duration
        // fields.
        activity.users = new ArrayList<>(List.of(new JSONObject("{\"username\":\"bob\",\"user_id\":\"9\"}")));
        // Searching filters that replaced list, so the one row now shows bob in a row view that
        // earlier showed alice.
        search(activity, "bob");
        // With no duration the column must be empty rather than keep alice's text from the reused
        // row view.
        assertEquals("", text(row(activity, 0), R.id.dns_ip));
        // Remembers the latest dialog so that any dialog the delete tap opened would show up as a
        // different object.
        Dialog before = latestDialog();
        row(activity, 0).findViewById(R.id.delete_bttn).performClick();
        // The delete tap on a row without a duration must open no dialog.
        assertSame(before, latestDialog());
    }

    @Test
    public void expiredSearchAfterFailedLoadDoesNotCrash() throws Exception {
        signIn("admin", "admin");
        backend.stop();
        ExpiredUsersActivity activity = start(ExpiredUsersActivity.class);
        // Waits until the latest dialog, shown while loading, has closed after the failed request,
        // before searching starts.
        waitUntil("the failed load", () -> !latestDialog().isShowing());
        search(activity, "a");
        // Searching the empty list leaves the total at zero.
        assertEquals("0", total(activity));
    }

    @Test
    public void deletedListShowsUplineToAdminAndSearches() throws Exception {
        // delete.php moves each account into the deleted list that this screen reads.
        call("delete.php?" + ADMIN + "&uid=" + addUser("alice", "Normal", 0));
        call("delete.php?" + ADMIN + "&uid=" + addUser("carol", "Normal", 0));
        signIn("admin", "admin");
        DeletedUsersActivity activity = startList(DeletedUsersActivity.class);
        assertEquals("2", total(activity));
        View upline = row(activity, 0).findViewById(R.id.del_upline);
        // Admin sees the upline line, formatted as "Upline : " followed by the name.
        assertEquals(View.VISIBLE, upline.getVisibility());
        assertEquals("Upline : admin", ((TextView) upline).getText().toString());
        search(activity, "car");
        assertEquals("1", total(activity));
        assertEquals("carol", text(row(activity, 0), R.id.name));
    }

    @Test
    public void deletedListHidesUplineFromSellers() throws Exception {
        // Admin is 1 and the seller 2, so carol, added next, gets id 3.
        sellerWithClients("carol");
        // The seller deletes its own client using its own credentials.
        call("delete.php?username=seller&password=pw&uid=3");
        DeletedUsersActivity activity = startList(DeletedUsersActivity.class);
        assertEquals("carol", text(row(activity, 0), R.id.name));
        // For sellers the upline line is hidden entirely, not just left blank.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.del_upline).getVisibility());
    }

    @Test
    public void restorePutsAccountBackInUsers() throws Exception {
        call("delete.php?" + ADMIN + "&uid=" + addUser("alice", "Normal", 0));
        signIn("admin", "admin");
        // Recovering puts the account back in admin's users list and empties the deleted list.
        confirm(startList(DeletedUsersActivity.class), R.id.restore_bttn, "Do you want to recover this user?");
        assertEquals("Restored alice", ShadowToast.getTextOfLatestToast());
        assertTrue(call("users.php?" + ADMIN).contains("\"alice\""));
        assertEquals("0", total(startList(DeletedUsersActivity.class)));
    }

    @Test
    public void deleteForGoodRemovesAccount() throws Exception {
        call("delete.php?" + ADMIN + "&uid=" + addUser("alice", "Normal", 0));
        signIn("admin", "admin");
        confirm(startList(DeletedUsersActivity.class), R.id.delete_bttn, "Do you want to delete this user?");
        assertEquals("Removed alice for good", ShadowToast.getTextOfLatestToast());
        // A permanent delete leaves the name in neither the deleted list nor the users list.
        assertFalse(call("deleted_users.php?" + ADMIN).contains("alice"));
        assertFalse(call("users.php?" + ADMIN).contains("alice"));
    }

    @Test
    public void deletedSearchAfterFailedLoadDoesNotCrash() throws Exception {
        signIn("admin", "admin");
        backend.stop();
        DeletedUsersActivity activity = start(DeletedUsersActivity.class);
        waitUntil("the failed load", () -> !latestDialog().isShowing());
        search(activity, "a");
        assertEquals("0", total(activity));
    }

    @Test
    public void voucherLogsShowRecordedUsesAndSearch() throws Exception {
        // The extend call for alice and the set_admin_iac.php call for bob each record a
        // voucher-log entry; bob's, recorded last, shows first.
        call("extend.php?" + ADMIN + "&uid=" + addUser("alice", "Normal", 0) + "&duration=1&categ=premium");
        call("iac/set_admin_iac.php?" + ADMIN + "&uid=" + addUser("bob", "Reseller", 0));
        signIn("admin", "admin");
        VoucherLogsActivity activity = startList(VoucherLogsActivity.class);
        assertEquals("2", total(activity));
        View alice = row(activity, 1);
        assertEquals("alice", text(alice, R.id.name));
        assertEquals("CREDIT-1", text(alice, R.id.code));
        assertEquals("1 voucher used", text(alice, R.id.amount));
        assertEquals("admin", text(alice, R.id.sender));
        // The category is the categ value sent with the extend call.
        assertEquals("premium", text(alice, R.id.category));
        // Upper-case "BO" must still match bob.
        search(activity, "BO");
        assertEquals("1", total(activity));
        assertEquals("bob", text(row(activity, 0), R.id.name));
    }

    @Test
    public void voucherLogsSearchAfterAFailedLoadKeepsTheScreen() throws Exception {
        signIn("admin", "admin");
        backend.stop();
        VoucherLogsActivity activity = start(VoucherLogsActivity.class);
        waitUntil("the failed load", () -> !latestDialog().isShowing());
        // Searching after the failed load must not close the screen.
        search(activity, "bo");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void creditLogsShowOwnTransfersOnlyAndSearch() throws Exception {
        // Two clients added by the seller give two credit-log entries; admin's credit grant to the
        // seller is not among them, so the total is 2.
        sellerWithClients("carol", "dave");
        CreditsLogsActivity activity = startList(CreditsLogsActivity.class);
        assertEquals("2", total(activity));
        // dave was added last and shows first, so carol is row 1.
        View carol = row(activity, 1);
        assertEquals("carol", text(carol, R.id.name));
        // Each client added is logged as one credit from the seller under the adduser category.
        assertEquals("1 credit(s)", text(carol, R.id.amount));
        assertEquals("seller", text(carol, R.id.sender));
        assertEquals("adduser", text(carol, R.id.category));
        search(activity, "car");
        assertEquals("1", total(activity));
        assertEquals("carol", text(row(activity, 0), R.id.name));
    }

    @Test
    public void creditLogsSearchBeforeTheListArrivesKeepsTheScreen() throws Exception {
        signIn("admin", "admin");
        backend.stop();
        // The list never arrives, so start is used, and the search must leave the screen open.
        CreditsLogsActivity activity = start(CreditsLogsActivity.class);
        search(activity, "car");
        assertFalse(activity.isFinishing());
    }
}
