// Stand-in for the payment side of the concessions server and for the gateways it hands the app to,
// served on the concessions stand-in's port (ConcessionsServer routes to it): the user's stored
// methods per gateway, the hosted card pages (FreedomPay, Bambora, Appetize), the Bypass tokenizer,
// SHIFT4 i4Go, Bambora tokenization and a Braintree client API reached through Braintree's own
// client-token configuration. No stand-in takes a payment: a valid card gets a token (kept in the
// vault so that createPaymentMethod can find the card), anything else the gateway's error.
package com.belravel.stubs;

import android.util.Base64;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Answers payment requests with prepared MockResponse objects. dispatch sends
 * /api/payment/<gateway>/methods requests to storedMethods, matches every other method-and-path
 * pair against a fixed set of configuration, tokenization and hosted-page routes, and returns null
 * for anything unmatched. Card data posted to a tokenizer or hosted form is checked by card for
 * digits, the Luhn sum, month range and expiry. A valid card is saved in the vault under a freshly
 * numbered token, nonce, transaction id or profile id, which cardOf looks up when a stored method
 * is created. The nextId counter is shared by tokens, method identifiers and access blocks, so
 * every id one instance issues is distinct; the constructor adds BRAINTREE to the caller's
 * paymentTypes list, and venuePaymentType replaces that list's contents.
 */
@SuppressWarnings("unchecked")
public final class PaymentServer {
    static final String BASE = "http://127.0.0.1:" + ConcessionsServer.PORT;
    private static final Gson GSON = new Gson();
    private static final String CARD_FORM = "<html><body><form method='post'><input name='number'><input name='month'>"
            + "<input name='year'><input type='submit' value='Save'></form><a href='https://cancel.com/'>Cancel</a></body></html>";

    /** gateway name -> the user's stored methods */
    public final Map<String, List<Map<String, Object>>> methods = new HashMap<>();
    /** token, nonce, transaction id or profile id -> the card it stands for */
    private final Map<String, Map<String, Object>> vault = new HashMap<>();
    private final List<String> accessBlocks = new ArrayList<>();
    private final List<Object> paymentTypes;
    public final Map<String, Object> bamboraConfiguration = new LinkedHashMap<>(
            Map.of("useCardIO", true, "collectCVV", true, "collectPostalCode", false, "paymentPasscode", "bambora-passcode"));
    private int nextId = 1;

    PaymentServer(List<Object> paymentTypes) {
        this.paymentTypes = paymentTypes;
        paymentTypes.add("BRAINTREE");
    }

    /** Makes the gateway the venue's (first) payment type. */
    public void venuePaymentType(String gateway) {
        paymentTypes.clear();
        paymentTypes.add(gateway);
    }

    /** Stores a card for the user as if it had been added through the gateway. */
    public Map<String, Object> storedMethod(String gateway, String number) {
        Map<String, Object> method = method(card(number, "12", "2040"));
        methods.computeIfAbsent(gateway, k -> new ArrayList<>()).add(method);
        return method;
    }

