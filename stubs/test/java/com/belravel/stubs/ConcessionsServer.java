// Stand-in for the concessions REST server (the API the concessions SDK's DataManager calls), on
// http://127.0.0.1:18081/api. It holds the venue, seats, vendors, menus, the cart, past orders,
// feedback and users' tokens in memory and does the work: cart totals and discount codes, order
// states, cancel, retry and reorder, seat and authentication checks. Errors answer like the server:
// 400 with a GenericResponse body, 401 with the authentication it requires.
package com.belravel.stubs;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@SuppressWarnings("unchecked")
public final class ConcessionsServer extends Dispatcher {
    public static final int PORT = 18081;
    private static final Gson GSON = new Gson();
    private static final List<Object> ID_COLLECTIONS = l("vendors", "cart-line-items", "orders", "vendor-orders", "auth-systems");
    private static MockWebServer sServer;
    private static ConcessionsServer sState;

    private final Map<String, Object> venue = m("name", "Belravel Arena", "priceSymbol", "$",
            "paymentTypes", new ArrayList<>(), "deliveryTypes", l("PICKUP", "DELIVERY"));
    public final PaymentServer payments = new PaymentServer((List<Object>) venue.get("paymentTypes"));
    private final List<Map<String, Object>> vendors = new ArrayList<>();
    private final Map<String, Map<String, Object>> menus = new HashMap<>();
    /** menu item uuid -> {item, vendor, parent} */
    private final Map<String, Map<String, Object>> menuItems = new HashMap<>();
    private final Map<String, Double> discountCodes = m2("SAVE10", 0.10, "HALF", 0.5);
    private final Map<String, Object> system = m("uuid", "system-1", "types", l("LOCATION", "NAME", "EMAIL", "PHONE_NUMBER"),
            "parameters", m("locationSystemParameters", m("subtitle", "Where are you sitting?"),
                    "phoneNumberParameters", m("subtitle", "For order updates")));
    private final Map<String, Object> rootLocation;
    private final Map<String, Map<String, Object>> seats = new HashMap<>();
    private final List<String> tokens = new ArrayList<>();
    public final List<Map<String, Object>> orders = new ArrayList<>();
    public final Map<String, Object> feedback = new HashMap<>();
    public Map<String, Object> cart;
    public Map<String, Object> defaultSeat;
    public String pushToken;
    public boolean authenticationRequired;
    public boolean paymentRequired;
    private int nextId = 1000;

    private ConcessionsServer() {
        vendor("vendor-tacos", "Taco Stand", "Section 101", false, l("Mexican", "Snacks"),
                section("Tacos", item("taco", "Taco", 4.5, "", item("cheese", "Cheese", 0.5, "default"),
                        item("salsa", "Salsa", 0.0, ""), item("notes", "Notes", 0.0, "string")),
                        item("nachos", "Nachos", 6.0, "")),
                section("Drinks", item("soda", "Soda", 3.0, "")));
        vendor("vendor-pizza", "Pizza Place", "Section 204", true, l("Pizza"),
                section("Pizzas", item("slice", "Slice", 5.0, "single", item("plain", "Plain", 0.0, "default"),
                        item("pepperoni", "Pepperoni", 1.0, ""))),
                section("Sides", item("knots", "Garlic Knots", 4.0, "")));
        vendor("vendor-bar", "Brew Bar", "Concourse B", false, l("Drinks"),
                section("Beers", item("lager", "Lager", 8.0, "")));
        List<Object> sections = new ArrayList<>();
        for (String section : new String[]{"101", "102"}) {
            List<Object> rows = new ArrayList<>();
            for (String row : new String[]{"A", "B"}) {
                List<Object> rowSeats = new ArrayList<>();
                for (String seat : new String[]{"1", "2"}) {
                    Map<String, Object> location = m("uuid", section + row + seat, "name", seat);
                    seats.put(section + row + seat, location);
                    rowSeats.add(location);
                }
                rows.add(m("uuid", section + row, "name", row, "childLocations", rowSeats));
            }
            sections.add(m("uuid", section, "name", section, "childLocations", rows));
        }
        rootLocation = m("uuid", "arena", "name", "Arena", "childLocations", sections);
        Map<String, Object> failed = newOrder();
        failed.put("lineItems", l(lineItem("nachos")));
        failed.put("status", "PAYMENT_FAILED");
        orders.add(failed);
    }

