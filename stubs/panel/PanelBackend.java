/*
 * PanelBackend - a small working stand-in for the PHP web backend of the JumyPanel admin app
 * (com.mirevik.jumypanel). The real backend cannot be had here; this one answers every call the app
 * makes (see shared/panel-api.md) from data it keeps in memory only. Each start() gets a fresh
 * data set: account 1 "admin"/"admin" (Superadmin), one DNS record, a notice and the update text.
 *
 * Not done for real: server setup over SSH (setup/install.php only keeps the server list) and relaying
 * DNS records to a DNS provider (dns_*.php only keep the zone's records here).
 *
 * Rules the app leaves open, as this stand-in chose them:
 *  - 1 credit = 30 days (ownreload.php, extend.php); duration is 1..3 credits.
 *  - A new account (adduser.php) costs its upline 1 credit and gets 30 days: subscription 0 = premium,
 *    1 = VIP. A numeric client_role is an index: 0 = Normal, 1 = Reseller.
 *  - Superadmin credits are unlimited: never spent and never increased.
 *  - selfreload.php durations are hours; "add" moves the caller's own time, "deduct" moves up to that
 *    much back from the client.
 *  - convert.php moves all remaining time of the source category to the target 1:1 (minimum one day).
 *  - IAC vouchers are 30 days, codes are 10 random upper-case letters/digits; set_admin_iac.php grants
 *    30 days without a voucher. IAC goes only to non-Normal clients via set_iac.php.
 *  - Usernames are unique among all kept accounts, deleted ones included.
 *  - A new account's e-mail is its first username + "@panel.test" (the app cannot read back an
 *    empty stored value, so no account answers an empty e-mail).
 *  - Removing a deleted account for good moves its own downline up to its upline.
 *  - DNS names are stored as dns_name + ".panel.test"; dns_update.php changes every record whose
 *    content equals "old".
 */
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PanelBackend {
    public static final int PORT = 18080;

    private static final String KEY = "REPLACE_WITH_KEY";
    private static final String REPOS = "jumypanel-updates";
    private static final String ZONE = ".panel.test";
    private static final String INVALID = "Invalid username or password";
    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR, MONTH = 30 * DAY;
    private static final List<String> ROLES = List.of("Normal", "Subreseller", "Reseller", "Subadmin", "Admin");
    /** Answer style per path: i = login style, m = message, c = message + credits, l = list/success,
     *  n = no username/password; a trailing "a" means Superadmin only. */
    private static final Map<String, String> KIND = kinds();

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final byte[] profilePng = png(0x3F7FBF), defaultPng = png(0x9E9E9E);
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> accounts = new TreeMap<>();
    private final Map<Integer, Voucher> vouchers = new TreeMap<>();
    private final Map<Integer, Map<String, Object>> servers = new TreeMap<>();
    private final List<Map<String, Object>> dns = new ArrayList<>();
    private final List<LogEntry> creditLogs = new ArrayList<>(), voucherLogs = new ArrayList<>();
    private int nextAccount = 1, nextVoucher = 1, nextServer = 1, nextCreditLog = 1, nextVoucherLog = 1;
    private String notice = "Welcome to JumyPanel. This is the stand-in backend.\n";
    private String androidText = "JumyPanel 1.0\nNo update available.\n";

    private static final class Account {
        int id, upline, credits;
        String username, password, email = "", level, freeze = "no", deviceId = "", deviceModel = "";
        String loginStatus = "Offline", profileImage;
        long premium, vip, iac;
        boolean deleted;
    }

    private static final class Voucher {
        int id;
        String code, usedBy = "", status = "available";
        int days = 30;
    }

    private record LogEntry(int by, Map<String, Object> row) {}

    private record Reply(int status, String type, byte[] body) {}

    private static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refuse(String message) {
            super(message, null, false, false);
        }
    }

    private PanelBackend(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        long now = System.currentTimeMillis();
        Account admin = newAccount("admin", "admin", "Superadmin", 0);
        admin.credits = 100000;
        admin.premium = now + 3650 * DAY;
        admin.vip = now + 3650 * DAY;
        admin.email = "admin@panel.test";
        dns.add(obj("id", hex(16), "name", "panel.test", "type", "A", "content", "10.0.0.1", "proxied", false, "ttl", 1));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "panel-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    public static PanelBackend start(int port) throws IOException {
        return new PanelBackend(port);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        PanelBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Panel stand-in backend at " + b.base);
        System.out.println("Sign in with username admin, password admin (config link: " + b.base + "config)");
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Reply r;
            try {
                synchronized (this) {
                    r = route(path, query(ex.getRequestURI().getRawQuery()));
                }
            } catch (RuntimeException e) {
                r = text(500, "Internal error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            if (r.body().length > 0) ex.getResponseBody().write(r.body());
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            q.putIfAbsent(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a raw value with a stray '%'
        }
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private Reply route(String path, Map<String, String> q) {
        switch (path) {
            case "config": return text(200, encrypt(json(obj("url", base, "github", base + "android.txt", "repos", REPOS, "version", "1.0"))));
            case "android.txt": return text(200, androidText);
            case "notice": return text(200, notice);
            case "img/profile.png": return new Reply(200, "image/png", profilePng);
            case "img/default.png": return new Reply(200, "image/png", defaultPng);
            default:
                String kind = KIND.get(path);
                if (kind == null) return text(404, "Not found: /" + path);
                return new Reply(200, "application/json; charset=utf-8", json(answer(path, kind, q)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> kinds() {
        Map<String, String> k = new HashMap<>();
        String[][] groups = {
            {"i", "login update_password"},
            {"n", "adduser credit_logs voucher_logs"},
            {"c", "ownreload extend"},
            {"m", "iac/topup_iac profile_pic convert delete freeze unfreeze devicereset selfreload addcredits cpass"
                + " iac/set_iac delete_expired delete_allexpired restore_deleted delete_expired_permanent"},
            {"ma", "update_notice update_android iac/set_admin_iac iac/generate_iac iac/set_sold iac/delete_iac"
                + " iac/apply_iac setup/install setup/delete"},
            {"l", "users freeze_users expired_users deleted_users"},
            {"la", "iac/iac_vouchers setup/serverlist dns_list dns_add dns_update dns_delete"}};
        for (String[] g : groups) for (String p : g[1].split(" ")) k.put(p + ".php", g[0]);
        return Map.copyOf(k);
    }

    private Object answer(String path, String kind, Map<String, String> q) {
        long now = System.currentTimeMillis();
        Account me = null;
        try {
            if (kind.equals("n")) {
                switch (path) {
                    case "adduser.php": return addUser(q, now);
                    case "credit_logs.php": return logs(creditLogs, q.get("uid"));
                    default: return logs(voucherLogs, q.get("uid"));
                }
            }
            me = auth(q);
            if (me == null) throw new Refuse(INVALID);
            if (kind.endsWith("a") && !isSuper(me)) throw new Refuse("Only the Superadmin can do this");
            return act(path, me, q, now);
        } catch (Refuse r) {
            String m = r.getMessage();
            switch (kind.charAt(0)) {
                case 'i': return obj("message", m, "id", "none");
                case 'l': return obj("success", false, "message", m);
                case 'c': return me == null ? obj("message", m) : obj("message", m, "message2", "", "credits", str(me.credits));
                default: return obj("message", m);
            }
        }
    }

    private Object act(String path, Account me, Map<String, String> q, long now) {
        switch (path) {
            case "login.php": return login(me, q, now);
            case "update_password.php": return updatePassword(me, q, now);
            case "ownreload.php": return ownReload(me, q, now);
            case "iac/topup_iac.php": {
                Voucher v = unusedVoucher(q.get("code"));
                useVoucher(v, me, me, now);
                return msg("IAC voucher " + v.code + " applied: +" + v.days + " days IAC");
            }
            case "profile_pic.php": {
                me.profileImage = required(q, "link");
                return msg("Profile picture updated");
            }
            case "convert.php": return convert(me, q, now);
            case "update_notice.php": {
                notice = q.getOrDefault("text", "");
                return msg("Notice updated");
            }
            case "update_android.php": return updateAndroid(q);
            case "users.php": return rows(downline(me, false), a -> row(a, now, true));
            case "freeze_users.php": return rows(downline(me, false).stream().filter(a -> a.freeze.equals("yes")).toList(), a -> row(a, now, false));
            case "delete.php": return setDeleted(target(me, q, false), true, "Deleted ");
            case "freeze.php": return setFreeze(target(me, q, false), "yes", "Froze ");
            case "unfreeze.php": return setFreeze(target(me, q, false), "no", "Unfroze ");
            case "devicereset.php": {
                Account t = target(me, q, false);
                t.deviceId = "";
                t.deviceModel = "";
                return msg("Device reset for " + t.username);
            }
            case "extend.php": return extend(me, q, now);
            case "selfreload.php": return selfReload(me, q, now);
            case "addcredits.php": return addCredits(me, q);
            case "cpass.php": return changeInfo(me, q);
            case "iac/set_iac.php": {
                Account t = target(me, q, false);
                if (t.level.equals("Normal")) throw new Refuse("IAC is for sellers only, " + t.username + " is Normal");
                Voucher v = unusedVoucher(q.get("code"));
                useVoucher(v, t, me, now);
                return msg("IAC voucher " + v.code + " applied to " + t.username + ": +" + v.days + " days IAC");
            }
            case "iac/set_admin_iac.php": {
                Account t = target(me, q, false);
                t.iac = Math.max(t.iac, now) + MONTH;
                voucherLog(me, t.username, "ADMIN", 1, "iac");
                return msg("Granted 30 days IAC to " + t.username);
            }
            case "expired_users.php":
                return rows(downline(me, false).stream().filter(a -> expired(a, now)).toList(),
                    a -> obj("username", a.username, "user_id", str(a.id), "duration", left(a.premium, now)));
            case "delete_expired.php": {
                Account t = target(me, q, false);
                if (!expired(t, now)) throw new Refuse(t.username + " is not expired");
                return setDeleted(t, true, "Deleted ");
            }
            case "delete_allexpired.php": {
                List<Account> list = downline(me, false).stream().filter(a -> expired(a, now)).toList();
                list.forEach(a -> a.deleted = true);
                return msg("Deleted " + list.size() + " expired user(s)");
            }
            case "deleted_users.php":
                return rows(downline(me, true), a -> obj("username", a.username, "user_id", str(a.id),
                    "duration", left(a.premium, now), "upline", uplineName(a)));
            case "restore_deleted.php": return setDeleted(target(me, q, true), false, "Restored ");
            case "delete_expired_permanent.php": {
                Account t = target(me, q, true);
                accounts.remove(t.id);
                for (Account a : accounts.values()) if (a.upline == t.id) a.upline = t.upline;
                return msg("Removed " + t.username + " for good");
            }
            case "iac/iac_vouchers.php":
                return rows(new ArrayList<>(vouchers.values()), v -> obj("id", str(v.id), "code", v.code,
                    "used_by", v.usedBy, "duration", v.days + " Days", "status", v.status));
            case "iac/generate_iac.php": {
                Voucher v = new Voucher();
                v.id = nextVoucher++;
                do v.code = code(); while (vouchers.values().stream().anyMatch(o -> o.code.equals(v.code)));
                vouchers.put(v.id, v);
                return msg("Generated IAC voucher " + v.code + " (" + v.days + " days)");
            }
            case "iac/set_sold.php": {
                Voucher v = voucher(q);
                if (!v.status.equals("available")) throw new Refuse("Voucher " + v.code + " is not available");
                v.status = "sold";
                return msg("Voucher " + v.code + " marked as sold");
            }
            case "iac/delete_iac.php": {
                Voucher v = voucher(q);
                vouchers.remove(v.id);
                return msg("Voucher " + v.code + " deleted");
            }
            case "iac/apply_iac.php": {
                Voucher v = voucher(q);
                if (v.status.equals("used")) throw new Refuse("Voucher " + v.code + " is already used");
                Account t = byName(q.getOrDefault("client", "").trim());
                if (t == null || t.deleted) throw new Refuse("User not found");
                useVoucher(v, t, me, now);
                return msg("IAC voucher " + v.code + " applied to " + t.username + ": +" + v.days + " days IAC");
            }
            case "dns_list.php": return obj("success", true, "result", new ArrayList<>(dns));
            case "dns_add.php": {
                String name = required(q, "dns_name") + ZONE, ip = required(q, "dns_ip");
                if (dns.stream().anyMatch(r -> r.get("name").equals(name)))
                    return obj("success", false, "errors", List.of(obj("message", "Record already exists")));
                Map<String, Object> rec = obj("id", hex(16), "name", name, "type", "A", "content", ip, "proxied", false, "ttl", 1);
                dns.add(rec);
                return obj("success", true, "result", rec);
            }
            case "dns_update.php": {
                String old = q.getOrDefault("old", "").trim(), ip = q.getOrDefault("new", "").trim();
                boolean hit = false;
                for (Map<String, Object> r : dns) {
                    if (!ip.isEmpty() && r.get("content").equals(old)) {
                        r.put("content", ip);
                        hit = true;
                    }
                }
                return obj("success", hit);
            }
            case "dns_delete.php": return obj("success", dns.removeIf(r -> r.get("id").equals(q.get("dns_id"))));
            case "setup/serverlist.php": return new ArrayList<>(servers.values());
            case "setup/install.php": return install(q);
            case "setup/delete.php": {
                Map<String, Object> s = servers.remove(num(q.get("uid")));
                if (s == null) throw new Refuse("Server not found");
                return msg("Server " + s.get("server_name") + " deleted");
            }
            default: throw new IllegalStateException("no handler for " + path);
        }
    }

    // ---- account endpoints ----

    private Object login(Account me, Map<String, String> q, long now) {
        if (me.freeze.equals("yes")) throw new Refuse("Account is frozen");
        String code = q.getOrDefault("code", "").trim();
        if (me.deviceId.isEmpty()) me.deviceId = code;
        me.loginStatus = "Online " + date(now);
        return obj("message", "Login Successful", "id", str(me.id), "email", me.email, "profile_image", me.profileImage,
            "credits", str(me.credits), "duration", left(me.premium, now), "user_level", me.level,
            "expiry", expiry(me, now), "upline", uplineName(me));
    }

    private Object updatePassword(Account me, Map<String, String> q, long now) {
        me.password = required(q, "password_two");
        List<Account> down = downline(me, false);
        long active = down.stream().filter(a -> !expired(a, now) && a.freeze.equals("no")).count();
        return obj("message", "Update Success", "username", me.username, "password", me.password, "id", str(me.id),
            "email", me.email, "profile_image", me.profileImage, "credits", str(me.credits),
            "duration", left(me.premium, now), "vip_duration", left(me.vip, now), "iac_duration", left(me.iac, now),
            "user_level", me.level, "expiry", expiry(me, now), "upline", uplineName(me),
            "active_users", str(active), "inactive_users", str(down.size() - active), "total_clients", str(down.size()));
    }

    private Object ownReload(Account me, Map<String, String> q, long now) {
        String uid = q.getOrDefault("uid", "").trim();
        if (!uid.isEmpty() && !uid.equals(str(me.id))) throw new Refuse("uid does not match the signed-in account");
        return buyTime(me, me, credits(q.get("duration")), category(q.get("category")), "reload", "Self reload successful. ", now);
    }

    /** The caller spends n credits on n months of premium or VIP time for an account (itself too). */
    private Object buyTime(Account me, Account t, int n, String cat, String method, String message, long now) {
        spend(me, n);
        addTime(t, cat, n * MONTH, now);
        creditLog(me, t.username, n, method);
        voucherLog(me, t.username, "CREDIT-" + n, n, cat);
        return obj("message", message, "message2", "Added " + n * 30 + " days " + cat + ".", "credits", str(me.credits));
    }

    private Object convert(Account me, Map<String, String> q, long now) {
        String c = q.getOrDefault("category", "").trim();
        if (!c.equals("0") && !c.equals("1")) throw new Refuse("Invalid category");
        String from = c.equals("0") ? "vip" : "premium", to = c.equals("0") ? "premium" : "vip";
        long ms = time(me, from) - now;
        if (ms < DAY) throw new Refuse("duration must be minimum of 1 day");
        setTime(me, from, now);
        addTime(me, to, ms, now);
        return msg("Converted " + left(now + ms, now) + " from " + from + " to " + to);
    }

    private Object updateAndroid(Map<String, String> q) {
        String method = q.getOrDefault("method", "").trim();
        if (method.equals("GET")) return obj("sha", sha1(androidText));
        if (!method.equals("PUT")) throw new Refuse("Invalid method");
        if (!sha1(androidText).equals(q.getOrDefault("sha", "").trim())) return obj("message", "sha does not match");
        androidText = q.getOrDefault("text", "");
        return obj("content", obj("path", REPOS + "/android.txt", "sha", sha1(androidText)));
    }

    private Object addUser(Map<String, String> q, long now) {
        Account up = accounts.get(num(q.get("upline_id")));
        if (up == null || up.deleted) throw new Refuse("Upline account not found");
        if (up.level.equals("Normal")) throw new Refuse("Normal accounts cannot add users");
        if (up.freeze.equals("yes")) throw new Refuse("Account is frozen");
        String name = required(q, "username"), pass = required(q, "password");
        if (byName(name) != null) throw new Refuse("Username already exists");
        String role = q.getOrDefault("client_role", "").trim();
        if (role.equals("0")) role = "Normal";
        else if (role.equals("1")) role = "Reseller";
        if (!grantable(up).contains(role)) throw new Refuse("You cannot give the role " + role);
        String sub = q.getOrDefault("subscription", "").trim();
        if (!sub.equals("0") && !sub.equals("1")) throw new Refuse("Invalid subscription");
        spend(up, 1);
        Account a = newAccount(name, pass, role, up.id);
        addTime(a, sub.equals("0") ? "premium" : "vip", MONTH, now);
        creditLog(up, name, 1, "adduser");
        return msg("Successfully Added " + name);
    }

    private Object extend(Account me, Map<String, String> q, long now) {
        Account t = target(me, q, false);
        return buyTime(me, t, credits(q.get("duration")), category(q.get("categ")), "extend", "Extended " + t.username + ". ", now);
    }

    private Object selfReload(Account me, Map<String, String> q, long now) {
        Account t = target(me, q, false);
        String method = q.getOrDefault("method", "").trim(), c = q.getOrDefault("cat", "").trim();
        int hours = num(q.get("duration"));
        if (hours < 1) throw new Refuse("Invalid duration");
        if (!c.equals("0") && !c.equals("1")) throw new Refuse("Invalid category");
        String cat = c.equals("0") ? "premium" : "vip";
        long ms = hours * HOUR;
        if (method.equals("add")) {
            if (time(me, cat) - now < ms) throw new Refuse("Not enough " + cat + " time, you have " + left(time(me, cat), now));
            setTime(me, cat, time(me, cat) - ms);
            addTime(t, cat, ms, now);
            return msg("Added " + hours + " hour(s) " + cat + " to " + t.username);
        }
        if (!method.equals("deduct")) throw new Refuse("Invalid method");
        long moved = Math.min(ms, time(t, cat) - now);
        if (moved <= 0) throw new Refuse(t.username + " has no " + cat + " time left");
        setTime(t, cat, time(t, cat) - moved);
        addTime(me, cat, moved, now);
        return msg("Moved " + left(now + moved, now) + " " + cat + " back from " + t.username);
    }

    private Object addCredits(Account me, Map<String, String> q) {
        Account t = target(me, q, false);
        String method = q.getOrDefault("method", "").trim();
        int n = num(q.get("credits"));
        if (n < 1) throw new Refuse("Invalid credits amount");
        if (method.equals("add")) {
            if (t.level.equals("Normal")) throw new Refuse("Normal accounts cannot hold credits");
            spend(me, n);
            t.credits += n;
        } else if (method.equals("deduct")) {
            if (t.credits < n) throw new Refuse(t.username + " has only " + t.credits + " credit(s)");
            t.credits -= n;
            if (!isSuper(me)) me.credits += n;
        } else {
            throw new Refuse("Invalid method");
        }
        creditLog(me, t.username, n, method);
        return obj("message", "Credits " + (method.equals("add") ? "added" : "deducted") + " successfully",
            "credits", str(me.credits));
    }

    private Object changeInfo(Account me, Map<String, String> q) {
        Account t = target(me, q, false);
        String pass = required(q, "newpass");
        String name = q.getOrDefault("newuser", "").trim(), role = q.getOrDefault("newrole", "").trim();
        String up = q.getOrDefault("newupline", "").trim();
        if (!name.isEmpty() && !name.equals(t.username) && byName(name) != null) throw new Refuse("Username already exists");
        if (!role.isEmpty() && !role.equals(t.level) && !grantable(me).contains(role)) throw new Refuse("You cannot give the role " + role);
        Account newUp = null;
        if (me.id == 1 && !up.isEmpty() && !up.equals(uplineName(t))) {
            newUp = byName(up);
            if (newUp == null || newUp.deleted) throw new Refuse("Upline " + up + " not found");
            if (newUp == t || inDownline(t, newUp)) throw new Refuse("An account cannot be its own upline");
        }
        t.password = pass;
        if (!name.isEmpty()) t.username = name;
        if (!role.isEmpty()) t.level = role;
        if (newUp != null) t.upline = newUp.id;
        return msg("Updated " + t.username);
    }

    private Object install(Map<String, String> q) {
        String ip = required(q, "ip"), name = required(q, "name"), dnsName = required(q, "dnsname");
        required(q, "pass");
        String cat = category(q.get("category"));
        Map<String, Object> s = servers.values().stream().filter(o -> o.get("server_ip").equals(ip)).findFirst().orElse(null);
        boolean again = s != null;
        if (!again) {
            s = obj("id", str(nextServer), "server_name", "", "status", "1", "server_category", "", "server_ip", ip, "dns_name", "");
            servers.put(nextServer++, s);
        }
        s.put("server_name", name);
        s.put("server_category", cat);
        s.put("dns_name", dnsName);
        return msg(again ? "Server reinstalled" : "Server installed");
    }

    // ---- helpers on state ----

    private Account newAccount(String name, String pass, String level, int upline) {
        Account a = new Account();
        a.id = nextAccount++;
        a.username = name;
        a.password = pass;
        a.level = level;
        a.upline = upline;
        a.profileImage = base + "img/default.png";
        a.email = name + "@panel.test";
        accounts.put(a.id, a);
        return a;
    }

    private Account auth(Map<String, String> q) {
        String u = q.get("username"), p = q.get("password");
        for (Account a : accounts.values())
            if (!a.deleted && a.username.equals(u) && a.password.equals(p)) return a;
        return null;
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) if (a.username.equals(name)) return a;
        return null;
    }

    private boolean inDownline(Account me, Account a) {
        if (a == me) return false;
        if (me.id == 1) return true;
        Set<Integer> seen = new HashSet<>();
        for (Account u = accounts.get(a.upline); u != null && seen.add(u.id); u = accounts.get(u.upline))
            if (u == me) return true;
        return false;
    }

    private List<Account> downline(Account me, boolean deleted) {
        return accounts.values().stream().filter(a -> a.deleted == deleted && inDownline(me, a)).toList();
    }

    private Account target(Account me, Map<String, String> q, boolean deleted) {
        Account a = accounts.get(num(q.get("uid")));
        if (a == null || a.deleted != deleted || !inDownline(me, a))
            throw new Refuse((deleted ? "Deleted user" : "User") + " not found in your downline");
        return a;
    }

    private static boolean isSuper(Account a) {
        return a.level.equals("Superadmin");
    }

    private static List<String> grantable(Account a) {
        if (a.id == 1) return ROLES;
        switch (a.level) {
            case "Admin": return ROLES.subList(0, 4);
            case "Subadmin": return ROLES.subList(0, 3);
            case "Reseller": return ROLES.subList(0, 2);
            default: return ROLES.subList(0, 1);
        }
    }

    private static void spend(Account a, int n) {
        if (isSuper(a)) return;
        if (a.credits < n) throw new Refuse("Not enough credits (you have " + a.credits + ")");
        a.credits -= n;
    }

    private static long time(Account a, String cat) {
        return cat.equals("premium") ? a.premium : a.vip;
    }

    private static void setTime(Account a, String cat, long t) {
        if (cat.equals("premium")) a.premium = t;
        else a.vip = t;
    }

    private static void addTime(Account a, String cat, long ms, long now) {
        setTime(a, cat, Math.max(time(a, cat), now) + ms);
    }

    private static boolean expired(Account a, long now) {
        return a.premium <= now && a.vip <= now;
    }

    private Object setDeleted(Account t, boolean deleted, String verb) {
        t.deleted = deleted;
        return msg(verb + t.username);
    }

    private Object setFreeze(Account t, String value, String verb) {
        t.freeze = value;
        return msg(verb + t.username);
    }

    private String uplineName(Account a) {
        Account u = accounts.get(a.upline);
        return u == null ? "none" : u.username;
    }

    private Map<String, Object> row(Account a, long now, boolean full) {
        Map<String, Object> r = obj("user_id", str(a.id), "username", a.username, "password", a.password, "email", a.email,
            "credits", str(a.credits), "login_status", a.loginStatus, "upline", uplineName(a), "freeze", a.freeze,
            "device_id", a.deviceId, "device_model", a.deviceModel, "duration", left(a.premium, now));
        if (full) {
            r.put("vip_duration", left(a.vip, now));
            r.put("iac_duration", left(a.iac, now));
        }
        r.put("user_level", a.level);
        r.put("expiry", expiry(a, now));
        return r;
    }

    private Voucher unusedVoucher(String code) {
        String c = code == null ? "" : code.trim();
        for (Voucher v : vouchers.values())
            if (v.code.equalsIgnoreCase(c) && !v.status.equals("used")) return v;
        throw new Refuse("Invalid or used IAC voucher code");
    }

    private Voucher voucher(Map<String, String> q) {
        Voucher v = vouchers.get(num(q.get("uid")));
        if (v == null) throw new Refuse("Voucher not found");
        return v;
    }

    private void useVoucher(Voucher v, Account client, Account by, long now) {
        client.iac = Math.max(client.iac, now) + v.days * DAY;
        v.status = "used";
        v.usedBy = client.username;
        voucherLog(by, client.username, v.code, 1, "iac");
    }

    private void creditLog(Account by, String client, int qty, String method) {
        creditLogs.add(new LogEntry(by.id, obj("id", str(nextCreditLog++), "credits_username", client, "credits_qty", str(qty),
            "reseller_name", by.username, "credits_date", date(System.currentTimeMillis()), "method", method)));
    }

    private void voucherLog(Account by, String client, String code, int qty, String category) {
        voucherLogs.add(new LogEntry(by.id, obj("id", str(nextVoucherLog++), "client_name", client, "code_name", code,
            "is_qty", str(qty), "reseller_name", by.username, "date_used", date(System.currentTimeMillis()), "category", category)));
    }

    private static List<Object> logs(List<LogEntry> list, String uid) {
        int id = num(uid);
        List<Object> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--)
            if (id == 1 || list.get(i).by() == id) out.add(list.get(i).row());
        return out;
    }

    private String code() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---- small utilities ----

    private static <T> List<Object> rows(List<T> items, java.util.function.Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : items) out.add(f.apply(t));
        return out;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int credits(String s) {
        int n = num(s);
        if (n < 1 || n > 3) throw new Refuse("Duration must be 1 to 3 credits");
        return n;
    }

    private static String category(String s) {
        String c = s == null ? "" : s.trim();
        if (!c.equals("premium") && !c.equals("vip")) throw new Refuse("Category must be premium or vip");
        return c;
    }

    private static String required(Map<String, String> q, String key) {
        String v = q.getOrDefault(key, "").trim();
        if (v.isEmpty()) throw new Refuse(key + " is required");
        return v;
    }

    private static String str(long n) {
        return Long.toString(n);
    }

    private static Map<String, Object> msg(String m) {
        return obj("message", m);
    }

    private static String left(long expiry, long now) {
        long m = Math.max(0, expiry - now) / MINUTE;
        return m / 1440 + " Days " + m / 60 % 24 + " Hours " + m % 60 + " Minutes";
    }

    private static String expiry(Account a, long now) {
        long t = Math.max(a.premium, a.vip);
        return t > now ? date(t) : "expired";
    }

    private static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    private static String sha1(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String s) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- tiny JSON writer ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                quote(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object e : c) {
                sb.append(sep);
                write(sb, e);
                sep = ",";
            }
            sb.append(']');
        } else if (o instanceof Boolean || o instanceof Number) {
            sb.append(o);
        } else {
            quote(sb, o.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
            }
        }
        sb.append('"');
    }
}
