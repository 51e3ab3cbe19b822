// Stand-in for the analytics server at www.tuner-analytics.example, which can't be had: it takes
// the form field counter_name POSTed to the analytics path, counts each name and prints it.
package analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsServer {
    private static final String PATH = "/analyze/instrument_tuner/add_data.php";

    private final HttpServer server;
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    private AnalyticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    // Listens on 127.0.0.1 at the given port
    public static AnalyticsServer start(int port) throws IOException {
        return new AnalyticsServer(port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

            for (String field : form.split("&")) {
                String[] pair = field.split("=", 2);

                if (pair.length == 2 && "counter_name".equals(URLDecoder.decode(pair[0], StandardCharsets.UTF_8))) {
                    String name = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                    System.out.println("analytics stand-in: " + name + " counted " + counts.merge(name, 1, Integer::sum));
                }
            }
        }

        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    public int count(String name) {
        return counts.getOrDefault(name, 0);
    }

    public void stop() {
        server.stop(0);
    }
}
