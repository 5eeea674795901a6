/*
 * Robolectric UI tests for the admin screens: the control panel, update-text and notice editors,
 * IAC vouchers, DNS records and servers. Each test signs in as admin, seeds state through backend
 * endpoints with call, starts a screen, waits for its list rows and clicks through its dialogs. It
 * then checks the toast left after the screen restarts and reads the backend again to confirm the
 * change. The screen field holds the activity last started, which shown, search and restarted act
 * on. The dialog helpers type, choose and click always act on the latest dialog, so the button
 * that opens it must be clicked first.
 */
package com.mirevik.jumypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.jumypanel.Cloudflare.DnsActivity;
import com.mirevik.jumypanel.IAC.IACActivity;
import com.mirevik.jumypanel.IacListAdapter.IacViewHolder;
import com.mirevik.jumypanel.DnsListAdapter.DnsViewHolder;
import com.mirevik.jumypanel.ServerAdapter.ServerViewHolder;
import com.mirevik.jumypanel.Servers.ServerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdminToolsTest extends PanelTestSupport {

    /**
     * Appended to every admin endpoint path; it starts the query with '?', so extra parameters
     * must follow with '&', as in install and the dns_add calls.
     */
    private static final String AUTH = "?username=admin&password=admin";
    /**
     * Set by open or by a direct start; shown, search and restarted read it, so a test must start
     * a screen before calling them.
     */
    private Activity screen;

    /**
     * Runs before every test, so each screen opens with the superadmin account.
     */
    @Before
    public void signInAsSuperadmin() throws Exception {
        signIn("admin", "admin");
    }

    /**
     * Parses the whole response as a JSON array; dns_list answers with an object, which is why
     * records reads it separately.
     */
    private static JSONArray get(String path) throws Exception {
        return new JSONArray(call(path + AUTH));
    }

    /**
     * Takes element 0, so callers depend on the voucher they care about being the first, as it is
     * in tests that make only one.
     */
    private static JSONObject voucher() throws Exception {
        return get("iac/iac_vouchers.php").getJSONObject(0);
    }

    /**
     * The DNS list comes wrapped in an object; the records sit in its "result" array.
     */
    private static JSONArray records() throws Exception {
        return new JSONObject(call("dns_list.php" + AUTH)).getJSONArray("result");
    }

    /**
     * One request per voucher, so generate(3) makes three; the responses are not checked.
     */
    private static void generate(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            call("iac/generate_iac.php" + AUTH);
        }
    }

    /**
     * Adds srv1 next to the bare panel.test record, so the list shows 2 rows and the holder at
     * position 1 is srv1.
     */
    private DnsViewHolder srv1Row() throws Exception {
        call("dns_add.php" + AUTH + "&dns_name=srv1&dns_ip=203.0.113.5");
        return open(DnsActivity.class, 2, 1);
    }

    /**
     * Only the name goes through q; the DNS name and category are fixed to srv1 and premium, which
     * the server tests later read back.
     */
    private static void install(String name, String ip) throws Exception {
        call("setup/install.php" + AUTH + "&ip=" + ip + "&pass=pw&name=" + q(name) + "&dnsname=srv1&category=premium");
    }

    /**
     * Stores the activity in screen before shown reads it.
     */
    private <H extends RecyclerView.ViewHolder> H open(Class<? extends Activity> type, int rows, int at) throws Exception {
        screen = start(type);
        return shown(rows, at);
    }

    @SuppressWarnings("unchecked")
    private <H extends RecyclerView.ViewHolder> H shown(int rows, int at) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recyclerView_data);
        // Counts laid-out child views, not adapter items, so a row collapsed to GONE still counts,
        // as the DNS tests rely on.
        waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getChildCount() == rows);
        return (H) list.findViewHolderForAdapterPosition(at);
    }

    /**
     * Tests follow this with shown and the filtered row count, which waits until the list has
     * changed.
     */
    private void search(String text) {
        ((EditText) screen.findViewById(R.id.search_input)).setText(text);
    }

    private static void type(int id, String text) {
        ((EditText) latestDialog().findViewById(id)).setText(text);
    }

    /**
     * The idle after the selection gives the spinner's selection callback a chance to run before
     * the dialog is applied.
     */
    private static void choose(int spinner, int choice) {
        ((Spinner) latestDialog().findViewById(spinner)).setSelection(choice);
        idle();
    }

    /**
     * Clicks a view inside the latest dialog; an id that dialog lacks gives a
     * NullPointerException.
     */
    private static void click(int id) {
        latestDialog().findViewById(id).performClick();
    }

    /**
     * The toast read after the restart carries the result message of the action just applied.
     */
    private String restarted() throws Exception {
        waitForRestart(screen);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits for the save_notice button because the editor dialog appears only after its current
     * text arrives, and returns its msg field.
     */
    private static EditText edit(int card) throws Exception {
        click(card);
        waitUntil("the text", () -> latestDialog().findViewById(R.id.save_notice) != null);
        return latestDialog().findViewById(R.id.msg);
    }

    @Test
    public void controlPanelShowsSixCardsAndOpensTheScreens() {
        screen = start(AdminActivity.class);
        for (String card : new String[]{"Servers", "DNS Records", "IAC Vouchers", "Notice", "Update Text", "Dashboard"}) {
            assertTrue(card, shows(latestDialog().getWindow().getDecorView(), card));
        }
        // cards and screens are paired by index, so the two arrays must stay in the same order and
        // length.
        int[] cards = {R.id.admin_iac, R.id.admin_dns, R.id.admin_server, R.id.admin_setting};
        Class<?>[] screens = {IACActivity.class, DnsActivity.class, ServerActivity.class, MainActivity.class};
        for (int i = 0; i < cards.length; i++) {
            click(cards[i]);
            assertEquals(screens[i].getName(), nextStarted(screen).getComponent().getClassName());
        }
    }

    @Test
    public void updateTextIsFetchedEditedAndSavedAndRawOpensABrowser() throws Exception {
        screen = start(AdminActivity.class);
        EditText text = edit(R.id.admin_update);
        // The editor opens holding the current android.txt text exactly.
        assertEquals(call("android.txt"), text.getText().toString());
        click(R.id.raw);
        Intent browse = nextStarted(screen);
        // Joining action and data into one string compares both in a single assertion.
        assertEquals(Intent.ACTION_VIEW + " " + BASE + "android.txt", browse.getAction() + " " + browse.getDataString());
        text.setText("JumyPanel 1.1\n");
        click(R.id.save_notice);
        assertTrue(restarted().startsWith("update success"));
        // The saved text is read back from the backend, trailing newline included.
        assertEquals("JumyPanel 1.1\n", call("android.txt"));
    }

    @Test
    public void noticeIsEditedAndTheBellShowsIt() throws Exception {
        screen = start(AdminActivity.class);
        EditText notice = edit(R.id.admin_notice);
        assertEquals(call("notice"), notice.getText().toString());
        notice.setText("Maintenance tonight");
        click(R.id.save_notice);
        assertEquals("Notice updated", restarted());
        // A fresh dashboard shows the new notice from its bell, with a trailing newline added.
        start(MainActivity.class).findViewById(R.id.notif).performClick();
        waitUntil("the notice", () -> shows(latestDialog().getWindow().getDecorView(), "Maintenance tonight\n"));
    }

    @Test
    public void iacListShowsEachStatusAndCopiesACode() throws Exception {
        // Voucher 1 stays available, voucher 2 is sold and voucher 3 is used by admin, so the rows
        // read Available, Sold, Used with the sold button hidden only for the used one.
        generate(3);
        call("iac/set_sold.php" + AUTH + "&uid=2");
        call("iac/apply_iac.php" + AUTH + "&uid=3&client=admin");
        open(IACActivity.class, 3, 0);
        String[] statusAndSoldButton = {"Available " + View.VISIBLE, "Sold " + View.VISIBLE, "Used " + View.GONE};
        for (int i = 0; i < 3; i++) {
            IacViewHolder row = shown(3, i);
            assertEquals(statusAndSoldButton[i], row.statusText.getText() + " " + row.soldLayout.getVisibility());
        }
        IacViewHolder row = shown(3, 0);
        row.copyBtn.performClick();
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        // The copy button on row 0 must put the first voucher's code on the clipboard.
        assertEquals(voucher().getString("code"), clipboard.getText().toString());
    }

    @Test
    public void iacSearchByCodeShowsTheSoldVoucherInItsOwnColour() throws Exception {
        // Voucher 1 is used and voucher 2 sold; the lower-case query checks that the search
        // ignores case.
        generate(2);
        call("iac/apply_iac.php" + AUTH + "&uid=1&client=admin");
        call("iac/set_sold.php" + AUTH + "&uid=2");
        open(IACActivity.class, 2, 0);
        String code = get("iac/iac_vouchers.php").getJSONObject(1).getString("code");
        search(code.toLowerCase());
        IacViewHolder row = shown(1, 0); // bound into the holder the used row had
        assertEquals("Sold", row.statusText.getText().toString());
        // The freeze colour must be set afresh on rebind, not carried over from the used row this
        // holder showed before.
        assertEquals(ContextCompat.getColor(screen, R.color.freeze), row.statusText.getCurrentTextColor());
    }

    @Test
    public void iacGenerateAddsAnAvailableVoucher() throws Exception {
        // The list starts empty; add_user opens the generate dialog, and the toast quotes the new
        // code and its 30 days.
        open(IACActivity.class, 0, 0);
        screen.findViewById(R.id.add_user).performClick();
        click(R.id.actn_apply);
        String toast = restarted();
        assertEquals("Generated IAC voucher " + voucher().getString("code") + " (30 days)", toast);
        assertEquals("available", voucher().getString("status"));
    }

    @Test
    public void iacDeleteRemovesTheVoucher() throws Exception {
        IacViewHolder row = firstVoucher();
        row.deleteBtn.performClick();
        click(R.id.actn_apply);
        // The holder still shows the deleted code after the restart, so the expected toast is
        // built from it.
        assertEquals("Voucher " + row.nameTextView.getText() + " deleted", restarted());
        assertEquals(0, get("iac/iac_vouchers.php").length());
    }

    @Test
    public void iacMarkSoldSellsTheVoucher() throws Exception {
        IacViewHolder row = firstVoucher();
        row.soldLayout.performClick();
        assertEquals("Voucher " + row.nameTextView.getText() + " marked as sold", restarted());
        assertEquals("sold", voucher().getString("status"));
    }

    private IacViewHolder firstVoucher() throws Exception {
        generate(1);
        return open(IACActivity.class, 1, 0);
    }

    /**
     * Expects exactly one voucher; restoreBtn opens the apply dialog, and the voucher is read back
     * after the restart.
     */
    private JSONObject applyVoucherTo(String client) throws Exception {
        IacViewHolder row = open(IACActivity.class, 1, 0);
        row.restoreBtn.performClick();
        type(R.id.nusername, client);
        click(R.id.actn_apply);
        restarted();
        return voucher();
    }

    @Test
    public void iacApplyToAUserGivesIacTimeAndLogsTheVoucher() throws Exception {
        generate(1);
        addUser("seller", "Reseller", 0);
        // An unknown user leaves the voucher available and gets the "User not found" toast.
        assertEquals("available", applyVoucherTo("nobody").getString("status"));
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
        JSONObject voucher = applyVoucherTo("seller");
        assertEquals("used seller", voucher.getString("status") + " " + voucher.getString("used_by"));
        String iac = get("users.php").getJSONObject(0).getString("iac_duration");
        // Durations count down from the moment they are set, so a minute's delay shows 29 Days 23
        // Hours; the pattern accepts 29 or 30.
        assertTrue(iac, iac.matches("(29|30) Days .*"));
        // The log entry must link the voucher's code to the client it was applied to.
        JSONObject log = new JSONArray(call("voucher_logs.php?uid=1")).getJSONObject(0);
        assertEquals(voucher.getString("code") + " seller", log.getString("code_name") + " " + log.getString("client_name"));
    }

    @Test
    public void iacSearchWithAMixedCaseQueryFindsTheVoucher() throws Exception {
        generate(2);
        String code = this.<IacViewHolder>open(IACActivity.class, 2, 0).nameTextView.getText().toString();
        // For a code such as 12AB, replaceAll leaves "12", so letter is 2 and the query is 12Ab; a
        // code with no upper-case letter would make the next substring throw.
        int letter = code.replaceAll("[A-Z].*", "").length(); // the first letter stays upper case, the rest goes lower
        search(code.substring(0, letter + 1) + code.substring(letter + 1).toLowerCase());
        assertEquals(code, this.<IacViewHolder>shown(1, 0).nameTextView.getText().toString());
    }

    @Test
    public void iacSearchBeforeTheListArrivesKeepsTheScreen() throws Exception {
        // Stopping the backend first means the list never loads; searching must not close the
        // screen.
        backend.stop();
        screen = start(IACActivity.class);
        search("a");
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void dnsListCollapsesRowsWithoutThePrefix() throws Exception {
        // Row 0, the bare panel.test record, is collapsed; the srv1 row shows an unproxied record
        // as "DNS only" and its TTL as "auto".
        DnsViewHolder row = srv1Row();
        assertEquals(View.GONE, shown(2, 0).itemView.getVisibility());
        assertEquals("srv1.panel.test 203.0.113.5 A DNS only auto TTL", row.nameTextView.getText() + " " + row.dnsIpText.getText()
                + " " + row.recordTextView.getText() + " " + row.proxiedTextView.getText() + " " + row.ttlTextView.getText());
    }

    @Test
    public void dnsSearchShowsAMatchingRowInACollapsedRowsHolder() throws Exception {
        srv1Row();
        // After filtering, the holder that showed the collapsed row now holds srv1 and must have a
        // nonzero height, so the collapse has to be undone on rebind.
        search("srv");
        DnsViewHolder row = shown(1, 0);
        assertTrue(shows(row.itemView, "srv1.panel.test"));
        assertTrue(row.itemView.getHeight() > 0);
    }

    /**
     * Opens the list with as many rows as the backend holds, then picks the spinner entry, types
     * the IP and returns the result toast.
     */
    private String createRecord(int choice, String ip) throws Exception {
        open(DnsActivity.class, records().length(), 0);
        screen.findViewById(R.id.add_user).performClick();
        choose(R.id.dns_name, choice);
        type(R.id.dnsip, ip);
        click(R.id.actn_apply);
        return restarted();
    }

    @Test
    public void dnsCreateAddsTheChosenNameOnce() throws Exception {
        // Choice 1 is srv2; the second attempt with the same name is refused and the record count
        // stays at 2.
        assertEquals("success", createRecord(1, "203.0.113.9"));
        assertEquals("Record already exists", createRecord(1, "203.0.113.10"));
        JSONObject record = records().getJSONObject(1);
        assertEquals("2 srv2.panel.test 203.0.113.9", records().length() + " " + record.getString("name") + " "
                + record.getString("content"));
    }

    @Test
    public void dnsUpdateChangesTheRecordsIp() throws Exception {
        DnsViewHolder row = srv1Row();
        row.updateBtn.performClick();
        type(R.id.dnsip, "203.0.113.6");
        click(R.id.actn_apply);
        assertEquals("success", restarted());
        // Record 1 is srv1, after the bare panel.test record.
        assertEquals("203.0.113.6", records().getJSONObject(1).getString("content"));
    }

    @Test
    public void dnsDeleteRemovesTheRecord() throws Exception {
        DnsViewHolder row = srv1Row();
        row.deleteBtn.performClick();
        click(R.id.actn_apply);
        assertEquals("success", restarted());
        // Only the bare panel.test record remains.
        assertEquals("1 panel.test", records().length() + " " + records().getJSONObject(0).getString("name"));
    }

    @Test
    public void dnsSearchWhileTheListCannotLoadKeepsTheScreen() throws Exception {
        backend.stop();
        screen = start(DnsActivity.class);
        search("srv");
        assertEquals("srv", ((EditText) screen.findViewById(R.id.search_input)).getText().toString());
    }

    /** Two records with one IP; returns the holder of the first (srv2). */
    private DnsViewHolder twoRecordsWithOneIp() throws Exception {
        call("dns_add.php" + AUTH + "&dns_name=srv2&dns_ip=203.0.113.5");
        call("dns_add.php" + AUTH + "&dns_name=srv1&dns_ip=203.0.113.5");
        return open(DnsActivity.class, 3, 1);
    }

    /**
     * Counts dialogs shown by the click: 0 means it opened nothing, 2 would mean one dialog per
     * matching record.
     */
    private static int dialogsOpenedBy(View button) {
        int before = ShadowDialog.getShownDialogs().size();
        button.performClick();
        return ShadowDialog.getShownDialogs().size() - before;
    }

    @Test
    public void dnsDeleteOpensOneDialogWhenTwoRecordsShareTheIp() throws Exception {
        assertEquals(1, dialogsOpenedBy(twoRecordsWithOneIp().deleteBtn));
    }

    @Test
    public void dnsUpdateOpensOneDialogWhenTwoRecordsShareTheIp() throws Exception {
        assertEquals(1, dialogsOpenedBy(twoRecordsWithOneIp().updateBtn));
    }

    @Test
    public void dnsRecordWithoutATtlDoesNotKeepThePreviousRowsDelete() throws Exception {
        srv1Row();
        // Adds a record without "ttl" straight to the adapter's items, then binds one holder to
        // srv1 and to the new row in turn, as recycling would.
        DnsListAdapter adapter = ((DnsActivity) screen).adapter;
        adapter.items.add(new JSONObject().put("name", "srv2.panel.test").put("type", "A").put("proxied", false)
                .put("id", "2").put("content", "203.0.113.6"));
        DnsViewHolder holder = adapter.onCreateViewHolder((ViewGroup) screen.findViewById(R.id.recyclerView_data), 0);
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 2);
        // A delete listener left over from srv1's bind would open a dialog here.
        assertEquals(0, dialogsOpenedBy(holder.deleteBtn));
    }

    @Test
    public void serverInstallRecordsTheServer() throws Exception {
        // DNS choice 2 gives srv3 and category choice 1 gives vip; a new server is stored with
        // status 1.
        open(ServerActivity.class, 0, 0);
        screen.findViewById(R.id.add_user).performClick();
        type(R.id.servername, "Tokyo 1");
        type(R.id.serverip, "203.0.113.7");
        type(R.id.serverpass, "secret");
        choose(R.id.dnsname, 2);
        choose(R.id.servercateg, 1);
        click(R.id.actn_apply);
        assertEquals("Server installed", restarted());
        JSONObject s = get("setup/serverlist.php").getJSONObject(0);
        assertEquals("Tokyo 1 203.0.113.7 srv3 vip 1", s.getString("server_name") + " " + s.getString("server_ip") + " "
                + s.getString("dns_name") + " " + s.getString("server_category") + " " + s.getString("status"));
    }

    @Test
    public void serverReinstallKeepsTheServerWithTheNewCategory() throws Exception {
        // The installed server shows as Online with its premium category.
        install("Tokyo 1", "203.0.113.7");
        ServerViewHolder row = open(ServerActivity.class, 1, 0);
        assertEquals("Online premium", row.statusText.getText() + " " + row.useByText.getText());
        row.reinstallButton.performClick();
        type(R.id.serverpass, "secret");
        choose(R.id.servercateg, 1);
        click(R.id.actn_apply);
        assertEquals("Server reinstalled", restarted());
        JSONObject s = get("setup/serverlist.php").getJSONObject(0);
        // The reinstall must update the server in place, keeping srv1 and a count of 1 while the
        // category becomes vip.
        assertEquals("1 srv1 vip", get("setup/serverlist.php").length() + " " + s.getString("dns_name") + " " + s.getString("server_category"));
    }

    @Test
    public void serverDeleteRemovesTheServer() throws Exception {
        install("Tokyo 1", "203.0.113.7");
        ServerViewHolder row = open(ServerActivity.class, 1, 0);
        row.deleteButton.performClick();
        click(R.id.actn_apply);
        assertEquals("Server Tokyo 1 deleted", restarted());
        assertEquals(0, get("setup/serverlist.php").length());
    }

    @Test
    public void serverSearchKeepsMatchingNames() throws Exception {
        install("Tokyo 1", "203.0.113.7");
        install("Osaka 1", "203.0.113.8");
        open(ServerActivity.class, 2, 0);
        // The lower-case query matches "Tokyo 1" and drops "Osaka 1".
        search("tok");
        ServerViewHolder row = shown(1, 0);
        assertEquals("Tokyo 1", row.nameText.getText().toString());
    }

    @Test
    public void serverSearchWhileTheListCannotLoadKeepsTheScreen() throws Exception {
        backend.stop();
        screen = start(ServerActivity.class);
        search("tok");
        assertEquals("tok", ((EditText) screen.findViewById(R.id.search_input)).getText().toString());
    }

    @Test
    public void serverRowWithoutACategoryDoesNotKeepThePreviousRowsDelete() throws Exception {
        install("Tokyo 1", "203.0.113.7");
        open(ServerActivity.class, 1, 0);
        ServerAdapter adapter = ((ServerActivity) screen).adapter;
        // This added row has no server_category, unlike the installed one bound first into the
        // same holder.
        adapter.items.add(new JSONObject().put("server_name", "Osaka 1").put("id", "2").put("server_ip", "203.0.113.8"));
        ServerViewHolder holder = adapter.onCreateViewHolder((ViewGroup) screen.findViewById(R.id.recyclerView_data), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // A holder made for the category-less row alone opens nothing; a recycled one must do the same.
        assertEquals(0, dialogsOpenedBy(holder.deleteButton));
    }
}
