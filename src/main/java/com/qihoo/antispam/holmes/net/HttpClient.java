/*
 * Performs one blocking HTTP request. execute opens the connection, copies each header in, reads
 * the whole body into memory and returns it with the status code, while get wraps that to give a
 * UTF-8 string only for status 200. The byte response keeps the connection, so its owner must
 * close it to disconnect; get does this in its finally block on every path.
 */
package com.qihoo.antispam.holmes.net;

import com.qihoo.antispam.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A GET over HttpURLConnection; the map holds the request headers.
 */
public class HttpClient {
    private final URL url;
    private final Map<String, String> headers;

    public HttpClient(URL url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public HttpBytesResponse execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Headers must be set before getResponseCode, which sends the request. A null map throws
        // NullPointerException here.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        int code = connection.getResponseCode();
        // For statuses of 400 and up, HttpURLConnection gives the body only through the error
        // stream, and getInputStream would throw instead. The error stream can be null when there
        // is no body, which the check below covers.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            // Reads in 8192-byte chunks until end of stream, so the whole body ends up in memory.
            // For example, a 20000-byte body takes reads of 8192, 8192 and 3616 bytes.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            StreamUtils.closeQuietly(in);
        }
        return new HttpBytesResponse(connection, code, out.toByteArray());
    }

    /**
     * The body of a 200 answer; null when the request fails or gets another status.
     */
    public static HttpStringResponse get(String url, Map<String, String> headers) {
        HttpBytesResponse response = null;
        try {
            response = new HttpClient(new URL(url), headers).execute();
            // Any status other than 200, including other 2xx codes such as 204, gives null, just
            // as a network failure does.
            if (response.getStatusCode() != 200) {
                return null;
            }
            return new HttpStringResponse(new String(response.getData(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path. response is still null if the URL was malformed or execute
            // threw, and closeQuietly ignores null.
            StreamUtils.closeQuietly(response);
        }
    }

    /**
     * Holds the open connection until close, so the caller decides when to disconnect.
     */
    public static class HttpBytesResponse implements Closeable {
        private final HttpURLConnection connection;
        private final int statusCode;
        private final byte[] data;

        HttpBytesResponse(HttpURLConnection connection, int statusCode, byte[] data) {
            this.connection = connection;
            this.statusCode = statusCode;
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        public int getStatusCode() {
            return statusCode;
        }

        @Override
        public void close() {
            connection.disconnect();
        }
    }

    public static class HttpStringResponse {
        private final String body;

        HttpStringResponse(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
