/*
 * Stand-in for the sign-in endpoints of the app's servers: accounts by
 * phone or email, codes, tokens and profiles kept in memory. Every code sent is CODE: send_sms and
 * sendemail type 0 send a sign-up code (for a new account), the other sends need an existing one. Answers use the
 * envelope {"code":int,"data":...} with the server's codes: 0 ok, 1 phone already registered, 3 token
 * not valid, 5 phone not registered, 6 wrong account or password, 7 wrong verification code, 8 invalid
 * avatar, 9 email already registered, 10 email not registered. An uploaded avatar is kept and served
 * at the avatar_url answered, under the server's base URL.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountRoutes {
    public static final String CODE = "123456";

    public static final class Account {
        public String areaCode = "", phone = "", mailbox = "", token;
        public transient String password;
        public String nickname = "", avatar_url = "", signature = "";
        public int gender, age;
    }

    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public static final Set<String> codesSent = ConcurrentHashMap.newKeySet();
    private static final Gson GSON = new Gson();

    private AccountRoutes() {
    }

    /** Registers the routes on the server (started if it is not yet) and returns its base URL. */
    public static String register() throws IOException {
        String base = AppServer.start();
        AppServer.route("login", f -> login(phoneKey(f), f.get("password"), 5));
        AppServer.route("Email_password_login", f -> login(emailKey(f), f.get("password"), 10));
        AppServer.route("send_verification_code", f -> sendCode(phoneKey(f), true));
        AppServer.route("send_sms", f -> sendCode(phoneKey(f), false));
        AppServer.route("send_logout_sms", f -> sendCode(phoneKey(f), true));
        AppServer.route("sendemail", f -> sendCode(emailKey(f), !"0".equals(f.get("types"))));
        AppServer.route("verify_code", f -> create(phoneKey(f), f.get("verification_code"), f.get("password")));
        AppServer.route("email_verification_code", f -> create(emailKey(f), f.get("code"), f.get("password")));
        AppServer.route("modify_password", f -> setPassword(phoneKey(f), f.get("verification_code"), f.get("new_password")));
        AppServer.route("Email_change_Password", f -> setPassword(emailKey(f), f.get("code"), f.get("password")));
        AppServer.route("delete_account", f -> delete(phoneKey(f), f.get("verification_code")));
        AppServer.route("delete_email_account", f -> delete(emailKey(f), f.get("verification_code")));
        AppServer.route("verify_token", f -> {
            Account a = byToken(f.get("token"));
            return a == null ? reply(3, null) : reply(0, a);
        });
        AppServer.route("logout", f -> {
            Account a = byToken(f.get("token"));
            if (a == null) return reply(3, null);
            a.token = null;
            return reply(0, null);
        });
        AppServer.route("update_profile", f -> {
            Account a = byToken(f.get("token"));
            if (a == null) return reply(3, null);
            a.nickname = value(f, "nickname");
            a.signature = value(f, "signature");
            a.gender = number(f, "gender");
            a.age = number(f, "age");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("nickname", a.nickname);
            data.put("avatar_url", a.avatar_url);
            data.put("signature", a.signature);
            data.put("gender", a.gender);
            data.put("age", a.age);
            return reply(0, data);
        });
        AppServer.route("upload_avatar", f -> {
            Account a = byToken(f.get("token"));
            if (a == null) return reply(3, null);
            if (value(f, "avatar").isEmpty()) return reply(8, null);
            // kept under a new name for each upload, so a changed avatar is not taken from a cache
            String path = "avatar/" + UUID.randomUUID() + ".png";
            AppServer.files.put(path, Base64.getMimeDecoder().decode(value(f, "avatar")));
            a.avatar_url = base + path;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("avatar_url", a.avatar_url);
            return reply(0, data);
        });
        return base;
    }

    /** Adds an account as if it had registered; password is the MD5 hex the app sends. */
    public static Account addAccount(String key, String password) {
        Account a = new Account();
        if (key.startsWith("e:")) {
            a.mailbox = key.substring(2);
        } else {
            String[] p = key.split(":");
            a.areaCode = p[1];
            a.phone = p[2];
        }
        a.password = password;
        accounts.put(key, a);
        return a;
    }

    public static void reset() {
        accounts.clear();
        codesSent.clear();
    }

    public static String phoneKey(Map<String, String> f) {
        String area = value(f, "Area_code").replaceFirst("^\\+", "");
        String phone = f.containsKey("username") ? value(f, "username") : value(f, "phone_number");
        return "p:" + area + ":" + phone;
    }

    public static String emailKey(Map<String, String> f) {
        return "e:" + value(f, "email").toLowerCase();
    }

    private static String login(String key, String password, int notRegistered) {
        Account a = accounts.get(key);
        if (a == null) return reply(notRegistered, null);
        if (!a.password.equals(password)) return reply(6, null);
        a.token = UUID.randomUUID().toString();
        return reply(0, a);
    }

    private static String sendCode(String key, boolean mustExist) {
        boolean exists = accounts.containsKey(key);
        if (mustExist && !exists) return reply(key.startsWith("e:") ? 10 : 5, null);
        if (!mustExist && exists) return reply(key.startsWith("e:") ? 9 : 1, null);
        codesSent.add(key);
        return reply(0, null);
    }

    private static boolean codeOk(String key, String code) {
        return codesSent.contains(key) && CODE.equals(code);
    }

    private static String create(String key, String code, String password) {
        if (accounts.containsKey(key)) return reply(key.startsWith("e:") ? 9 : 1, null);
        if (!codeOk(key, code)) return reply(7, null);
        codesSent.remove(key);
        Account a = addAccount(key, password);
        a.token = UUID.randomUUID().toString();
        return reply(0, a);
    }

    private static String setPassword(String key, String code, String password) {
        Account a = accounts.get(key);
        if (a == null) return reply(key.startsWith("e:") ? 10 : 5, null);
        if (!codeOk(key, code)) return reply(7, null);
        codesSent.remove(key);
        a.password = password;
        a.token = null;
        return reply(0, null);
    }

    private static String delete(String key, String code) {
        if (!accounts.containsKey(key)) return reply(key.startsWith("e:") ? 10 : 5, null);
        if (!codeOk(key, code)) return reply(7, null);
        codesSent.remove(key);
        accounts.remove(key);
        return reply(0, null);
    }

    private static Account byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (token.equals(a.token)) return a;
        }
        return null;
    }

    private static String value(Map<String, String> f, String name) {
        String v = f.get(name);
        return v == null ? "" : v;
    }

    private static int number(Map<String, String> f, String name) {
        try {
            return Integer.parseInt(value(f, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String reply(int code, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("data", data);
        return GSON.toJson(body);
    }
}
