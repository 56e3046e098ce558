/*
 * Stand-in, part of StandInServer: answers the purchase API (POST /native/getProductList,
 * getAccount, getAccountDetail, checkPurchaseLimit, securityKey, registBirthday, grantCoin,
 * exchange) from what it holds in memory: a product list (the store stand-in's StoreCatalog, at
 * its prices), each user's balances, birthday, spending this month, issued security keys and
 * granted orders, and each Deka account's balances. Every answer carries "status" as the client
 * reads it. Store receipts are not verified (no Play service here); a grant needs a security key
 * issued to that user for that product, unused.
 */
package jp.melvoza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.melvoza.game.android.purchase.util.StoreCatalog;

public class PurchaseStandIn {
    /** One coin pack of the product list. */
    public static class Product {
        final String productId;
        final int paidAmount, earnedAmount, priceJPY;

        /** The store's catalog product, sold here at the store's price. */
        public Product(StoreCatalog product, int paidAmount, int earnedAmount) {
            this.productId = product.sku;
            this.paidAmount = paidAmount;
            this.earnedAmount = earnedAmount;
            this.priceJPY = product.priceJPY;
        }
    }

    /** A user of the purchase API, by user token. */
    public static class User {
        public int purchasedBalance, earnedBalance;
        public LocalDate birthday;
        int spentJpy;
        String spentMonth = "";
        final Map<String, String> keys = new HashMap<>(); // issued, unused security key -> product id
        final Set<String> orders = new HashSet<>();        // granted order ids
    }

    /** A Deka account, by access token. */
    public static class Deka {
        public int purchasedBalance, earnedBalance, bonusBalance;
    }

