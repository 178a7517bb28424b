/*
 * Stand-in for the app's notice, poll and update services (app.example, updates.example). The notice
 * and version info come from data files: notice.json and version.json in the folder named by the
 * system property standin.data, or else the ones shipped beside this class (resources/standin/).
 * Votes are kept in memory, one per device and poll.
 *   GET  /app.example/api/notice.php?device=D   {"code":0,"data":notice or null}, poll counts and
 *                                               this device's "voted" option ids filled in
 *   POST /app.example/api/poll.php              action=cast&poll=P&device=D&option=1,2
 *                                               {"code":0,"data":{"total":N,"options":[..]}} or code 1 + msg
 *   GET  /app.example/version.json, /updates.example/version.json   version info; apkUrl points here
 *   GET  /updates.example/apk/NAME              the bytes of version.json's apkFile (a path) when NAME
 *                                               is that file's name, else 404
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

final class NoticeService {
    // poll id -> device -> chosen option ids
    private static final Map<Integer, Map<String, TreeSet<Integer>>> VOTES = new HashMap<>();

    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    // org.json throws checked JSONExceptions; the server's handlers may throw only IOException.
    static HttpHandler handler(Handler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        };
    }

    static void register(HttpServer server) {
        server.createContext("/app.example/api/notice.php", handler(ex -> {
            JSONObject notice = data("notice.json");
            if (notice != null && notice.optJSONObject("poll") != null) {
                fillPoll(notice.getJSONObject("poll"), StandInServer.form(ex.getRequestURI().getRawQuery()).get("device"));
            }
            StandInServer.json(ex, new JSONObject().put("code", 0).put("data", notice == null ? JSONObject.NULL : notice).toString());
        }));
        server.createContext("/app.example/api/poll.php", handler(ex -> {
            JSONObject answer = new JSONObject().put("code", 1);
            String msg = vote(StandInServer.form(ex), answer);
            if (msg != null) answer.put("msg", msg);
            StandInServer.json(ex, answer.toString());
        }));
        server.createContext("/app.example/version.json", handler(NoticeService::version));
        server.createContext("/updates.example/version.json", handler(NoticeService::version));
        server.createContext("/updates.example/apk/", handler(ex -> {
            JSONObject info = data("version.json");
            File apk = info == null ? null : new File(info.optString("apkFile", ""));
            String name = ex.getRequestURI().getPath().substring("/updates.example/apk/".length());
            if (apk == null || !apk.isFile() || !apk.getName().equals(name)) StandInServer.send(ex, 404, "text/plain", "no apk".getBytes());
            else StandInServer.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
        }));
    }

    private static void version(HttpExchange ex) throws Exception {
        JSONObject info = data("version.json");
        if (info == null) {
            StandInServer.send(ex, 404, "text/plain", "no version".getBytes());
            return;
        }
        String apk = new File(info.optString("apkFile", "damx.apk")).getName();
        info.remove("apkFile");
        info.put("apkUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/updates.example/apk/" + apk);
        StandInServer.json(ex, info.toString());
    }

    // Checks and records a cast; returns the refusal message, or null with code 0 and counts put in answer.
    private static synchronized String vote(Map<String, String> f, JSONObject answer) throws Exception {
        if (!"cast".equals(f.get("action"))) return "不支持的操作";
        JSONObject notice = data("notice.json");
        JSONObject poll = notice == null ? null : notice.optJSONObject("poll");
        if (poll == null || !String.valueOf(poll.optInt("id")).equals(f.get("poll"))) return "投票不存在或已结束";
        String device = f.getOrDefault("device", "");
        if (device.isEmpty()) return "缺少设备号";
        TreeSet<Integer> ids = new TreeSet<>();
        TreeSet<Integer> known = new TreeSet<>();
        JSONArray options = poll.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) known.add(options.getJSONObject(i).optInt("id"));
        for (String s : f.getOrDefault("option", "").split(",")) {
            try {
                ids.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                return "选项不对";
            }
        }
        if (ids.isEmpty() || !known.containsAll(ids)) return "选项不对";
        if (!poll.optBoolean("multi", false) && ids.size() > 1) return "这个投票只能选一个";
        Map<String, TreeSet<Integer>> byDevice = VOTES.computeIfAbsent(poll.optInt("id"), k -> new HashMap<>());
        if (byDevice.containsKey(device)) return "这台设备已经投过票了";
        byDevice.put(device, ids);
        int total = fillPoll(poll, device);
        answer.put("code", 0).put("data", new JSONObject().put("total", total).put("options", poll.get("options")).put("voted", poll.get("voted")));
        return null;
    }

    // Puts each option's count and this device's choice ("voted") into the poll; returns the total.
    private static synchronized int fillPoll(JSONObject poll, String device) throws Exception {
        Map<String, TreeSet<Integer>> byDevice = VOTES.getOrDefault(poll.optInt("id"), new HashMap<>());
        JSONArray options = poll.optJSONArray("options");
        int total = 0;
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            int count = 0;
            for (TreeSet<Integer> ids : byDevice.values()) if (ids.contains(o.optInt("id"))) count++;
            o.put("count", count);
            total += count;
        }
        poll.put("voted", new JSONArray(byDevice.getOrDefault(device == null ? "" : device, new TreeSet<>())));
        return total;
    }

    // A data file from the standin.data folder, or the shipped one; null when there is none.
    static JSONObject data(String name) {
        try {
            String dir = System.getProperty("standin.data");
            byte[] bytes;
            if (dir != null) {
                File f = new File(dir, name);
                if (!f.isFile()) return null;
                bytes = Files.readAllBytes(f.toPath());
            } else {
                try (InputStream in = NoticeService.class.getResourceAsStream(name)) {
                    if (in == null) return null;
                    bytes = in.readAllBytes();
                }
            }
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}