    public static synchronized ConcessionsServer start() {
        sState = new ConcessionsServer();
        // the port is shared with other test runs on this machine: wait for it up to a minute
        for (int attempt = 0; sServer == null; attempt++) {
            try {
                MockWebServer server = new MockWebServer();
                server.setDispatcher(new Dispatcher() {
                    @Override
                    public MockResponse dispatch(RecordedRequest request) {
                        return sState.dispatch(request);
                    }
                });
                server.start(InetAddress.getByName("127.0.0.1"), PORT);
                sServer = server;
            } catch (IOException e) {
                if (attempt == 60) {
                    throw new IllegalStateException(e);
                }
                sleep();
            }
        }
        return sState;
    }

    private static void sleep() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized void stop() throws IOException {
        if (sServer != null) {
            sServer.shutdown();
            sServer = null;
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        MockResponse payment = payments.dispatch(request);
        if (payment != null) {
            return payment;
        }
        String[] segments = request.getPath().replaceFirst("^/api/", "").split("\\?")[0]
                .replace("cart/line-items", "cart-line-items").replace("auth/systems", "auth-systems").split("/");
        boolean collection = ID_COLLECTIONS.contains(segments[0]);
        String route = request.getMethod() + " " + segments[0] + (segments.length > 1 ? "/" + (collection ? "*" : segments[1]) : "")
                + (segments.length > 2 ? "/" + segments[2] : "") + (segments.length > 3 ? "/*" : "");
        Map<String, Object> body = request.getBodySize() > 0 ? GSON.fromJson(request.getBody().readUtf8(), Map.class) : new HashMap<>();
        String id = segments.length > 1 ? segments[1] : null;
        switch (route) {
            case "PUT user/push-token":
                pushToken = (String) body.get("pushToken");
                return ok();
            case "GET cart":
                return json(200, m("confirmationMessage", "Your order goes to the vendors now.", "venue", venue,
                        "orders", cart == null ? l() : l(orderJson(cart))));
            case "GET vendors":
                List<Object> categories = new ArrayList<>();
                for (String name : new String[]{"Mexican", "Pizza", "Drinks", "Snacks"}) {
                    categories.add(m("name", name));
                }
                return json(200, m("venue", venue, "vendors", vendors, "filterCategories", categories));
            case "GET vendors/*/menu":
                return menus.containsKey(id) ? json(200, menus.get(id)) : error("Unknown vendor", id);
            case "GET images/vendor.png":
                return image();
            case "GET menu/default":
                return json(200, menus.get("vendor-bar"));
            case "POST cart/items": {
                Map<String, Object> lineItem = lineItem((String) body.get("menuItemUUID"));
                if (lineItem == null) {
                    return error("Unknown item", "The item is not on the menu.");
                }
                for (Map<String, Object> child : (List<Map<String, Object>>) body.getOrDefault("childItems", l())) {
                    ((List<Object>) lineItem.get("childLineItems")).add(lineItem((String) child.get("menuItemUUID")));
                }
                if (cart == null) {
                    cart = newOrder();
                }
                ((List<Object>) cart.get("lineItems")).add(lineItem);
                return ok();
            }
            case "POST cart-line-items/*/items": {
                Map<String, Object> parent = findLineItem(id);
                Map<String, Object> child = lineItem((String) body.get("menuItemUUID"));
                if (parent == null || child == null) {
                    return error("Unknown item", "The item is not in the cart.");
                }
                List<Map<String, Object>> children = (List<Map<String, Object>>) parent.get("childLineItems");
                if ("single".equals(menuItems.get(parent.get("menuItemUUID")).get("flags"))) {
                    children.clear();
                }
                children.add(child);
                return ok();
            }
            case "DELETE cart-line-items/*":
                return removeLineItem(cart == null ? null : (List<Map<String, Object>>) cart.get("lineItems"), id) ? ok()
                        : error("Unknown item", "The item is not in the cart.");
            case "PUT cart-line-items/*": {
                Map<String, Object> lineItem = findLineItem(id);
                if (lineItem == null) {
                    return error("Unknown item", "The item is not in the cart.");
                }
                lineItem.put("stringCustomizations", body.get("stringCustomizations"));
                return ok();
            }
            case "POST orders/*/discount-codes": {
                String code = (String) ((List<Object>) body.get("discountCodes")).get(0);
                if (cart == null || !id.equals(cart.get("uuid")) || !discountCodes.containsKey(code)) {
                    return error("Invalid code", "The code " + code + " is not valid.");
                }
                ((List<Object>) cart.get("discountCodes")).add(code);
                return ok();
            }
            case "DELETE orders/*/discount-codes/*":
                return cart != null && ((List<Object>) cart.get("discountCodes")).remove(segments[3]) ? ok()
                        : error("Invalid code", "The code is not applied.");
            case "POST orders/*/submit":
                return submit(id, body, request.getHeader("Authorization"));
            case "GET orders":
                List<Object> past = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    past.add(orderJson(orders.get(i)));
                }
                return json(200, m("venue", venue, "orders", past));
        }
        return dispatchMore(route, id, body);
    }

