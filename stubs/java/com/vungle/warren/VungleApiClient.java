package com.vungle.warren;

import network.ApiResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Vungle SDK's API client (not served): j(body) prepares a POST of a report body to
 * the report address (a setting; in runs it points at this machine), execute() sends it.
 */
public final class VungleApiClient {
    public final String reportUrl;

    public VungleApiClient(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public Call j(String body) {
        return new Call(body);
    }

    /** The Retry-After delay of a response in milliseconds, 0 when it names none. */
    public static long f(ApiResponse response) {
        for (Map.Entry<String, List<String>> header : response.raw.headers.entrySet()) {
            if ("Retry-After".equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                try {
                    return Long.parseLong(header.getValue().get(0).trim()) * 1000L;
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    public final class Call {
        private final String body;

        Call(String body) {
            this.body = body;
        }

        public ApiResponse execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(reportUrl).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in != null) {
                    in.close();
                }
                return new ApiResponse(code, connection.getHeaderFields());
            } finally {
                connection.disconnect();
            }
        }
    }
}