    private static final DateTimeFormatter BIRTHDAY =
            DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);

    final StandInServer server;
    public final List<Product> products = new ArrayList<>();
    final Map<String, User> users = new HashMap<>();
    final Map<String, Deka> dekas = new HashMap<>();

    PurchaseStandIn(StandInServer server) {
        this.server = server;
        products.add(new Product(StoreCatalog.COIN120, 100, 0));
        products.add(new Product(StoreCatalog.COIN1200, 1000, 100));
        products.add(new Product(StoreCatalog.COIN10000, 8500, 1500));
        handle("getProductList", this::productList);
        handle("getAccount", this::account);
        handle("checkPurchaseLimit", this::checkPurchaseLimit);
        handle("securityKey", this::securityKey);
        handle("registBirthday", this::registBirthday);
        handle("grantCoin", this::grantCoin);
        handle("getAccountDetail", this::accountDetail);
        handle("exchange", this::exchange);
    }

    public synchronized User user(String userToken) {
        return users.computeIfAbsent(userToken, t -> new User());
    }

    public synchronized Deka deka(String accessToken) {
        return dekas.computeIfAbsent(accessToken, t -> new Deka());
    }

    private interface Api {
        Object answer(JsonObject body);
    }

    private void handle(String name, Api api) {
        server.http.createContext("/native/" + name, exchange -> {
            Object answer;
            synchronized (this) {
                JsonElement json = "POST".equals(exchange.getRequestMethod())
                        ? StandInServer.json(StandInServer.body(exchange)) : null;
                answer = json != null && json.isJsonObject() ? api.answer(json.getAsJsonObject())
                        : error(405, "purchase.methodNotAllowed", "POST a JSON object");
            }
            send(exchange, answer);
        });
    }

    private static void send(HttpExchange exchange, Object answer) throws IOException {
        int status = answer instanceof Map ? (Integer) ((Map<?, ?>) answer).get("status") : 200;
        StandInServer.sendJson(exchange, status, answer);
    }

    private static Map<String, Object> ok() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", 200);
        return map;
    }

    private static Map<String, Object> error(int status, String code, String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("code", code);
        map.put("message", message);
        return map;
    }

    private static String text(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private User user(JsonObject body) {
        String token = text(body, "userToken");
        return token.isEmpty() ? null : user(token);
    }

    private Product product(String productId) {
        for (Product p : products) {
            if (p.productId.equals(productId)) {
                return p;
            }
        }
        return null;
    }

    private static Map<String, Object> unauthorized() {
        return error(401, "api.unauthorized", "unknown user");
    }

    private static Map<String, Object> invalid(String message) {
        return error(400, "api.invalidParameter", message);
    }

    private Object productList(JsonObject body) {
        if (user(body) == null) {
            return unauthorized();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Product p : products) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("productId", p.productId);
            item.put("paidAmount", p.paidAmount);
            item.put("earnedAmount", p.earnedAmount);
            item.put("priceJPY", p.priceJPY);
            list.add(item);
        }
        Map<String, Object> answer = ok();
        answer.put("regularAmountList", list);
        answer.put("enabledCampaigns", new ArrayList<>());
        return answer;
    }

    private Object account(JsonObject body) {
        User user = user(body);
        if (user == null) {
            return unauthorized();
        }
        Map<String, Object> answer = ok();
        answer.put("purchasedBalance", user.purchasedBalance);
        answer.put("earnedBalance", user.earnedBalance);
        return answer;
    }

    /** Monthly spending limit by age: under 16, 5000 yen; under 20, 10000 yen; none from 20. */
    private static int limitJpy(LocalDate birthday) {
        int age = Period.between(birthday, LocalDate.now()).getYears();
        return age < 16 ? 5000 : age < 20 ? 10000 : Integer.MAX_VALUE;
    }

    private static int spentThisMonth(User user) {
        String month = LocalDate.now().toString().substring(0, 7);
        if (!month.equals(user.spentMonth)) {
            user.spentMonth = month;
            user.spentJpy = 0;
        }
        return user.spentJpy;
    }

    private Object checkPurchaseLimit(JsonObject body) {
        User user = user(body);
        if (user == null) {
            return unauthorized();
        }
        Product product = product(text(body, "productId"));
        if (product == null) {
            return invalid("unknown productId");
        }
        Map<String, Object> answer = ok();
        if (user.birthday == null) {
            answer.put("checkResult", "INPUT");
            return answer;
        }
        int limit = limitJpy(user.birthday);
        int spent = spentThisMonth(user);
        answer.put("checkResult", spent + product.priceJPY <= limit ? "OK" : "NG");
        if (limit != Integer.MAX_VALUE) {
            answer.put("limitJpy", limit);
            answer.put("purchasesJpy", spent);
            answer.put("availableJpy", limit - spent);
        }
        return answer;
    }

    private Object securityKey(JsonObject body) {
        User user = user(body);
        if (user == null) {
            return unauthorized();
        }
        String productId = text(body, "productId");
        if (product(productId) == null) {
            return invalid("unknown productId");
        }
        String key = UUID.randomUUID().toString();
        user.keys.put(key, productId);
        Map<String, Object> answer = ok();
        answer.put("securityKey", key);
        return answer;
    }

    private Object registBirthday(JsonObject body) {
        User user = user(body);
        if (user == null) {
            return unauthorized();
        }
        LocalDate birthday;
        try {
            birthday = LocalDate.parse(text(body, "birthday"), BIRTHDAY);
        } catch (RuntimeException e) {
            return invalid("birthday must be yyyy-MM-dd");
        }
        if (birthday.isAfter(LocalDate.now())) {
            return invalid("birthday is in the future");
        }
        user.birthday = birthday;
        Map<String, Object> answer = ok();
        answer.put("birthday", birthday.format(BIRTHDAY));
        return answer;
    }

    /** Answers one element per receipt, always as a JSON array. */
    private Object grantCoin(JsonObject body) {
        User user = user(body);
        JsonArray receipts = body.has("receipts") && body.get("receipts").isJsonArray()
                ? body.getAsJsonArray("receipts") : new JsonArray();
        List<Map<String, Object>> answers = new ArrayList<>();
        if (user == null || receipts.size() == 0) {
            answers.add(user == null ? unauthorized() : invalid("no receipts"));
        }
        for (int i = 0; user != null && i < receipts.size(); i++) {
            answers.add(grant(user, receipts.get(i).getAsJsonObject()));
        }
        return answers;
    }

    private Map<String, Object> grant(User user, JsonObject receipt) {
        String productId = text(receipt, "productId");
        String key = text(receipt, "securityKey");
        JsonObject data;
        try {
            data = StandInServer.json(text(receipt, "inappPurchaseData")).getAsJsonObject();
        } catch (RuntimeException e) {
            return invalid("inappPurchaseData is not a purchase");
        }
        String orderId = text(data, "orderId");
        Map<String, Object> answer;
        if (orderId.isEmpty() || !productId.equals(text(data, "productId"))
                || !key.equals(text(data, "developerPayload"))) {
            answer = invalid("receipt does not match its purchase");
        } else if (user.orders.contains(orderId)) {
            answer = error(409, "purchase.conflict", "already granted");
        } else if (!productId.equals(user.keys.get(key)) || product(productId) == null) {
            answer = error(404, "purchase.dataNotFound", "security key not issued for this product");
        } else {
            Product product = product(productId);
            user.keys.remove(key);
            user.orders.add(orderId);
            user.purchasedBalance += product.paidAmount;
            user.earnedBalance += product.earnedAmount;
            spentThisMonth(user);
            user.spentJpy += product.priceJPY;
            answer = ok();
        }
        answer.put("productId", productId);
        return answer;
    }

    private Object accountDetail(JsonObject body) {
        String accessToken = text(body, "accessToken");
        if (accessToken.isEmpty()) {
            return unauthorized();
        }
        Deka deka = deka(accessToken);
        Map<String, Object> answer = ok();
        answer.put("balance", deka.purchasedBalance + deka.earnedBalance + deka.bonusBalance);
        answer.put("purchasedBalance", deka.purchasedBalance);
        answer.put("earnedBalance", deka.earnedBalance);
        answer.put("bonusBalance", deka.bonusBalance);
        answer.put("closed", false);
        answer.put("disabled", false);
        return answer;
    }

    /** Moves amount coins from the Deka account to the user, paid coins first, and marks the user migrated. */
    private Object exchange(JsonObject body) {
        User user = user(body);
        String accessToken = text(body, "accessToken");
        if (user == null || accessToken.isEmpty()) {
            return unauthorized();
        }
        int amount;
        try {
            amount = Integer.parseInt(text(body, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        Deka deka = deka(accessToken);
        if (amount <= 0) {
            return invalid("amount must be positive");
        }
        if (amount > deka.purchasedBalance + deka.earnedBalance + deka.bonusBalance) {
            return error(400, "purchase.insufficient", "balance is short");
        }
        int paid = Math.min(amount, deka.purchasedBalance);
        int earned = amount - paid;
        deka.purchasedBalance -= paid;
        int fromEarned = Math.min(earned, deka.earnedBalance);
        deka.earnedBalance -= fromEarned;
        deka.bonusBalance -= earned - fromEarned;
        user.purchasedBalance += paid;
        user.earnedBalance += earned;
        // The user's old coins are exchanged: the game server's /native/migrated now says so.
        GameStandIn.User player = server.game.users.get(text(body, "userToken"));
        if (player != null) {
            player.migrated = true;
        }
        Map<String, Object> answer = ok();
        answer.put("paidAmount", paid);
        answer.put("earnedAmount", earned);
        return answer;
    }
}