    private MockResponse dispatchMore(String route, String id, Map<String, Object> body) {
        Map<String, Object> order = findOrder(id);
        switch (route) {
            case "POST orders/*/cancel":
                if (order == null || !"SUBMITTED".equals(order.get("status"))) {
                    return error("Cannot cancel", "The order is already being prepared.");
                }
                order.put("status", "CANCELLED");
                return ok();
            case "POST orders/*/feedback":
                if (order == null) {
                    return error("Unknown order", id);
                }
                feedback.put(id, body);
                return ok();
            case "POST vendor-orders/*/reorder":
                for (Map<String, Object> past : orders) {
                    for (Map<String, Object> vendorOrder : vendorOrders(past)) {
                        if (vendorOrder.get("uuid").equals(id)) {
                            if (cart == null) {
                                cart = newOrder();
                            }
                            for (Map<String, Object> lineItem : (List<Map<String, Object>>) vendorOrder.get("lineItems")) {
                                ((List<Object>) cart.get("lineItems")).add(copy(lineItem));
                            }
                            return ok();
                        }
                    }
                }
                return error("Unknown order", id);
            case "GET venue/locations":
                return json(200, m("message", "Choose your seat", "headers", l("Section", "Row", "Seat"), "rootLocation", rootLocation));
            case "GET user/profile":
                return json(200, m("defaultSeatLocation", defaultSeat));
            case "PUT user/default-location":
                if (!seats.containsKey(body.get("locationUUID"))) {
                    return json(200, m("successful", false, "status", "Choose a seat"));
                }
                defaultSeat = seats.get(body.get("locationUUID"));
                return ok();
            case "POST auth-systems/*":
                if (!system.get("uuid").equals(id) || isEmpty(body.get("name")) || !seats.containsKey(body.get("locationUUID"))) {
                    return json(200, m("successful", false, "status", "Name and seat required"));
                }
                tokens.add("token-" + nextId);
                return json(200, m("successful", true, "status", "OK", "token", "token-" + nextId++));
            default:
                if (route.equals("GET orders/*") && order != null) {
                    return json(200, m("venue", venue, "orders", l(orderJson(order))));
                }
                return json(500, m("successful", false, "status", "ERROR", "title", "Server error", "message", "No route " + route));
        }
    }

