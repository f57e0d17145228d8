// Replacement backend: stands in for the app's remote server. Every /api endpoint the app calls, computed from
// in-memory state (users, tokens, tasks, orders, ledger, withdrawals, invites, codes, files); see README.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class BackendServer {
    public static class Task {
        public String id, cid, title, image, tags, price, is_recommend = "0", is_old = "0", apk = "", url = "",
                application = "", is_screenshot = "0";
        public int stock, weigh, hours = 24;
        public List<String> day_price = new ArrayList<>(), titles = new ArrayList<>(),
                title_images = new ArrayList<>(), info = new ArrayList<>(), info_title = new ArrayList<>();
        public List<Map<String, String>> images = new ArrayList<>();
    }

    public static class User {
        public String id, openid, nickname, avatar, headImg = "", mobile = "", password = "", alipay = "",
                weixin = "", card = "", realname = "", status = "normal", masterUid = "", lastIp = "";
        public int gender = 1;
        public long recruitTime, commission, sumIncome, withdrawn, lastSeen;
        public final List<Order> orders = new ArrayList<>();
        public final List<Income> incomes = new ArrayList<>();
        public final List<Withdrawal> withdrawals = new ArrayList<>();
    }

    /** A user's accepted task; status 0 doing, 1 under review, 2 finished, 3 rejected. */
    public static class Order {
        public String id, taskId, reason = "";
        public int status, day = 1;
        public long deadline, time;
        public final Map<String, String> values = new HashMap<>();
    }

    public static class Income {
        public String id, fromUid, taskId, title, cid;
        public long cents, time;
        public boolean apprentice;
    }

    public static class Withdrawal {
        public String type, realname, alipay, wechat, remarks = "", status = "1";
        public long money, time;
    }

    private static final Set<String> NEED_130 = Set.of("userMsg", "editUserMsg", "withdraw", "invitePage",
            "taskList", "getMyTask", "polling", "bindWechat");
    private static final Set<String> NEED_1 = Set.of("bindMobile", "bindMaster", "getAccountDetail", "leaderboard",
            "poster", "acceptTask", "giveUpTask", "giveUpOldTask", "submitQuickTask", "submitTask");
    private static final Set<String> BAN_132 = Set.of("withdraw", "acceptTask", "giveUpTask", "giveUpOldTask",
            "submitQuickTask", "submitTask");

    public volatile String latestVersion = "1.0", latestRelease = "", latestUrl;
    /** Compared by the app with its own version code: an update is offered when this is higher. */
    public volatile int latestVersionCode = 0;

    private final HttpServer http;
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), captchas = new HashMap<>(), sms = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonObject content;
    private final Random rnd = new Random();
    private int seq = 1000;
    private String lastCaptcha;

    private BackendServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        for (Task t : gson.fromJson(resource("/tasks.json"), Task[].class)) tasks.put(t.id, t);
        content = gson.fromJson(resource("/content.json"), JsonObject.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + http.getAddress().getPort();
        latestUrl = base + "/files/apk/update.apk";
        http.createContext("/", this::handle);
        http.start();
    }

    private static InputStreamReader resource(String name) {
        return new InputStreamReader(BackendServer.class.getResourceAsStream(name), StandardCharsets.UTF_8);
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(18080);
        System.out.println("backend listening on http://localhost:18080");
    }

    // ---- Java API for tests ----

    public synchronized Map<String, User> users() {
        return users;
    }

    public synchronized Map<String, Task> tasks() {
        return tasks;
    }

    public synchronized User user(String token) {
        return token == null ? null : users.get(tokens.get(token));
    }

    /** Signs in as /api/login does and returns a fresh token. */
    public synchronized String login(String openid) {
        User u = users.values().stream().filter(x -> openid.equals(x.openid)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(10001 + users.size());
            u.openid = openid;
            u.nickname = "用户" + u.id;
            u.avatar = base + "/files/avatar/" + u.id + ".png";
            users.put(u.id, u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    public synchronized void setBalance(String userId, String yuan) {
        users.get(userId).commission = cents(yuan);
    }

    public synchronized String lastSmsCode(String mobile) {
        return sms.get(mobile);
    }

    public synchronized String lastCaptchaCode() {
        return lastCaptcha;
    }

    /** Reviewer stand-in: the back-office approval of a submitted task. Returns false when nothing is under review. */
    public synchronized boolean review(String userId, String taskId, boolean approve, String reason) {
        User u = users.get(userId);
        Order o = u == null ? null : order(u, taskId);
        if (o == null || o.status != 1) return false;
        if (approve) complete(u, tasks.get(taskId), o);
        else {
            o.status = 3;
            o.reason = reason == null ? "" : reason;
        }
        return true;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            form(ex.getRequestURI().getRawQuery(), p);
            if (!type.startsWith("multipart/")) form(new String(body, StandardCharsets.UTF_8), p);
            if (path.startsWith("/files/")) {
                file(ex, path);
            } else if (path.startsWith("/page/") || path.equals("/invite")) {
                String name = (path.equals("/invite") ? "invite " + p.getOrDefault("code", "") : path.substring(6))
                        .replaceAll("[^\\w -]", "");
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + name
                        + "</title></head><body><h2>" + name + "</h2></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/admin/review")) {
                boolean ok = review(p.get("uid"), p.get("task_id"), "1".equals(p.get("approve"))
                        || "true".equals(p.get("approve")), p.getOrDefault("reason", ""));
                json(ex, ok ? env(0, "审核完成", "") : env(1, "没有待审核的任务", ""));
            } else if (path.startsWith("/api/")) {
                json(ex, api(path.substring(5), p, type.startsWith("multipart/") ? Media.part(body, type, "filename") : null));
            } else {
                json(ex, env(404, "接口不存在", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, env(500, "服务器错误", ""));
        } finally {
            ex.close();
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private void file(HttpExchange ex, String path) throws IOException {
        byte[] b = files.get(path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (b == null && path.matches("/files/(icon|avatar|banner|example|help)/[\\w.-]+\\.png")) {
            boolean small = path.startsWith("/files/icon/") || path.startsWith("/files/avatar/");
            boolean wide = path.startsWith("/files/banner/");
            b = Media.png(small ? 120 : wide ? 720 : 360, small ? 120 : wide ? 280 : 640, Media.colorOf(name), 20,
                    name.substring(0, name.length() - 4));
        } else if (b == null && path.matches("/files/apk/[\\w.-]+\\.apk")) {
            b = Media.apk(name);
        }
        if (b == null) {
            send(ex, 404, "application/json; charset=utf-8", gson.toJson(env(404, "文件不存在", "")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        files.put(path, b);
        send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream", b);
    }

    private Object api(String name, Map<String, String> p, Object[] upload) throws IOException {
        User u = user(p.get("access_token"));
        if (u == null && NEED_130.contains(name)) return env(130, "登录已失效，请重新登录", "");
        if (u == null && NEED_1.contains(name)) return env(1, "请先登录", "");
        if (u == null && name.equals("getTaskDetail")) return env(2, "请先登录", "");
        if (u != null && BAN_132.contains(name) && !"normal".equals(u.status)) return env(132, "账号违规，已被限制", "");
        if (u != null) sweep(u);
        switch (name) {
            case "login": {
                String code = p.getOrDefault("code", "");
                if (!code.startsWith("wx_") || code.length() < 4) return env(1, "微信授权失败", "");
                String token = login(code.substring(3));
                User n = user(token);
                return env(0, "登录成功", m("access_token", token, "userID", n.id, "mobile", n.mobile));
            }
            case "userMsg":
                return env(0, "获取成功", m("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "head_img", u.headImg,
                        "commission", yuan(u.commission), "sum_income", yuan(u.sumIncome),
                        "withdraw_commission", yuan(u.withdrawn), "gender", u.gender, "mobile", u.mobile,
                        "alipay", u.alipay, "weixin", u.weixin, "card", u.card,
                        "is_attention", u.weixin.isEmpty() ? "0" : "1", "realname", u.realname,
                        "master_uid", u.masterUid, "status", u.status, "is_one", u.withdrawals.isEmpty() ? 1 : 0,
                        "is_task", didTask(u) ? 1 : 0));
            case "editUserMsg": {
                String nick = p.getOrDefault("nickname", "").trim();
                if (nick.isEmpty()) return env(1, "昵称不能为空", "");
                u.nickname = nick;
                u.alipay = p.getOrDefault("alipay", "").trim();
                u.headImg = p.getOrDefault("head_img", "");
                u.gender = "2".equals(p.get("gender")) ? 2 : 1;
                return env(0, "保存成功", "");
            }
            case "upLoadPic": {
                if (upload == null || ((byte[]) upload[1]).length == 0) return env(1, "请选择图片", "");
                String ext = ((String) upload[0]).replaceAll("^.*\\.", "").toLowerCase(Locale.ROOT);
                String path = "/files/upload/" + (++seq) + "." + (ext.matches("png|jpe?g|gif|webp") ? ext : "jpg");
                files.put(path, (byte[]) upload[1]);
                return env(0, "上传成功", path);
            }
            case "img_code": {
                String id = String.valueOf(++seq);
                lastCaptcha = "";
                for (int i = 0; i < 4; i++) lastCaptcha += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32));
                captchas.put(id, lastCaptcha);
                files.put("/files/captcha/" + id + ".png", Media.captcha(lastCaptcha, rnd));
                return env(0, "获取成功", m("imgurl", "/files/captcha/" + id + ".png", "id", id));
            }
            case "get_code": {
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("1\\d{10}")) return env(1, "手机号格式不正确", "");
                String want = captchas.get(p.getOrDefault("id", ""));
                if (want == null || !want.equalsIgnoreCase(p.getOrDefault("img_code", "").trim()))
                    return env(1, "图形验证码错误", "");
                captchas.remove(p.get("id"));
                String code = String.format("%06d", rnd.nextInt(1000000));
                sms.put(mobile, code);
                // SMS gateway stand-in: the code is kept and printed instead of being texted.
                System.out.println("[sms stand-in] " + mobile + " code " + code);
                return env(0, "验证码已发送", "");
            }
            case "bindMobile": {
                String mobile = p.getOrDefault("mobile", "");
                if (!smsOk(mobile, p.get("code"))) return env(1, "短信验证码错误", "");
                if (users.values().stream().anyMatch(x -> x != u && mobile.equals(x.mobile)))
                    return env(1, "该手机号已被绑定", "");
                u.mobile = mobile;
                if (!p.getOrDefault("password", "").isEmpty()) u.password = p.get("password");
                sms.remove(mobile);
                return env(0, "绑定成功", "");
            }
            case "bindMaster": {
                User master = users.get(p.getOrDefault("master_uid", "").trim());
                if (master == null) return env(1, "邀请码无效", "");
                if (master == u || u.id.equals(master.masterUid)) return env(1, "不能绑定该邀请码", "");
                if (!u.masterUid.isEmpty()) return env(1, "已绑定过邀请人", "");
                u.masterUid = master.id;
                u.recruitTime = now();
                return env(0, "绑定成功", "");
            }
            case "bindWechat": {
                String code = p.getOrDefault("code", "");
                if (!code.startsWith("wx_") || code.length() < 4) return env(1, "微信授权失败", "");
                String openid = code.substring(3);
                if (users.values().stream().anyMatch(x -> x != u && openid.equals(x.weixin)))
                    return env(1, "该微信已绑定其他账号", "");
                u.weixin = openid;
                return env(0, "绑定成功", "");
            }
            case "withdraw":
                return withdraw(u, p);
            case "getAccountDetail":
                return accountDetail(u, p);
            case "leaderboard":
                return leaderboard(p.getOrDefault("type", "0"));
            case "invitePage": {
                List<User> inv = invitees(u);
                long today = dayStart(0), yesterday = dayStart(1);
                return env(0, "获取成功", m("today_invite", inv.stream().filter(x -> x.recruitTime >= today).count(),
                        "yesterday_invite", inv.stream().filter(x -> x.recruitTime >= yesterday && x.recruitTime < today).count(),
                        "invite_sum", inv.size(), "invite_url", base + "/invite?uid=" + u.id + "&code=" + u.id));
            }
            case "poster": {
                List<String> list = new ArrayList<>();
                for (int i = 1; i <= 2; i++) {
                    String path = "/files/poster/" + u.id + "_" + i + ".png";
                    files.put(path, Media.png(540, 960, Media.colorOf(path), 32, "INVITE CODE " + u.id,
                            "poster " + i, "/invite?code=" + u.id));
                    list.add(path);
                }
                return env(0, "获取成功", list);
            }
            case "taskList": {
                List<Task> all = tasks.values().stream().sorted(Comparator.comparingInt((Task t) -> -t.weigh))
                        .collect(Collectors.toList());
                return env(0, "获取成功", paged(all.stream().map(this::taskItem).collect(Collectors.toList()), p, 24, null));
            }
            case "getMyTask": {
                String status = p.getOrDefault("cid", "0");
                List<Object> rows = new ArrayList<>();
                for (Order o : u.orders) {
                    if (!status.equals(String.valueOf(o.status))) continue;
                    Task t = tasks.get(o.taskId);
                    rows.add(m("uid", u.id, "post_status", String.valueOf(o.status), "task_id", t.id, "title", t.title,
                            "image", t.image, "price", t.price, "cid", t.cid, "id", o.id, "reason", o.reason));
                }
                return env(0, "获取成功", paged(rows, p, 24, null));
            }
            case "getTaskDetail":
                return taskDetail(u, p);
            case "acceptTask": {
                Task t = tasks.get(p.getOrDefault("task_id", ""));
                if (t == null) return env(1, "任务不存在", "");
                Order o = order(u, t.id);
                if (o != null && o.status == 0) return env(0, "已接受该任务", m("countdown", o.deadline));
                if (o != null) return env(1, o.status == 2 ? "您已完成过该任务" : o.status == 1 ? "任务审核中" : "请重新提交该任务", "");
                Order other = u.orders.stream().filter(x -> x.status == 0).findFirst().orElse(null);
                if (other != null) return env(666, "您还有未完成的任务", other.taskId);
                if (t.stock <= 0) return env(1, "任务已被抢完", "");
                return env(0, "接受任务成功", m("countdown", take(u, t).deadline));
            }
            case "giveUpTask": {
                Order o = order(u, p.getOrDefault("task_id", ""));
                if (o == null || o.status != 0) return env(1, "没有进行中的该任务", "");
                drop(u, o);
                return env(0, "已放弃任务", "");
            }
            case "giveUpOldTask": {
                Task t = tasks.get(p.getOrDefault("task_id", ""));
                if (t == null || order(u, t.id) != null) return env(1, "无法接受该任务", "");
                if (t.stock <= 0) return env(1, "任务已被抢完", "");
                Order old = order(u, p.getOrDefault("old_task", ""));
                if (old != null && old.status == 0) drop(u, old);
                if (u.orders.stream().anyMatch(x -> x.status == 0)) return env(1, "您还有未完成的任务", "");
                return env(0, "已放弃旧任务，接受新任务成功", m("countdown", take(u, t).deadline));
            }
            case "submitQuickTask": {
                Task t = tasks.get(p.getOrDefault("task_id", ""));
                Order o = t == null ? null : order(u, t.id);
                if (o == null || o.status != 0 || !"1".equals(t.cid)) return env(1, "请先接受任务", "");
                complete(u, t, o);
                return env(0, "任务完成，奖励已到账", "");
            }
            case "submitTask":
                return submitTask(u, p);
            case "getBannerData": {
                String type = p.getOrDefault("type", "1");
                List<Object> list = new ArrayList<>();
                JsonArray arr = content.getAsJsonObject("banners").getAsJsonArray(type);
                for (int i = 0; arr != null && i < arr.size(); i++) {
                    JsonObject b = arr.get(i).getAsJsonObject();
                    list.add(m("id", type + "_" + (i + 1), "image", "/files/banner/" + type + "_" + (i + 1) + ".png",
                            "title", str(b, "title"), "url", abs(str(b, "url"))));
                }
                return env(0, "获取成功", list);
            }
            case "getLotteryWelfare": {
                String c = p.getOrDefault("class", "");
                if (!c.equals("0") && !c.equals("1")) return env(1, "参数错误", "");
                JsonObject o = content.getAsJsonObject(c.equals("0") ? "lottery" : "welfare");
                return env(0, "获取成功", m("url", abs(str(o, "url")), "seconds", o.get("seconds").getAsInt()));
            }
            case "getAgreementData":
                return env(0, "获取成功", m("protocol", str(content, "agreement")));
            case "helpCenter": {
                List<Object> list = new ArrayList<>();
                for (JsonElement e : content.getAsJsonArray("help"))
                    list.add(m("question", str(e.getAsJsonObject(), "question"), "answer", str(e.getAsJsonObject(), "answer")));
                return env(0, "获取成功", list);
            }
            case "homePage": {
                List<Object> marquee = new ArrayList<>();
                users.values().stream().flatMap(x -> x.incomes.stream()).filter(i -> !i.apprentice)
                        .sorted(Comparator.comparingLong((Income i) -> -i.time)).limit(5)
                        .forEach(i -> marquee.add(m("txt", users.get(i.fromUid).nickname + "完成「" + i.title
                                + "」赚取" + yuan(i.cents) + "元")));
                for (JsonElement e : content.getAsJsonArray("marquee")) marquee.add(m("txt", e.getAsString()));
                List<Object> rec = tasks.values().stream().filter(t -> "1".equals(t.is_recommend))
                        .sorted(Comparator.comparingInt((Task t) -> -t.weigh)).map(this::taskItem).collect(Collectors.toList());
                return env(0, "获取成功", m("marquee", marquee, "tasks", rec, "version", m("version", latestVersion,
                        "sum", latestVersionCode, "url", latestUrl, "release", latestRelease)));
            }
            case "polling":
                u.lastIp = p.getOrDefault("ip", "");
                u.lastSeen = now();
                return env(0, "ok", m("ip", u.lastIp, "time", u.lastSeen));
            default:
                return env(404, "接口不存在", "");
        }
    }

    private Object taskDetail(User u, Map<String, String> p) {
        Task t = tasks.get(p.getOrDefault("task_id", ""));
        if (t == null) return env(1, "任务不存在", "");
        Order o = order(u, t.id);
        Map<String, Object> d = m("id", t.id, "title", t.title, "price", t.price, "is_old", t.is_old,
                "day_price", t.day_price, "execution_day", o == null ? 1 : o.day, "images", t.images,
                "countdown", o == null ? 0 : o.deadline, "apk", t.apk, "url", abs(t.url), "application", t.application,
                "is_accept", o == null ? "0" : o.status == 2 ? "4" : "1",
                "user_post_status", o == null ? "" : String.valueOf(o.status), "reason", o == null ? "" : o.reason,
                "is_screenshot", t.is_screenshot, "info", t.info, "info_title", t.info_title);
        Map<String, Object> order = m();
        for (int i = 1; i <= 5; i++) order.put("value" + i, o == null ? "" : o.values.getOrDefault("value" + i, ""));
        for (int i = 1; i <= 10; i++) order.put("images" + i, o == null ? "" : o.values.getOrDefault("images" + i, ""));
        d.put("taskorder", order);
        for (int i = 1; i <= 10; i++) {
            d.put("title" + i, i <= t.titles.size() ? t.titles.get(i - 1) : "");
            d.put("title_images" + i, i <= t.title_images.size() ? t.title_images.get(i - 1) : "");
        }
        return env(0, "获取成功", d);
    }

    private Object submitTask(User u, Map<String, String> p) {
        Task t = tasks.get(p.getOrDefault("task_id", ""));
        Order o = t == null ? null : order(u, t.id);
        String fail = p.getOrDefault("fail_id", "");
        if (o == null || (o.status != 0 && o.status != 3)) return env(1, o != null && o.status == 1 ? "任务审核中，请勿重复提交" : "请先接受任务", "");
        if (!fail.isEmpty() && (o.status != 3 || !o.id.equals(fail))) return env(1, "未找到被驳回的任务", "");
        for (int i = 1; i <= 10; i++) {
            boolean slot = i <= t.titles.size() && !t.titles.get(i - 1).isEmpty()
                    || i <= t.title_images.size() && !t.title_images.get(i - 1).isEmpty();
            if ("1".equals(t.is_screenshot) && slot && p.getOrDefault("images" + i, "").isEmpty()) return env(1, "请上传全部截图", "");
        }
        for (String n : t.info) if (p.getOrDefault("value" + n, "").isEmpty()) return env(1, "请填写全部信息", "");
        o.values.clear();
        for (int i = 1; i <= 10; i++) o.values.put("images" + i, p.getOrDefault("images" + i, ""));
        for (int i = 1; i <= 5; i++) o.values.put("value" + i, p.getOrDefault("value" + i, ""));
        o.status = 1;
        o.reason = "";
        o.time = now();
        return env(0, "提交成功，请等待审核", "");
    }

    private Object withdraw(User u, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", ""), money = p.getOrDefault("money", ""), type = p.getOrDefault("type", "");
        String realname = p.getOrDefault("realname", "").trim();
        if (u.mobile.isEmpty() || !u.mobile.equals(mobile)) return env(1, "请先绑定手机号", "");
        if (!smsOk(mobile, p.get("mobile_code"))) return env(1, "短信验证码错误", "");
        if (!List.of("1", "10", "20", "50", "100", "200").contains(money)) return env(1, "提现金额不正确", "");
        long c = Long.parseLong(money) * 100;
        String err = realname.isEmpty() ? "请填写真实姓名" : u.weixin.isEmpty() ? "请先绑定微信"
                : !didTask(u) ? "完成任务后才能提现" : u.withdrawals.isEmpty() && c < 1000 ? "首次提现最低10元"
                : c == 100 && !"0".equals(type) ? "1元提现仅支持微信" : "1".equals(type) && u.alipay.isEmpty() ? "请先绑定支付宝"
                : u.commission < c ? "余额不足" : null;
        if (err != null) return env(1, err, "");
        sms.remove(mobile);
        u.commission -= c;
        u.withdrawn += c;
        u.realname = realname;
        Withdrawal w = new Withdrawal();
        w.time = now();
        w.money = c;
        w.type = "0".equals(type) ? "0" : "1";
        w.realname = realname;
        w.alipay = u.alipay;
        w.wechat = u.weixin;
        u.withdrawals.add(0, w);
        // Payout stand-in: the transfer to WeChat/Alipay is only recorded here (record under review) and printed.
        System.out.println("[payout stand-in] " + yuan(c) + " yuan to " + (w.type.equals("0") ? "wechat " + w.wechat : "alipay " + w.alipay));
        return env(0, "提现申请已提交", "");
    }

    private Object accountDetail(User u, Map<String, String> p) {
        String type = p.getOrDefault("type", "0");
        List<Object> rows = new ArrayList<>();
        Map<String, Object> sum;
        if (type.equals("1")) {
            List<User> inv = invitees(u);
            inv.sort(Comparator.comparingLong((User x) -> -x.recruitTime));
            for (User x : inv)
                rows.add(m("id", x.id, "nickname", x.nickname, "head_img", x.headImg, "avatar", x.avatar,
                        "recruit_time", String.valueOf(x.recruitTime), "commission", yuan(u.incomes.stream()
                                .filter(i -> i.apprentice && x.id.equals(i.fromUid)).mapToLong(i -> i.cents).sum())));
            sum = m("today_recruit", String.valueOf(inv.stream().filter(x -> x.recruitTime >= dayStart(0)).count()),
                    "effective_sum", String.valueOf(inv.stream().filter(this::didTask).count()),
                    "recruit_sum", String.valueOf(inv.size()));
        } else if (type.equals("2")) {
            for (Withdrawal w : u.withdrawals)
                rows.add(m("createtime", String.valueOf(w.time), "money", yuan(w.money), "post_status", w.status,
                        "type", w.type, "realname", w.realname, "alipay", w.alipay, "wechat", w.wechat, "remarks", w.remarks));
            sum = m("withdraw_sum", yuan(u.withdrawn), "withdraw_count", String.valueOf(u.withdrawals.size()),
                    "commission", yuan(u.commission));
        } else {
            for (Income i : u.incomes) {
                User from = users.get(i.fromUid);
                rows.add(m("id", i.id, "uid", from.id, "task_id", i.taskId, "type", i.apprentice ? "2" : "1",
                        "createtime", String.valueOf(i.time), "sum", yuan(i.cents), "cid", i.cid, "nickname", from.nickname,
                        "avatar", from.avatar, "head_img", from.headImg, "task_title", i.title,
                        "is_apprentice", i.apprentice ? "1" : "0"));
            }
            long month = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            sum = m("today_sum", yuan(income(u, dayStart(0))), "month_sum", yuan(income(u, month)), "sum", yuan(income(u, 0)));
        }
        return env(0, "获取成功", paged(rows, p, 30, sum));
    }

    private Object leaderboard(String type) {
        long from = type.equals("2") ? 0 : type.equals("1")
                ? LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() : dayStart(0);
        List<Object[]> rank = new ArrayList<>();
        for (User x : users.values()) {
            long inc = income(x, from), rec = invitees(x).stream().filter(y -> y.recruitTime >= from).count();
            if (inc > 0 || rec > 0) rank.add(new Object[]{x, inc, rec});
        }
        rank.sort(Comparator.comparingLong((Object[] r) -> -(long) r[1]).thenComparingLong(r -> -(long) r[2]));
        List<Object> rows = new ArrayList<>();
        for (Object[] r : rank.subList(0, Math.min(50, rank.size()))) {
            User x = (User) r[0];
            rows.add(m("id", x.id, "avatar", x.avatar, "head_img", x.headImg, "nickname", x.nickname,
                    "sum_income", yuan((long) r[1]), "recruit_sum", String.valueOf(r[2])));
        }
        return env(0, "获取成功", rows);
    }

    // ---- state helpers ----

    private Map<String, Object> taskItem(Task t) {
        return m("id", t.id, "title", t.title, "stock", String.valueOf(t.stock), "image", t.image, "tags", t.tags,
                "cid", t.cid, "price", t.price, "post_status", "1", "weigh", String.valueOf(t.weigh),
                "is_recommend", t.is_recommend, "is_old", t.is_old);
    }

    private Order order(User u, String taskId) {
        return u.orders.stream().filter(o -> o.taskId.equals(taskId)).findFirst().orElse(null);
    }

    private Order take(User u, Task t) {
        t.stock--;
        Order o = new Order();
        o.id = String.valueOf(++seq);
        o.taskId = t.id;
        o.time = now();
        o.deadline = o.time + t.hours * 3600L;
        u.orders.add(0, o);
        return o;
    }

    private void drop(User u, Order o) {
        u.orders.remove(o);
        tasks.get(o.taskId).stock++;
    }

    /** Orders still in progress past their deadline are dropped and their copy returns to stock. */
    private void sweep(User u) {
        for (Order o : new ArrayList<>(u.orders)) if (o.status == 0 && o.deadline < now()) drop(u, o);
    }

    /** Credits the current day's reward (and the inviter's 10% commission), then advances the day or finishes. */
    private void complete(User u, Task t, Order o) {
        long c = cents(t.day_price.get(Math.min(o.day, t.day_price.size()) - 1));
        credit(u, u, t, c, false);
        User master = users.get(u.masterUid);
        if (master != null && c / 10 > 0) credit(master, u, t, c / 10, true);
        if (o.day < t.day_price.size()) {
            o.day++;
            o.status = 0;
            o.values.clear();
            o.deadline = now() + t.hours * 3600L;
        } else {
            o.status = 2;
        }
    }

    private void credit(User to, User from, Task t, long c, boolean apprentice) {
        Income i = new Income();
        i.id = String.valueOf(++seq);
        i.fromUid = from.id;
        i.taskId = t.id;
        i.title = t.title;
        i.cid = t.cid;
        i.cents = c;
        i.time = now();
        i.apprentice = apprentice;
        to.incomes.add(0, i);
        to.commission += c;
        to.sumIncome += c;
    }

    private boolean didTask(User u) {
        return u.incomes.stream().anyMatch(i -> !i.apprentice);
    }

    private List<User> invitees(User u) {
        return users.values().stream().filter(x -> u.id.equals(x.masterUid)).collect(Collectors.toList());
    }

    private long income(User u, long from) {
        return u.incomes.stream().filter(i -> i.time >= from).mapToLong(i -> i.cents).sum();
    }

    private boolean smsOk(String mobile, String code) {
        return code != null && !code.isEmpty() && code.equals(sms.get(mobile));
    }

    private Map<String, Object> paged(List<Object> rows, Map<String, String> p, int def, Map<String, Object> into) {
        int size = Math.max(1, num(p.get("pagesize"), def)), page = Math.max(1, num(p.get("page"), 1));
        int from = Math.min(rows.size(), (page - 1) * size);
        List<Object> slice = rows.subList(from, Math.min(rows.size(), from + size));
        int count = Math.max(1, (rows.size() + size - 1) / size);
        if (into == null) return m("pagecount", count, "list", slice);
        into.put("list", slice);
        return m("pagecount", count, "list", into);
    }

    private String abs(String url) {
        return url.startsWith("/") ? base + url : url;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long dayStart(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static long cents(String yuan) {
        return Math.round(Double.parseDouble(yuan) * 100);
    }

    private static String yuan(long cents) {
        return String.format(Locale.ROOT, "%.2f", cents / 100.0);
    }

    private static Map<String, Object> env(int code, String msg, Object data) {
        return m("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
}
