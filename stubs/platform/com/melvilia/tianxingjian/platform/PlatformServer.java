// Stand-in for the ad platform's server, for tests and the example: task list, task detail and files on 127.0.0.1.
package com.melvilia.tianxingjian.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PlatformServer implements AutoCloseable {
    private final HttpServer server;
    private final String appKey;
    private final JSONArray tasks;

    /**
     * Tasks are {"id","type","advert":{...}}; files are served from the folder under /files/.
     */
    public PlatformServer(String appKey, JSONArray tasks, File files) throws IOException {
        this.appKey = appKey;
        this.tasks = tasks;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/list", exchange -> answer(exchange, () -> list(query(exchange))));
        server.createContext("/api/detail", exchange -> answer(exchange, () -> detail(query(exchange))));
        server.createContext("/files/", exchange -> {
            File file = new File(files, exchange.getRequestURI().getPath().substring("/files/".length()));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                Files.copy(file.toPath(), exchange.getResponseBody());
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * The API's root, for HttpUrl.apiHost.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private JSONObject list(Map<String, String> query) throws Exception {
        if (!signed(query, "media_id", "user_id", "device_type")) {
            return result("403").put("message", "sign error");
        }
        String type = query.get("type");
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int size = Integer.parseInt(query.getOrDefault("size", "20"));
        JSONArray data = new JSONArray();
        for (int i = 0, n = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            if ((type == null || type.equals(task.optString("type"))) && n++ >= (page - 1) * size && data.length() < size) {
                data.put(task);
            }
        }
        return result("200").put("data", data);
    }

    private JSONObject detail(Map<String, String> query) throws Exception {
        if (!signed(query)) {
            return result("403").put("message", "sign error");
        }
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            if (task.optString("id").equals(query.get("id"))) {
                return result("200").put("data", new JSONObject().put("advert", task.getJSONObject("advert")));
            }
        }
        return result("404").put("message", "no such task");
    }

    private static JSONObject result(String statusCode) throws Exception {
        return new JSONObject().put("status_code", statusCode);
    }

    /**
     * The sign: MD5 of the non-empty params (all, or only those named) sorted as k=v&..., then key=appKey.
     */
    private boolean signed(Map<String, String> query, String... keys) throws Exception {
        Map<String, String> signed = new TreeMap<>(query);
        signed.remove("sign");
        if (keys.length > 0) {
            signed.keySet().retainAll(Arrays.asList(keys));
        }
        StringBuilder text = new StringBuilder();
        signed.forEach((key, value) -> text.append(value.isEmpty() ? "" : key + "=" + value + "&"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "key=" + appKey).getBytes("UTF-8"));
        return String.format("%032X", new BigInteger(1, md5)).equals(query.get("sign"));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    private interface Handler {
        JSONObject handle() throws Exception;
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        byte[] bytes;
        try {
            bytes = handler.handle().toString().getBytes("UTF-8");
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
