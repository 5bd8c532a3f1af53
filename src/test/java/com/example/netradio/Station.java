/*
 * Serves test content from a JDK HttpServer. Each builder registers a context through serve, which
 * counts the request in hits, runs the handler and closes the exchange. serve swallows any
 * exception, so a listener that hangs up just ends the handler. Builders return this so routes can
 * be chained before or after requests begin.
 */
package com.example.netradio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** A radio station on 127.0.0.1 for the tests: files, endless streams and redirects. */
final class Station implements AutoCloseable {
    /** One second of a 440 Hz tone, made with ffmpeg. */
    static final byte[] TONE = read("/tone.mp3");

    /**
     * Keyed by the registered context path. JDK contexts match by prefix, so a request for /a/b
     * handled by context /a counts under /a.
     */
    final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final HttpServer server;

    Station() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each endless live stream holds a thread, so a growing pool keeps other requests served
        // meanwhile.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves body once; a null type sends no Content-Type. */
    Station file(String path, String type, String body) {
        return file(path, type, body.getBytes(StandardCharsets.UTF_8));
    }

    Station file(String path, String type, byte[] body) {
        return serve(path, exchange -> {
            ok(exchange, type);
            exchange.getResponseBody().write(body);
        });
    }

    /** A live station: the tone again and again until the listener hangs up. */
    Station live(String path, String type) {
        return serve(path, exchange -> {
            ok(exchange, type);
            OutputStream out = exchange.getResponseBody();
            while (true) {
                out.write(TONE);
                out.flush();
                // The loop ends only when a write fails after the listener leaves, or when the
                // sleep is interrupted.
                Thread.sleep(200);
            }
        });
    }

    Station redirect(String path, String location) {
        return serve(path, exchange -> {
            exchange.getResponseHeaders().set("Location", location);
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(302, -1);
        });
    }

    private Station serve(String path, Body body) {
        server.createContext(path, exchange -> {
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            try (exchange) {
                body.write(exchange);
            } catch (Exception hungUp) {
                // The listener went away.
            }
        });
        return this;
    }

    private static void ok(HttpExchange exchange, String type) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        // Length 0 makes the response chunked, so the body runs until serve closes the exchange.
        exchange.sendResponseHeaders(200, 0);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static byte[] read(String resource) {
        try (InputStream in = Station.class.getResourceAsStream(resource)) {
            // A missing resource makes getResourceAsStream return null, so this throws while
            // Station initializes TONE.
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private interface Body {
        void write(HttpExchange exchange) throws Exception;
    }
}
