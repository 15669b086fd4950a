// Stand-in for the portal (a web server, not rebuilt) that the controller app downloads its
// controller UI from: an HTTP server on loopback, reached as this machine's HTTP proxy
// (http.proxyHost/http.proxyPort), that answers GET http://portal.example/controller-ui.xml with
// the UI definition it was given last, and 404 while it has none.
package com.priberio.console;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PortalStandIn {

    private final HttpServer mServer;
    private byte[] mUi;

    public PortalStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/controller-ui.xml", this::answer);
        mServer.start();
    }

    /**
     * The port to set as http.proxyPort, with http.proxyHost localhost.
     */
    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The controller UI definition served from now on.
     */
    public synchronized void setUi(String xml) {
        mUi = xml.getBytes(StandardCharsets.UTF_8);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        byte[] ui = "portal.example".equals(exchange.getRequestURI().getHost()) ? mUi : null;
        int status = ui == null ? 404 : 200;
        System.out.println("[portal] " + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, ui == null ? -1 : ui.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (ui != null) {
                out.write(ui);
            }
        }
    }
}
