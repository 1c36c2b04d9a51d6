// Stand-in for the app's backend, which cannot be had here: see the class comment below.
package com.eldero.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: a small HTTP server (JDK com.sun.net.httpserver only) that
 * serves every URL that com.eldero.android.product.config.ApiUrlBuilder builds, from one data
 * file (stubs/server/data.json) and the files under stubs/server/files/ (served at /files/NAME).
 * It does the real work: columns by channel and parent with a flag that changes when they
 * change, infos by column with cursor paging and a new-count, search, login against its users,
 * comments and feedback stored in memory and listed back, uploads stored and answered.
 * The data file is read again whenever it changes on disk, so a test or a person can edit it.
 * "{base}" in the data stands for this server's base URL (http://HOST:PORT/).
 * Endpoints (GET or POST; query and urlencoded form parameters are read alike):
 * columns, columns/all, columns/page (channelid, flag, mode, lastid) -> {"flag","resource":[..]}
 * or {"modecode","message"}; frames, infos (columnids, lastid, lasttime, sinceid, pagesize),
 * info (id), search (keyword), messages (loginname), version, journals -> {"code":0,"msg","data"};
 * login (loginname, password, type) -> {"result","member"|"message"}; comments (rid, number),
 * comments/submit, opinions (loginname, pagesize, pageindex), opinions/submit -> {"infolist"} or
 * {"result",..}; upload (attachment) -> {"state","data":[{"scc":{"docid"},"url"}]}; apply
 * (applyno) -> an HTML page; files/NAME and uploads/NAME -> the file.
 */
public class StubServer {
    private static final int COLUMN_PAGE_SIZE = 4;

    private final HttpServer http;
    private final File dataFile;
    private final File filesDir;
    private final File uploadDir;
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final List<Map<String, Object>> opinions = new ArrayList<>();
    private int seq = 1;

