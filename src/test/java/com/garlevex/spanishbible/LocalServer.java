/*
 * Serves the files under stubs/server over HTTP on localhost at PORT, with the root resolved from
 * the working directory, for tests and by hand through main. start reads audio/books.txt once to
 * build the set of chapter paths in two naming forms. Each of those paths is answered with the
 * same genesis-01.mp3 file, and any other path maps straight to a file under the root. The static
 * server field is the one instance that the synchronized start and stop share, so repeated starts
 * do nothing until stop clears it.
 */
package com.garlevex.spanishbible;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * The outside assets and audio servers, stood in for by the files of stubs/server served at
 * http://localhost:8765/ (the address the string resources name), and the silence clip at every
 * chapter path of stubs/server/audio/books.txt (see README.txt there); 404 for any other path.
 * By hand: java src/test/java/com/garlevex/spanishbible/LocalServer.java
 */
public final class LocalServer {

    public static final int PORT = 8765;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Path root = Paths.get("stubs", "server").toAbsolutePath().normalize();
        try {
            // A backlog of 0 lets the system choose its default.
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException inUse) {
            // server stays null here, so a later start tries to bind again.
            return; // already served on this machine (e.g. by hand, as the README says)
        }
        Set<String> chapters = new HashSet<>();
        // Each line is a book name, a space, then its chapter count. Splitting at the last space
        // keeps names that contain spaces: "A B 3" gives book "A B", player "a-b", and paths
        // audio/A B/A B_01.mp3 to _03 plus audio/a-b/a-b-01.mp3 to -03.
        for (String line : Files.readAllLines(root.resolve("audio/books.txt"))) {
            String book = line.substring(0, line.lastIndexOf(' ')), player = book.toLowerCase().replace(' ', '-');
            for (int n = 1; n <= Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1)); n++) {
                // Two-digit padding: 7 gives "07", 12 stays "12", 150 stays "150".
                String nn = n < 10 ? "0" + n : "" + n;
                chapters.add("audio/" + book + "/" + book + "_" + nn + ".mp3");
                chapters.add("audio/" + player + "/" + player + "-" + nn + ".mp3");
            }
        }
        server.createContext("/", exchange -> {
            // getPath is already decoded, and dropping the leading slash makes it resolve relative
            // to root.
            String path = exchange.getRequestURI().getPath().substring(1);
            // After normalize, a path that climbs above root with ".." fails the startsWith check
            // below and gets 404.
            Path file = root.resolve(chapters.contains(path) ? "audio/genesis/genesis-01.mp3" : path).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                // The whole file is read first, so the header can state its exact length.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Closing here also ends the 404 case, where no body stream was opened.
            exchange.close();
        });
        server.start();
    }

    /** The server gone (down, or no network); the next test's host starts it again. */
    public static synchronized void stop() {
        if (server != null) {
            // A delay of 0 stops the server without waiting for exchanges still in progress.
            server.stop(0);
            server = null;
        }
    }

    /**
     * If the port is already taken, start returns without serving anything.
     */
    public static void main(String[] args) throws IOException {
        start();
    }

    private LocalServer() {
    }
}
