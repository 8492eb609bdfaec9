/*
 * Implements the action handler over HttpURLConnection. post sends the event's string form as a
 * POST body with a JSON content type to the configured URL, and load issues one GET per URL. Both
 * go through request, which turns any non-2xx status or I/O error into an IOException. Failed
 * loads accumulate in a concurrent set that load, assetUrls and cancel share. Nothing here retries
 * on its own: a caller reads assetUrls and then loads those URLs again or cancels them.
 */
package actions;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Posts events to postUrl (a setting) and loads URLs over HTTP, keeping the ones that failed until
 * they are cancelled.
 */
public final class DefaultActionHandler implements ActionHandler {
    private final String postUrl;
    /**
     * A set, so a URL that fails in several loads is kept once. Copy-on-write lets load, assetUrls
     * and cancel run on different threads without a lock.
     */
    private final Set<String> keptUrls = new CopyOnWriteArraySet<>();

    public DefaultActionHandler(String postUrl) {
        this.postUrl = postUrl;
    }

    @Override
    public void post(Object event) {
        // A failed post is only logged: it is neither retried nor kept.
        try {
            request(postUrl, String.valueOf(event));
        } catch (IOException e) {
            Log.w("ActionHandler", "post failed: " + e);
        }
    }

    @Override
    public String[] load(String[] urls) {
        List<String> failed = new ArrayList<>();
        // Each URL is tried on its own, so one failure does not stop the rest. With [a, b, c] and
        // only b failing, the call returns [b] and keeps b.
        for (String url : urls) {
            try {
                request(url, null);
            } catch (IOException e) {
                failed.add(url);
            }
        }
        // Failures are added after the whole batch, so they are both returned and kept until
        // cancel removes them.
        keptUrls.addAll(failed);
        return failed.toArray(new String[0]);
    }

    @Override
    public String[] assetUrls() {
        return keptUrls.toArray(new String[0]);
    }

    @Override
    public void cancel(String[] urls) {
        // URLs that are not kept are ignored.
        keptUrls.removeAll(Arrays.asList(urls));
    }

    /** GET without a body, POST with one; an answer other than 2xx is an IOException. */
    private static void request(String url, String body) throws IOException {
        // A malformed URL throws MalformedURLException, an IOException, so load counts it as
        // failed.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // With no body this sends a GET. With a body it reads the answer to the POST written
            // above.
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 304 gives 3
            // and throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
        } finally {
            // Runs whether or not the status check threw.
            connection.disconnect();
        }
    }
}
