// Stand-in for the game's server, not rebuilt here: prints each request's path and body, answers {}.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class StormServer {

    public static void main(String[] args) throws Exception {
        // The port of storm_api_url.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
    }
}
