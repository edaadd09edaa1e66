package com.valbenia.bbqlink.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tuya.smart.standin.TuyaCloud;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's Wi-Fi history API, on 127.0.0.1 at a free port: {@code PUT
 * v1/dp_history_list} with a JSON body {product_id, dev_id, dp_id_list, dateline_begin,
 * dateline_end, time_interval} answers {"list":[{"dpId","dpValue","dateline"}, ...]}, the values of
 * those data points that the stand-in cloud recorded for the device between begin (inclusive) and
 * end (exclusive), oldest first. {@link #apiUrl()} is the base the app is pointed at with
 * BBQ4tBwActivity.setApiUrl.
 */
public class HistoryServer implements AutoCloseable {

  private final HttpServer server;
  /** The body of each request, in order. */
  public final List<String> requests = new ArrayList<>();

  public HistoryServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/v1/dp_history_list", this::history);
    server.start();
  }

  public String apiUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
  }

  private void history(HttpExchange exchange) throws IOException {
    if (!"PUT".equals(exchange.getRequestMethod())) {
      send(exchange, 405, "{}");
      return;
    }
    JsonObject request = new JsonParser().parse(
        new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    synchronized (requests) {
      requests.add(request.toString());
    }
    List<String> dpIds = new ArrayList<>();
    for (JsonElement dp : request.getAsJsonArray("dp_id_list")) {
      dpIds.add(dp.getAsString());
    }
    long begin = request.get("dateline_begin").getAsLong();
    long end = request.get("dateline_end").getAsLong();
    JsonArray list = new JsonArray();
    for (TuyaCloud.DpRecord r : TuyaCloud.getDpHistory(request.get("dev_id").getAsString())) {
      if (dpIds.contains(r.dpId) && r.value instanceof Number && r.time >= begin && r.time < end) {
        JsonObject point = new JsonObject();
        point.addProperty("dpId", Integer.parseInt(r.dpId));
        point.addProperty("dpValue", ((Number) r.value).intValue());
        point.addProperty("dateline", r.time);
        list.add(point);
      }
    }
    JsonObject result = new JsonObject();
    result.add("list", list);
    send(exchange, 200, result.toString());
  }

  private static void send(HttpExchange exchange, int code, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
