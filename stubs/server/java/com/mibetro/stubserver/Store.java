package com.mibetro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * State of the stand-in server: users, jokes, comments, tags, goods and orders, seeded from seed.json and changed by
 * the app's requests; call() answers one /android/ path. Callers synchronize on the store.
 */
public class Store {
    static final int PASS_VOTES = 2, FAIL_VOTES = 2, REPORT_LIMIT = 3;

    final List<JsonObject> users, jokes, comments, tags, goods, orders, nav;
    final List<JsonObject> feedback = new ArrayList<>();
    final JsonObject types;
    final List<String> sensitive = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    /** Last code sent to a phone or e-mail, and the phone or e-mail a user's code went to. */
    final Map<String, String> codes = new HashMap<>();
    final Map<Integer, String> codeTo = new HashMap<>();
    /** Answers a test gives for a path in place of the usual one (see answer). */
    final Map<String, Function<Map<String, String>, Object>> answers = new HashMap<>();
    private final Random random = new Random();
    private int uploads;

    public Store(InputStream seedJson) throws IOException {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(seedJson, StandardCharsets.UTF_8)).getAsJsonObject();
        users = list(seed, "users");
        jokes = list(seed, "jokes");
        comments = list(seed, "comments");
        tags = list(seed, "tags");
        goods = list(seed, "goods");
        orders = list(seed, "orders");
        nav = list(seed, "nav");
        types = seed.getAsJsonObject("types");
        seed.getAsJsonArray("sensitive").forEach(e -> sensitive.add(e.getAsString()));
        for (JsonObject u : users) picture(text(u, "headimg"), 120, 120);
        for (JsonObject t : tags) picture(text(t, "image"), 160, 160);
        for (JsonObject g : goods) picture(text(g, "image"), 200, 200);
        for (JsonObject j : jokes) {
            int w = number(j, "width") > 0 ? number(j, "width") : 300, h = number(j, "height") > 0 ? number(j, "height") : 200;
            picture(text(j, "image"), w, h);
            picture(text(j, "oimage"), w, h);
        }
        seed.getAsJsonArray("images").forEach(e -> picture(e.getAsString(), 80, 80));
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> l = new ArrayList<>();
        seed.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    // ---- small JSON helpers

