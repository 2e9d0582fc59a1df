/*
 * Stand-in for the news site's server: the three endpoints the app calls over HTTPS (StaticUrl).
 * The JVM setting -Djdk.net.hosts.file=stubs/hosts points the app's hosts at 127.0.0.1, where this
 * serves on port 443 with the JVM's default key store (javax.net.ssl.keyStore, made by
 * certificate.sh).
 *   GET  version_check_android.php  {"version": minimumVersion}
 *   POST news/token_resigster       keeps each registration's form fields (sendType, token, deviceType)
 *   POST _api/profile_upload.php    stores the multipart file_attach files under uno, answers with
 *                                   what it stored
 */
package com.belvifen.news.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class NewsServer {

    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    public final File uploadDir;

    private final String minimumVersion;
    private final HttpsServer server;

    public NewsServer(String minimumVersion, File uploadDir) throws Exception {
        this.minimumVersion = minimumVersion;
        this.uploadDir = uploadDir;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/version_check_android.php", exchange ->
                answer(exchange, "{\"version\":" + JSONObject.quote(this.minimumVersion) + "}"));
        server.createContext("/news/token_resigster", exchange -> {
            Map<String, String> fields = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    fields.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                }
            }
            registrations.add(fields);
            answer(exchange, "{\"result\":\"ok\"}");
        });
        server.createContext("/_api/profile_upload.php", this::upload);
        server.start();
    }

    private void upload(HttpExchange exchange) throws IOException {
        try {
            FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
                public String getCharacterEncoding() { return "UTF-8"; }
                public String getContentType() { return exchange.getRequestHeaders().getFirst("Content-Type"); }
                public int getContentLength() { return -1; }
                public InputStream getInputStream() { return exchange.getRequestBody(); }
            });
            String uno = "";
            Map<String, byte[]> files = new LinkedHashMap<>();
            while (items.hasNext()) {
                FileItemStream item = items.next();
                try (InputStream in = item.openStream()) {
                    if (item.isFormField() && "uno".equals(item.getFieldName())) {
                        uno = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    } else if (!item.isFormField() && item.getFieldName().startsWith("file_attach")) {
                        files.put(new File(item.getName()).getName(), in.readAllBytes());
                    }
                }
            }
            File dir = new File(uploadDir, uno);
            dir.mkdirs();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                Files.write(new File(dir, file.getKey()).toPath(), file.getValue());
            }
            answer(exchange, new JSONObject().put("uno", uno).put("files", new JSONArray(files.keySet())).toString());
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
