/*
 * Bundles a response body stream, its length and its source connection, so that one close() call
 * releases both.
 */
package app.ui;

import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class HttpResponse implements Closeable {
    public final InputStream stream;
    public final long length;
    public final HttpURLConnection connection;

    public HttpResponse(InputStream stream, long length, HttpURLConnection connection) {
        this.stream = stream;
        this.length = length;
        this.connection = connection;
    }

    @Override
    public final void close() {
        // A failure while closing the stream is ignored so the connection still gets disconnected;
        // a null connection is skipped.
        try {
            this.stream.close();
        } catch (Exception e) {
        }
        if (connection != null) {
            connection.disconnect();
        }
    }
}