    static String text(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int number(JsonObject o, String k) {
        try {
            return Integer.parseInt(text(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int number(String v) {
        try {
            return Integer.parseInt(v == null ? "" : v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("status", "1");
        return o;
    }

    static JsonObject fail(String error, String msg) {
        return obj("status", "0", "error", error, "msg", msg);
    }

    static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static JsonObject find(List<JsonObject> l, String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject o : l) {
            if (value.equals(text(o, key))) {
                return o;
            }
        }
        return null;
    }

    static <T> List<T> page(List<T> all, Map<String, String> p, int size) {
        int len = number(p.get("pagelength")) > 0 ? number(p.get("pagelength")) : size;
        int from = Math.max(0, number(p.get("pageindex"))) * len;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + len));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    int nextId(List<JsonObject> l) {
        return l.stream().mapToInt(o -> number(o, "id")).max().orElse(0) + 1;
    }

    // ---- skey and token

    /** The hourly request key, the app's formula: md5("mibetro" + yyyyMMddHH in Beijing time). */
    static String skey(long millis) {
        SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        hour.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return md5("mibetro" + hour.format(new Date(millis)));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key of this hour or of the last one (a request made just before the hour turns). */
    static boolean skeyOk(String skey) {
        long t = System.currentTimeMillis();
        return skey != null && (skey.equals(skey(t)) || skey.equals(skey(t - 3600_000L)));
    }

    JsonObject user(String id) {
        return find(users, "id", id);
    }

    /** The user named by uid whose token the request carries. */
    JsonObject authed(Map<String, String> p) {
        JsonObject u = user(p.get("uid"));
        return u != null && !text(u, "token").isEmpty() && text(u, "token").equals(p.get("token")) ? u : null;
    }

    String newToken(JsonObject u) {
        String token = md5(text(u, "id") + ":" + System.nanoTime() + ":" + random.nextLong());
        u.addProperty("token", token);
        return token;
    }

    // ---- views (the keys the app's beans read)

    static JsonObject userView(JsonObject u, boolean own) {
        int exp = number(u, "exp"), lv = 1 + exp / 100;
        JsonObject o = obj("id", number(u, "id"), "username", text(u, "username"), "headimg", text(u, "headimg"),
                "lv", lv, "point", number(u, "point"), "exp", exp, "nextexppoint", lv * 100);
        if (own) {
            o.addProperty("email", text(u, "email"));
            o.addProperty("phone", text(u, "phone"));
            o.addProperty("isver", number(u, "isver"));
        }
        return o;
    }

    JsonObject jokeView(JsonObject j) {
        JsonObject o = obj("id", number(j, "id"), "type_id", number(j, "type_id"), "title", text(j, "title"), "text", text(j, "text"),
                "image", url(text(j, "image")), "oimage", url(text(j, "oimage")),
                "width", j.has("width") ? text(j, "width") : "0", "height", j.has("height") ? text(j, "height") : "0",
                "mvideo", text(j, "mvideo"), "created_at", text(j, "created_at"), "isaudit", number(j, "isaudit"),
                "reward", number(j, "reward"), "zan", number(j, "zan"), "cai", number(j, "cai"),
                "comct", (int) comments.stream().filter(c -> number(c, "jid") == number(j, "id")).count());
        JsonObject author = user(text(j, "uid"));
        if (author != null) {
            o.add("user", userView(author, false));
        }
        JsonArray tagList = new JsonArray();
        j.getAsJsonArray("tags").forEach(id -> {
            JsonObject t = find(tags, "id", id.getAsString());
            if (t != null) {
                tagList.add(obj("id", number(t, "id"), "name", text(t, "name")));
            }
        });
        o.add("tags", tagList);
        if (number(j, "type_id") == 2) {
            for (String k : new String[]{"uriList", "imageList", "oimageList"}) {
                JsonArray a = new JsonArray();
                a.add(url(text(j, k.equals("oimageList") ? "oimage" : "image")));
                o.add(k, a);
            }
        }
        return o;
    }

    /** A joke's picture as the full URL the app's server gives (the proxy setting brings it here). */
    static String url(String path) {
        return path.isEmpty() ? path : "http://www.jokes.example" + path;
    }

    JsonArray jokeViews(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(j -> a.add(jokeView(j)));
        return a;
    }

    JsonObject commentView(JsonObject c) {
        JsonObject u = user(text(c, "uid"));
        JsonObject joke = find(jokes, "id", text(c, "jid"));
        JsonObject o = obj("id", number(c, "id"), "jid", number(c, "jid"), "content", text(c, "content"), "zan", number(c, "zan"),
                "created_at", text(c, "created_at"), "title", joke == null ? "" : text(joke, "title"));
        if (u == null) {
            o.addProperty("visitor", text(c, "visitor"));
            o.addProperty("username", text(c, "visitor"));
        } else {
            o.addProperty("username", text(u, "username"));
            o.add("user", obj("id", number(u, "id"), "username", text(u, "username"), "headimg", text(u, "headimg")));
        }
        return o;
    }

    static JsonObject goodsView(JsonObject g) {
        return obj("id", number(g, "id"), "type_id", number(g, "type_id"), "title", text(g, "title"), "image", text(g, "image"),
                "point", number(g, "point"), "content", text(g, "content"), "stock", number(g, "stock"));
    }

    List<JsonObject> published(Predicate<JsonObject> filter) {
        return jokes.stream().filter(j -> number(j, "isaudit") == 1).filter(filter)
                .sorted(Comparator.comparing((JsonObject j) -> text(j, "created_at")).thenComparingInt(j -> number(j, "id")).reversed())
                .collect(Collectors.toList());
    }

    // ---- images

    /** Makes a small picture for a seeded image path (png, jpg or gif by its extension). */
    void picture(String path, int w, int h) {
        if (path.isEmpty() || images.containsKey(path)) {
            return;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | (path.hashCode() & 0x7f7f7f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format(path), out);
            images.put(path, out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String format(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".gif") ? "gif" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "jpeg" : "png";
    }

    /** Keeps an uploaded file under /uploads/ and returns its path. */
    String save(String prefix, StubServer.Part part) {
        String name = part.filename == null ? "" : part.filename.toLowerCase();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "/uploads/" + prefix + "_" + (++uploads) + ext;
        images.put(path, part.data);
        return path;
    }

    static int[] size(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) {
                return new int[]{img.getWidth(), img.getHeight()};
            }
        } catch (IOException ignored) {
            // not a picture ImageIO knows: a default size
        }
        return new int[]{300, 300};
    }

    // ---- the paths

    /**
     * Answers /android/name with a JsonObject, or with a String for the raw-text reply of sendsoe; null for an unknown
     * path. A dianzc refusal also carries the numeric "data" its callers read (-4: skey error). A path given an answer
     * by a test is answered by it (a null answer: HTTP 404).
     */
    Object call(String name, Map<String, String> p, Map<String, StubServer.Part> files) {
        if (answers.get(name) != null) {
            return answers.get(name).apply(p);
        }
        if (!skeyOk(p.get("skey"))) {
            JsonObject refusal = fail("1", "skey error");
            refusal.addProperty("success", 0);
            if (name.equals("dianzc")) {
                refusal.addProperty("data", "-4");
            }
            return refusal;
        }
        switch (name) {
            case "register": return register(p);
            case "login": return login(p);
            case "logout": return logout(p);
            case "access": return access(p);
            case "socaccess": return socaccess(p);
            case "userinfo": return userinfo(p);
            case "editprofile": return editprofile(p, files);
            case "resetpwd": return resetpwd(p);
            case "sendsoe": return sendsoe(p);
            case "forgetpwd": return forgetpwd(p);
            case "phoneaccess": return phoneaccess(p);
            case "nav": return ok("navData", array(nav));
            case "typetxtlist": return ok("data", types.get("text"));
            case "typeimglist": return ok("data", types.get("image"));
            case "typevideolist": return ok("data", types.get("video"));
            case "jokelist": return jokelist(p);
            case "jokedetail": return jokedetail(p);
            case "jokecomment": return jokecomment(p);
            case "comment": return comment(p);
            case "votecomment": return votecomment(p);
            case "dianzc": return dianzc(p);
            case "reward": return reward(p);
            case "audit": return audit(p);
            case "auditjoke": return auditjoke(p);
            case "publish": return publish(p, files);
            case "uploadjokeimg": return files.isEmpty() ? fail("2", "no file")
                    : ok("data", save("joke", files.values().iterator().next()));
            case "tags": return ok("data", array(page(tags.stream().map(t -> obj("id", number(t, "id"), "name", text(t, "name"),
                    "image", text(t, "image"))).collect(Collectors.toList()), p, 40)));
            case "tagdetail": return tagdetail(p);
            case "myjoke": return myjoke(p);
            case "mycomment": return mycomment(p);
            case "feedback": return feedback(p);
            case "goodslist": return goodslist(p);
            case "goodsdetail": return goodsdetail(p);
            case "exchange": return exchange(p);
            case "myorder": return myorder(p);
            case "xxxx": return ok("data", new JsonArray());
            default: return null;
        }
    }

    // ---- accounts

    private static boolean isPhone(String s) {
        return s != null && s.matches("^1[3578][0-9]{9}$");
    }

    JsonObject register(Map<String, String> p) {
        String name = p.getOrDefault("username", "").trim(), key = p.getOrDefault("email", "").trim();
        String pwd = p.getOrDefault("password", "").trim();
        if (name.isEmpty() || key.isEmpty() || pwd.isEmpty()) {
            return fail("5", "参数不全");
        }
        if (find(users, "username", name) != null) {
            return fail("2", "用户名已存在");
        }
        boolean phone = isPhone(key);
        if (!phone && find(users, "email", key) != null) {
            return fail("3", "email已存在");
        }
        if (phone && find(users, "phone", key) != null) {
            return fail("4", "phone已存在");
        }
        JsonObject u = obj("id", nextId(users), "username", name, "password", pwd, "email", phone ? "" : key,
                "phone", phone ? key : "", "isver", 0, "point", 0, "exp", 0,
                "headimg", "/assets/images/face/avatar_4.jpg", "qq", "", "weibo", "", "active", 1, "disabled", 0);
        users.add(u);
        return ok("data", obj("id", number(u, "id")));
    }

    JsonObject login(Map<String, String> p) {
        String key = p.getOrDefault("ukey", "").trim();
        JsonObject u = key.isEmpty() ? null : users.stream().filter(x -> key.equals(text(x, "username"))
                || key.equals(text(x, "email")) || key.equals(text(x, "phone"))).findFirst().orElse(null);
        if (u == null) {
            return fail("2", "用户名不存在");
        }
        if (text(u, "password").isEmpty() || !text(u, "password").equals(p.get("pwd"))) {
            return fail("3", "密码不正确");
        }
        if (number(u, "active") != 1) {
            return fail("4", "用户未激活");
        }
        if (number(u, "disabled") == 1) {
            return fail("5", "用户被禁用");
        }
        newToken(u);
        JsonObject data = userView(u, true);
        data.addProperty("token", text(u, "token"));
        return ok("data", data);
    }

    JsonObject logout(Map<String, String> p) {
        JsonObject u = authed(p);
        if (u == null) {
            return fail("2", "未登录");
        }
        u.remove("token");
        return ok();
    }

    JsonObject access(Map<String, String> p) {
        String type = p.get("type");
        if (!"qq".equals(type) && !"weibo".equals(type)) {
            return fail("4", "type error");
        }
        JsonObject u = find(users, type, p.get("openid"));
        if (u == null) {
            return fail("3", "未绑定");
        }
        if (number(u, "disabled") == 1) {
            return fail("2", "用户被禁用");
        }
        return ok("data", obj("id", number(u, "id"), "token", newToken(u)));
    }

    JsonObject socaccess(Map<String, String> p) {
        String type = p.get("type"), name = p.getOrDefault("username", "").trim();
        String email = p.getOrDefault("email", "").trim(), openid = p.getOrDefault("openid", "");
        if (!"qq".equals(type) && !"weibo".equals(type) || name.isEmpty() || openid.isEmpty()) {
            return fail("5", "参数不全");
        }
        if (find(users, "email", email) != null) {
            return fail("2", "邮箱已存在");
        }
        if (find(users, "username", name) != null) {
            return fail("3", "用户名已存在");
        }
        if (find(users, type, openid) != null) {
            return fail("4", "openid已存在");
        }
        JsonObject u = obj("id", nextId(users), "username", name, "password", "", "email", email, "phone", "",
                "isver", 0, "point", 0, "exp", 0, "headimg", "/assets/images/face/avatar_4.jpg",
                "qq", type.equals("qq") ? openid : "", "weibo", type.equals("weibo") ? openid : "", "active", 1, "disabled", 0);
        users.add(u);
        return ok("error", "0", "data", obj("id", number(u, "id"), "token", newToken(u)));
    }

    JsonObject userinfo(Map<String, String> p) {
        JsonObject u = user(p.get("id"));
        return u == null ? fail("2", "用户不存在") : ok("data", userView(u, true));
    }

    JsonObject editprofile(Map<String, String> p, Map<String, StubServer.Part> files) {
        JsonObject u = authed(p);
        if (u == null) {
            return fail("5", "更新失败");
        }
        String phone = p.getOrDefault("phone", "").trim(), email = p.getOrDefault("email", "").trim();
        JsonObject other = find(users, "phone", phone);
        if (other != null && other != u) {
            return fail("3", "phone已存在");
        }
        other = find(users, "email", email);
        if (other != null && other != u) {
            return fail("4", "email已存在");
        }
        if (!phone.equals(text(u, "phone"))) {
            u.addProperty("phone", phone);
            u.addProperty("isver", 0);
        }
        u.addProperty("email", email);
        StubServer.Part file = files.get("file");
        if (file != null && file.data.length > 0) {
            u.addProperty("headimg", save("head", file));
        }
        return ok("data", obj("headimg", text(u, "headimg"), "email", email, "phone", phone, "isver", number(u, "isver")));
    }

    JsonObject resetpwd(Map<String, String> p) {
        JsonObject u = authed(p);
        if (u == null || p.getOrDefault("pwd", "").isEmpty()) {
            return fail("3", "修改密码失败");
        }
        if (!text(u, "password").equals(p.get("oldpwd"))) {
            return fail("2", "原始密码不正确");
        }
        u.addProperty("password", p.get("pwd"));
        u.remove("token");
        return ok();
    }

    /** Sends a code to a phone (tid 1) or e-mail (tid 2) of a user: the raw reply is "code,uid". */
    Object sendsoe(Map<String, String> p) {
        String key = p.getOrDefault("ukey", "").trim();
        JsonObject u = find(users, "2".equals(p.get("tid")) ? "email" : "phone", key);
        if (u == null) {
            return fail("2", "手机或邮箱不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        codeTo.put(number(u, "id"), key);
        return code + "," + number(u, "id");
    }

    JsonObject forgetpwd(Map<String, String> p) {
        JsonObject u = user(p.get("uid"));
        if (u == null) {
            return fail("0", "用户不存在");
        }
        if (!codeTo.containsKey(number(u, "id"))) {
            return obj("status", "2", "error", "2", "msg", "未发送验证码");
        }
        if (p.getOrDefault("pwd", "").trim().isEmpty()) {
            return obj("status", "3", "error", "3", "msg", "密码不能为空");
        }
        codeTo.remove(number(u, "id"));
        u.addProperty("password", p.get("pwd"));
        u.remove("token");
        return ok();
    }

    /** Marks the phone of uid (or, without uid, of the token's user) verified once a code went to it. */
    JsonObject phoneaccess(Map<String, String> p) {
        JsonObject u = user(p.get("uid"));
        if (u == null) {
            u = find(users, "token", p.get("token"));
        }
        if (u == null) {
            return fail("2", "用户不存在");
        }
        if (text(u, "phone").isEmpty() || !text(u, "phone").equals(codeTo.get(number(u, "id")))) {
            return fail("3", "未发送验证码");
        }
        codeTo.remove(number(u, "id"));
        u.addProperty("isver", 1);
        return ok();
    }

    // ---- jokes

    JsonObject jokelist(Map<String, String> p) {
        int type = "text".equals(p.get("type")) ? 1 : "image".equals(p.get("type")) ? 2 : "video".equals(p.get("type")) ? 3 : 0;
        int tid = number(p.get("tid"));
        List<JsonObject> l = published(j -> (type == 0 || number(j, "type_id") == type) && (tid <= 0 || number(j, "tid") == tid));
        if ("nice".equals(p.get("sort"))) {
            l.sort(Comparator.comparingInt((JsonObject j) -> number(j, "zan")).reversed());
        }
        return ok("jokeData", jokeViews(page(l, p, 10)));
    }

    JsonObject jokedetail(Map<String, String> p) {
        JsonObject j = find(jokes, "id", p.get("id"));
        return j == null ? fail("2", "段子不存在") : ok("data", jokeView(j));
    }

    JsonObject jokecomment(Map<String, String> p) {
        int jid = number(p.get("id"));
        List<JsonObject> l = comments.stream().filter(c -> number(c, "jid") == jid)
                .sorted(Comparator.comparingInt((JsonObject c) -> number(c, "id")).reversed()).collect(Collectors.toList());
        JsonArray a = new JsonArray();
        page(l, p, 10).forEach(c -> a.add(commentView(c)));
        return ok("data", a);
    }

    /** A comment by uid (-1: a visitor); the reply's data is a list holding the new comment. */
    JsonObject comment(Map<String, String> p) {
        JsonObject j = find(jokes, "id", p.get("jid"));
        String content = p.getOrDefault("content", "").trim();
        JsonObject refusal = j == null ? fail("3", "段子不存在") : content.isEmpty() ? fail("4", "内容为空")
                : sensitive.stream().anyMatch(content::contains) ? fail("2", "禁止敏感字") : null;
        if (refusal != null) {
            return refusal;
        }
        JsonObject u = user(p.get("uid"));
        JsonObject c = obj("id", nextId(comments), "jid", number(j, "id"), "uid", u == null ? 0 : number(u, "id"),
                "visitor", u == null ? "游客" : null, "content", content, "zan", 0, "created_at", now());
        comments.add(c);
        if (u != null) {
            u.addProperty("exp", number(u, "exp") + 1);
        }
        JsonArray a = new JsonArray();
        a.add(commentView(c));
        return ok("data", a);
    }

    JsonObject votecomment(Map<String, String> p) {
        JsonObject c = find(comments, "id", p.get("cid"));
        if (c == null) {
            return fail("2", "评论不存在");
        }
        c.addProperty("zan", number(c, "zan") + 1);
        return ok("data", text(c, "zan"));
    }

    /** data = "z"+id (like) or "c"+id (dislike); the reply carries success and the new count as a string. */
    JsonObject dianzc(Map<String, String> p) {
        String data = p.getOrDefault("data", "");
        JsonObject j = data.length() > 1 ? find(jokes, "id", data.substring(1)) : null;
        String key = data.startsWith("z") ? "zan" : data.startsWith("c") ? "cai" : null;
        if (j == null || key == null) {
            JsonObject f = fail("2", "段子不存在");
            f.addProperty("success", 0);
            f.addProperty("data", "-2");
            return f;
        }
        j.addProperty(key, number(j, key) + 1);
        return ok("success", 1, "data", text(j, key));
    }

    JsonObject reward(Map<String, String> p) {
        JsonObject j = find(jokes, "id", p.get("jid"));
        JsonObject u = authed(p);
        int point = number(p.get("point"));
        String msg = j == null ? "段子不存在" : u == null ? "请先登录" : point <= 0 ? "打赏金额不正确"
                : number(u, "point") < point ? "饭票不足" : null;
        if (msg != null) {
            JsonObject f = fail("2", msg);
            f.addProperty("success", 0);
            return f;
        }
        u.addProperty("point", number(u, "point") - point);
        JsonObject author = user(text(j, "uid"));
        if (author != null) {
            author.addProperty("point", number(author, "point") + point);
        }
        j.addProperty("reward", number(j, "reward") + 1);
        return ok("success", 1, "msg", "打赏成功", "data", text(j, "reward"));
    }

    /**
     * type 3: a report (at REPORT_LIMIT reporters the joke goes back to review); type 1/2: a review vote for or
     * against a draft by a signed-in user (PASS_VOTES publish it, FAIL_VOTES drop it).
     */
    JsonObject audit(Map<String, String> p) {
        JsonObject j = find(jokes, "id", p.get("id"));
        if (j == null) {
            return fail("2", "段子不存在");
        }
        String type = p.getOrDefault("type", "");
        if (type.equals("3")) {
            if (!j.has("reporters")) {
                j.add("reporters", new JsonArray());
            }
            JsonArray reporters = j.getAsJsonArray("reporters");
            String who = user(p.get("uid")) == null ? "visitor" + reporters.size() : p.get("uid");
            if (!reporters.toString().contains("\"" + who + "\"")) {
                reporters.add(who);
            }
            if (reporters.size() >= REPORT_LIMIT && number(j, "isaudit") == 1) {
                j.addProperty("isaudit", 0);
                j.add("pass", new JsonArray());
                j.add("fail", new JsonArray());
            }
            return ok();
        }
        if (!type.equals("1") && !type.equals("2")) {
            return fail("4", "type error");
        }
        JsonObject u = authed(p);
        if (u == null) {
            return fail("3", "请先登录");
        }
        if (number(j, "isaudit") != 0 || number(j, "uid") == number(u, "id")) {
            return fail("2", "不能审核此段子");
        }
        if (voted(j, number(u, "id"))) {
            return fail("5", "已经审核过了");
        }
        JsonArray votes = j.getAsJsonArray(type.equals("1") ? "pass" : "fail");
        votes.add(number(u, "id"));
        if (j.getAsJsonArray("pass").size() >= PASS_VOTES) {
            j.addProperty("isaudit", 1);
            j.addProperty("created_at", now());
            JsonObject author = user(text(j, "uid"));
            if (author != null) {
                author.addProperty("exp", number(author, "exp") + 5);
            }
        } else if (j.getAsJsonArray("fail").size() >= FAIL_VOTES) {
            j.addProperty("isaudit", 2);
        }
        return ok("isaudit", number(j, "isaudit"));
    }

    static boolean voted(JsonObject j, int uid) {
        for (String k : new String[]{"pass", "fail"}) {
            for (JsonElement e : j.getAsJsonArray(k)) {
                if (e.getAsInt() == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drafts awaiting review that uid neither wrote, voted on nor reported, oldest first. */
    JsonObject auditjoke(Map<String, String> p) {
        int uid = number(p.get("uid"));
        List<JsonObject> l = jokes.stream().filter(j -> number(j, "isaudit") == 0 && number(j, "uid") != uid && !voted(j, uid)
                && !(j.has("reporters") && j.get("reporters").toString().contains("\"" + p.get("uid") + "\"")))
                .collect(Collectors.toList());
        return ok("jokeData", jokeViews(page(l, p, 10)));
    }

    JsonObject publish(Map<String, String> p, Map<String, StubServer.Part> files) {
        JsonObject u = authed(p);
        if (u == null) {
            return fail("3", "请先登录");
        }
        String title = p.getOrDefault("title", "").trim(), text = p.getOrDefault("uecontent", "").trim();
        int type = number(p.get("type_id")), tid = number(p.get("tid"));
        StubServer.Part file = files.get("file");
        JsonArray cats = types.getAsJsonArray(type == 1 ? "text" : type == 2 ? "image" : "video");
        boolean known = false;
        for (JsonElement c : cats) {
            known |= number(c.getAsJsonObject(), "id") == tid;
        }
        if (!known) {
            return fail("5", "分类不存在");
        }
        if (title.length() < 5 || type == 1 && text.length() < 5 || type == 2 && (file == null || file.data.length == 0)
                || type != 1 && type != 2) {
            return fail("4", "内容不完整");
        }
        JsonObject j = obj("id", nextId(jokes), "type_id", type, "tid", tid, "uid", number(u, "id"), "isaudit", 0,
                "title", title, "zan", 0, "cai", 0, "reward", 0, "created_at", now());
        if (type == 1) {
            j.addProperty("text", "<p>" + text + "</p>");
        } else {
            String path = save("joke", file);
            int[] wh = size(file.data);
            j.addProperty("image", path);
            j.addProperty("oimage", path);
            j.addProperty("width", "" + wh[0]);
            j.addProperty("height", "" + wh[1]);
        }
        // labels: names joined by ","; each becomes the tag of that name (made if new)
        JsonArray tagIds = new JsonArray();
        for (String name : p.getOrDefault("labels", "").split(",")) {
            JsonObject t = name.trim().isEmpty() ? null : find(tags, "name", name.trim());
            if (t == null && !name.trim().isEmpty()) {
                t = obj("id", nextId(tags), "name", name.trim(), "image", "", "content", "");
                tags.add(t);
            }
            if (t != null && !tagIds.contains(t.get("id"))) {
                tagIds.add(t.get("id"));
            }
        }
        j.add("tags", tagIds);
        j.add("pass", new JsonArray());
        j.add("fail", new JsonArray());
        jokes.add(j);
        return ok("data", obj("id", number(j, "id")));
    }

    JsonObject tagdetail(Map<String, String> p) {
        JsonObject t = find(tags, "id", p.get("id"));
        if (t == null) {
            return fail("2", "标签不存在");
        }
        int id = number(t, "id");
        List<JsonObject> l = published(j -> {
            for (JsonElement e : j.getAsJsonArray("tags")) {
                if (e.getAsInt() == id) {
                    return true;
                }
            }
            return false;
        });
        return ok("data", obj("id", id, "name", text(t, "name"), "image", text(t, "image"), "content", text(t, "content"),
                "jokelist", jokeViews(page(l, p, 10))));
    }

    /** A user's jokes; for the user's own token drafts included (isaudit 0 awaiting review, 1 published, 2 dropped). */
    JsonObject myjoke(Map<String, String> p) {
        int uid = number(p.get("uid"));
        boolean own = authed(p) != null;
        List<JsonObject> l = jokes.stream().filter(j -> number(j, "uid") == uid && (own || number(j, "isaudit") == 1))
                .sorted(Comparator.comparingInt((JsonObject j) -> number(j, "id")).reversed()).collect(Collectors.toList());
        return ok("jokeData", jokeViews(page(l, p, 10)));
    }

    JsonObject mycomment(Map<String, String> p) {
        int uid = number(p.get("uid"));
        List<JsonObject> l = comments.stream().filter(c -> number(c, "uid") == uid)
                .sorted(Comparator.comparingInt((JsonObject c) -> number(c, "id")).reversed()).collect(Collectors.toList());
        JsonArray a = new JsonArray();
        page(l, p, 10).forEach(c -> a.add(commentView(c)));
        return ok("data", a);
    }

    JsonObject feedback(Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return fail("2", "内容为空");
        }
        feedback.add(obj("content", content, "connect", p.get("connect"), "created_at", now()));
        return ok();
    }

    // ---- points mall

    JsonObject goodslist(Map<String, String> p) {
        int tid = number(p.get("tid"));
        List<JsonObject> l = goods.stream().filter(g -> tid <= 0 || number(g, "type_id") == tid).map(Store::goodsView)
                .collect(Collectors.toList());
        return ok("data", array(page(l, p, 10)));
    }

    JsonObject goodsdetail(Map<String, String> p) {
        JsonObject g = find(goods, "id", p.get("id"));
        return g == null ? fail("2", "礼品不存在") : ok("data", goodsView(g));
    }

    /** Checks sign-in, verified phone, stock and points; deducts the points and records the order. */
    JsonObject exchange(Map<String, String> p) {
        JsonObject u = authed(p), g = find(goods, "id", p.get("gift_id"));
        int count = number(p.get("count"));
        JsonObject refusal = u == null ? fail("2", "请先登录") : g == null ? fail("3", "礼品不存在")
                : count < 1 || number(g, "type_id") != 2 && p.getOrDefault("address", "").trim().isEmpty() ? fail("4", "参数不全")
                : number(u, "isver") != 1 ? fail("5", "手机未认证") : number(g, "stock") < count ? fail("6", "库存不足")
                : number(u, "point") < count * number(g, "point") ? fail("7", "饭票不足") : null;
        if (refusal != null) {
            refusal.addProperty("status", 0);
            return refusal;
        }
        u.addProperty("point", number(u, "point") - count * number(g, "point"));
        g.addProperty("stock", number(g, "stock") - count);
        JsonObject o = obj("id", nextId(orders), "uid", number(u, "id"), "gid", number(g, "id"), "count", count, "status", 0,
                "address", p.get("address"), "consignee", p.get("cconsignee"), "connect", p.get("connect"),
                "created_at", now());
        orders.add(o);
        return obj("status", 1, "data", obj("id", number(o, "id"), "point", number(u, "point")));
    }

    JsonObject myorder(Map<String, String> p) {
        int uid = number(p.get("uid"));
        JsonArray a = new JsonArray();
        orders.stream().filter(o -> number(o, "uid") == uid).sorted(Comparator.comparingInt((JsonObject o) -> number(o, "id")).reversed())
                .forEach(o -> {
                    JsonObject g = find(goods, "id", text(o, "gid"));
                    a.add(obj("id", number(o, "id"), "gid", number(o, "gid"), "count", number(o, "count"), "status", number(o, "status"),
                            "created_at", text(o, "created_at"),
                            "goods", g == null ? null : obj("title", text(g, "title"), "image", text(g, "image"), "point", number(g, "point"))));
                });
        return ok("data", a);
    }

    /** Makes a path answer with what the function gives for the parameters (a null function: the usual answer). */
    public synchronized void answer(String name, Function<Map<String, String>, Object> reply) {
        answers.put(name, reply);
    }

    // ---- read-only looks for tests

    /** A user's points now (-1: no such user). */
    public int pointsOf(String username) {
        JsonObject u = find(users, "username", username);
        return u == null ? -1 : number(u, "point");
    }

    /** A stored field of a user as text (null: no such user or field), e.g. "password", "qq", "isver", "token". */
    public String userValue(String username, String key) {
        JsonObject u = find(users, "username", username);
        return u == null || !u.has(key) ? null : text(u, key);
    }

    /** Copies of the orders held. */
    public List<JsonObject> ordersHeld() {
        return orders.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    /** Copies of the feedback held. */
    public List<JsonObject> feedbackHeld() {
        return feedback.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    /** A copy of the stored joke (null: none), reporters and votes included. */
    public JsonObject jokeHeld(int id) {
        JsonObject j = find(jokes, "id", String.valueOf(id));
        return j == null ? null : j.deepCopy();
    }

    /** Copies of the comments held, in the order they were made. */
    public List<JsonObject> commentsHeld() {
        return comments.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    /** Copies of the jokes held (drafts included), in the order they were made. */
    public List<JsonObject> jokesHeld() {
        return jokes.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    /** The bytes of a stored picture or upload (null: none). */
    public byte[] imageHeld(String path) {
        return images.get(path);
    }
}
