/*
 * Stand-in for the app's API server (part of it): the endpoints and their in-memory data. The data is
 * loaded from the seed file (users with passwords, teams, regions, group categories, templates, the
 * WeChat accounts, and the records other parties make: team content, orders, system messages, pool and
 * mass-send history, a few contacts, groups and sent messages) and changed by the requests. Replies are
 * CommonResult {errcode, errmsg, data} in the field names of the app's entities, except the token reply
 * and api/Message/WeChat, which are bare.
 */
package com.mitezo.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Routes each request by its path segments in r.low. A bare "token" path issues or refreshes OAuth
 * tokens. "stub/..." runs the test hooks and is the only path kept out of the request log.
 * "upload/{name}" serves stored files, and "{page}/detail/{id}" renders a preview page. Every
 * other path must be "api/{area}/{op}" with a live bearer token, and goes to the handler for that
 * area. The handlers read and change the JSON lists that load() builds from the seed, and answer
 * through ok and err. handle is synchronized, so the lists, tokens, log and the seq counter are
 * changed by one request at a time.
 */
final class Api {

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Token {
        final String user;
        long expires;

        Token(String user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    private static final String JSON = "application/json; charset=utf-8";
    /** Seconds an access token lives (the app's refresh alarm needs more than 18000). */
    private static final int TOKEN_LIFE = 86400;
    private static final long DAY = 86400000L;
    /** Content types 1..6 (ContentBaseInfo) by their api/{T}/ path and by their preview page path. */
    private static final String[] TYPE_PATHS = {"", "service", "healthbar", "healtheducation", "knowledge", "notice", "news"};
    private static final String[] PAGE_PATHS = {"", "service", "healthbar", "healtheducation", "knowledgecontent", "notice", "news"};
    private static final String[] USER_FIELDS = {"nickName", "title", "professional", "address", "introduce", "serviceTime", "skill", "headImage"};
    private static final String[] CURRENT_USER_FIELDS = {"createDateTime", "spid", "spCode", "userID", "name", "jobNumber",
            "departmentID", "loginType", "loginName", "operationType", "parentSPID"};
    private static final String[] CONTACT_FIELDS = {"name", "birthday", "email", "headImage", "mobile", "street", "qyh", "qylx",
            "kh", "klx", "qyBeginDate", "qyEndDate", "weixinOpenID", "weixinUnionID", "gender", "city", "province",
            "isContract", "jtdz", "zjhm", "neighborhood", "area", "peopleAttrImage", "source"};
    private static final String[] GROUP_FIELDS = {"groupName", "groupType", "category", "properties", "groupImage", "groupDescription"};
    private static final String[] ORDER_FIELDS = {"orderNumber", "serviceTitle", "servicePrice", "createDateTime", "joinTime",
            "participateTime", "workTime", "personCount"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String base;
    private final File seedFile;
    private final File uploads;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Token> access = new HashMap<>();
    private final Map<String, String> refresh = new HashMap<>();
    private final LinkedList<String> log = new LinkedList<>();
    private final List<JsonObject> sent = new ArrayList<>();
    private List<JsonObject> users, teams, regions, categories, contacts, groups, content, templateTypes, templates,
            wechat, orders, sysMsgs, messages, pool, mass;
    private int seq;

    Api(String base, File seedFile) throws IOException {
        this.base = base;
        this.seedFile = seedFile;
        // Uploaded images go into a temporary directory that is deleted at exit, so they are lost
        // when the process ends, as is all other state here.
        uploads = Files.createTempDirectory("mitezo-stub-uploads").toFile();
        uploads.deleteOnExit();
        load();
    }

    private void load() {
        JsonObject s;
        try {
            // "{base}" in the seed stands for this server's base URL (links to its own pages).
            String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
            s = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed data not readable: " + seedFile.getAbsolutePath(), e);
        }
        users = list(s, "users");
        teams = list(s, "teams");
        regions = list(s, "regions");
        categories = list(s, "groupCategories");
        contacts = list(s, "contacts");
        groups = list(s, "groups");
        content = list(s, "content");
        templateTypes = list(s, "templateTypes");
        templates = list(s, "templates");
        wechat = list(s, "wechatAccounts");
        orders = list(s, "orders");
        sysMsgs = list(s, "systemMessages");
        messages = list(s, "messages");
        pool = list(s, "publishPool");
        mass = list(s, "massHistory");
        seq = 1000;
        long now = System.currentTimeMillis();
        // Seed members say how many days ago they joined, so "recently added" holds on any date.
        for (JsonObject g : groups) {
            for (JsonElement e : arr(g, "members")) {
                JsonObject m = e.getAsJsonObject();
                if (m.has("daysAgo")) {
                    m.addProperty("joinTime", time(now - m.get("daysAgo").getAsLong() * DAY));
                    m.remove("daysAgo");
                }
            }
        }
        sent.clear();
    }

    synchronized Reply handle(Req r) {
        String[] s = r.low;
        if (s.length == 0 || !s[0].equals("stub")) log.addLast(r.line());
        if (log.size() > 1000) log.removeFirst();
        if (s.length == 0) return notFound();
        if (s.length == 1 && s[0].equals("token")) return token(r);
        if (s[0].equals("stub")) return admin(s.length > 1 ? s[1] : "");
        if (s[0].equals("upload") && s.length == 2) return file(r.seg[1]);
        if (s.length == 3 && s[1].equals("detail") && indexOf(PAGE_PATHS, s[0]) > 0) return preview(indexOf(PAGE_PATHS, s[0]), r.seg[2]);
        if (!s[0].equals("api") || s.length < 3) return notFound();
        JsonObject u = user(auth(r));
        if (u == null) return Reply.text(401, JSON, "{\"message\":\"Authorization has been denied for this request.\"}");
        String op = s[2];
        switch (s[1]) {
            case "users":
                return users(r, u, op);
            case "upload":
                return upload(r, op);
            case "system":
                return system(r, u, op);
            case "contacts":
                return contacts(r, u, op);
            case "contactsgroup":
                return groups(r, u, op);
            case "content":
                return contentHome(r, u, op);
            case "cotenttemplate":
            case "contenttemplate":
                return templates(r, op);
            case "message":
                return message(r, u, op);
            case "spmessage":
                return sysMessages(r, u, op);
            case "orders":
                return orders(r, u, op);
            default:
                int type = indexOf(TYPE_PATHS, s[1]);
                return type > 0 ? content(r, u, type, op) : notFound();
        }
    }

    // ---- token and test hooks ----

    private Reply token(Req r) {
        String user = null;
        String grant = r.p("grant_type");
        if (grant.equals("password")) {
            JsonObject u = find(users, "loginName", r.p("username"));
            if (u != null && !r.p("password").isEmpty() && s(u, "password").equals(r.p("password"))) user = s(u, "userID");
            if (user == null) return oauthError("invalid_grant", "用户名或密码错误");
        } else if (grant.equals("refresh_token")) {
            user = refresh.get(r.p("refresh_token"));
            if (user == null) return oauthError("invalid_grant", "refresh_token 无效");
        } else {
            return oauthError("unsupported_grant_type", "grant_type 不支持");
        }
        String accessToken = newToken();
        String refreshToken = newToken();
        access.put(accessToken, new Token(user, System.currentTimeMillis() + TOKEN_LIFE * 1000L));
        refresh.put(refreshToken, user);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", accessToken);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", TOKEN_LIFE);
        o.addProperty("refresh_token", refreshToken);
        o.addProperty("userName", s(user(user), "loginName"));
        return json(200, o);
    }

    private Reply oauthError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return json(400, o);
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String bearer(Req r) {
        String h = r.auth == null ? "" : r.auth.trim();
        return h.toLowerCase(Locale.ROOT).startsWith("bearer ") ? h.substring(7).trim() : h;
    }

    private String auth(Req r) {
        Token t = access.get(bearer(r));
        return t == null || t.expires < System.currentTimeMillis() ? null : t.user;
    }

    private Reply admin(String op) {
        switch (op) {
            case "ping":
                return Reply.text(200, "text/plain", "mitezo-stub");
            // The "fail" hook answers "ok" and changes nothing in this class.
            case "fail":
                return Reply.text(200, "text/plain", "ok");
            case "expire":
                for (Token t : access.values()) t.expires = 0;
                return Reply.text(200, "text/plain", "ok");
            case "revoke":
                refresh.clear();
                return Reply.text(200, "text/plain", "ok");
            case "reset":
                // A reset rebuilds every seeded list and clears sent, but it leaves the access and
                // refresh tokens and the request log as they were. A logged-in client therefore
                // stays logged in across a reset.
                load();
                return Reply.text(200, "text/plain", "ok");
            case "messages": {
                JsonArray a = new JsonArray();
                for (JsonObject m : sent) a.add(gson.toJson(m));
                return json(200, a);
            }
            case "requests": {
                JsonArray a = new JsonArray();
                for (String line : log) a.add(line);
                return json(200, a);
            }
            default:
                return notFound();
        }
    }

    // ---- files and preview pages ----

    private Reply upload(Req r, String op) {
        if (!op.equals("headimage") && !op.equals("contentimage")) return notFound();
        if (r.file == null || r.file.length == 0) return err(-1, "没有收到上传的文件");
        String ext = ".jpg";
        if (r.fileName != null && r.fileName.matches(".*\\.[A-Za-z0-9]{1,5}")) {
            ext = r.fileName.substring(r.fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT);
        }
        String name = "img" + System.currentTimeMillis() + "_" + next() + ext;
        File f = new File(uploads, name);
        try {
            Files.write(f.toPath(), r.file);
        } catch (IOException e) {
            return err(-1, "保存文件失败");
        }
        f.deleteOnExit();
        if (op.equals("headimage")) return ok(name);
        JsonObject o = new JsonObject();
        o.addProperty("image_url", url(name));
        o.addProperty("image_name", name);
        return ok(o);
    }

    private Reply file(String name) {
        File f = new File(uploads, name);
        if (name.contains("..") || !f.isFile()) return Reply.text(404, "text/plain", "not found");
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
                : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
        try {
            return new Reply(200, type, Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return Reply.text(500, "text/plain", "unreadable");
        }
    }

    private Reply preview(int type, String id) {
        JsonObject c = findContent(type, id);
        if (c == null) return Reply.text(404, "text/html; charset=utf-8", "<html><body><p>内容不存在</p></body></html>");
        c.addProperty("readCount", n(s(c, "readCount"), 0) + 1);
        String title = esc(s(c, "title"));
        String image = url(s(c, "image"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1><p>" + esc(s(c, "author")) + " " + esc(s(c, "createDateTime")) + "</p>"
                + (image.isEmpty() ? "" : "<p><img src=\"" + esc(image) + "\" style=\"max-width:100%\"></p>")
                + "<div>" + s(c, "body") + "</div></body></html>";
        return Reply.text(200, "text/html; charset=utf-8", html);
    }

    // ---- api/Users ----

    private Reply users(Req r, JsonObject u, String op) {
        String me = s(u, "userID");
        switch (op) {
            case "get": {
                JsonObject o = new JsonObject();
                for (String k : CURRENT_USER_FIELDS) o.addProperty(k, s(u, k));
                o.addProperty("headImage", url(s(u, "headImage")));
                return ok(o);
            }
            case "getspinfo": {
                JsonObject o = new JsonObject();
                o.addProperty("roels", s(u, "roels"));
                o.addProperty("accountMoney", s(u, "accountMoney"));
                o.addProperty("spImage", url(s(u, "spImage")));
                return ok(o);
            }
            case "detail": {
                JsonObject inner = new JsonObject();
                for (String k : USER_FIELDS) inner.addProperty(k, s(u, k));
                JsonObject o = new JsonObject();
                o.addProperty("company", s(u, "company"));
                o.addProperty("headImage", url(s(u, "headImage")));
                o.addProperty("name", s(u, "name"));
                o.addProperty("nickName", s(u, "nickName"));
                o.addProperty("bindUsersAmount", mine(contacts, u).size());
                o.addProperty("postAmount", countOwn(me, 0));
                o.addProperty("wechatQRCodeImage", url(s(u, "wechatQRCodeImage")));
                o.add("user", inner);
                return ok(o);
            }
            case "updatedetail": {
                JsonObject j = obj(r);
                if (j == null) return err(-1, "用户信息不能为空");
                for (String k : USER_FIELDS) {
                    if (j.has(k)) u.addProperty(k, k.equals("headImage") ? url(s(j, k)) : s(j, k));
                }
                return ok("");
            }
            case "updateusersnickname":
                u.addProperty("nickName", r.p("nickName"));
                return ok("");
            case "updateheadimage":
                if (r.p("headImage").isEmpty()) return err(-1, "头像不能为空");
                u.addProperty("headImage", url(r.p("headImage")));
                return ok("");
            case "updatepwd":
                if (!s(u, "password").equals(r.p("oldPassword"))) return err(-1, "原密码错误");
                if (r.p("newPassword").isEmpty()) return err(-1, "新密码不能为空");
                if (!r.p("newPassword").equals(r.p("confirmPassword"))) return err(-1, "两次输入的新密码不一致");
                u.addProperty("password", r.p("newPassword"));
                return ok("");
            case "saveclientid":
                u.addProperty("clientId", r.p("spClientId"));
                return ok("");
            case "logout":
                access.remove(bearer(r));
                refresh.values().removeIf(me::equals);
                return ok("");
            case "getteam": {
                JsonArray a = new JsonArray();
                for (JsonObject t : teams) {
                    JsonObject o = new JsonObject();
                    o.addProperty("teamID", n(s(t, "teamID"), 0));
                    o.addProperty("teamName", s(t, "teamName"));
                    o.addProperty("authorizerAppId", s(t, "authorizerAppId"));
                    a.add(o);
                }
                return ok(a);
            }
            case "getteammember": {
                JsonArray a = new JsonArray();
                for (JsonObject m : users) {
                    if (me.equals(s(m, "userID")) || !s(u, "teamID").equals(s(m, "teamID"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", n(s(m, "userID"), 0));
                    o.addProperty("name", s(m, "name"));
                    o.addProperty("userID", n(s(m, "userID"), 0));
                    o.addProperty("spid", n(s(m, "spid"), 0));
                    o.addProperty("parentSPID", n(s(m, "parentSPID"), 0));
                    o.addProperty("departmentID", n(s(m, "departmentID"), 0));
                    o.addProperty("operationType", n(s(m, "operationType"), 0));
                    o.addProperty("loginType", n(s(m, "loginType"), 0));
                    o.addProperty("headImage", url(s(m, "headImage")));
                    for (String k : new String[]{"jobNumber", "createDateTime", "loginName", "spCode"}) o.addProperty(k, s(m, k));
                    a.add(o);
                }
                return ok(a);
            }
            default:
                return notFound();
        }
    }

    // ---- api/System ----

    private Reply system(Req r, JsonObject u, String op) {
        JsonArray a = new JsonArray();
        switch (op) {
            case "getprovince":
                for (JsonObject p : regions) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s(p, "provinceCode"));
                    o.addProperty("provinceCode", s(p, "provinceCode"));
                    o.addProperty("provinceName", s(p, "provinceName"));
                    a.add(o);
                }
                return ok(a);
            case "getcity": {
                JsonObject p = find(regions, "provinceCode", r.p("provinceCode"));
                for (JsonElement e : p == null ? new JsonArray() : arr(p, "cities")) {
                    JsonObject c = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s(c, "cityCode"));
                    o.addProperty("cityCode", s(c, "cityCode"));
                    o.addProperty("cityName", s(c, "cityName"));
                    o.addProperty("spellName", s(c, "spellName"));
                    o.addProperty("provinceCode", s(p, "provinceCode"));
                    o.addProperty("isHot", "0");
                    a.add(o);
                }
                return ok(a);
            }
            case "getarea": {
                JsonObject c = city("cityCode", r.p("cityCode"));
                for (JsonElement e : c == null ? new JsonArray() : arr(c, "areas")) {
                    JsonObject ar = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s(ar, "areaCode"));
                    o.addProperty("cityCode", s(c, "cityCode"));
                    o.addProperty("areaCode", s(ar, "areaCode"));
                    o.addProperty("areaName", s(ar, "areaName"));
                    a.add(o);
                }
                return ok(a);
            }
            case "getcommunity": {
                // Asked by city and area name (the app sends names here), codes accepted too.
                JsonObject c = city("cityName", r.p("city"));
                if (c == null) c = city("cityCode", r.p("city"));
                JsonObject ar = c == null ? null : find(objects(arr(c, "areas")), "areaName", r.p("area"));
                if (ar == null && c != null) ar = find(objects(arr(c, "areas")), "areaCode", r.p("area"));
                for (JsonElement e : ar == null ? new JsonArray() : arr(ar, "communities")) {
                    JsonObject m = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s(m, "code"));
                    o.addProperty("code", s(m, "code"));
                    o.addProperty("name", s(m, "name"));
                    o.addProperty("province", s(c, "provinceName"));
                    o.addProperty("city", s(c, "cityName"));
                    o.addProperty("region", s(ar, "areaName"));
                    o.addProperty("createDateTime", "2016-01-01 00:00:00");
                    a.add(o);
                }
                return ok(a);
            }
            case "search": {
                String k = r.p("keyword");
                JsonArray found = new JsonArray();
                JsonArray foundGroups = new JsonArray();
                JsonArray foundMessages = new JsonArray();
                if (!k.isEmpty()) {
                    for (JsonObject c : mine(contacts, u)) {
                        if (has(s(c, "name"), k) || has(s(c, "mobile"), k)) found.add(contactView(c));
                    }
                    for (JsonObject g : mine(groups, u)) {
                        if (has(s(g, "groupName"), k)) foundGroups.add(groupView(g));
                    }
                    for (JsonObject m : newest(mine(messages, u))) {
                        if (!m.has("massID") && has(messageText(m), k)) foundMessages.add(searchMessage(m));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("addressBookMessage", foundMessages);
                o.add("contactsGroup", foundGroups);
                o.add("contacts", found);
                return ok(o);
            }
            default:
                return notFound();
        }
    }

    private JsonObject city(String key, String value) {
        for (JsonObject p : regions) {
            for (JsonElement e : arr(p, "cities")) {
                JsonObject c = e.getAsJsonObject();
                if (!value.isEmpty() && value.equals(s(c, key))) {
                    c.addProperty("provinceName", s(p, "provinceName"));
                    return c;
                }
            }
        }
        return null;
    }

    // ---- api/Contacts ----

    private Reply contacts(Req r, JsonObject u, String op) {
        String me = s(u, "userID");
        switch (op) {
            case "getall": {
                JsonArray a = new JsonArray();
                for (JsonObject c : mine(contacts, u)) a.add(contactView(c));
                return ok(a);
            }
            case "get": {
                JsonObject c = find(mine(contacts, u), "id", r.seg(3));
                return c == null ? err(-1, "联系人不存在") : ok(contactView(c));
            }
            case "add": {
                JsonObject j = obj(r);
                if (j == null) return err(-1, "联系人信息不能为空");
                if (s(j, "mobile").trim().isEmpty()) return err(-1, "手机号码不能为空");
                // A taken mobile is errcode -1 with an empty errmsg, which the app shows as its own text.
                if (mobileOwner(u, s(j, "mobile").trim()) != null) return err(-1, "");
                JsonObject c = newContact(u);
                setContact(c, j);
                contacts.add(c);
                return ok(s(c, "id"));
            }
            case "update": {
                JsonObject j = obj(r);
                JsonObject c = j == null ? null : find(mine(contacts, u), "id", s(j, "id"));
                if (c == null) return err(-1, "联系人不存在");
                if (j.has("mobile") && s(j, "mobile").trim().isEmpty()) return err(-1, "手机号码不能为空");
                JsonObject owner = mobileOwner(u, j.has("mobile") ? s(j, "mobile").trim() : s(c, "mobile"));
                if (owner != null && owner != c) return err(-1, "");
                setContact(c, j);
                return ok(s(c, "id"));
            }
            case "delete": {
                JsonObject c = find(mine(contacts, u), "id", r.seg(3));
                if (c == null) return err(-1, "联系人不存在");
                contacts.remove(c);
                for (JsonObject g : groups) removeMember(g, s(c, "id"));
                return ok("");
            }
            case "batchadding": {
                JsonArray list = r.json != null && r.json.isJsonArray() ? r.json.getAsJsonArray() : new JsonArray();
                int added = 0;
                for (JsonElement e : list) {
                    if (!e.isJsonObject()) continue;
                    JsonObject j = e.getAsJsonObject();
                    String mobile = s(j, "mobile").replaceAll("[\\s-]", "");
                    if (mobile.isEmpty() || mobileOwner(u, mobile) != null) continue;
                    JsonObject c = newContact(u);
                    JsonObject fields = new JsonObject();
                    fields.addProperty("name", s(j, "name").trim().isEmpty() ? mobile : s(j, "name").trim());
                    fields.addProperty("mobile", mobile);
                    fields.addProperty("source", "2");
                    setContact(c, fields);
                    contacts.add(c);
                    added++;
                }
                if (added == 0) return err(-1, list.size() == 0 ? "请选择要导入的联系人" : "所选联系人都已在通讯录中");
                return ok(String.valueOf(added));
            }
            case "group": {
                // Adds the contact to each group named (a list or a comma-separated string).
                JsonObject j = obj(r);
                JsonObject c = j == null ? null : find(mine(contacts, u), "id", s(j, "addressBookId"));
                if (c == null) return err(-1, "联系人不存在");
                List<JsonObject> chosen = new ArrayList<>();
                for (String id : ids(j.get("groupIds"))) {
                    JsonObject g = find(mine(groups, u), "id", id);
                    if (g == null) return err(-1, "分组不存在");
                    chosen.add(g);
                }
                for (JsonObject g : chosen) {
                    if (member(g, s(c, "id")) == null) {
                        JsonObject m = new JsonObject();
                        m.addProperty("contactId", s(c, "id"));
                        m.addProperty("joinTime", now());
                        arr(g, "members").add(m);
                    }
                }
                return ok("");
            }
            default:
                return notFound();
        }
    }

    private JsonObject newContact(JsonObject u) {
        JsonObject c = new JsonObject();
        c.addProperty("id", next());
        c.addProperty("userID", s(u, "userID"));
        c.addProperty("spid", n(s(u, "spid"), 0));
        c.addProperty("createDateTime", now());
        c.addProperty("isDelete", "0");
        c.addProperty("source", "1");
        c.addProperty("gender", "0");
        return c;
    }

    private void setContact(JsonObject c, JsonObject j) {
        for (String k : CONTACT_FIELDS) {
            if (j.has(k) && !j.get(k).isJsonNull()) c.addProperty(k, s(j, k).trim());
        }
        String image = s(c, "headImage");
        c.addProperty("headImage", url(image));
        c.addProperty("headImageName", image.substring(image.lastIndexOf('/') + 1));
        if (s(c, "gender").isEmpty()) c.addProperty("gender", "0");
    }

    private JsonObject mobileOwner(JsonObject u, String mobile) {
        return find(mine(contacts, u), "mobile", mobile);
    }

    private JsonObject contactView(JsonObject c) {
        JsonObject v = c.deepCopy();
        for (String k : CONTACT_FIELDS) if (!v.has(k)) v.addProperty(k, "");
        if (!v.has("headImageName")) v.addProperty("headImageName", "");
        if (s(v, "gender").isEmpty()) v.addProperty("gender", "0");
        return v;
    }

    // ---- api/ContactsGroup ----

    private Reply groups(Req r, JsonObject u, String op) {
        switch (op) {
            case "get": {
                JsonArray a = new JsonArray();
                for (JsonObject g : mine(groups, u)) a.add(groupView(g));
                return ok(a);
            }
            case "detail": {
                JsonObject g = find(mine(groups, u), "id", r.seg(3));
                return g == null ? err(-1, "分组不存在") : ok(groupView(g));
            }
            case "category": {
                JsonArray a = new JsonArray();
                for (JsonObject c : categories) {
                    JsonObject o = new JsonObject();
                    o.addProperty("categoryID", s(c, "categoryID"));
                    o.addProperty("categoryName", s(c, "categoryName"));
                    a.add(o);
                }
                return ok(a);
            }
            case "properties": {
                JsonObject c = find(categories, "categoryID", r.p("categoryId"));
                JsonArray a = new JsonArray();
                for (JsonElement e : c == null ? new JsonArray() : arr(c, "properties")) a.add(e.deepCopy());
                return ok(a);
            }
            case "create":
            case "update": {
                JsonObject j = obj(r);
                if (j == null) return err(-1, "分组信息不能为空");
                JsonObject g = null;
                if (op.equals("update") && (g = find(mine(groups, u), "id", s(j, "id"))) == null) return err(-1, "分组不存在");
                if (s(j, "groupName").trim().isEmpty()) return err(-1, "请输入分组名称");
                if ("2".equals(s(j, "groupType"))) {
                    JsonObject c = find(categories, "categoryID", s(j, "category"));
                    if (c == null || find(objects(arr(c, "properties")), "propertyID", s(j, "properties")) == null) {
                        return err(-1, "动态分组需要选择分类和属性");
                    }
                }
                if (g == null) {
                    g = new JsonObject();
                    g.addProperty("id", next());
                    g.addProperty("userID", s(u, "userID"));
                    g.addProperty("spid", s(u, "spid"));
                    g.addProperty("authorizerAppId", appOf(u));
                    g.addProperty("createDateTime", now());
                    g.addProperty("maxUserCount", "500");
                    g.addProperty("weixinGroupID", "");
                    g.addProperty("groupType", "1");
                    g.add("members", new JsonArray());
                    groups.add(g);
                }
                for (String k : GROUP_FIELDS) {
                    if (j.has(k) && !j.get(k).isJsonNull()) g.addProperty(k, s(j, k).trim());
                }
                g.addProperty("groupImage", url(s(g, "groupImage")));
                if (!"2".equals(s(g, "groupType"))) {
                    g.addProperty("groupType", "1");
                    g.addProperty("category", "");
                    g.addProperty("properties", "");
                }
                return ok(s(g, "id"));
            }
            case "delete": {
                JsonObject g = find(mine(groups, u), "id", r.seg(3));
                if (g == null) return err(-1, "分组不存在");
                groups.remove(g);
                return ok("");
            }
            case "getcontacts":
            case "getlatelycontacts": {
                JsonObject g = find(mine(groups, u), "id", op.equals("getcontacts") ? r.seg(3) : r.p("groupId"));
                if (g == null) return err(-1, "分组不存在");
                // Recently added: joined within the last 7 days.
                String since = op.equals("getcontacts") ? "" : time(System.currentTimeMillis() - 7 * DAY);
                JsonArray a = new JsonArray();
                for (JsonObject m : newestJoined(g)) {
                    JsonObject c = find(contacts, "id", s(m, "contactId"));
                    if (c != null && s(m, "joinTime").compareTo(since) >= 0) a.add(contactView(c));
                }
                return ok(a);
            }
            case "deletecontact": {
                JsonObject g = find(mine(groups, u), "id", r.seg(3));
                if (g == null) return err(-1, "分组不存在");
                if (!removeMember(g, r.seg(4))) return err(-1, "该联系人不在分组中");
                return ok("");
            }
            default:
                return notFound();
        }
    }

    private JsonObject groupView(JsonObject g) {
        JsonObject v = g.deepCopy();
        v.remove("members");
        v.remove("userID");
        for (String k : GROUP_FIELDS) if (!v.has(k)) v.addProperty(k, "");
        int count = 0;
        for (JsonElement e : arr(g, "members")) {
            if (find(contacts, "id", s(e.getAsJsonObject(), "contactId")) != null) count++;
        }
        v.addProperty("memberCount", String.valueOf(count));
        return v;
    }

    private JsonObject member(JsonObject g, String contactId) {
        return find(objects(arr(g, "members")), "contactId", contactId);
    }

    private boolean removeMember(JsonObject g, String contactId) {
        boolean removed = false;
        for (Iterator<JsonElement> it = arr(g, "members").iterator(); it.hasNext(); ) {
            if (contactId.equals(s(it.next().getAsJsonObject(), "contactId"))) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private List<JsonObject> newestJoined(JsonObject g) {
        List<JsonObject> l = objects(arr(g, "members"));
        l.sort((a, b) -> s(b, "joinTime").compareTo(s(a, "joinTime")));
        return l;
    }

    // ---- content: api/{T}/… ----

    private Reply content(Req r, JsonObject u, int type, String op) {
        String me = s(u, "userID");
        switch (op) {
            case "get":
                return ok(page(newest(scope(r, u, type, "")), r, 15, this::contentView));
            case "search":
                return ok(page(newest(scope(r, u, type, r.p("keyword"))), r, 15, this::contentView));
            case "detail": {
                JsonObject c = findContent(type, r.seg(3));
                return c == null ? err(-1, "内容不存在") : ok(detailView(c));
            }
            case "add":
            case "update": {
                JsonObject j = obj(r);
                if (j == null) return err(-1, "内容不能为空");
                JsonObject c = null;
                if (op.equals("update") && ((c = findContent(type, s(j, "id"))) == null || !me.equals(s(c, "userID")))) {
                    return err(-1, "内容不存在或不能修改");
                }
                if (s(j, "title").trim().isEmpty()) return err(-1, "标题不能为空");
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("id", next());
                    c.addProperty("contentType", type);
                    c.addProperty("userID", me);
                    c.addProperty("createDateTime", now());
                    c.addProperty("weixinShow", "0");
                    c.addProperty("referenceCount", 0);
                    c.addProperty("readCount", 0);
                    c.addProperty("likeCount", 0);
                    content.add(c);
                }
                c.addProperty("title", s(j, "title").trim());
                if (j.has("content")) c.addProperty("body", s(j, "content"));
                if (j.has("image")) c.addProperty("image", url(s(j, "image")));
                c.addProperty("author", s(j, "author").trim().isEmpty() ? s(u, "name") : s(j, "author").trim());
                if (!s(j, "weixinShow").isEmpty()) c.addProperty("weixinShow", "1".equals(s(j, "weixinShow")) ? "1" : "0");
                for (String k : new String[]{"monthAge", "crowds"}) if (j.has(k)) c.addProperty(k, s(j, k));
                return ok(s(c, "id"));
            }
            case "delete": {
                JsonObject c = findContent(type, r.seg(3));
                if (c == null || !me.equals(s(c, "userID"))) return err(-1, "内容不存在或不能删除");
                content.remove(c);
                return ok("");
            }
            case "reference": {
                JsonObject c = findContent(type, r.seg(3));
                if (c == null) return err(-1, "内容不存在");
                if (me.equals(s(c, "userID"))) return err(-1, "不能引用自己的内容");
                JsonObject copy = c.deepCopy();
                copy.addProperty("id", next());
                copy.addProperty("userID", me);
                copy.addProperty("createDateTime", now());
                copy.addProperty("referenceFrom", s(c, "id"));
                copy.addProperty("referenceCount", 0);
                copy.addProperty("readCount", 0);
                copy.addProperty("likeCount", 0);
                copy.addProperty("weixinShow", "0");
                content.add(copy);
                c.addProperty("referenceCount", n(s(c, "referenceCount"), 0) + 1);
                return ok(s(copy, "id"));
            }
            case "setweixinshow": {
                JsonObject c = findContent(type, r.seg(3));
                if (c == null || !me.equals(s(c, "userID"))) return err(-1, "内容不存在或不能修改");
                c.addProperty("weixinShow", "1".equals(r.p("isShow")) ? "1" : "0");
                return ok("");
            }
            case "publishpool": {
                JsonArray items = new JsonArray();
                for (String id : ids(new JsonPrimitive(r.p("ids")))) {
                    JsonObject c = findContent(type, id);
                    if (c != null) items.add(poolItem(c));
                }
                if (items.size() == 0) return err(-1, "请选择要发布的内容");
                JsonObject rec = new JsonObject();
                rec.addProperty("id", next());
                rec.addProperty("authorizerAppId", appOf(u));
                rec.addProperty("sendUserID", me);
                rec.addProperty("contentType", type);
                rec.addProperty("createDateTime", now());
                rec.add("content", items);
                pool.add(rec);
                return ok(s(rec, "id"));
            }
            default:
                return notFound();
        }
    }

    /** The items of a list: type 1 own, 2 the team's other members (spID/userId filter), 3 the unit's (teamID/authorizerAppId). */
    private List<JsonObject> scope(Req r, JsonObject u, int type, String keyword) {
        String me = s(u, "userID");
        int which = n(r.p("type"), 1);
        String sp = given(r.p("spID")), uid = given(r.p("userId")), team = given(r.p("teamID")), app = given(r.p("authorizerAppId"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : content) {
            if (n(s(c, "contentType"), 0) != type) continue;
            JsonObject owner = user(s(c, "userID"));
            boolean own = me.equals(s(c, "userID"));
            if (which == 2) {
                if (own || owner == null || !s(u, "teamID").equals(s(owner, "teamID"))) continue;
                if (sp != null && !sp.equals(s(owner, "spid"))) continue;
                if (uid != null && !uid.equals(s(c, "userID"))) continue;
            } else if (which == 3) {
                if (own || owner == null) continue;
                if (team != null && !team.equals(s(owner, "teamID"))) continue;
                if (app != null && !app.equals(appOf(owner))) continue;
            } else if (!own) {
                continue;
            }
            if (!keyword.isEmpty() && !has(s(c, "title"), keyword) && !has(strip(s(c, "body")), keyword)) continue;
            l.add(c);
        }
        return l;
    }

    /** An item in the field names of its type's entity (Service, HealthBar, HealthEdu, Knowledge, Notice, News). */
    private JsonObject contentView(JsonObject c) {
        int type = n(s(c, "contentType"), 0);
        JsonObject owner = user(s(c, "userID"));
        String image = url(s(c, "image"));
        JsonObject v = new JsonObject();
        v.addProperty("id", s(c, "id"));
        v.addProperty("createDateTime", s(c, "createDateTime"));
        v.addProperty("userID", s(c, "userID"));
        v.addProperty("spid", owner == null ? "" : s(owner, "spid"));
        v.addProperty("authorizerAppId", appOf(owner));
        if (type == 1) {
            v.addProperty("serviceTitle", s(c, "title"));
            v.addProperty("serviceProfile", s(c, "body"));
            v.addProperty("publisher", s(c, "author"));
            v.addProperty("image", image);
            v.addProperty("headImage", image);
            v.addProperty("address", s(c, "address"));
            v.addProperty("serviceTypeID", "1");
            v.addProperty("serviceTypeName", s(c, "serviceTypeName").isEmpty() ? "健康服务" : s(c, "serviceTypeName"));
            v.addProperty("isCharges", s(c, "charge").isEmpty() || s(c, "charge").equals("0") ? "0" : "1");
            v.addProperty("charge", s(c, "charge").isEmpty() ? "0" : s(c, "charge"));
            v.addProperty("preferentialPrice", s(c, "charge").isEmpty() ? "0" : s(c, "charge"));
            v.addProperty("longTerm", s(c, "beginTime").isEmpty() ? "1" : "0");
            v.addProperty("beginTime", s(c, "beginTime"));
            v.addProperty("endTime", s(c, "endTime"));
            v.addProperty("status", n(s(c, "status"), 0));
            return v;
        }
        v.addProperty("title", s(c, "title"));
        v.addProperty("author", s(c, "author"));
        if (type == 2) {
            v.addProperty("description", s(c, "body"));
            v.addProperty("image", image);
            v.addProperty("status", "1");
            v.addProperty("barClassID", "1");
            v.addProperty("referenceCount", n(s(c, "referenceCount"), 0));
            for (String k : new String[]{"commentCount", "favoriteCount", "worksCount"}) v.addProperty(k, "0");
            return v;
        }
        v.addProperty("content", s(c, "body"));
        v.addProperty("weixinShow", "1".equals(s(c, "weixinShow")) ? "1" : "0");
        v.addProperty("readCount", String.valueOf(n(s(c, "readCount"), 0)));
        v.addProperty("likeCount", String.valueOf(n(s(c, "likeCount"), 0)));
        v.addProperty("source", s(c, "source"));
        v.addProperty("version", "1");
        if (type == 6) {
            v.addProperty("newsImage", image);
            v.addProperty("newsID", s(c, "id"));
            v.addProperty("newsType", "1");
            v.addProperty("isPrivate", "0");
            v.addProperty("status", "1");
            v.addProperty("referenceCount", n(s(c, "referenceCount"), 0));
        } else {
            v.addProperty("image", image);
            v.addProperty("type", "1");
            v.addProperty("monthAge", s(c, "monthAge"));
            v.addProperty("crowds", s(c, "crowds"));
            v.addProperty("referenceCount", String.valueOf(n(s(c, "referenceCount"), 0)));
        }
        return v;
    }

    private JsonObject detailView(JsonObject c) {
        JsonObject owner = user(s(c, "userID"));
        JsonObject v = new JsonObject();
        v.addProperty("id", n(s(c, "id"), 0));
        v.addProperty("newsID", n(s(c, "id"), 0));
        v.addProperty("newsType", n(s(c, "contentType"), 0));
        v.addProperty("title", s(c, "title"));
        v.addProperty("content", s(c, "body"));
        v.addProperty("author", s(c, "author"));
        v.addProperty("newsImage", url(s(c, "image")));
        v.addProperty("createDateTime", s(c, "createDateTime"));
        v.addProperty("authorizerAppId", appOf(owner));
        v.addProperty("spid", owner == null ? 0 : n(s(owner, "spid"), 0));
        v.addProperty("userID", n(s(c, "userID"), 0));
        v.addProperty("readCount", n(s(c, "readCount"), 0));
        v.addProperty("likeCount", n(s(c, "likeCount"), 0));
        v.addProperty("referenceCount", n(s(c, "referenceCount"), 0));
        v.addProperty("source", s(c, "source"));
        v.addProperty("classID", "");
        v.addProperty("version", "1");
        return v;
    }

    private JsonObject poolItem(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(c, "id"));
        o.addProperty("title", s(c, "title"));
        o.addProperty("description", cut(strip(s(c, "body")), 100));
        o.addProperty("author", s(c, "author"));
        o.addProperty("url", PAGE_PATHS[n(s(c, "contentType"), 6)] + "/detail/" + s(c, "id"));
        o.addProperty("pictureUrl", url(s(c, "image")));
        return o;
    }

    private JsonObject findContent(int type, String id) {
        for (JsonObject c : content) {
            if (n(s(c, "contentType"), 0) == type && s(c, "id").equals(id)) return c;
        }
        return null;
    }

    private int countOwn(String me, int type) {
        int count = 0;
        for (JsonObject c : content) {
            if (me.equals(s(c, "userID")) && (type == 0 || n(s(c, "contentType"), 0) == type)) count++;
        }
        return count;
    }

    // ---- api/Content/… ----

    private Reply contentHome(Req r, JsonObject u, String op) {
        String app = appOf(u);
        switch (op) {
            case "index": {
                JsonArray a = new JsonArray();
                for (String t : ids(new JsonPrimitive(r.p("contentType")))) {
                    int type = n(t, 0);
                    if (type < 1 || type > 6) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("contentType", type);
                    o.addProperty("count", countOwn(s(u, "userID"), type));
                    a.add(o);
                }
                return ok(a);
            }
            case "publishpoolrecord":
                return ok(page(newest(filter(pool, "authorizerAppId", app)), r, 10, JsonObject::deepCopy));
            case "masshistory":
                return ok(page(newest(filter(mass, "authorizerAppId", app)), r, 10, JsonObject::deepCopy));
            case "publish": {
                JsonObject account = find(wechat, "authorizerAppId", app);
                if (account == null || n(s(account, "status"), 0) != 1) return err(-1, "公众号当前不可发送");
                JsonArray list = new JsonArray();
                if (r.json != null && r.json.isJsonArray()) list = r.json.getAsJsonArray();
                else if (r.json != null && r.json.isJsonObject()) list.add(r.json);
                int published = 0;
                for (JsonElement e : list) {
                    JsonObject f = e.getAsJsonObject();
                    JsonObject rec = find(filter(pool, "authorizerAppId", app), "id", s(f, "massNumber"));
                    if (rec == null) continue;
                    List<String> chosen = ids(f.get("iDs"));
                    JsonArray news = new JsonArray();
                    for (Iterator<JsonElement> it = arr(rec, "content").iterator(); it.hasNext(); ) {
                        JsonObject item = it.next().getAsJsonObject();
                        if (!chosen.contains(s(item, "id"))) continue;
                        JsonObject nc = newsItem(s(item, "id"), n(s(rec, "contentType"), 0), item);
                        nc.addProperty("url", base + s(item, "url"));
                        news.add(nc);
                        it.remove();
                    }
                    if (news.size() == 0) continue;
                    massRecord(u, account, "news", "", news);
                    if (arr(rec, "content").size() == 0) pool.remove(rec);
                    published++;
                }
                if (published == 0) return err(-1, "没有可发布的内容");
                return ok(String.valueOf(published));
            }
            default:
                return notFound();
        }
    }

    private JsonObject newsItem(String id, int newsType, JsonObject from) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", "news");
        o.addProperty("newsType", newsType);
        for (String k : new String[]{"title", "description", "pictureUrl", "url", "author"}) o.addProperty(k, s(from, k));
        return o;
    }

    /**
     * Nothing is delivered to WeChat here. The record is only stored, with status "1", sentCount
     * set to the account's follower count and errorCount "0", so every send looks fully delivered.
     */
    private JsonObject massRecord(JsonObject u, JsonObject account, String type, String msg, JsonArray news) {
        JsonObject rec = new JsonObject();
        rec.addProperty("id", next());
        rec.addProperty("authorizerAppId", s(account, "authorizerAppId"));
        rec.addProperty("sendName", s(u, "name"));
        rec.addProperty("sendUserID", s(u, "userID"));
        rec.addProperty("createDateTime", now());
        rec.addProperty("msgID", "mass" + s(rec, "id"));
        rec.addProperty("status", "1");
        rec.addProperty("sentCount", String.valueOf(n(s(account, "followers"), 0)));
        rec.addProperty("errorCount", "0");
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("msg", msg);
        for (JsonElement e : news) {
            e.getAsJsonObject().addProperty("createDateTime", s(rec, "createDateTime"));
            e.getAsJsonObject().addProperty("sendName", s(u, "name"));
        }
        body.add("news", news);
        rec.add("massContent", body);
        mass.add(rec);
        return rec;
    }

    // ---- api/CotentTemplate ----

    private Reply templates(Req r, String op) {
        JsonArray a = new JsonArray();
        switch (op) {
            case "getcontenttmeplatetype":
            case "getcontenttemplatetype":
                for (JsonObject t : templateTypes) {
                    if (!s(t, "contentType").equals(r.p("contentType")) && !s(t, "contentType").equals("0")) continue;
                    JsonObject o = t.deepCopy();
                    o.addProperty("parentID", 0);
                    a.add(o);
                }
                return ok(a);
            case "gettemplatename":
                for (JsonObject t : filter(templates, "templateTypeID", r.p("templateTypeId"))) a.add(templateView(t));
                return ok(a);
            case "getcontenttemplate": {
                JsonObject t = find(templates, "id", r.p("templateID"));
                return t == null ? err(-1, "模板不存在") : ok(templateView(t));
            }
            default:
                return notFound();
        }
    }

    private JsonObject templateView(JsonObject t) {
        JsonObject o = t.deepCopy();
        o.addProperty("contentType", 1);
        o.addProperty("isSystem", "1");
        o.addProperty("version", "1");
        o.addProperty("createDateTime", s(t, "createDateTime"));
        o.addProperty("createdatetime", s(t, "createDateTime"));
        return o;
    }

    // ---- api/Message ----

    private Reply message(Req r, JsonObject u, String op) {
        JsonObject account = find(wechat, "authorizerAppId", appOf(u));
        switch (op) {
            case "wechat": {
                JsonObject o = new JsonObject();
                o.addProperty("weixinName", account == null ? "" : s(account, "weixinName"));
                o.addProperty("weixinHeadImage", account == null ? "" : s(account, "weixinHeadImage"));
                o.addProperty("weixinRules", account == null ? "" : s(account, "weixinRules"));
                o.addProperty("serviceType", account == null ? 0 : n(s(account, "serviceType"), 0));
                o.addProperty("status", account == null ? 0 : n(s(account, "status"), 0));
                return json(200, o);
            }
            case "sendmessage": {
                JsonObject j = obj(r);
                if (j == null) return err(-1, "消息不能为空");
                JsonElement raw = j.get("msgBody");
                JsonObject body = null;
                if (raw != null && raw.isJsonObject()) body = raw.getAsJsonObject();
                else if (raw != null && raw.isJsonPrimitive()) {
                    try {
                        body = JsonParser.parseString(raw.getAsString()).getAsJsonObject();
                    } catch (RuntimeException e) {
                        body = null;
                    }
                }
                if (body == null) return err(-1, "消息内容格式错误");
                String kind = s(body, "type");
                if (kind.equals("txt") && s(body, "msg").trim().isEmpty()) return err(-1, "消息内容不能为空");
                if (kind.equals("image") && s(body, "url").isEmpty()) return err(-1, "图片不能为空");
                if (kind.equals("news") && arr(body, "news").size() == 0) return err(-1, "请选择要发送的内容");
                if (!kind.equals("txt") && !kind.equals("image") && !kind.equals("news")) return err(-1, "不支持的消息类型");
                JsonObject m = j.deepCopy();
                m.addProperty("id", next());
                m.addProperty("msgID", "msg" + s(m, "id"));
                m.addProperty("createDateTime", now());
                m.addProperty("userID", s(u, "userID"));
                m.addProperty("sendUserID", s(u, "userID"));
                m.addProperty("status", 1);
                boolean massSend = "weixin_all".equals(s(j, "receiverUserName")) || "0".equals(s(j, "groupID"))
                        || n(s(j, "msgSendType"), 0) == 3;
                if (massSend) {
                    // A mass send to all followers of the WeChat account: recorded in the mass-send history.
                    if (account == null || n(s(account, "status"), 0) != 1) return err(-1, "公众号当前不可发送");
                    JsonArray news = new JsonArray();
                    for (JsonElement e : arr(body, "news")) {
                        news.add(newsItem(s(e.getAsJsonObject(), "id"), n(s(body, "newsType"), 0), e.getAsJsonObject()));
                    }
                    JsonObject rec = massRecord(u, account, kind.equals("txt") ? "text" : kind, s(body, "msg"), news);
                    m.addProperty("massID", s(rec, "id"));
                } else if (n(s(j, "msgType"), 0) == 1) {
                    JsonObject g = find(mine(groups, u), "id", s(j, "groupID"));
                    if (g == null) return err(-1, "分组不存在");
                    m.addProperty("receiverCount", arr(g, "members").size());
                } else if (find(mine(contacts, u), "id", s(j, "receiverUserID")) == null) {
                    return err(-1, "联系人不存在");
                }
                messages.add(m);
                // The message is only stored here. It goes into messages for search, and into
                // sent, which the stub/messages hook reads back; no message leaves this server.
                sent.add(m);
                return ok(s(m, "id"));
            }
            default:
                return notFound();
        }
    }

    /** The text a sent message is found by: its text, or the titles of its news. */
    private String messageText(JsonObject m) {
        JsonObject body = msgBody(m);
        if (body == null) return "";
        if (!s(body, "msg").isEmpty()) return s(body, "msg");
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : arr(body, "news")) {
            if (sb.length() > 0) sb.append("、");
            sb.append(s(e.getAsJsonObject(), "title"));
        }
        return sb.toString();
    }

    private JsonObject msgBody(JsonObject m) {
        JsonElement raw = m.get("msgBody");
        try {
            return raw == null ? null : raw.isJsonObject() ? raw.getAsJsonObject() : JsonParser.parseString(raw.getAsString()).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A sent message as AddressBookMessage (its msgBody an object whose news is JSON text). */
    private JsonObject searchMessage(JsonObject m) {
        JsonObject v = m.deepCopy();
        JsonObject body = msgBody(m);
        JsonObject b = new JsonObject();
        b.addProperty("id", s(m, "id"));
        b.addProperty("type", body == null ? "" : s(body, "type"));
        b.addProperty("msg", messageText(m));
        if (body != null && body.has("news")) b.addProperty("news", body.get("news").toString());
        v.add("msgBody", b);
        if (n(s(m, "msgType"), 0) != 1) v.remove("groupID");
        v.remove("userID");
        return v;
    }

    // ---- api/SPMessage ----

    private Reply sysMessages(Req r, JsonObject u, String op) {
        List<JsonObject> own = mine(sysMsgs, u);
        switch (op) {
            case "latest": {
                Map<Integer, JsonObject> latest = new TreeMap<>();
                for (JsonObject m : newest(own)) latest.putIfAbsent(n(s(m, "msgType"), 0), m);
                JsonArray a = new JsonArray();
                for (JsonObject m : latest.values()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("msgType", n(s(m, "msgType"), 0));
                    for (String k : new String[]{"title", "description", "image", "authorizerAppId", "createDateTime"}) o.addProperty(k, s(m, k));
                    // A message without an image has null there (the app's image loader refuses an empty path).
                    if (s(m, "image").isEmpty()) o.add("image", JsonNull.INSTANCE);
                    a.add(o);
                }
                return ok(a);
            }
            case "list":
                return ok(page(newest(filter(own, "msgType", String.valueOf(n(r.p("type"), 0)))), r, 10, this::sysMessageView));
            case "delete": {
                JsonObject m = find(own, "id", r.seg(3));
                if (m == null) return err(-1, "消息不存在");
                sysMsgs.remove(m);
                return ok("");
            }
            case "deletebymsgtype": {
                List<JsonObject> gone = filter(own, "msgType", String.valueOf(n(r.seg(3), -1)));
                sysMsgs.removeAll(gone);
                return ok(String.valueOf(gone.size()));
            }
            default:
                return notFound();
        }
    }

    private JsonObject sysMessageView(JsonObject m) {
        JsonObject v = m.deepCopy();
        v.remove("userID");
        v.addProperty("msgType", n(s(m, "msgType"), 0));
        v.addProperty("msgChildType", n(s(m, "msgChildType"), 0));
        for (String k : new String[]{"linkType", "linkUrl", "title", "description", "image", "authorizerAppId"}) v.addProperty(k, s(m, k));
        return v;
    }

    // ---- api/Orders ----

    private Reply orders(Req r, JsonObject u, String op) {
        List<JsonObject> own = filter(orders, "spid", s(u, "spid"));
        if (op.equals("get")) {
            int type = n(r.p("type"), 0);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : own) {
                String state = s(o, "state");
                if (type == 0 || (type == 1 && state.equals("sign")) || (type == 2 && (state.equals("audit") || state.equals("date")))) l.add(o);
            }
            return ok(page(newest(l), r, 10, o -> orderView(o, false)));
        }
        JsonObject o = r.p("orderNumber").isEmpty() ? null : find(own, "orderNumber", r.p("orderNumber"));
        if (o == null && !r.p("orderId").isEmpty()) o = find(own, "orderID", r.p("orderId"));
        switch (op) {
            case "detail":
                return o == null ? err(-1, "订单不存在") : ok(orderView(o, true));
            case "trackinfo":
                return o == null ? err(-1, "订单不存在") : ok(arr(o, "trace").deepCopy());
            case "audit":
                if (o == null) return err(-1, "订单不存在");
                if (!s(o, "state").equals("audit")) return err(-1, "该订单不在待审核状态");
                if (r.p("auditStatus").equals("1")) {
                    change(o, "date", "服务商审核通过，待指定参与日期");
                } else if (r.p("auditStatus").equals("2")) {
                    change(o, "refused", "服务商审核未通过");
                } else {
                    return err(-1, "审核状态不正确");
                }
                return ok(s(o, "orderNumber"));
            case "signed":
                if (o == null) return err(-1, "订单不存在");
                if (!s(o, "state").equals("sign")) return err(-1, "该订单当前不能签到");
                o.addProperty("participateTime", now());
                change(o, "done", "服务商已签到，服务完成");
                return ok(s(o, "orderNumber"));
            case "setjointime": {
                if (o == null) return err(-1, "订单不存在");
                if (!s(o, "state").equals("date") && !s(o, "state").equals("sign")) return err(-1, "该订单当前不能指定参与日期");
                String date = r.p("joinTime");
                if (date.length() > 10) date = date.substring(0, 10);
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
                f.setLenient(false);
                try {
                    if (!f.format(f.parse(date)).equals(date)) return err(-1, "日期格式不正确");
                } catch (ParseException e) {
                    return err(-1, "日期格式不正确");
                }
                if (date.compareTo(f.format(new Date())) < 0) return err(-1, "参与日期不能早于今天");
                o.addProperty("joinTime", date + " 00:00:00");
                change(o, "sign", "服务商指定参与日期为 " + date + "，待签到");
                return ok(s(o, "orderNumber"));
            }
            default:
                return notFound();
        }
    }

    private void change(JsonObject o, String state, String description) {
        o.addProperty("state", state);
        JsonObject t = new JsonObject();
        t.addProperty("description", description);
        t.addProperty("createDateTime", now());
        arr(o, "trace").add(t);
    }

    /**
     * An order as Order (list) or OrderDetail. Its state gives status, orderStatus and buttonShow: audit
     * (button 1 审核), date (button 2 指定日期), sign (button 0 签到), done, refused (none).
     */
    private JsonObject orderView(JsonObject o, boolean detail) {
        String state = s(o, "state");
        JsonObject v = new JsonObject();
        v.addProperty("orderID", n(s(o, "orderID"), 0));
        for (String k : ORDER_FIELDS) v.addProperty(k, s(o, k));
        v.addProperty("serviceImage", url(s(o, "serviceImage")));
        v.addProperty("serviceTypeID", n(s(o, "serviceTypeID"), 1));
        v.addProperty("isCharges", n(s(o, "isCharges"), 0));
        v.addProperty("payStatus", n(s(o, "payStatus"), 0));
        v.addProperty("isAuditPerson", 1);
        v.addProperty("isSign", 0);
        v.addProperty("status", state.equals("audit") ? 0 : state.equals("refused") ? -1 : 1);
        v.addProperty("personStatus", state.equals("done") ? 1 : 0);
        v.addProperty("orderStatus", state.equals("audit") ? "待审核" : state.equals("date") ? "待指定日期"
                : state.equals("sign") ? "待签到" : state.equals("done") ? "已完成" : "审核未通过");
        v.add("userInfo", arr(o, "userInfo").deepCopy());
        JsonArray buttons = new JsonArray();
        buttons.add(button(0, "签到", state.equals("sign")));
        buttons.add(button(1, "审核", state.equals("audit")));
        buttons.add(button(2, "指定日期", state.equals("date")));
        v.add("buttonShow", buttons);
        if (detail) {
            v.addProperty("title", s(o, "serviceTitle"));
            v.addProperty("description", s(o, "description"));
        }
        return v;
    }

    private static JsonObject button(int type, String name, boolean show) {
        JsonObject b = new JsonObject();
        b.addProperty("buttonType", type);
        b.addProperty("buttonName", name);
        b.addProperty("isShow", show ? 1 : 0);
        return b;
    }

    // ---- helpers ----

    private Reply json(int status, JsonElement e) {
        return Reply.text(status, JSON, gson.toJson(e));
    }

    private Reply ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("errmsg", "");
        o.add("data", data);
        return json(200, o);
    }

    private Reply ok(String data) {
        return ok(new JsonPrimitive(data));
    }

    private Reply err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        o.add("data", JsonNull.INSTANCE);
        return json(200, o);
    }

    private Reply notFound() {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", -1);
        o.addProperty("errmsg", "接口不存在");
        return json(404, o);
    }

    private JsonArray page(List<JsonObject> l, Req r, int size, Function<JsonObject, JsonElement> view) {
        int index = Math.max(1, n(r.p("pageindex"), 1));
        int ps = n(r.p("pagesize"), size);
        if (ps <= 0) ps = size;
        JsonArray a = new JsonArray();
        for (int i = (index - 1) * ps; i < Math.min(l.size(), index * ps); i++) a.add(view.apply(l.get(i)));
        return a;
    }

    private static List<JsonObject> newest(List<JsonObject> l) {
        List<JsonObject> sorted = new ArrayList<>(l);
        sorted.sort((a, b) -> {
            int c = s(b, "createDateTime").compareTo(s(a, "createDateTime"));
            return c != 0 ? c : Long.compare(num(s(b, "id")), num(s(a, "id")));
        });
        return sorted;
    }

    private JsonObject user(String id) {
        return id == null ? null : find(users, "userID", id);
    }

    private String appOf(JsonObject user) {
        JsonObject team = user == null ? null : find(teams, "teamID", s(user, "teamID"));
        return team == null ? "" : s(team, "authorizerAppId");
    }

    private static List<JsonObject> mine(List<JsonObject> l, JsonObject u) {
        return filter(l, "userID", s(u, "userID"));
    }

    private static List<JsonObject> filter(List<JsonObject> l, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) if (s(o, key).equals(value)) out.add(o);
        return out;
    }

    private static JsonObject find(List<JsonObject> l, String key, String value) {
        for (JsonObject o : l) if (s(o, key).equals(value)) return o;
        return null;
    }

    private static List<JsonObject> list(JsonObject s, String key) {
        return objects(s.has(key) ? s.getAsJsonArray(key) : new JsonArray());
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    /** The named array of o, added empty when missing. */
    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static JsonObject obj(Req r) {
        return r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : null;
    }

    /** Ids from a JSON list, or from text that is a JSON list or comma-separated. */
    private static List<String> ids(JsonElement e) {
        List<String> l = new ArrayList<>();
        if (e == null || e.isJsonNull()) return l;
        if (e.isJsonPrimitive() && e.getAsString().trim().startsWith("[")) {
            try {
                e = JsonParser.parseString(e.getAsString().trim());
            } catch (RuntimeException ignore) {
                return l;
            }
        }
        List<String> raw = new ArrayList<>();
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) raw.add(x.isJsonPrimitive() ? x.getAsString() : "");
        } else if (e.isJsonPrimitive()) {
            raw.addAll(Arrays.asList(e.getAsString().split(",")));
        }
        for (String x : raw) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int n(String v, int otherwise) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static long num(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A filter value the app really set: its "unset" values are "", "0" and "null". */
    private static String given(String v) {
        return v.isEmpty() || v.equals("0") || v.equalsIgnoreCase("null") ? null : v;
    }

    private static boolean has(String text, String keyword) {
        return text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static int indexOf(String[] a, String v) {
        return Arrays.asList(a).indexOf(v);
    }

    /** A stored image name as the full URL it is served at; full URLs and "" stay as they are. */
    private String url(String v) {
        if (v.isEmpty() || v.startsWith("http://") || v.startsWith("https://")) return v;
        return base + "upload/" + v.substring(v.lastIndexOf('/') + 1);
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(ms));
    }

    private static String strip(String html) {
        return html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    private static String cut(String s, int max) {
        return s.length() > max ? s.substring(0, max) : s;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
