// A stand-in for the web API that CityUtil asks for the caller's location, which no machine here
// can reach. It answers GET /x/web-interface/zone by looking up the caller's address in TABLE.
//
//   java stubs/ZoneServer.java PORT TABLE
//
// TABLE has one line an address: "address,country,province,city"; an empty field is left out of
// the answer, and a line that starts with # is a comment. Point the library at it with
// -Dapi.base=http://127.0.0.1:PORT.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ZoneServer {
    private static final String[] KEYS = {"country", "province", "city"};

    public static void main(String[] args) throws IOException {
        Map<String, String[]> table = new HashMap<>();
        for (String line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = line.split(",", -1);
                table.put(fields[0].trim(), fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/x/web-interface/zone", exchange -> {
            String addr = exchange.getRemoteAddress().getAddress().getHostAddress();
            String[] fields = table.get(addr);
            String json;
            if (fields == null) {
                json = "{\"code\":-404,\"message\":" + quote("no zone for " + addr) + "}";
            } else {
                StringBuilder data = new StringBuilder("\"addr\":").append(quote(addr));
                for (int i = 0; i < KEYS.length && i + 1 < fields.length; i++) {
                    String value = fields[i + 1].trim();
                    if (!value.isEmpty()) {
                        data.append(",\"").append(KEYS[i]).append("\":").append(quote(value));
                    }
                }
                json = "{\"code\":0,\"message\":\"0\",\"data\":{" + data + "}}";
            }
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("zone stand-in listening on port " + args[0]);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
