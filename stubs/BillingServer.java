// Stand-in for the operator's order server that this game's activation (OrderClient) calls.
// It always answers as for a user who has not paid; it never reports a successful order.
// Own code. Run: java stubs/BillingServer.java [port]   (default 8139, listens on 127.0.0.1 only)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BillingServer {
    static final String PATH = "/bizcontrol/OrderSingleGame";
    // the values OrderClient sends; anything else is unknown to this operator
    static final Set<String> SERVICES = Set.of("SERVICE_ID_1", "SERVICE_ID_2", "SERVICE_ID_3");
    static final Set<String> PACKAGES = Set.of("PACKAGE_ID_1", "PACKAGE_ID_2");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8139;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", BillingServer::handle);
        server.start();
        System.out.println("billing stand-in on http://127.0.0.1:" + port + PATH + " (always unpaid)");
    }

    static void handle(HttpExchange ex) throws IOException {
        if (!PATH.equals(ex.getRequestURI().getPath())) {
            send(ex, 404, "not found\n");
        } else if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, "method not allowed\n");
        } else {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String service = q.get("cpServiceId"), pkg = q.get("packageId");
            String status;
            if (service == null || !SERVICES.contains(service)) status = "1839";   // 业务不存在
            else if (pkg != null && !PACKAGES.contains(pkg)) status = "1859";      // 套餐不存在
            else status = "1182";                                                  // 没有足够的点数余额
            System.out.println(java.time.LocalTime.now().withNano(0) + " GET " + PATH + " " + q
                    + " X-Online-Host=" + ex.getRequestHeaders().getFirst("X-Online-Host") + " -> status=" + status);
            send(ex, 200, "status=" + status + "\n");
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
