// Stand-in for the share server, which cannot be had here (README: Stand-ins).
package shareserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tortavo.common.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the share server, which can't be had here. It serves, on 127.0.0.1, what the app
 * asks of it, from a JSON data file that is read again on every request:
 * GET /getSecondTurn {"second","img"}, GET /blacklist the "blacklist" value as it stands,
 * GET /ShareInfo3?...&share_flag=N the array under "N", AES-encrypted (Constant.AES_KEY) and
 * Base64-encoded, and POST /fb, whose body is kept in {@link #reports}. Every request line is kept
 * in {@link #requests}. Run on its own: ShareServer DATA_FILE PORT.
 */
public class ShareServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final File dataFile;
    private final HttpServer server;

    public ShareServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                String reply;
                try {
                    reply = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body);
                } catch (Exception e) {
                    reply = null;
                }
                byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String path, String query, String body) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        if (path.equals("/getSecondTurn")) {
            JSONObject reply = new JSONObject();
            for (String key : new String[]{"second", "img"}) {
                if (data.has(key)) {
                    reply.put(key, data.get(key));
                }
            }
            return reply.toString();
        } else if (path.equals("/blacklist")) {
            return data.get("blacklist").toString();
        } else if (path.equals("/ShareInfo3")) {
            JSONArray shares = data.optJSONArray(param(query, "share_flag"));
            return encrypt(shares == null ? "[]" : shares.toString());
        } else if (path.equals("/fb")) {
            reports.add(URLDecoder.decode(body, "UTF-8"));
            return "ok";
        }
        return null;
    }

    private static String param(String query, String name) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Constant.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        ShareServer server = new ShareServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("share server stand-in at " + server.url());
    }
}
