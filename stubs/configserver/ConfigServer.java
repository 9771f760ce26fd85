// Stand-in for the app's config server (the ApiClient base URL's host), for runs on this machine.
// Serves from a folder of files it reads on each request: config.json (a device-art config,
// {"version": N, "categories": [...]}) and the frame images it names.
//   GET <base>prefs/device-art/check?version=N  200 {"id","version","download_url"} when config.json's
//                                               version is newer than N, else 404 {"code","message"}
//   GET <base>device-art/config-<version>.zip   the folder's files as a zip (application/zip)
// Start: java -cp target/classes:<gson jar> configserver.ConfigServer <folder> [port]
package configserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ConfigServer {

    private static final String CHECK = "prefs/device-art/check";
    private static final String ARCHIVE = "device-art/config-";

    public final File folder;
    public final HttpServer server;

    private ConfigServer(File folder, HttpServer server) {
        this.folder = folder;
        this.server = server;
    }

    /** Starts serving the folder on the loopback address; port 0 takes a free port. */
    public static ConfigServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ConfigServer configServer = new ConfigServer(folder, server);
        server.createContext("/", configServer::handle);
        server.start();
        return configServer;
    }

    /** The base URL to give the app (its system property app.welvetor.baseUrl). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    private int version() throws IOException {
        String json = new String(Files.readAllBytes(new File(folder, "config.json").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().get("version").getAsInt();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.endsWith(CHECK) && query != null && query.startsWith("version=")) {
            int version = version();
            if (version > Integer.parseInt(query.substring("version=".length()))) {
                JsonObject body = new JsonObject();
                body.addProperty("id", "device-art-" + version);
                body.addProperty("version", version);
                body.addProperty("download_url", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + path.substring(0, path.length() - CHECK.length()) + ARCHIVE + version + ".zip");
                send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "application/json", "{\"code\":404,\"message\":\"No newer config\"}".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.contains(ARCHIVE) && path.endsWith(".zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (File file : folder.listFiles(File::isFile)) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    Files.copy(file.toPath(), zip);
                    zip.closeEntry();
                }
            }
            send(exchange, 200, "application/zip", bytes.toByteArray());
        } else {
            send(exchange, 404, "application/json", "{\"code\":404,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + server.folder + " at " + server.baseUrl());
    }
}
