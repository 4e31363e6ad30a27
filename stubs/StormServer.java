// Stand-in for the game's server, which is not rebuilt here: prints the path and body of each
// request it gets and answers with an empty JSON object. Run: java stubs/StormServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class StormServer {

    public static void main(String[] args) throws IOException {
        // The port of storm_api_url in src/main/res/values/strings.xml.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                System.out.println(exchange.getRequestURI().getPath() + " " + body);
                byte[] answer = "{}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        System.out.println("StormServer listening on http://localhost:8080/");
    }
}