    private MockResponse submit(String id, Map<String, Object> body, String authorization) {
        Map<String, Object> order = cart != null && id.equals(cart.get("uuid")) ? cart : findOrder(id);
        if (order == null || !(order == cart || "PAYMENT_FAILED".equals(order.get("status")))) {
            return error("Cannot submit", "The order cannot be submitted.");
        }
        if (authenticationRequired && (authorization == null || !tokens.contains(authorization.replace("Bearer ", "")))) {
            return json(401, m("requiredAuthenticationType", "SYSTEM", "systems", l(system)));
        }
        if (paymentRequired && body.get("payment") == null) {
            return error("Payment required", "Add a payment method to place this order.");
        }
        order.put("status", "SUBMITTED");
        order.put("tip", body.get("tipAmount") == null ? 0.0 : body.get("tipAmount"));
        order.put("deliveryType", body.get("deliveryType"));
        order.put("payment", body.get("payment"));
        if (order == cart) {
            orders.add(cart);
            cart = null;
        }
        return json(200, m("successful", true, "status", "OK", "action", "NAVIGATE_ORDERS_PAGE"));
    }

    private Map<String, Object> orderJson(Map<String, Object> order) {
        double subtotal = 0;
        List<Map<String, Object>> lineItems = (List<Map<String, Object>>) order.get("lineItems");
        for (Map<String, Object> lineItem : lineItems) {
            subtotal += (Double) lineItem.get("price");
            for (Map<String, Object> child : (List<Map<String, Object>>) lineItem.get("childLineItems")) {
                subtotal += (Double) child.get("price");
            }
        }
        double discount = 0;
        for (Object code : (List<Object>) order.get("discountCodes")) {
            discount += subtotal * discountCodes.get(code);
        }
        String status = (String) order.get("status");
        Map<String, Object> json = new LinkedHashMap<>(order);
        json.putAll(m("subtotal", subtotal, "discount", discount, "total", Math.max(0, subtotal - discount),
                "paymentRequired", paymentRequired, "discountsEnabled", true,
                "active", "OPEN".equals(status) || "SUBMITTED".equals(status),
                "cancelable", "SUBMITTED".equals(status), "retryable", "PAYMENT_FAILED".equals(status),
                "statusMessage", status.charAt(0) + status.substring(1).toLowerCase().replace('_', ' '),
                "vendorOrders", vendorOrders(order),
                "tipping", m("title", "Add a tip", "allowsCustom", true, "customAmountPrompt", "Tip amount",
                        "presets", l(m("name", "Small", "amount", 1.0), m("name", "Large", "amount", 2.5)))));
        return json;
    }

    /** The order's line items grouped by vendor, in a stable order with stable uuids. */
    private List<Map<String, Object>> vendorOrders(Map<String, Object> order) {
        Map<String, Map<String, Object>> byVendor = new LinkedHashMap<>();
        for (Map<String, Object> lineItem : (List<Map<String, Object>>) order.get("lineItems")) {
            Map<String, Object> vendor = (Map<String, Object>) menuItems.get(lineItem.get("menuItemUUID")).get("vendor");
            byVendor.computeIfAbsent((String) vendor.get("uuid"), k -> m("uuid", order.get("uuid") + "-" + k,
                    "vendor", vendor, "statusMessage", "SUBMITTED".equals(order.get("status")) ? "Preparing" : order.get("status"),
                    "lineItems", new ArrayList<>()));
            ((List<Object>) byVendor.get(vendor.get("uuid")).get("lineItems")).add(lineItem);
        }
        return new ArrayList<>(byVendor.values());
    }

    private Map<String, Object> newOrder() {
        String uuid = "order-" + nextId++;
        return m("uuid", uuid, "name", "Order " + uuid.substring(6), "status", "OPEN",
                "lineItems", new ArrayList<>(), "discountCodes", new ArrayList<>());
    }

    private Map<String, Object> lineItem(String menuItemUUID) {
        Map<String, Object> entry = menuItems.get(menuItemUUID);
        if (entry == null) {
            return null;
        }
        Map<String, Object> product = (Map<String, Object>) ((Map<String, Object>) entry.get("item")).get("product");
        return m("uuid", "line-" + nextId++, "menuItemUUID", menuItemUUID, "name", product.get("name"), "quantity", 1,
                "price", product.get("price"), "childLineItems", new ArrayList<>(), "stringCustomizations", new ArrayList<>());
    }

