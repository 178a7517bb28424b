/*
 * Stand-in for the app's web services (app.example, updates.example, *.sitehub.example, ipwho.is,
 * ipinfo.io), which can't be had here. One JDK HttpServer on loopback; each service sits under a
 * path that starts with its host name, e.g. /app.example/api/notice.php. The app sends its
 * requests here when the system property damx.server names this server's base address.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StandInServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        NoticeService.register(server);
        SiteService.register(server);
        LocationService.register(server);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
