package com.valbenia.bbqlink.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the support team's feedback server: it takes the feedback form the app sends
 * ({@code PUT sendEmail}, a JSON body), keeps each body it received and answers with an empty JSON
 * object. It listens on 127.0.0.1 only; {@code SupportActivity.setFeedbackUrl(url())} points the app
 * at it.
 */
public class FeedbackServer implements AutoCloseable {

  /** Each JSON body received, oldest first. */
  public final List<String> received = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  public FeedbackServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/v1/sendEmail", exchange -> {
      int status = 405;
      if ("PUT".equals(exchange.getRequestMethod())) {
        received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        status = 200;
      }
      byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(status, answer.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer);
      }
    });
    server.start();
  }

  /** The base URL the app's feedback screen takes. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
