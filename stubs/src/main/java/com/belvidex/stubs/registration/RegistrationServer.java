/*
 * Stand-in for the maker's online registration service, which cannot be had. It listens on
 * 127.0.0.1 only and serves what anvil.kernel.RegistrationTask asks for:
 *   GET  /reg/soap-reg.txt      the service configuration ("enabled", "service")
 *   GET  /etc/soap-reg-msg.txt  the message shown while the service is switched off
 *   POST /reg/register          the registration endpoint: it refuses every registration with a
 *                               message and issues no key.
 * Point the program at it with -Danvil.registration.server=http://127.0.0.1:PORT (see README).
 */
package com.belvidex.stubs.registration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class RegistrationServer {

    public static final int DEFAULT_PORT = 8642;

    private final HttpServer _server;

    private final boolean _disabled;

    /**
     * @param port the port on 127.0.0.1, or 0 for any free port
     * @param disabled whether the configuration says the service is switched off
     */
    public RegistrationServer(int port, boolean disabled) throws IOException {
        _disabled = disabled;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    /**
     * The value for the setting anvil.registration.server, e.g. "http://127.0.0.1:8642".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/reg/soap-reg.txt") && method.equals("GET")) {
            answer(exchange, 200, "# registration service configuration\nenabled=" + !_disabled
                    + "\nservice=" + getBaseUrl() + "/reg/register\n");
        } else if (path.equals("/etc/soap-reg-msg.txt") && method.equals("GET")) {
            answer(exchange, 200, "Online registration is switched off on this stand-in server. "
                    + "Please register through the web portal.");
        } else if (path.equals("/reg/register") && method.equals("POST")) {
            exchange.getRequestBody().readAllBytes();
            answer(exchange, 403, "Registration refused: this stand-in registration server issues no license keys.");
        } else {
            answer(exchange, 404, "Not found: " + method + " " + path);
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Arguments: [port] [--disabled]. Runs until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        boolean disabled = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--disabled")) {
                disabled = true;
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        RegistrationServer server = new RegistrationServer(port, disabled);
        server.start();
        System.out.println("Stand-in registration server at " + server.getBaseUrl()
                + (disabled ? " (switched off)" : "") + "; start the program with -Danvil.registration.server="
                + server.getBaseUrl());
    }
}
