package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the OpenWeatherMap One Call 2.5 server (GET /data/2.5/onecall?lat=&lon=&units=
 * &exclude=&appid=). It answers on loopback with weather computed from the coordinates and the
 * current time: the sun's rise and set from its position, temperatures from latitude, season and
 * hour, and a condition per place and three-hour block; the time zone is the nearest of tzdata's
 * zone1970.tab. Any key is taken. Start: java stubs/weatherserver/WeatherServer.java [port]
 */
public class WeatherServer {
    private static final int[] IDS = {800, 801, 802, 804, 500, 502, 300, 200, 701};
    private static final int[] WEIGHTS = {30, 15, 15, 10, 10, 5, 5, 5, 5};
    private static final Map<Integer, String[]> NAMES = new HashMap<>();

    static {
        // id -> icon code without its day/night letter, and description
        String[][] rows = {{"800", "01", "clear sky"}, {"801", "02", "few clouds"}, {"802", "03", "scattered clouds"},
                {"804", "04", "overcast clouds"}, {"500", "10", "light rain"}, {"502", "10", "heavy intensity rain"},
                {"300", "09", "light intensity drizzle"}, {"200", "11", "thunderstorm with light rain"},
                {"701", "50", "mist"}, {"600", "13", "light snow"}, {"601", "13", "snow"}};
        for (String[] row : rows) {
            NAMES.put(Integer.parseInt(row[0]), new String[]{row[1], row[2]});
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        start(port);
        System.out.println("Weather stand-in on http://127.0.0.1:" + port);
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) and returns it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/onecall", WeatherServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        int code = 200;
        String body;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                throw new NumberFormatException();
            }
            body = weather(lat, lon, System.currentTimeMillis() / 1000);
        } catch (RuntimeException e) {
            code = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String weather(double lat, double lon, long now) {
        String zone = nearestZone(lat, lon);
        long[] sun = sun(lat, lon, now);
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.ROOT, "{\"timezone\":\"%s\",", zone));
        sb.append(String.format(Locale.ROOT, "\"current\":{\"dt\":%d,\"sunrise\":%d,\"sunset\":%d,\"temp\":%.2f,\"weather\":[%s]},",
                now, sun[0], sun[1], temp(lat, lon, now), condition(lat, lon, now)));
        sb.append("\"hourly\":[");
        long hour = now - Math.floorMod(now, 3600);
        for (int i = 0; i < 48; i++) {
            long t = hour + i * 3600L;
            sb.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT, "{\"dt\":%d,\"temp\":%.2f,\"weather\":[%s]}",
                    t, temp(lat, lon, t), condition(lat, lon, t)));
        }
        sb.append("],\"daily\":[");
        // days at local solar noon, today first
        long noon = solarDay(lon, now) * 86400 + Math.round(43200 - lon * 240);
        for (int d = 0; d < 8; d++) {
            long t = noon + d * 86400L;
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int h = -12; h < 12; h++) {
                double v = temp(lat, lon, t + h * 3600L);
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            sb.append(d == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"dt\":%d,\"temp\":{\"min\":%.2f,\"max\":%.2f},\"humidity\":%d,\"weather\":[%s]}",
                    t, min, max, humidity(lat, lon, t), condition(lat, lon, t)));
        }
        return sb.append("]}").toString();
    }

    private static long solarDay(double lon, long t) {
        return Math.floorDiv(t + Math.round(lon * 240), 86400);
    }

    /** Days since 1 January 2000 modulo the year's length. */
    private static double yearDay(long day) {
        return ((day - 10957) % 365.2422 + 365.2422) % 365.2422;
    }

    /** Sunrise and sunset (epoch seconds) of the solar day holding t, from NOAA's approximations. */
    static long[] sun(double lat, double lon, long t) {
        long day = solarDay(lon, t);
        double g = 2 * Math.PI / 365 * yearDay(day);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double phi = Math.toRadians(lat);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(decl)) - Math.tan(phi) * Math.tan(decl);
        // polar night: rise and set at noon; polar day: at the day's two midnights
        double ha = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHa))));
        long start = day * 86400;
        return new long[]{start + Math.round((720 - 4 * (lon + ha) - eqTime) * 60), start + Math.round((720 - 4 * (lon - ha) - eqTime) * 60)};
    }

    private static int pick(double lat, double lon, long t) {
        Random random = new Random(Math.round(lat * 10) * 7919L + Math.round(lon * 10) * 104729L + Math.floorDiv(t, 10800));
        int r = random.nextInt(100);
        for (int i = 0; ; i++) {
            r -= WEIGHTS[i];
            if (r < 0) {
                return IDS[i];
            }
        }
    }

    /** Celsius: warmer near the equator, a summer peak in each hemisphere, a mid-afternoon peak. */
    static double temp(double lat, double lon, long t) {
        double dayOfYear = yearDay(solarDay(lon, t));
        double season = Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.2422) * Math.signum(lat);
        double solarHour = Math.floorMod(t + Math.round(lon * 240), 86400) / 3600.0;
        int id = pick(lat, lon, t);
        return 27 - 0.35 * Math.abs(lat) + 0.15 * Math.abs(lat) * season
                + 4 * Math.cos(2 * Math.PI * (solarHour - 15) / 24) - (id < 800 && id != 701 ? 2 : 0);
    }

    private static int humidity(double lat, double lon, long t) {
        int id = pick(lat, lon, t);
        return (id == 800 ? 45 : id > 800 ? 60 : 85) + (int) Math.floorMod(t / 3600, 10L);
    }

    private static String condition(double lat, double lon, long t) {
        int id = pick(lat, lon, t);
        if (id < 600 && temp(lat, lon, t) < 1) {
            id = id == 502 ? 601 : 600;
        }
        long[] s = sun(lat, lon, t);
        String[] name = NAMES.get(id);
        return String.format(Locale.ROOT, "{\"id\":%d,\"description\":\"%s\",\"icon\":\"%s%s\"}",
                id, name[1], name[0], t >= s[0] && t < s[1] ? "d" : "n");
    }

    /** The zone1970.tab zone nearest to the point, or a whole-hour Etc zone from the longitude. */
    static String nearestZone(double lat, double lon) {
        String best = null;
        double bestDist = Double.MAX_VALUE;
        try {
            List<String> lines = Files.readAllLines(Paths.get("/usr/share/zoneinfo/zone1970.tab"));
            for (String line : lines) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.split("\t");
                double[] c = parseIso6709(cols[1]);
                double dLon = Math.toRadians(Math.abs(c[1] - lon));
                double dist = Math.acos(Math.max(-1, Math.min(1, Math.sin(Math.toRadians(lat)) * Math.sin(Math.toRadians(c[0]))
                        + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c[0])) * Math.cos(dLon))));
                if (dist < bestDist) {
                    bestDist = dist;
                    best = cols[2];
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        if (best == null) {
            int hours = (int) Math.round(lon / 15);
            best = hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours);
        }
        return best;
    }

    /** "+4852+00220" or "+404251-0740023" to {lat, lon} in degrees. */
    static double[] parseIso6709(String s) {
        int split = Math.max(s.lastIndexOf('+'), s.lastIndexOf('-'));
        return new double[]{degrees(s.substring(0, split), 2), degrees(s.substring(split), 3)};
    }

    private static double degrees(String s, int degDigits) {
        double v = Integer.parseInt(s.substring(1, 1 + degDigits)) + Integer.parseInt(s.substring(1 + degDigits, 3 + degDigits)) / 60.0;
        if (s.length() > 3 + degDigits) {
            v += Integer.parseInt(s.substring(3 + degDigits, 5 + degDigits)) / 3600.0;
        }
        return s.charAt(0) == '-' ? -v : v;
    }
}
