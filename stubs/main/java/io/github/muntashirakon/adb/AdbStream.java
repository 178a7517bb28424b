/*
 * Small replacement for the ADB client library's stream (not served by the registries here): the
 * output of one destination opened on an authenticated connection, read until the daemon closes it.
 */
package io.github.muntashirakon.adb;

import java.io.InputStream;

public class AdbStream implements AutoCloseable {
    private final AdbConnection connection;
    private final InputStream input;

    AdbStream(AdbConnection connection) throws Exception {
        this.connection = connection;
        this.input = connection.socket.getInputStream();
    }

    public InputStream openInputStream() {
        return input;
    }

    @Override
    public void close() {
        AdbConnection.a(connection);
    }
}
