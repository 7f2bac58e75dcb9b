/*
 * Stand-in for OpenWeatherMap's current weather call (GET /data/2.5/weather), which can't be
 * reached here: a JDK HTTP server on 127.0.0.1 that answers with the place of a data file nearest
 * to lat and lon, in the unit asked, and refuses a missing or wrong appid with a 401 as the real
 * service does.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    /**
     * Starts the server on a free port of 127.0.0.1 for that key and the places of that CSV file
     * (name, latitude, longitude, temperature in Celsius, condition).
     */
    public static HttpServer start(String key, String placesFile) throws IOException {
        List<String> places = Files.readAllLines(Paths.get(placesFile));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/2.5/weather", exchange -> {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
            int code = 200;
            String body;
            if (!key.equals(query.get("appid"))) {
                code = 401;
                body = "{\"cod\":401, \"message\": \"Invalid API key. Please see https://openweathermap.org/faq#error401 for more info.\"}";
            } else if (!query.containsKey("lat") || !query.containsKey("lon")) {
                code = 400;
                body = "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}";
            } else {
                body = answer(places, Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")), query.get("units"));
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private static String answer(List<String> places, double lat, double lon, String units) {
        String[] nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (String line : places.subList(1, places.size())) {
            String[] place = line.split(",");
            double dLat = Math.toRadians(Double.parseDouble(place[1]) - lat);
            double dLon = Math.toRadians(Double.parseDouble(place[2]) - lon);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(Double.parseDouble(place[1]))) * Math.pow(Math.sin(dLon / 2), 2);
            if (a < nearestDistance) {
                nearestDistance = a;
                nearest = place;
            }
        }
        double celsius = Double.parseDouble(nearest[3]);
        double temperature = "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
        return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%s,\"lat\":%s},\"weather\":[{\"main\":\"%s\"}],\"main\":{\"temp\":%.2f},\"name\":\"%s\",\"cod\":200}",
                nearest[2], nearest[1], nearest[4], temperature, nearest[0]);
    }
}
