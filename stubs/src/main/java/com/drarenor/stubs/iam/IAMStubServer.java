/*
 * Stand-in for the remote identity (IAM), access (RAM) and counting (CAC) server that
 * DWIAMAuthorizationVerifier calls; the real one is a sign-in and billing service that can't be had
 * here. Accounts, apps and grants come from a JSON data file (stubs/iam-stub.json). API
 * subscriptions and paid calls are purchases: this stand-in answers unsubscribed and unpaid.
 * Start: java ... IAMStubServer <port> <data file>; it listens on localhost only.
 */
package com.drarenor.stubs.iam;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class IAMStubServer {

    private final JsonObject data;
    private final Map<String, Integer> callsLeft = new HashMap<>();
    private HttpServer server;

    public IAMStubServer(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: IAMStubServer <port> <data file>");
            System.exit(2);
        }
        int port = new IAMStubServer(Paths.get(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("IAM/RAM/CAC stand-in listening on http://localhost:" + port);
    }

    /** Binds to localhost; port 0 takes a free one. Returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/iam/v2/identity/token/analyze", handler(this::analyzeToken));
        server.createContext("/api/ram/v2/access/srv/user/analyze", handler(this::analyzeUser));
        server.createContext("/api/ram/v2/access/srv/tenant/analyze", handler(this::analyzeTenant));
        server.createContext("/api/ram/v2/access/api/analyze", handler(this::analyzeApi));
        server.createContext("/api/cac/v3/counting/decrease", handler(this::decrease));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Whether the app has bought the API. Buying is billing, so nothing is subscribed here. */
    protected boolean subscribed(String sysId, String path, String method) {
        return false;
    }

    /** Calls bought under an access key. Buying is billing, so nothing is paid here. */
    protected int purchasedCalls(String authSecretKey) {
        return 0;
    }

    private interface Route {
        JsonObject answer(HttpExchange exchange, JsonObject body) throws StubException;
    }

    private static final class StubException extends Exception {
        private final int status;

        StubException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private HttpHandler handler(Route route) {
        return exchange -> {
            int status = 200;
            JsonObject answer;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonElement body = JsonParser.parseReader(reader);
                answer = route.answer(exchange, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
            } catch (StubException e) {
                status = e.status;
                answer = message(e.getMessage());
            } catch (RuntimeException e) {
                status = 400;
                answer = message("bad request: " + e.getMessage());
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }

    private JsonObject find(String list, String key, String value, String what) throws StubException {
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.has(key) && entry.get(key).getAsString().equals(value)) {
                return entry;
            }
        }
        throw new StubException(401, "unknown " + what + ": " + value);
    }

    private static String field(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static boolean grants(JsonObject entry, String serviceName) {
        JsonArray services = entry.getAsJsonArray("services");
        for (JsonElement service : services) {
            if (service.getAsString().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject analyzeToken(HttpExchange exchange, JsonObject body) throws StubException {
        JsonObject user = find("users", "userToken", exchange.getRequestHeaders().getFirst("digi-middleware-auth-user"), "user token");
        JsonObject app = find("apps", "appToken", exchange.getRequestHeaders().getFirst("digi-middleware-auth-app"), "app token");
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"id", "name", "sid", "tenantId", "tenantName", "tenantSid"}) {
            answer.add(key, user.get(key));
        }
        answer.add("sysId", app.get("sysId"));
        answer.add("sysSid", app.get("sysSid"));
        return answer;
    }

    private JsonObject analyzeUser(HttpExchange exchange, JsonObject body) {
        boolean allowed;
        try {
            JsonObject user = find("users", "id", field(body, "userId"), "user");
            allowed = user.get("tenantId").getAsString().equals(field(body, "tenantId")) && grants(user, field(body, "serviceName"));
        } catch (StubException e) {
            allowed = false;
        }
        body.addProperty("allowed", allowed);
        return body;
    }

    private JsonObject analyzeTenant(HttpExchange exchange, JsonObject body) {
        boolean allowed;
        try {
            allowed = grants(find("tenants", "tenantId", field(body, "tenantId"), "tenant"), field(body, "serviceName"));
        } catch (StubException e) {
            allowed = false;
        }
        body.addProperty("allowed", allowed);
        return body;
    }

    private JsonObject analyzeApi(HttpExchange exchange, JsonObject body) {
        body.addProperty("allowed", subscribed(field(body, "sysId"), field(body, "path"), field(body, "method")));
        return body;
    }

    private JsonObject decrease(HttpExchange exchange, JsonObject body) throws StubException {
        find("apps", "appToken", exchange.getRequestHeaders().getFirst("digi-middleware-auth-app"), "app token");
        find("users", "userToken", exchange.getRequestHeaders().getFirst("digi-middleware-auth-user"), "user token");
        String key = exchange.getRequestHeaders().getFirst("digi-middleware-auth-secret-key");
        int count = body.get("decreaseCount").getAsInt();
        if (count < 1) {
            throw new StubException(400, "decreaseCount must be at least 1");
        }
        JsonObject answer = new JsonObject();
        synchronized (callsLeft) {
            int left = callsLeft.computeIfAbsent(key, this::purchasedCalls);
            if (count > left) {
                answer.addProperty("success", false);
                answer.addProperty("message", "no paid calls left for this key");
            } else {
                callsLeft.put(key, left - count);
                answer.addProperty("success", true);
                answer.addProperty("remainingCount", left - count);
            }
        }
        return answer;
    }
}
