/*
 * Stand-in for the mall's server, which can't be had here: a small working replacement on this
 * machine's loopback address, built on the JDK's HTTP server, with its data in memory, seeded at
 * its start. It serves the requests that ComplimentsHelper sends and the compliments' images.
 * Start it alone with: java -cp <test class path> com.telrimex.mallcrm.server.MallServer [port]
 */
package com.telrimex.mallcrm.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MallServer {

    public static final String SHOP_NAME = "Цветочная лавка";

    private static final Pattern COMPLIMENT = Pattern.compile("/sellers/compliments/(\\d+)(/entrance|/inventory)?");
    private static final Pattern IMAGE = Pattern.compile("/images/(\\d+)\\.png");

    private static class Compliment {
        final int id;
        final String name;
        final int cost;
        int store;
        final List<Map<String, Object>> transactions = new ArrayList<>();

        Compliment(int id, String name, int cost, int store) {
            this.id = id;
            this.name = name;
            this.cost = cost;
            this.store = store;
        }
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final byte[] image;
    private final Map<String, String[]> sellers = new HashMap<>();
    private final Map<String, String> sellerNamesByToken = new HashMap<>();
    private final Map<Integer, Compliment> compliments = new LinkedHashMap<>();
    private final Map<String, Integer> qrCodes = new HashMap<>();

    private MallServer(int port) throws IOException {
        sellers.put("anna@shop.example", new String[]{"anna2015", "Анна Смирнова"});
        sellers.put("oleg@shop.example", new String[]{"oleg2015", "Олег Иванов"});
        Compliment coffee = add(new Compliment(1, "Чашка кофе", 50, 12));
        record(coffee, 20, "Поставка", "Анна Смирнова", 1767261600L);
        record(coffee, -1, "Выдан по QR коду", "Олег Иванов", 1767348000L);
        record(coffee, -7, "Инвентаризация", "Анна Смирнова", 1767434400L);
        Compliment chocolate = add(new Compliment(2, "Шоколад", 120, 5));
        record(chocolate, 5, "Поставка", "Олег Иванов", 1767261600L);
        qrCodes.put("MALL-QR-0001", 1);
        qrCodes.put("MALL-QR-0002", 2);
        qrCodes.put("MALL-QR-0003", 1);

        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                picture.setRGB(x, y, Color.ORANGE.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        image = png.toByteArray();

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static MallServer start(int port) throws IOException {
        return new MallServer(port);
    }

    public static void main(String[] args) throws IOException {
        MallServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Mall stub server at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private Compliment add(Compliment compliment) {
        compliments.put(compliment.id, compliment);
        return compliment;
    }

    private void record(Compliment compliment, int value, String desc, String sellerName, long createdAt) {
        Map<String, Object> transaction = new LinkedHashMap<>();
        transaction.put("value", value);
        transaction.put("desc", desc);
        transaction.put("created_at", createdAt);
        transaction.put("seller_name", sellerName);
        compliment.transactions.add(transaction);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher imageMatch = IMAGE.matcher(path);
        if (imageMatch.matches() && compliments.containsKey(Integer.parseInt(imageMatch.group(1)))) {
            send(exchange, 200, "image/png", image);
            return;
        }
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        try (InputStream body = exchange.getRequestBody()) {
            params.putAll(params(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
        }
        Map<String, Object> answer = answer(exchange.getRequestMethod(), path, params);
        if (answer == null)
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> answer(String method, String path, Map<String, String> params) {
        boolean post = method.equals("POST");
        if (post && path.equals("/sellers/login")) {
            String[] seller = sellers.get(params.get("email"));
            if (seller == null || !seller[0].equals(params.get("password")))
                return error(3, "Неверный e-mail или пароль");
            String token = UUID.randomUUID().toString();
            sellerNamesByToken.put(token, seller[1]);
            return ok("api_token", token);
        }
        Matcher complimentMatch = COMPLIMENT.matcher(path);
        boolean list = !post && path.equals("/sellers/compliments");
        boolean qrCheck = post && path.equals("/sellers/qr_codes/check");
        if (!list && !qrCheck && !(complimentMatch.matches() && post == (complimentMatch.group(2) != null)))
            return null;

        String sellerName = sellerNamesByToken.get(params.get("api_token"));
        if (sellerName == null)
            return error(1, "Требуется вход");
        long now = System.currentTimeMillis() / 1000;
        if (list) {
            Map<String, Object> answer = ok("shop", Map.of("name", SHOP_NAME));
            List<Map<String, Object>> all = new ArrayList<>();
            for (Compliment compliment : compliments.values())
                all.add(describe(compliment));
            answer.put("compliments", all);
            return answer;
        }
        if (qrCheck) {
            Integer complimentId = qrCodes.get(params.get("code"));
            if (complimentId == null)
                return error(2, "QR код не найден или уже использован");
            Compliment compliment = compliments.get(complimentId);
            if (compliment.store == 0)
                return error(6, "Нет в наличии");
            qrCodes.remove(params.get("code"));
            compliment.store--;
            record(compliment, -1, "Выдан по QR коду " + params.get("code"), sellerName, now);
            return ok("compliments", List.of(describe(compliment)));
        }

        Compliment compliment = compliments.get(Integer.parseInt(complimentMatch.group(1)));
        if (compliment == null)
            return error(4, "Комплимент не найден");
        if (!post) {
            Map<String, Object> answer = ok("name", compliment.name);
            answer.put("compliment_transactions", compliment.transactions);
            return answer;
        }
        int units;
        try {
            units = Integer.parseInt(params.get("units"));
        } catch (NumberFormatException e) {
            return error(5, "Неверное количество");
        }
        boolean entrance = complimentMatch.group(2).equals("/entrance");
        if (units < (entrance ? 1 : 0))
            return error(5, "Неверное количество");
        int change = entrance ? units : units - compliment.store;
        compliment.store += change;
        record(compliment, change, params.getOrDefault("comment", ""), sellerName, now);
        return ok("compliments", List.of(describe(compliment)));
    }

    private Map<String, Object> describe(Compliment compliment) {
        Map<String, Object> described = new LinkedHashMap<>();
        described.put("id", compliment.id);
        described.put("name", compliment.name);
        described.put("image", url() + "images/" + compliment.id + ".png");
        described.put("cost", compliment.cost);
        described.put("store", compliment.store);
        return described;
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error_code", 0);
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error_code", code);
        answer.put("error_message", message);
        return answer;
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty())
            return params;
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