    private StubServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile.getAbsoluteFile();
        this.filesDir = new File(this.dataFile.getParentFile(), "files");
        this.uploadDir = Files.createTempDirectory("stubserver-uploads").toFile();
        data();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port, File dataFile) throws IOException {
        return new StubServer(port, dataFile);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18642;
        File file = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        start(port, file);
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/ with " + file);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ data

    /** The data file, parsed on every request, so an edit shows at once. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> data() throws IOException {
        return (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) throws IOException {
        Object v = data().get(key);
        return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static long num(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object payload) {
        return obj("code", 0, "msg", "", "data", payload);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String md5(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    // ------------------------------------------------------------------ columns

    /** Direct children of a column or channel, in order (orderid = position among siblings). */
    private List<Map<String, Object>> children(String parentId) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : list("columns")) {
            if (parentId.equals(str(c, "parid"))) {
                Map<String, Object> copy = new LinkedHashMap<>(c);
                if (!copy.containsKey("orderid")) {
                    copy.put("orderid", (long) out.size() + 1);
                }
                out.add(copy);
            }
        }
        return out;
    }

    private boolean knownChannel(String id) throws IOException {
        for (Map<String, Object> c : list("columns")) {
            if (id.equals(str(c, "resourceid")) || id.equals(str(c, "parid"))) {
                return true;
            }
        }
        for (Map<String, Object> f : list("frames")) {
            if (id.equals(str(f, "resourceId"))) {
                return true;
            }
        }
        return false;
    }

    /** columns, columns/all and columns/page: {"flag","resource":[...]} or {"modecode","message"}. */
    private Object columns(String path, Map<String, String> p) throws IOException {
        String channel = p.getOrDefault("channelid", "");
        if (channel.isEmpty() || !knownChannel(channel)) {
            return obj("modecode", "1", "message", "栏目不存在");
        }
        List<Map<String, Object>> out = children(channel);
        if (path.equals("columns/all")) {
            List<Map<String, Object>> second = new ArrayList<>();
            for (Map<String, Object> c : out) {
                second.addAll(children(str(c, "resourceid")));
            }
            out.addAll(second);
        } else if (path.equals("columns/page")) {
            long last = num(p.getOrDefault("lastid", ""), Long.MIN_VALUE);
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> c : out) {
                if (num(str(c, "orderid"), 0) > last && page.size() < COLUMN_PAGE_SIZE) {
                    page.add(c);
                }
            }
            out = page;
        }
        return obj("flag", md5(Json.write(out)).substring(0, 12), "resource", out);
    }

    // ------------------------------------------------------------------ infos

    private Map<String, String> columnNames() throws IOException {
        Map<String, String> names = new HashMap<>();
        for (Map<String, Object> c : list("columns")) {
            names.put(str(c, "resourceid"), str(c, "resourcename"));
        }
        return names;
    }

    /** Newest first: by time, then by id (numerically when both are numbers). */
    private static int newerFirst(String t1, String id1, String t2, String id2) {
        int c = Long.compare(num(t2, 0), num(t1, 0));
        if (c != 0) {
            return c;
        }
        long a = num(id1, Long.MIN_VALUE), b = num(id2, Long.MIN_VALUE);
        return a != Long.MIN_VALUE && b != Long.MIN_VALUE ? Long.compare(b, a) : id2.compareTo(id1);
    }

    /** The infos of the given columns (all when ids is null), newest first, with resourceName filled. */
    private List<Map<String, Object>> infos(Set<String> ids) throws IOException {
        Map<String, String> names = columnNames();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> info : list("infos")) {
            if (ids == null || ids.contains(str(info, "resourceId"))) {
                Map<String, Object> copy = new LinkedHashMap<>(info);
                if (!copy.containsKey("resourceName")) {
                    copy.put("resourceName", names.getOrDefault(str(info, "resourceId"), ""));
                }
                out.add(copy);
            }
        }
        Collections.sort(out, (x, y) -> newerFirst(str(x, "time"), str(x, "id"), str(y, "time"), str(y, "id")));
        return out;
    }

    private Map<String, Object> info(String id) throws IOException {
        for (Map<String, Object> info : infos(null)) {
            if (id.equals(str(info, "id"))) {
                return info;
            }
        }
        return null;
    }

    private Object infoPage(Map<String, String> p) throws IOException {
        Set<String> ids = new HashSet<>();
        for (String id : p.getOrDefault("columnids", "").split(",")) {
            ids.add(id.trim());
        }
        List<Map<String, Object>> all = infos(ids);
        String lastTime = p.getOrDefault("lasttime", ""), lastId = p.getOrDefault("lastid", "");
        String sinceId = p.getOrDefault("sinceid", "");
        int size = (int) num(p.getOrDefault("pagesize", ""), 10);
        long newNum = 0;
        for (int k = 0; k < all.size(); k++) {
            if (!sinceId.isEmpty() && sinceId.equals(str(all.get(k), "id"))) {
                newNum = k;
            }
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> info : all) {
            boolean older = lastTime.isEmpty() && lastId.isEmpty()
                    || newerFirst(lastTime, lastId, str(info, "time"), str(info, "id")) < 0;
            if (older && page.size() < size) {
                page.add(info);
            }
        }
        Map<String, Object> answer = ok(page);
        answer.put("newnum", newNum);
        return answer;
    }

    private Object search(String keyword) throws IOException {
        if (keyword.trim().isEmpty()) {
            return obj("code", 1, "msg", "请输入关键字", "data", new ArrayList<>());
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> info : infos(null)) {
            if (str(info, "title").toLowerCase().contains(keyword.trim().toLowerCase())) {
                found.add(info);
            }
        }
        return ok(found);
    }

    @SuppressWarnings("unchecked")
    private Object messages(String loginName) throws IOException {
        Map<String, Object> all = (Map<String, Object>) data().get("messages");
        List<Map<String, Object>> out = new ArrayList<>();
        Object ids = all == null ? null : all.get(loginName);
        if (ids != null) {
            for (Object id : (List<Object>) ids) {
                Map<String, Object> info = info(id.toString());
                if (info != null) {
                    out.add(info);
                }
            }
        }
        return ok(out);
    }

    private String applyPage(String applyNo) throws IOException {
        Map<String, Object> rec = null;
        for (Map<String, Object> info : infos(null)) {
            if (!applyNo.isEmpty() && applyNo.equals(str(info, "applyNo"))) {
                rec = info;
            }
        }
        if (rec == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<!doctype html><html><head><meta charset=\"utf-8\"><title>办件详情</title></head><body><table>");
        String[][] rows = {{"申办号", "applyNo"}, {"事项名称", "itemName"}, {"办件名称", "caseName"}, {"申请人", "applicant"},
                {"受理单位", "acceptOrg"}, {"经办人", "acceptOperator"}, {"办件类型", "caseType"}, {"办理结果", "result"}};
        for (String[] r : rows) {
            b.append("<tr><td>").append(r[0]).append("</td><td>")
                    .append(str(rec, r[1]).replace("&", "&amp;").replace("<", "&lt;")).append("</td></tr>");
        }
        return b.append("</table></body></html>").toString();
    }

    // ------------------------------------------------------------------ users, comments, feedback, upload

    private Object login(Map<String, String> p) throws IOException {
        for (Map<String, Object> u : list("users")) {
            if (str(u, "loginname").equals(p.getOrDefault("loginname", ""))
                    && str(u, "password").equals(p.getOrDefault("password", ""))) {
                if (!str(u, "type").equals(p.getOrDefault("type", str(u, "type")))) {
                    return obj("result", "false", "message", "用户类型不正确");
                }
                Map<String, Object> member = new LinkedHashMap<>(u);
                member.remove("password");
                member.put("loginType", str(u, "type"));
                member.put("result", "true");
                member.put("sessionid", md5("session" + str(u, "loginname") + System.nanoTime()));
                member.put("token", md5("token" + str(u, "loginname")));
                member.put("ticket", md5("ticket" + str(u, "loginname")));
                return obj("result", "true", "member", member);
            }
        }
        return obj("result", "false", "message", "用户名或密码错误");
    }

    private Object commentList(Map<String, String> p) throws IOException {
        String rid = p.getOrDefault("rid", "");
        int number = (int) num(p.getOrDefault("number", ""), 0);
        List<Map<String, Object>> all = new ArrayList<>(list("comments"));
        synchronized (this) {
            all.addAll(comments);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (int k = all.size() - 1; k >= 0; k--) {
            Map<String, Object> c = all.get(k);
            if (rid.equals(str(c, "rid")) && (number <= 0 || out.size() < number)) {
                out.add(c);
            }
        }
        return obj("infolist", out);
    }

    private synchronized Object commentSubmit(Map<String, String> p) {
        String text = p.getOrDefault("context", "");
        if (text.trim().isEmpty()) {
            return obj("result", "false", "message", "评论内容不能为空");
        }
        String name = p.getOrDefault("lgname", "");
        comments.add(obj("commentid", "c" + (seq++), "rid", p.getOrDefault("titleid", ""),
                "resourceid", p.getOrDefault("resourceid", ""), "clienttype", p.getOrDefault("clienttype", ""),
                "context", text, "infotime", now(), "address", p.getOrDefault("address", ""), "nameimage", "",
                "name", name.isEmpty() ? "网友" : name, "goodnum", "0", "isgood", "0"));
        return obj("result", "true", "autoaudit", "true");
    }

    private synchronized Object opinionSubmit(Map<String, String> p) {
        String text = p.getOrDefault("content", "");
        if (text.trim().isEmpty()) {
            return obj("result", "false", "errormsg", "意见内容不能为空");
        }
        opinions.add(obj("iid", "o" + (seq++), "siteid", p.getOrDefault("siteid", ""), "content", text,
                "contact", p.getOrDefault("contact", ""), "createtime", now(), "loginname", p.getOrDefault("loginname", "")));
        return obj("result", "true", "errormsg", "");
    }

    private Object opinionList(Map<String, String> p) throws IOException {
        String login = p.getOrDefault("loginname", "");
        int size = (int) num(p.getOrDefault("pagesize", ""), 10);
        int index = (int) Math.max(1, num(p.getOrDefault("pageindex", ""), 1));
        List<Map<String, Object>> all = new ArrayList<>(list("opinions"));
        synchronized (this) {
            all.addAll(opinions);
        }
        List<Map<String, Object>> mine = new ArrayList<>();
        for (int k = all.size() - 1; k >= 0; k--) {
            if (login.equals(str(all.get(k), "loginname"))) {
                mine.add(all.get(k));
            }
        }
        int from = Math.min(mine.size(), (index - 1) * size);
        return obj("infolist", mine.subList(from, Math.min(mine.size(), from + size)));
    }

    /** attachment = [{"fileName","fileType","fileContent" (Base64),"fullName"}]; answers the last file. */
    @SuppressWarnings("unchecked")
    private Object upload(Map<String, String> p, String base) {
        List<Object> stored = new ArrayList<>();
        try {
            for (Object o : (List<Object>) Json.parse(p.getOrDefault("attachment", "[]"))) {
                Map<String, Object> f = (Map<String, Object>) o;
                byte[] bytes = Base64.getMimeDecoder().decode(str(f, "fileContent"));
                if (bytes.length == 0) {
                    continue;
                }
                String docId;
                synchronized (this) {
                    docId = "doc" + (seq++);
                }
                String type = str(f, "fileType").replaceAll("[^A-Za-z0-9]", "");
                String name = docId + (type.isEmpty() ? "" : "." + type);
                Files.write(new File(uploadDir, name).toPath(), bytes);
                stored.add(obj("scc", obj("docid", docId), "url", base + "uploads/" + name));
            }
        } catch (Exception e) {
            return obj("state", "0", "data", stored);
        }
        return obj("state", stored.isEmpty() ? "0" : "1", "data", stored);
    }

    // ------------------------------------------------------------------ HTTP

    private static void decodeInto(String text, Map<String, String> out) throws UnsupportedEncodingException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            out.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query and form (urlencoded) parameters together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            decodeInto(q, p);
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!body.isEmpty() && (type == null || type.contains("urlencoded"))) {
            decodeInto(body, p);
        }
        return p;
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void sendFile(HttpExchange ex, File dir, String name) throws IOException {
        File f = new File(dir, name);
        if (name.isEmpty() || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".zip") ? "application/zip"
                : n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + "/";
            if (path.startsWith("files/")) {
                sendFile(ex, filesDir, path.substring(6));
                return;
            }
            if (path.startsWith("uploads/")) {
                sendFile(ex, uploadDir, path.substring(8));
                return;
            }
            Map<String, String> p = params(ex);
            Object answer;
            switch (path) {
                case "frames": answer = ok(list("frames")); break;
                case "columns": case "columns/all": case "columns/page": answer = columns(path, p); break;
                case "infos": answer = infoPage(p); break;
                case "info":
                    Map<String, Object> info = info(p.getOrDefault("id", ""));
                    answer = info != null ? ok(info) : obj("code", 1, "msg", "信息不存在", "data", null);
                    break;
                case "search": answer = search(p.getOrDefault("keyword", "")); break;
                case "messages": answer = messages(p.getOrDefault("loginname", "")); break;
                case "version": answer = ok(data().get("version")); break;
                case "journals": answer = ok(list("journals")); break;
                case "login": answer = login(p); break;
                case "comments": answer = commentList(p); break;
                case "comments/submit": answer = commentSubmit(p); break;
                case "opinions": answer = opinionList(p); break;
                case "opinions/submit": answer = opinionSubmit(p); break;
                case "upload": answer = upload(p, base); break;
                case "apply":
                    String page = applyPage(p.getOrDefault("applyno", ""));
                    send(ex, page != null ? 200 : 404, "text/html; charset=utf-8",
                            (page != null ? page : "<html><body>办件不存在</body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                default:
                    send(ex, 404, "application/json; charset=utf-8",
                            Json.write(obj("code", 404, "msg", "no such endpoint: " + path)).getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(ex, 200, "application/json; charset=utf-8",
                    Json.write(answer).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    Json.write(obj("code", 500, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * A tiny JSON reader and writer for the stub server (no library needed, so the server runs from
     * plain java as well as inside a Robolectric test JVM). Objects become LinkedHashMap, arrays
     * ArrayList, numbers Long or Double, plus String, Boolean and null.
     */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) {
                throw p.error("trailing text");
            }
            return v;
        }

        private RuntimeException error(String what) {
            return new IllegalArgumentException("JSON " + what + " at " + i);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            ws();
            if (i >= s.length()) {
                throw error("end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return m;
                    }
                }
            } else if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return l;
                    }
                }
            } else if (c == '"') {
                return string();
            } else if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            } else if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            } else if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw error("unexpected '" + c + "'");
            }
            if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) {
                return Long.parseLong(n);
            }
            return Double.parseDouble(n);
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) {
                throw error("expected '" + c + "'");
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    quote(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<Object>) v) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
                b.append(((Double) v).longValue());
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(v.toString(), b);
            }
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c == '\n') {
                    b.append("\\n");
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
