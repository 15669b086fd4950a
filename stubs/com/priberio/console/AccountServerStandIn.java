// Stand-in for the account server (a sign-in service, not rebuilt): an HTTP server on loopback that
// answers the app's GET <server>playjamserver/rest/accounts/secure?uid=<id>&password=<sha256 hex>
// from the accounts stored in it, and refuses (401) an unknown id or a wrong password.
package com.priberio.console;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AccountServerStandIn {

    private final HttpServer mServer;
    private final Map<String, JsonObject> mAccounts = new HashMap<>();

    public AccountServerStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/playjamserver/rest/accounts/secure", this::answer);
        mServer.start();
    }

    /**
     * The server URL the console hands the app, ending in '/'.
     */
    public String url() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Stores an account; passwordSha256 is the lower-case hex SHA-256 the app sends.
     */
    public synchronized void addAccount(String uid, String passwordSha256, String name, String surname, String pin) {
        JsonObject account = new JsonObject();
        account.addProperty("name", name);
        account.addProperty("surname", surname);
        account.addProperty("email", uid);
        account.addProperty("active", true);
        account.addProperty("password", passwordSha256);
        account.addProperty("accountPIN", pin);
        mAccounts.put(uid, account);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        JsonObject account = mAccounts.get(query.get("uid"));
        byte[] reply = new byte[0];
        int status = 401;
        if (account != null && account.get("password").getAsString().equals(query.get("password"))) {
            JsonObject body = new JsonObject();
            body.add("account", account);
            JsonObject result = new JsonObject();
            result.addProperty("success", true);
            result.add("body", body);
            reply = result.toString().getBytes(StandardCharsets.UTF_8);
            status = 200;
        }
        System.out.println("[account server] " + query.get("uid") + " -> " + status);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
