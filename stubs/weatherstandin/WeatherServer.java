// Stand-in for the OpenWeatherMap 2.5 API (weather and find) on 127.0.0.1, cities from cities.csv.
package weatherstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Unlike the real service, this server answers only the weather and find paths from bundled city
 * rows, accepts any non-empty APPID or appid without checking it, and reports fixed pressure,
 * humidity, wind and clouds.
 */
public class WeatherServer {

    // columns: id,name,country,lat,lon,temp_kelvin,icon,weather_id,main,description
    private final List<String[]> cities = new ArrayList<>();
    private final HttpServer server;

    private WeatherServer(HttpServer server) throws IOException {
        this.server = server;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                WeatherServer.class.getResourceAsStream("cities.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("id,")) {
                    cities.add(line.split(","));
                }
            }
        }
    }

    public static WeatherServer start(int port) {
        try {
            HttpServer s = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            WeatherServer w = new WeatherServer(s);
            s.createContext("/", w::handle);
            s.start();
            return w;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        WeatherServer w = start(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
        System.out.println("Weather stand-in on http://127.0.0.1:" + w.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String part : raw.split("&")) {
                String[] kv = part.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String key = q.containsKey("APPID") ? q.get("APPID") : q.get("appid");
        int code = 200;
        String body;
        if (!path.equals("/data/2.5/weather") && !path.equals("/data/2.5/find")) {
            code = 404;
            body = "{\"cod\":\"404\",\"message\":\"Not found\"}";
        } else if (key == null || key.isEmpty()) {
            code = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
        } else if (path.endsWith("/find")) {
            String text = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            StringBuilder list = new StringBuilder();
            int n = 0;
            for (String[] c : cities) {
                if (c[1].toLowerCase(Locale.ROOT).contains(text)) {
                    list.append(n++ > 0 ? "," : "").append(city(c, false));
                }
            }
            body = "{\"message\":\"like\",\"cod\":\"200\",\"count\":" + n + ",\"list\":[" + list + "]}";
        } else {
            String[] found = null;
            for (String[] c : cities) {
                if (c[0].equals(q.get("id")) || (!q.containsKey("id") && c[1].equalsIgnoreCase(q.get("q")))) {
                    found = c;
                    break;
                }
            }
            if (found == null) {
                code = 404;
                body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
            } else {
                body = city(found, true);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String city(String[] c, boolean full) {
        long now = System.currentTimeMillis() / 1000;
        double temp = Double.parseDouble(c[5]);
        // Sunrise is midnight UTC of today plus 6 minus lon/15 hours, so lon 15 gives 05:00 UTC,
        // and sunset is always 12 hours later, whatever the latitude or season.
        long sunrise = now / 86400 * 86400 + (long) ((6 - Double.parseDouble(c[4]) / 15) * 3600);
        StringBuilder b = new StringBuilder("{");
        if (full) {
            b.append("\"coord\":{\"lon\":").append(c[4]).append(",\"lat\":").append(c[3]).append("},");
        } else {
            b.append("\"id\":").append(c[0]).append(",\"name\":\"").append(c[1])
                    .append("\",\"coord\":{\"lat\":").append(c[3]).append(",\"lon\":").append(c[4]).append("},");
        }
        // temp_min and temp_max are always the row's temperature minus and plus 2, e.g. 290.15
        // gives 288.15 and 292.15, not observed extremes.
        b.append("\"weather\":[{\"id\":").append(c[7]).append(",\"main\":\"").append(c[8])
                .append("\",\"description\":\"").append(c[9]).append("\",\"icon\":\"").append(c[6]).append("\"}],")
                .append(String.format(Locale.ROOT,
                        "\"main\":{\"temp\":%.2f,\"pressure\":1012,\"humidity\":40,\"temp_min\":%.2f,\"temp_max\":%.2f},",
                        temp, temp - 2, temp + 2))
                .append("\"wind\":{\"speed\":3.6,\"deg\":220},\"clouds\":{\"all\":20},\"dt\":").append(now)
                .append(",\"sys\":{\"country\":\"").append(c[2]).append('"');
        if (full) {
            b.append(",\"sunrise\":").append(sunrise).append(",\"sunset\":").append(sunrise + 12 * 3600)
                    .append("},\"id\":").append(c[0]).append(",\"name\":\"").append(c[1]).append("\",\"cod\":200}");
        } else {
            b.append("}}");
        }
        return b.toString();
    }
}
