/*
 * Stand-in for the site-sharing services of the express page, which can't be had here:
 * /app.sitehub.example/api/share.php (form action=create&url&name stores a site under a new
 * 8-char code; action=get&code answers the stored site or refuses an unknown code) and
 * /api.sitehub.example/Qr_link/ (form img = Base64 JPEG; decodes its QR code with ZXing and
 * answers the text and whether it is a link). Answers {"code":0,"data":{...}} or {"code":1,"msg"}.
 */
package standin;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;

final class SiteService {
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    // code -> {url, name}
    private static final Map<String, String[]> SITES = new ConcurrentHashMap<>();

    static void register(HttpServer server) {
        server.createContext("/app.sitehub.example/api/share.php", ex -> StandInServer.json(ex, share(StandInServer.form(ex))));
        server.createContext("/api.sitehub.example/Qr_link/", ex -> StandInServer.json(ex, qr(StandInServer.form(ex))));
    }

    static String share(Map<String, String> f) {
        String action = f.getOrDefault("action", "");
        if (action.equals("get")) {
            String code = f.getOrDefault("code", "").trim().toUpperCase();
            String[] site = SITES.get(code);
            if (site == null) return fail("没找到这个码");
            return ok("\"code\":" + JSONObject.quote(code) + ",\"url\":" + JSONObject.quote(site[0]) + ",\"name\":" + JSONObject.quote(site[1]));
        }
        if (action.equals("create")) {
            String url = f.getOrDefault("url", "").trim(), name = f.getOrDefault("name", "").trim();
            if (url.isEmpty()) return fail("缺少链接");
            String code;
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 8; i++) sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
                code = sb.toString();
            } while (SITES.putIfAbsent(code, new String[]{url, name}) != null);
            return ok("\"code\":" + JSONObject.quote(code) + ",\"url\":" + JSONObject.quote(url) + ",\"name\":" + JSONObject.quote(name));
        }
        return fail("不认识的操作");
    }

    static String qr(Map<String, String> f) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(f.getOrDefault("img", ""))));
        } catch (Exception e) {
            image = null;
        }
        if (image == null) return fail("图片打不开");
        try {
            Map<DecodeHintType, Object> hints = new HashMap<>();
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new BufferedImageLuminanceSource(image))), hints).getText();
            String type = text.trim().matches("(?i)https?://\\S+") ? "url" : "text";
            return ok("\"text\":" + JSONObject.quote(text) + ",\"type\":" + JSONObject.quote(type));
        } catch (Exception e) {
            return fail("图里没找到二维码");
        }
    }

    static String ok(String data) {
        return "{\"code\":0,\"data\":{" + data + "}}";
    }

    static String fail(String msg) {
        return "{\"code\":1,\"msg\":" + JSONObject.quote(msg) + "}";
    }
}
