/*
 * Stand-in for the shell of the device behind the stand-in ADB daemon (AdbDaemon calls run for each
 * shell stream): a SIM from region cn whose region the app's CompatInstrumentation can override,
 * and the system properties that the plugin rows read. Answers `getprop NAME` and `am instrument
 * [-w] [--no-hidden-api-checks] -e flag true|false [-e region XX]
 * top.lsma.damx/.compat.CompatInstrumentation` (sets or clears the override) in the form the device
 * prints them; anything else gets the shell's not-found line. The app sends getprop only with a
 * name, so the form without one is not served.
 */
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class DeviceShell {
    static final String COMPAT = "top.lsma.damx/.compat.CompatInstrumentation";
    private static String override;

    static synchronized String run(String command) {
        String[] args = command.trim().split("\\s+");
        if (args[0].equals("getprop")) {
            Map<String, String> props = new HashMap<>();
            props.put("gsm.sim.operator.alpha", "CHINA MOBILE");
            props.put("gsm.sim.operator.iso-country", override != null ? override : "cn");
            props.put("ro.product.model", "Stand-in Phone");
            return props.getOrDefault(args.length > 1 ? args[1] : "", "") + "\n";
        }
        if (args.length > 1 && args[0].equals("am") && args[1].equals("instrument")) return instrument(args);
        return "/system/bin/sh: " + args[0] + ": inaccessible or not found\n";
    }

    private static String instrument(String[] args) {
        Map<String, String> extras = new HashMap<>();
        String component = "";
        for (int i = 2; i < args.length; i++) {
            if (args[i].equals("-e") && i + 2 < args.length) {
                extras.put(args[i + 1], args[i + 2]);
                i += 2;
            } else if (!args[i].startsWith("-")) {
                component = args[i];
            }
        }
        if (!component.equals(COMPAT)) {
            return "INSTRUMENTATION_STATUS: id=ActivityManagerService\n"
                    + "INSTRUMENTATION_STATUS: Error=Unable to find instrumentation info for: ComponentInfo{" + component + "}\n"
                    + "INSTRUMENTATION_STATUS_CODE: -1\n"
                    + "android.util.AndroidException: INSTRUMENTATION_FAILED: " + component + "\n";
        }
        // Set or cleared as CompatInstrumentation.dispatch does: a region is two letters.
        boolean apply = Boolean.parseBoolean(extras.get("flag"));
        String region = extras.getOrDefault("region", "");
        if (apply && !region.matches("[A-Za-z]{2}")) {
            return "INSTRUMENTATION_RESULT: error=地区代码要两个字母\nINSTRUMENTATION_CODE: 0\n";
        }
        override = apply ? region.toLowerCase(Locale.US) : null;
        return "INSTRUMENTATION_RESULT: region=" + (apply ? region.toUpperCase(Locale.US) : "") + "\nINSTRUMENTATION_CODE: -1\n";
    }
}
