/*
 * Stand-in for the public IP location services ipwho.is and ipinfo.io: the caller's address is
 * looked up in a small table of address ranges (loopback stands for a line in Tokyo).
 *   GET /ipwho.is/       {"ip","success":true,"country","country_code","city"}, or success false
 *                        and a message for an address outside the table
 *   GET /ipinfo.io/json  {"ip","city","country"}, or {"ip","bogon":true} outside the table
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;

final class LocationService {
    // range, country code, country, city
    private static final String[][] RANGES = {
            {"127.0.0.0/8", "JP", "Japan", "Tokyo"},
            {"::1/128", "JP", "Japan", "Tokyo"},
            {"10.0.0.0/8", "CN", "China", "Shanghai"},
            {"172.16.0.0/12", "DE", "Germany", "Berlin"},
            {"192.168.0.0/16", "US", "United States", "San Jose"},
    };

    static void register(HttpServer server) {
        server.createContext("/ipwho.is/", ex -> {
            String[] at = lookup(ex.getRemoteAddress().getAddress());
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            StandInServer.json(ex, at == null ? "{\"ip\":\"" + ip + "\",\"success\":false,\"message\":\"Reserved range\"}"
                    : "{\"ip\":\"" + ip + "\",\"success\":true,\"country\":\"" + at[2] + "\",\"country_code\":\"" + at[1]
                    + "\",\"city\":\"" + at[3] + "\"}");
        });
        server.createContext("/ipinfo.io/json", ex -> {
            String[] at = lookup(ex.getRemoteAddress().getAddress());
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            StandInServer.json(ex, at == null ? "{\"ip\":\"" + ip + "\",\"bogon\":true}"
                    : "{\"ip\":\"" + ip + "\",\"city\":\"" + at[3] + "\",\"country\":\"" + at[1] + "\"}");
        });
    }

    // The first range holding the address, or null.
    static String[] lookup(InetAddress address) throws IOException {
        byte[] a = address.getAddress();
        for (String[] range : RANGES) {
            String[] cidr = range[0].split("/");
            byte[] net = InetAddress.getByName(cidr[0]).getAddress();
            int bits = Integer.parseInt(cidr[1]), i = 0;
            if (net.length != a.length) continue;
            while (i < bits && ((a[i / 8] ^ net[i / 8]) & (0x80 >> (i % 8))) == 0) i++;
            if (i == bits) return range;
        }
        return null;
    }
}