    private Map<String, Object> copy(Map<String, Object> lineItem) {
        Map<String, Object> copy = lineItem((String) lineItem.get("menuItemUUID"));
        for (Map<String, Object> child : (List<Map<String, Object>>) lineItem.get("childLineItems")) {
            ((List<Object>) copy.get("childLineItems")).add(copy(child));
        }
        return copy;
    }

    private Map<String, Object> findLineItem(String uuid) {
        if (cart != null) {
            for (Map<String, Object> lineItem : (List<Map<String, Object>>) cart.get("lineItems")) {
                if (lineItem.get("uuid").equals(uuid)) {
                    return lineItem;
                }
            }
        }
        return null;
    }

    /** Removes a line item, or a customisation of one, from the cart; an emptied cart is dropped. */
    private boolean removeLineItem(List<Map<String, Object>> lineItems, String uuid) {
        if (lineItems == null) {
            return false;
        }
        for (Map<String, Object> lineItem : lineItems) {
            if (lineItem.get("uuid").equals(uuid)) {
                lineItems.remove(lineItem);
                if (cart != null && ((List<Object>) cart.get("lineItems")).isEmpty()) {
                    cart = null;
                }
                return true;
            }
            if (removeLineItem((List<Map<String, Object>>) lineItem.get("childLineItems"), uuid)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> findOrder(String uuid) {
        for (Map<String, Object> order : orders) {
            if (order.get("uuid").equals(uuid)) {
                return order;
            }
        }
        return null;
    }

    private void vendor(String uuid, String name, String location, boolean collapsible, List<Object> categories, Map<String, Object>... sections) {
        List<Object> categoryList = new ArrayList<>();
        for (Object category : categories) {
            categoryList.add(m("name", category));
        }
        Map<String, Object> vendor = m("uuid", uuid, "name", name, "location", location, "categories", categoryList,
                "imageURL", "http://127.0.0.1:" + PORT + "/api/images/vendor.png");
        vendors.add(vendor);
        menus.put(uuid, m("vendor", vendor, "displayOptions", m("sectionsCollapsible", collapsible), "sections", l((Object[]) sections)));
        for (Map<String, Object> section : sections) {
            for (Object item : (List<Object>) section.get("items")) {
                index((Map<String, Object>) item, vendor);
            }
        }
    }

    private void index(Map<String, Object> item, Map<String, Object> vendor) {
        menuItems.put((String) item.get("uuid"), m("item", item, "vendor", vendor, "flags", item.remove("flags")));
        for (Object child : (List<Object>) item.get("childItems")) {
            index((Map<String, Object>) child, vendor);
        }
    }

    private Map<String, Object> section(String name, Map<String, Object>... items) {
        return m("uuid", "section-" + name, "name", name, "items", l((Object[]) items));
    }

    /** flags: "default" (added with its parent), "single" (one child at a time), "string" (free text). */
    private static Map<String, Object> item(String uuid, String name, double price, String flags, Map<String, Object>... children) {
        return m("uuid", uuid, "isDefault", flags.equals("default"), "singleChoice", flags.equals("single"),
                "stringCustomization", flags.equals("string"), "flags", flags, "childItems", l((Object[]) children),
                "product", m("name", name, "price", price));
    }

    /** A plain placeholder picture: one solid square. */
    private static MockResponse image() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new java.awt.Color(0x0D3B66));
        graphics.fillRect(0, 0, 16, 16);
        okio.Buffer png = new okio.Buffer();
        try {
            javax.imageio.ImageIO.write(image, "png", png.outputStream());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(png);
    }

    private static MockResponse ok() {
        return json(200, m("successful", true, "status", "OK"));
    }

    private static MockResponse error(String title, String message) {
        return json(400, m("successful", false, "status", "ERROR", "title", title, "message", message));
    }

    private static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(GSON.toJson(body));
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    private static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Double> m2(String k1, double v1, String k2, double v2) {
        Map<String, Double> map = new HashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    private static List<Object> l(Object... values) {
        return new ArrayList<>(java.util.Arrays.asList(values));
    }
}