    /** The answer to a payment or gateway route, null for any other path. */
    MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath().split("\\?")[0];
        String body = request.getBody().clone().readUtf8();
        String[] segments = path.split("/");
        if (path.matches("/api/payment/\\w+/methods(/.*)?")) {
            return storedMethods(request.getMethod(), segments[3], segments.length > 5 ? segments[5] : null, body);
        }
        Map<String, String> form = form(body);
        switch (request.getMethod() + " " + path) {
            case "GET /api/payment/braintree/tokenization-key":
                String clientToken = GSON.toJson(Map.of("configUrl", BASE + "/braintree/v1/configuration", "authorizationFingerprint", "fingerprint"));
                return json(200, Map.of("tokenizationKey", Base64.encodeToString(clientToken.getBytes(), Base64.NO_WRAP)));
            case "GET /braintree/v1/configuration":
                return json(200, Map.of("clientApiUrl", BASE + "/braintree", "environment", "development", "merchantId", "belravel", "challenges", List.of("cvv")));
            case "POST /braintree/v1/payment_methods/credit_cards": {
                Map<String, Object> card = (Map<String, Object>) GSON.fromJson(body, Map.class).get("creditCard");
                Map<String, Object> valid = card((String) card.get("number"), (String) card.get("expirationMonth"), (String) card.get("expirationYear"));
                if (valid == null) {
                    return json(422, Map.of("error", Map.of("message", "Credit card is invalid")));
                }
                String number = (String) valid.get("lastFour");
                return json(201, Map.of("creditCards", List.of(Map.of("nonce", token("nonce-", valid), "type", "CreditCard",
                        "description", "ending in " + number.substring(2), "details", Map.of("cardType", valid.get("cardType"), "lastTwo", number.substring(2), "lastFour", number)))));
            }
            case "GET /api/payment/bambora/configuration":
                return json(200, bamboraConfiguration);
            case "POST /scripts/tokenization/tokens": {
                Map<String, Object> card = GSON.fromJson(body, Map.class);
                Map<String, Object> valid = card((String) card.get("number"), (String) card.get("expiry_month"), (String) card.get("expiry_year"));
                if (!("Passcode " + bamboraConfiguration.get("paymentPasscode")).equals(request.getHeader("Authorization"))) {
                    return json(401, Map.of("code", 21, "message", "Authentication failed"));
                }
                return valid == null || card.get("cvd") == null && Boolean.TRUE.equals(bamboraConfiguration.get("collectCVV"))
                        ? json(400, Map.of("code", 52, "message", "Invalid card")) : json(200, Map.of("token", token("bambora-", valid), "code", 1, "version", 1, "message", ""));
            }
            case "GET /api/payment/bypass/client-information":
                return json(200, Map.of("tokenUrl", BASE + "/bypass/", "apiKey", "bypass-key"));
            case "POST /bypass/tokens": {
                Map<String, Object> card = (Map<String, Object>) GSON.fromJson(body, Map.class).get("credit_card");
                Map<String, Object> valid = card((String) card.get("number"), (String) card.get("month"), (String) card.get("year"));
                if (!"bypass-key".equals(request.getHeader("X-API-KEY"))) {
                    return json(401, Map.of("error", "Invalid API key"));
                }
                return valid == null ? json(422, Map.of("error", "Credit card is invalid")) : json(201, Map.of("token", token("bypass-", valid)));
            }
            case "GET /api/payment/shift4/preauthorize":
                accessBlocks.add("block-" + nextId++);
                return json(200, Map.of("url", BASE + "/", "accessBlock", accessBlocks.get(accessBlocks.size() - 1)));
            case "POST /": {
                Map<String, Object> valid = card(form.get("i4go_cardnumber"), form.get("i4go_expirationmonth"), form.get("i4go_expirationyear"));
                if (!"api.jsonPostCardEntry".equals(form.get("fuseaction")) || !accessBlocks.remove(form.get("i4go_accessblock"))) {
                    return json(200, Map.of("i4go_response", "FAILURE", "i4go_responsecode", 2, "i4go_responsetext", "Invalid access block", "i4go_uniqueid", ""));
                }
                if (valid == null || !form.getOrDefault("i4go_cvv2code", "").matches("\\d{3,4}")) {
                    return json(200, Map.of("i4go_response", "FAILURE", "i4go_responsecode", 3, "i4go_responsetext", "Invalid card data", "i4go_uniqueid", ""));
                }
                return json(200, Map.of("i4go_response", "SUCCESS", "i4go_responsecode", 1, "i4go_responsetext", "", "i4go_cardtype", valid.get("cardType"),
                        "i4go_uniqueid", token("shift4-", valid), "i4go_expirationmonth", valid.get("month"), "i4go_expirationyear", valid.get("year")));
            }
            case "GET /api/payment/authorizedotnet/client-info":
                return json(200, Map.of("environment", "SANDBOX", "apiLoginID", "login-id", "publicClientKey", "client-key"));
            case "GET /api/payment/freedompay/hpp":
            case "GET /api/payment/bambora/hpp":
            case "GET /api/payment/appetize/hpp":
                return new MockResponse().setHeader("Content-Type", "text/html").setBody(CARD_FORM);
            case "POST /api/payment/freedompay/hpp":
            case "POST /api/payment/bambora/hpp":
            case "POST /api/payment/appetize/hpp":
                return hostedPage(segments[3], card(form.get("number"), form.get("month"), form.get("year")));
        }
        return null;
    }

    /** A hosted page's answer to the card form: a redirect to the app's return URL. */
    private MockResponse hostedPage(String gateway, Map<String, Object> card) {
        String location;
        if (gateway.equals("bambora")) {
            location = "http://concessions-return.example/?responseCode=" + (card == null ? "7" : "1&customerCode=" + token("profile-", card));
        } else if (card == null) {
            location = "https://fail.com/";
        } else if (gateway.equals("appetize")) {
            methods.computeIfAbsent("APPETIZE", k -> new ArrayList<>()).add(method(card));
            location = "https://success.com/";
        } else {
            location = "https://success.com/?transid=" + token("trans-", card);
        }
        return new MockResponse().setResponseCode(302).setHeader("Location", location);
    }

    private MockResponse storedMethods(String verb, String gateway, String id, String body) {
        List<Map<String, Object>> list = methods.computeIfAbsent(gateway, k -> new ArrayList<>());
        Map<String, Object> request = body.isEmpty() ? new HashMap<>() : GSON.fromJson(body, Map.class);
        Map<String, Object> found = null;
        for (Map<String, Object> method : list) {
            found = method.get("identifier").equals(id) ? method : found;
        }
        switch (verb) {
            case "GET":
                return json(200, Map.of("paymentMethods", list, "extraData", Map.of("bypass", Map.of("storedValueManualEntryTypes",
                        gateway.equals("BYPASS") ? List.of(Map.of("systemIdentifier", 7, "name", "Gift Card")) : List.of()))));
            case "POST":
                Map<String, Object> card = cardOf(gateway, request);
                if (card == null) {
                    return json(200, Map.of("successful", false, "status", "ERROR", "title", "Payment method", "message", "The card could not be added."));
                }
                list.add(method(card));
                return json(200, Map.of("successful", true, "status", "OK"));
            case "PUT":
                if (found != null) {
                    for (Map<String, Object> method : list) {
                        method.put("isDefault", Boolean.TRUE.equals(request.get("isDefault")) ? method == found : method.get("isDefault"));
                    }
                    found.put("nickname", request.get("nickname"));
                }
                break;
            default:
                list.remove(found);
        }
        return found == null ? json(400, Map.of("successful", false, "status", "ERROR", "title", "Payment method", "message", "Unknown payment method"))
                : json(200, Map.of("successful", true, "status", "OK"));
    }

    /** The card a createPaymentMethod request stands for, by its gateway's fields; null if none. */
    private Map<String, Object> cardOf(String gateway, Map<String, Object> request) {
        switch (gateway) {
            case "BRAINTREE":
                return vault.get(request.get("braintreePaymentMethodNonce"));
            case "SHIFT4":
                return vault.get(request.get("shift4Token"));
            case "FREEDOMPAY":
                return vault.get(request.get("transactionId"));
            case "BAMBORA":
                return vault.get(request.containsKey("bamboraProfileID") ? request.get("bamboraProfileID") : request.get("bamboraToken"));
            case "AUTHORIZEDOTNET": {
                String[] data = new String(Base64.decode((String) request.getOrDefault("authorizeNETToken", ""), Base64.DEFAULT)).split("[:/]");
                return data.length == 4 ? Map.of("cardType", "Card", "lastFour", data[0], "expiration", data[1] + "/" + data[2]) : null;
            }
            case "BYPASS":
                if (request.containsKey("bypassStoredValueCardNumber")) {
                    String number = (String) request.get("bypassStoredValueCardNumber");
                    return Double.valueOf(7).equals(request.get("bypassStoredValueSystemIdentifier")) && number.matches("\\d{4,}")
                            ? Map.of("cardType", "Gift Card", "lastFour", number.substring(number.length() - 4)) : null;
                }
                return vault.get(request.get("bypassToken"));
            default:
                return null;
        }
    }

    private String token(String prefix, Map<String, Object> card) {
        String token = prefix + nextId++;
        vault.put(token, card);
        return token;
    }

    private Map<String, Object> method(Map<String, Object> card) {
        Map<String, Object> method = new LinkedHashMap<>(card);
        method.put("identifier", "method-" + nextId++);
        method.put("isDefault", false);
        return method;
    }

    /** A valid, unexpired card (Luhn checked; 2- or 4-digit year), or null. */
    static Map<String, Object> card(String number, String month, String year) {
        if (number == null || month == null || year == null || !number.matches("\\d{12,19}") || !month.matches("\\d{1,2}") || !year.matches("\\d{2}|\\d{4}")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = (number.charAt(number.length() - 1 - i) - '0') * (i % 2 + 1);
            sum += digit > 9 ? digit - 9 : digit;
        }
        int m = Integer.parseInt(month);
        int y = Integer.parseInt(year) + (year.length() == 2 ? 2000 : 0);
        Calendar now = Calendar.getInstance();
        if (sum % 10 != 0 || m < 1 || m > 12 || y * 12 + m <= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH)) {
            return null;
        }
        String type = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : number.startsWith("3") ? "American Express" : "Discover";
        return new LinkedHashMap<>(Map.of("cardType", type, "lastFour", number.substring(number.length() - 4),
                "expiration", String.format("%02d/%d", m, y), "month", m, "year", y));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1]) : "");
        }
        return form;
    }

    private static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(GSON.toJson(body));
    }
}
