/*
 * Stand-in for the weather site that WeatherNet reads (https://weather.com/en-US/weather/today/l/
 * <lat>,<lon> and .../tenday/l/<lat>,<lon>), which can't be reached here. It serves both pages on
 * 127.0.0.1 (any free port) as HTML in the form that assets/weather.json parses, from the weather
 * it holds for the place asked. A place that nobody set gets weather made from its coordinates; a
 * test changes a place's weather through place(lat, lon). Tests point the app at it with
 * System.setProperty("weather.base.url", server.url()), which BaseWeather.requestURL honours.
 */
package com.obneno.ring.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {
    /**
     * One place's weather. Temperatures are whole degrees Fahrenheit as text, and "--" is a value
     * the site leaves out (as it does for today's high in the evening).
     */
    public static class Place {
        public String city;
        public String region;
        public String condition;
        public String temperature;
        public String humidity;
        public String uv;
        /** Today first, one day per entry: {condition, high, low}. */
        public List<String[]> days = new ArrayList<>();
    }

    private static final String[] CONDITIONS = {"Sunny", "Partly Cloudy", "Rain", "Thunderstorms",
            "Snow", "Fog", "Mostly Sunny", "Cloudy", "Showers", "Clear"};
    private static final Pattern PATH = Pattern.compile("/en-US/weather/(today|tenday)/l/(-?[0-9.E-]+),(-?[0-9.E-]+)");

    private final HttpServer server;
    private final Map<String, Place> places = new ConcurrentHashMap<>();

    public WeatherServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The origin to put in the "weather.base.url" property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The weather served for lat,lon (to 0.01°), to read or change. */
    public Place place(double lat, double lon) {
        return places.computeIfAbsent(String.format(Locale.US, "%.2f,%.2f", lat, lon), key -> derive(lat, lon));
    }

    /** Warmer nearer the equator; the condition turns with the coordinates and from day to day. */
    private static Place derive(double lat, double lon) {
        Place place = new Place();
        int temp = (int) Math.round(85 - 0.8 * Math.abs(lat));
        int condition = Math.floorMod(Math.round(lat * 7 + lon * 3), CONDITIONS.length);
        place.city = String.format(Locale.US, "Place %.2f %.2f", lat, lon);
        place.region = lat < 0 ? "South" : "North";
        place.condition = CONDITIONS[condition];
        place.temperature = "" + temp;
        place.humidity = "" + (40 + 5 * condition);
        place.uv = Math.max(0, 11 - (int) Math.abs(lat) / 8) + " of 11";
        for (int i = 0; i < 10; i++) {
            place.days.add(new String[]{CONDITIONS[(condition + i) % CONDITIONS.length], "" + (temp + 6 - i % 3), "" + (temp - 9 + i % 2)});
        }
        return place;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        int status = 404;
        String body = "Not found";
        if (m.matches()) {
            Place place = place(Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)));
            status = 200;
            body = m.group(1).equals("today") ? today(place) : tenDays(place);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String today(Place place) {
        String[] day = place.days.isEmpty() ? new String[]{place.condition, "--", "--"} : place.days.get(0);
        return "<html><head><meta charset=\"utf-8\"><title>Today's Weather</title></head><body>\n"
                + "<h1 class=\"location\">" + place.city + ", " + place.region + "</h1>\n"
                + "<div class=\"current\"><span class=\"temp\">" + place.temperature + "°</span>"
                + " <span class=\"phrase\">" + place.condition + "</span></div>\n"
                + "<dl><dt>High / Low</dt><dd class=\"hilo\">" + day[1] + "°/" + day[2] + "°</dd>\n"
                + "<dt>Humidity</dt><dd class=\"humidity\">" + place.humidity + "%</dd>\n"
                + "<dt>UV Index</dt><dd class=\"uv\">" + place.uv + "</dd></dl>\n</body></html>\n";
    }

    private static String tenDays(Place place) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>10 Day Weather</title></head><body>\n<ul class=\"days\">\n");
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d", Locale.US);
        Calendar date = Calendar.getInstance();
        for (String[] day : place.days) {
            html.append("<li class=\"day\"><h3>").append(format.format(date.getTime())).append("</h3>")
                    .append("<span class=\"phrase\">").append(day[0]).append("</span>")
                    .append("<span class=\"hi\">").append(day[1]).append("°</span>")
                    .append("<span class=\"lo\">").append(day[2]).append("°</span></li>\n");
            date.add(Calendar.DATE, 1);
        }
        return html.append("</ul>\n</body></html>\n").toString();
    }
}
