// Stand-in for the YRP property-management server (the real backend cannot be had here): a small working
// replacement on 127.0.0.1 serving the paths of the app's ApiUrls on its own state, seeded from stubs/backend/seed.json.
// Times in the seed are offsets in seconds from the moment it is loaded; answers are {status, msg, data}.
package com.calberix.yrp.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    // ---- 状态（由 seed.json 载入）----
    static class Seed {
        List<User> users;
        List<Company> companies;
        List<Mission> missions;
    }

    static class User {
        String phone, password, roleName;
        transient String deviceId;
    }

    static class Company {
        int companyId;
        String companyName, contactName, contactPhone;
        List<Reg> registrations;
    }

    /** 抄表登记：一个抄表周期内的若干档口 */
    static class Reg {
        long startTime, endTime;
        boolean closed;
        List<Stall> stalls;
    }

    static class Stall {
        String stallsName;
        List<Meter> row;
    }

    /** 水表(4)/电表(5)，本周期抄过后 read=true */
    static class Meter {
        int type, recordId, lastNum;
        transient boolean read;
        transient Reg reg;
    }

    static class Mission {
        int missionId, type;
        String projectName;
        long checkTime;
        boolean begun, closed, changed;
        List<Point> points;
    }

    /** 巡防点（missItemId） */
    static class Point {
        int missItemId, projectId;
        String targetName;
        List<Item> items;
        Saved saved;
    }

    static class Item {
        int itemId, selectOptions;
        String title;
        List<Option> row;
    }

    static class Option {
        int optionsId, score, isFollow, isImg, isRemark;
        String optionsName;
    }

    static class Saved {
        long time;
        String remark;
        List<Answer> answers;
    }

    /** saveJson 的一项（BOUploadPatrol），保存后 imageName 为服务器上的文件名 */
    static class Answer {
        int itemId, optionsId;
        String remark, imageName;
    }

    /** meterSave 的 saveJson 一项（BOUploadMeter） */
    static class Reading {
        int recordId, reading;
    }

    private final Gson gson = new Gson();
    private final Seed seed;
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final File uploadDir;
    private HttpServer server;
    private int appStarts;

    private BackendServer(Seed seed, File uploadDir) {
        this.seed = seed;
        this.uploadDir = uploadDir;
    }

    public static BackendServer start(File seedFile) throws IOException {
        return start(seedFile, 0);
    }

    /** port 0: a free port; tests restart a fresh state on the port they had */
    public static BackendServer start(File seedFile, int port) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8);
        Seed seed;
        try {
            seed = new Gson().fromJson(reader, Seed.class);
        } finally {
            reader.close();
        }
        long now = now();
        for (Company c : seed.companies) {
            for (Reg r : c.registrations) {
                r.startTime += now;
                r.endTime += now;
                for (Stall s : r.stalls) {
                    for (Meter m : s.row) {
                        m.reg = r;
                    }
                }
            }
        }
        for (Mission m : seed.missions) {
            m.checkTime += now;
            for (Point p : m.points) {
                if (p.saved != null) {
                    p.saved.time += now;
                }
            }
        }
        BackendServer backend = new BackendServer(seed, Files.createTempDirectory("yrp-upload").toFile());
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(new File(args.length > 0 ? args[0] : "stubs/backend/seed.json"));
        System.out.println(backend.getUrl());
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().toLowerCase();
            if (path.startsWith("/upload/")) {
                File f = new File(uploadDir, new File(path.substring(8)).getName());
                send(ex, f.isFile() ? 200 : 404, "image/jpeg", f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            Map<String, File> files = new HashMap<String, File>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (type != null && type.startsWith("multipart/") && boundary.find()) {
                parseMultipart(body, boundary.group(1), params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object result = dispatch(path, params, files);
            if (result == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json;charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> params) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** multipart/form-data：文本部分进 params，文件部分存入上传目录 */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, File> files) throws IOException {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                File f = new File(uploadDir, UUID.randomUUID().toString().replace("-", "") + ".jpg");
                FileOutputStream out = new FileOutputStream(f);
                out.write(content);
                out.close();
                files.put(name, f);
            }
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---- 接口 ----
    private synchronized Object dispatch(String path, Map<String, String> p, Map<String, File> files) {
        if (path.equals("/user/gologin")) {
            for (User u : seed.users) {
                if (u.phone.equals(p.get("phone")) && u.password.equals(p.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, u);
                    return res(200, "登录成功", map("token", token, "roleName", u.roleName, "phone", u.phone));
                }
            }
            return res(10001, "手机号或密码错误", null);
        }
        User user = tokens.get(p.get("token"));
        if (user == null) {
            return res(10000, "登录失效，请重新登录", null);
        }
        switch (path) {
            case "/user/logout":
                tokens.remove(p.get("token"));
                return res(200, "退出成功", null);
            case "/user/chpwd":
                if (!user.password.equals(p.get("oldPwd"))) {
                    return res(10001, "原密码错误", null);
                }
                if (p.get("newPwd") == null || p.get("newPwd").isEmpty()) {
                    return res(10001, "新密码不能为空", null);
                }
                user.password = p.get("newPwd");
                return res(200, "密码修改成功", null);
            case "/user/devicebind":
                user.deviceId = p.get("deviceId");
                return res(200, "绑定成功", null);
            case "/count/appstart":
                appStarts++;
                return res(200, "ok", map("count", appStarts));
            case "/meter/companylist":
                return companyList();
            case "/meter/detail":
                return meterDetail(p);
            case "/meter/recorddetail":
                return recordDetail(p);
            case "/meter/metersave":
                return meterSave(p);
            case "/patrol/missionlist":
                return missionList();
            case "/patrol/targetlist":
                return targetList(p);
            case "/patrol/itemlist":
                return itemList(p);
            case "/patrol/itemsave":
                return itemSave(p, files);
            case "/patrol/record":
                return records();
            case "/patrol/targetlog":
                return targetLog(p);
            case "/patrol/itemdetail":
                return itemDetail(p);
            default:
                return null;
        }
    }

    // 抄表：只列出本周期还有未抄表的租户/登记
    private Object companyList() {
        List<Object> list = new ArrayList<Object>();
        for (Company c : seed.companies) {
            int pending = 0, stalls = 0;
            for (Reg r : c.registrations) {
                pending += pending(r, 4) + pending(r, 5);
                stalls += r.stalls.size();
            }
            if (pending > 0) {
                list.add(map("companyId", c.companyId, "companyName", c.companyName, "items", pending,
                        "stallsNum", stalls, "contactName", c.contactName, "contactPhone", c.contactPhone));
            }
        }
        return list(list);
    }

    private Object meterDetail(Map<String, String> p) {
        Company company = null;
        for (Company c : seed.companies) {
            if (String.valueOf(c.companyId).equals(p.get("companyId"))) {
                company = c;
            }
        }
        if (company == null) {
            return res(10001, "租户不存在", null);
        }
        List<Object> list = new ArrayList<Object>();
        for (Reg r : company.registrations) {
            if (pending(r, 4) + pending(r, 5) == 0) {
                continue;
            }
            List<String> names = new ArrayList<String>();
            List<String> ids = new ArrayList<String>();
            for (Stall s : r.stalls) {
                names.add(s.stallsName);
                for (Meter m : s.row) {
                    if (!m.read) {
                        ids.add("" + m.recordId);
                    }
                }
            }
            list.add(map("stallsName", String.join(",", names), "startTime", r.startTime, "endTime", r.endTime,
                    "meterSchedule", pending(r, 4), "ammeterSchedule", pending(r, 5), "recordIds", String.join(",", ids)));
        }
        return list(list);
    }

    private static int pending(Reg r, int type) {
        int n = 0;
        for (Stall s : r.stalls) {
            for (Meter m : s.row) {
                if (m.type == type && !m.read) {
                    n++;
                }
            }
        }
        return n;
    }

    private Meter meter(int recordId) {
        for (Company c : seed.companies) {
            for (Reg r : c.registrations) {
                for (Stall s : r.stalls) {
                    for (Meter m : s.row) {
                        if (m.recordId == recordId) {
                            return m;
                        }
                    }
                }
            }
        }
        return null;
    }

    private Object recordDetail(Map<String, String> p) {
        Map<String, List<Meter>> stalls = new LinkedHashMap<String, List<Meter>>();
        for (String id : String.valueOf(p.get("recordIds")).split(",")) {
            Meter m = id.trim().matches("\\d+") ? meter(Integer.parseInt(id.trim())) : null;
            if (m == null) {
                return res(10001, "抄表记录不存在", null);
            }
            if (m.reg.closed) {
                return res(20000, "本期抄表已结束", null);
            }
            for (Stall s : m.reg.stalls) {
                if (s.row.contains(m)) {
                    if (!stalls.containsKey(s.stallsName)) {
                        stalls.put(s.stallsName, new ArrayList<Meter>());
                    }
                    stalls.get(s.stallsName).add(m);
                }
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, List<Meter>> e : stalls.entrySet()) {
            list.add(map("stallsName", e.getKey(), "row", e.getValue()));
        }
        return list(list);
    }

    private Object meterSave(Map<String, String> p) {
        List<Reading> readings = gson.fromJson(p.get("saveJson"), new TypeToken<List<Reading>>() {}.getType());
        if (readings == null || readings.isEmpty()) {
            return res(10001, "没有抄表数据", null);
        }
        for (Reading r : readings) {
            Meter m = meter(r.recordId);
            if (m == null) {
                return res(10001, "抄表记录不存在", null);
            }
            if (m.reg.closed) {
                return res(20000, "本期抄表已结束", null);
            }
        }
        for (Reading r : readings) {
            Meter m = meter(r.recordId);
            m.lastNum = r.reading;
            m.read = true;
        }
        return res(200, "提交成功", null);
    }

    // 巡防：任务列表只含还有未巡点的任务，数量为剩余数
    private Object missionList() {
        List<Object> list = new ArrayList<Object>();
        for (Mission m : seed.missions) {
            int targets = 0, items = 0;
            for (Point pt : m.points) {
                if (pt.saved == null) {
                    targets++;
                    items += pt.items.size();
                }
            }
            if (targets > 0) {
                list.add(map("missionId", m.missionId, "projectName", m.projectName, "checkTime", m.checkTime,
                        "targetNum", targets, "projectNum", items, "type", m.type,
                        "isBegin", m.begun || now() >= m.checkTime ? 1 : 0));
            }
        }
        return list(list);
    }

    private Mission mission(Map<String, String> p) {
        for (Mission m : seed.missions) {
            if (String.valueOf(m.missionId).equals(p.get("missionId"))) {
                return m;
            }
        }
        return null;
    }

    private static Point point(Mission m, String missItemId) {
        for (Point pt : m.points) {
            if (String.valueOf(pt.missItemId).equals(missItemId)) {
                return pt;
            }
        }
        return null;
    }

    private Object targetList(Map<String, String> p) {
        Mission m = mission(p);
        if (m == null) {
            return res(10001, "任务不存在", null);
        }
        if (m.closed) {
            return res(30000, "任务已结束", null);
        }
        if (m.changed) {
            return res(30001, "任务已变更", null);
        }
        m.begun = true;
        List<Object> list = new ArrayList<Object>();
        for (Point pt : m.points) {
            if (pt.saved == null) {
                list.add(map("missionId", m.missionId, "missItemId", pt.missItemId, "projectId", pt.projectId,
                        "projectNum", pt.items.size(), "targetName", pt.targetName, "type", m.type));
            }
        }
        return list(list);
    }

    private Object itemList(Map<String, String> p) {
        Mission m = mission(p);
        Point pt = m == null ? null : point(m, p.get("missItemId"));
        if (pt == null) {
            return res(10001, "巡防点不存在", null);
        }
        if (m.changed) {
            return res(30001, "任务已变更", null);
        }
        return res(200, "ok", map("missionId", m.missionId, "missItemId", pt.missItemId, "type", m.type, "list", pt.items));
    }

    private Object itemSave(Map<String, String> p, Map<String, File> files) {
        Mission m = mission(p);
        Point pt = m == null ? null : point(m, p.get("missItemId"));
        if (pt == null) {
            return res(10001, "巡防点不存在", null);
        }
        if (m.closed) {
            return res(30000, "任务已结束", null);
        }
        if (m.changed) {
            return res(30001, "任务已变更", null);
        }
        List<Answer> answers = gson.fromJson(p.get("saveJson"), new TypeToken<List<Answer>>() {}.getType());
        List<Answer> saved = new ArrayList<Answer>();
        for (Item item : pt.items) {
            Answer answer = null;
            for (Answer a : answers == null ? new ArrayList<Answer>() : answers) {
                if (a.itemId == item.itemId) {
                    answer = a;
                }
            }
            Option option = null;
            for (Option o : item.row) {
                if (answer != null && o.optionsId == answer.optionsId) {
                    option = o;
                }
            }
            if (option == null) {
                return res(10001, "还有检查项未选择：" + item.title, null);
            }
            File image = answer.imageName == null || answer.imageName.isEmpty() ? null : files.get(answer.imageName);
            if (option.isImg == 1 && image == null) {
                return res(10001, "缺少图片：" + item.title, null);
            }
            if (option.isRemark == 1 && (answer.remark == null || answer.remark.isEmpty())) {
                return res(10001, "缺少备注：" + item.title, null);
            }
            answer.imageName = image == null ? "" : image.getName();
            saved.add(answer);
        }
        pt.saved = new Saved();
        pt.saved.time = now();
        pt.saved.remark = p.get("remark");
        pt.saved.answers = saved;
        return res(200, "提交成功", null);
    }

    // 巡防记录：有已提交巡防点的任务
    private Object records() {
        List<Object> list = new ArrayList<Object>();
        for (Mission m : seed.missions) {
            long actual = 0;
            int items = 0;
            for (Point pt : m.points) {
                items += pt.items.size();
                if (pt.saved != null && (actual == 0 || pt.saved.time < actual)) {
                    actual = pt.saved.time;
                }
            }
            if (actual > 0) {
                list.add(map("missionId", m.missionId, "projectName", m.projectName, "checkTime", m.checkTime,
                        "actualTime", actual, "targetNum", m.points.size(), "projectNum", items, "type", m.type));
            }
        }
        return list(list);
    }

    private Object targetLog(Map<String, String> p) {
        Mission m = mission(p);
        if (m == null) {
            return res(10001, "任务不存在", null);
        }
        List<Object> list = new ArrayList<Object>();
        for (Point pt : m.points) {
            if (pt.saved != null) {
                list.add(map("targetName", pt.targetName, "finishNum", pt.saved.answers.size(), "detailId", pt.missItemId,
                        "type", m.type, "remark", pt.saved.remark == null ? "" : pt.saved.remark));
            }
        }
        return list(list);
    }

    private Object itemDetail(Map<String, String> p) {
        Point pt = null;
        for (Mission m : seed.missions) {
            Point found = point(m, p.get("detailId"));
            pt = found != null ? found : pt;
        }
        if (pt == null || pt.saved == null) {
            return res(10001, "巡防记录不存在", null);
        }
        List<Object> list = new ArrayList<Object>();
        for (Answer a : pt.saved.answers) {
            for (Item item : pt.items) {
                if (item.itemId == a.itemId) {
                    list.add(map("title", item.title, "selectOptions", a.optionsId,
                            "selectRemark", a.remark == null ? "" : a.remark,
                            "selectImage", a.imageName.isEmpty() ? "" : getUrl() + "/upload/" + a.imageName, "row", item.row));
                }
            }
        }
        return list(list);
    }

    // ---- 应答 ----
    private static Map<String, Object> res(int status, String msg, Object data) {
        return map("status", status, "msg", msg, "data", data);
    }

    private static Map<String, Object> list(List<Object> list) {
        return res(200, "ok", map("list", list));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }
}
