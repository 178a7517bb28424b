/*
 * HTTP helpers: read a stream to text, GET or post a form, and send https requests to the server that the
 * system property damx.server names.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DebugPairingUtil {
    // With the system property damx.server set, https://HOST/PATH goes to ${damx.server}/HOST/PATH.
    static String target(String url) {
        String server = System.getProperty("damx.server");
        if (server == null || server.isEmpty() || !url.startsWith("https://")) return url;
        return server + "/" + url.substring(8);
    }

    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    // POSTs a url-encoded form and returns the body; any failure or non-2xx answer throws.
    public static String postForm(String url, String body) throws Exception {
        return request(url, body, 20000);
    }

    // GETs url, or POSTs body as a url-encoded form when body is given; the body of a 2xx answer,
    // else throws.
    static String request(String url, String body, int readTimeout) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(target(url)).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(readTimeout);
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = c.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code);
            return readAll(c.getInputStream());
        } finally {
            c.disconnect();
        }
    }
}
