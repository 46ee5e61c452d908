/*
 * Stand-in for the Aliyun OSS bucket that holds the ring's firmware (update.Aliyun reads it through
 * the OSS SDK), which can't be reached here. It serves, on 127.0.0.1 (any free port), the two calls
 * Aliyun makes in the form of the OSS REST API: ListObjects (GET /?prefix=..., answered with
 * ListBucketResult XML) and GetObject (GET /<key>, the object's bytes), from the objects a test puts
 * in. The bucket is public-read, so requests are not checked for a signature. Tests point the app
 * at it with System.setProperty("oss.endpoint", server.url()), which Aliyun.initOSSClient honours;
 * the SDK takes a host name that is not OSS's for the bucket's own domain (CNAME), so the paths hold
 * no bucket name (under Robolectric this needs host.ShadowInetAddresses).
 */
package com.obneno.ring.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentSkipListMap;

public class OssServer {
    private final HttpServer server;
    /** The bucket's objects by key, in key order as OSS lists them. */
    private final Map<String, byte[]> objects = new ConcurrentSkipListMap<>();
    private final Map<String, Date> modified = new ConcurrentSkipListMap<>();

    public OssServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The endpoint to put in the "oss.endpoint" property. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Uploads an object. */
    public void put(String key, byte[] bytes) {
        objects.put(key, bytes);
        modified.put(key, new Date());
    }

    private void handle(HttpExchange exchange) throws IOException {
        // "/" lists the bucket; "/<key>" is an object.
        String key = exchange.getRequestURI().getPath().substring(1);
        exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        if (key.isEmpty()) {
            send(exchange, 200, "application/xml", list(query(exchange, "prefix")));
        } else if (objects.containsKey(key)) {
            exchange.getResponseHeaders().set("Last-Modified", date("EEE, dd MMM yyyy HH:mm:ss 'GMT'", modified.get(key)));
            // Real OSS also sends an ETag and honours Range requests; this always serves the whole
            // body.
            send(exchange, 200, "application/octet-stream", objects.get(key));
        } else {
            send(exchange, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><Key>" + key + "</Key></Error>\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] list(String prefix) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>\n")
                .append("<Prefix>").append(prefix).append("</Prefix><Marker></Marker>")
                .append("<MaxKeys>100</MaxKeys><Delimiter></Delimiter><IsTruncated>false</IsTruncated>\n");
        // Every matching key is listed with IsTruncated false; real OSS stops at max-keys (default
        // 100) and pages by marker.
        for (Map.Entry<String, byte[]> object : objects.entrySet()) {
            if (object.getKey().startsWith(prefix)) {
                xml.append("<Contents><Key>").append(object.getKey()).append("</Key><LastModified>")
                        .append(date("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", modified.get(object.getKey())))
                        .append("</LastModified><Type>Normal</Type><Size>").append(object.getValue().length)
                        .append("</Size><StorageClass>Standard</StorageClass></Contents>\n");
            }
        }
        return xml.append("</ListBucketResult>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String date(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
