package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for World Weather Online's local weather service: an HTTP server on 127.0.0.1 that
 * answers "?q=<lat>,<lon>" with the current condition of the nearest place in a data file of places
 * (place, latitude, longitude, weather code, temperature), in the service's JSON form.
 */
public class WeatherServer implements HttpHandler {
    public static final File PLACES = new File(System.getProperty("weather.places", "stubs/weather/places.csv"));

    private final List<String[]> places = new ArrayList<String[]>();
    private HttpServer server;

    public WeatherServer() throws IOException {
        List<String> lines = Files.readAllLines(PLACES.toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.trim().isEmpty()) {
                places.add(line.split(","));
            }
        }
    }

    /** Starts on a free port of 127.0.0.1; returns the address WwoApi is to use. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/free/v2/weather.ashx";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer = null;
        String query = exchange.getRequestURI().getRawQuery();
        // Every query parameter except q is ignored, so no API key is checked here, unlike the
        // World Weather Online service, which requires a key with each request.
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("q=")) {
                answer = answer(URLDecoder.decode(parameter.substring(2), "UTF-8"));
            }
        }
        byte[] body = (answer == null ? "{\"data\":{\"error\":[{\"msg\":\"Unable to find any matching weather location to the query submitted!\"}]}}" : answer)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(String q) {
        String[] coordinates = q.split(",");
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(coordinates[0].trim());
            lon = Double.parseDouble(coordinates[1].trim());
        } catch (RuntimeException e) {
            return null;
        }
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double dLat = Double.parseDouble(place[1]) - lat;
            double dLon = Double.parseDouble(place[2]) - lon;
            double distance = dLat * dLat + dLon * dLon;
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        return "{\"data\":{\"current_condition\":[{\"weatherCode\":\"" + nearest[3] + "\",\"temp_C\":\"" + nearest[4]
                + "\"}],\"request\":[{\"type\":\"LatLon\",\"query\":\"Lat " + lat + " and Lon " + lon + "\"}]}}";
    }
}
