/*
 * Wraps one Retrofit service for the concessions REST API: each public method builds a request (a
 * path value, a typed request object or a small map made by body), passes the resulting Single
 * through call, and returns it unsubscribed, so nothing is sent until a caller subscribes. An
 * OkHttp interceptor adds the headers from buildWebViewDefaultHeadersMap to each request as it is
 * sent, reading the current ConcessionsSDK values each time. Errors reach the subscriber unchanged
 * after call has posted its NetworkEvent through post, which hops to the main thread.
 */
package com.belravel.concessions.core.data;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.core.data.event.NetworkEvent;
import com.belravel.concessions.core.data.model.AddItem;
import com.belravel.concessions.core.data.model.PaymentMethod;
import com.belravel.concessions.core.data.model.PaymentObject;
import com.belravel.concessions.core.data.model.StringCustomization;
import com.belravel.concessions.core.data.model.request.DiscountCodesRequest;
import com.belravel.concessions.core.data.model.request.PaymentMethodRequest;
import com.belravel.concessions.core.data.model.request.SubmitOrderFeedbackRequest;
import com.belravel.concessions.core.data.model.response.AuthenticateWithSystemResponse;
import com.belravel.concessions.core.data.model.response.AuthenticationRequiredResponse;
import com.belravel.concessions.core.data.model.response.AuthorizeNETClientInfoResponse;
import com.belravel.concessions.core.data.model.response.BamboraConfigurationResponse;
import com.belravel.concessions.core.data.model.response.BypassClientInformationResponse;
import com.belravel.concessions.core.data.model.response.CartResponse;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.core.data.model.response.MenuForVendorResponse;
import com.belravel.concessions.core.data.model.response.PaymentMethodsResponse;
import com.belravel.concessions.core.data.model.response.Shift4PreauthorizeResponse;
import com.belravel.concessions.core.data.model.response.TokenizationKeyResponse;
import com.belravel.concessions.core.data.model.response.UserProfileResponse;
import com.belravel.concessions.core.data.model.response.VendorsResponse;
import com.belravel.concessions.core.data.model.response.VenueLocationsResponse;
import com.belravel.concessions.core.util.RxBus;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * REST client of the concessions server. Every call returns a Single; a failed call posts a
 * {@link NetworkEvent} (HTTP code and raw body, or 0 without a response) on the SDK's RxBus, from
 * the main thread, and errors the Single.
 */
public class DataManager {
    /**
     * Sent on every request as X-Sdk-Version.
     */
    public static final String SDK_VERSION = "2.8.0";

    private final String mBaseURL;
    private final Api mApi;

    public DataManager(String baseURL) {
        mBaseURL = baseURL;
        // The interceptor runs for each request, so a ticket or token set after construction is
        // picked up by the next request without rebuilding the client.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                for (Map.Entry<String, String> header : buildWebViewDefaultHeadersMap().entrySet()) {
                    // header() replaces any value the request already had under that name instead
                    // of adding a second one.
                    builder.header(header.getKey(), header.getValue());
                }
                return chain.proceed(builder.build());
            }
        }).build();
        mApi = new Retrofit.Builder().baseUrl(baseURL + "/").client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(Api.class);
    }

    /**
     * The headers of every request, also sent by the SDK's web views.
     */
    public static Map<String, String> buildWebViewDefaultHeadersMap() {
        // Builds a fresh map on each call from the SDK's current settings, so callers may change
        // the returned map freely.
        ConcessionsSDK sdk = ConcessionsSDK.getInstance();
        Map<String, String> headers = new HashMap<>();
        // Null settings are left out rather than sent empty; with only a token "abc" set, the map
        // holds Authorization: Bearer abc plus X-Platform and X-Sdk-Version.
        putIfSet(headers, "X-Api-Key", sdk.getApiKey());
        putIfSet(headers, "X-Venue-Id", sdk.getVenueId());
        putIfSet(headers, "X-SSO-Ticket", sdk.getBelraVelSSOTicket());
        putIfSet(headers, "Authorization", sdk.getBelraVelToken() != null ? "Bearer " + sdk.getBelraVelToken() : null);
        headers.put("X-Platform", "Android");
        headers.put("X-Sdk-Version", SDK_VERSION);
        return headers;
    }

    private static void putIfSet(Map<String, String> headers, String name, String value) {
        // Only null is skipped; an empty string is still sent as an empty header value.
        if (value != null) {
            headers.put(name, value);
        }
    }

    public String getBaseURL() {
        return mBaseURL;
    }

    public Single<GenericResponse> updateUserPushToken(String pushToken) {
        // Sends the JSON object {"pushToken": <token>} via PUT user/push-token.
        return call(mApi.updateUserPushToken(body("pushToken", pushToken)));
    }

    public Single<CartResponse> getCart() {
        return call(mApi.getCart());
    }

    public Single<VendorsResponse> getVendors() {
        return call(mApi.getVendors());
    }

    public Single<MenuForVendorResponse> getMenuForVendor(String vendorUUID) {
        return call(mApi.getMenuForVendor(vendorUUID));
    }

    public Single<MenuForVendorResponse> getDefaultMenu() {
        return call(mApi.getDefaultMenu());
    }

    public Single<GenericResponse> addItem(String vendorUUID, String menuItemUUID, List<AddItem> defaultChildItems) {
        Map<String, Object> body = body("vendorUUID", vendorUUID, "menuItemUUID", menuItemUUID);
        // A new top-level item is always added with quantity 1; the default child items go along
        // in the same request.
        body.put("quantity", 1);
        body.put("childItems", defaultChildItems);
        return call(mApi.addItem(body));
    }

    /**
     * This overload differs from the other addItem only in the type of its third argument, so a
     * call with a literal null there is ambiguous and does not compile without a cast. No quantity
     * is sent for a child item.
     */
    public Single<GenericResponse> addItem(String vendorUUID, String menuItemUUID, String parentLineItemUUID) {
        return call(mApi.addChildItem(parentLineItemUUID, body("vendorUUID", vendorUUID, "menuItemUUID", menuItemUUID)));
    }

    public Single<GenericResponse> removeLineItem(String lineItemUUID) {
        return call(mApi.removeLineItem(lineItemUUID));
    }

    public Single<GenericResponse> updateLineItemDetails(String lineItemUUID, List<StringCustomization> stringCustomizations) {
        Map<String, Object> body = new HashMap<>();
        body.put("stringCustomizations", stringCustomizations);
        return call(mApi.updateLineItemDetails(lineItemUUID, body));
    }

    public Single<GenericResponse> applyDiscountCode(String orderUUID, DiscountCodesRequest request) {
        return call(mApi.applyDiscountCode(orderUUID, request));
    }

    public Single<GenericResponse> removeDiscountCode(String orderUUID, String code) {
        // The code goes into the URL path, and Retrofit percent-encodes it, so a code with a slash
        // or space still fills a single segment.
        return call(mApi.removeDiscountCode(orderUUID, code));
    }

    public Single<GenericResponse> submitOrder(String orderUUID, PaymentObject payment, String deliveryType, Float tip) {
        // tip is a boxed Float and may be null; payment and tip are added after the map is built
        // because body takes string values only.
        Map<String, Object> body = body("deliveryType", deliveryType);
        body.put("payment", payment);
        body.put("tipAmount", tip);
        return call(mApi.submitOrder(orderUUID, body));
    }

    public Single<CartResponse> getPastOrders() {
        return call(mApi.getPastOrders());
    }

    /**
     * orderId fills the same {uuid} slot as the other order calls, and the answer is a
     * CartResponse, the type getPastOrders also returns.
     */
    public Single<CartResponse> getOrderDetail(String orderId) {
        return call(mApi.getOrderDetail(orderId));
    }

    public Single<GenericResponse> cancelOrder(String orderUUID) {
        return call(mApi.cancelOrder(orderUUID));
    }

    public Single<GenericResponse> reorderVendorOrder(String vendorOrderUUID) {
        return call(mApi.reorderVendorOrder(vendorOrderUUID));
    }

    public Single<GenericResponse> submitOrderFeedback(String orderReceipt, SubmitOrderFeedbackRequest request) {
        // The order is addressed by its receipt string, not its UUID.
        return call(mApi.submitOrderFeedback(orderReceipt, request));
    }

    public Single<VenueLocationsResponse> getVenueLocations() {
        return call(mApi.getVenueLocations());
    }

    public Single<UserProfileResponse> getUserProfile() {
        return call(mApi.getUserProfile());
    }

    public Single<GenericResponse> updateUserDefaultLocation(String locationUUID) {
        return call(mApi.updateUserDefaultLocation(body("locationUUID", locationUUID)));
    }

    public Single<AuthenticateWithSystemResponse> authenticateWithSystem(String systemUUID, String locationUUID, String name, String email, String phoneNumber) {
        return call(mApi.authenticateWithSystem(systemUUID,
                body("locationUUID", locationUUID, "name", name, "email", email, "phoneNumber", phoneNumber)));
    }

    public Single<PaymentMethodsResponse> getPaymentMethodTokens(String paymentMethodName) {
        // paymentMethodName fills the {method} path segment, e.g. "card" requests
        // payment/card/methods; the same name addresses create, update and delete.
        return call(mApi.getPaymentMethodTokens(paymentMethodName));
    }

    public Single<GenericResponse> createPaymentMethod(String paymentMethodName, PaymentMethodRequest request) {
        return call(mApi.createPaymentMethod(paymentMethodName, request));
    }

    public Single<GenericResponse> updatePaymentMethod(String paymentMethodName, String identifier, PaymentMethod paymentMethod) {
        // The PaymentMethod object itself is the PUT body, and identifier names the stored method
        // in the path.
        return call(mApi.updatePaymentMethod(paymentMethodName, identifier, paymentMethod));
    }

    public Single<GenericResponse> deletePaymentMethod(String paymentMethodName, String identifier) {
        return call(mApi.deletePaymentMethod(paymentMethodName, identifier));
    }

    /**
     * This and the next four provider calls use fixed paths and take no arguments; each returns
     * its own response type.
     */
    public Single<TokenizationKeyResponse> getBraintreeTokenizationKey() {
        return call(mApi.getBraintreeTokenizationKey());
    }

    public Single<BamboraConfigurationResponse> getBamboraConfiguration() {
        return call(mApi.getBamboraConfiguration());
    }

    public Single<BypassClientInformationResponse> getBypassClientInformation() {
        return call(mApi.getBypassClientInformation());
    }

    public Single<Shift4PreauthorizeResponse> getShift4PreAuthorization() {
        return call(mApi.getShift4PreAuthorization());
    }

    public Single<AuthorizeNETClientInfoResponse> getAuthorizeNETClientInfo() {
        return call(mApi.getAuthorizeNETClientInfo());
    }

    /**
     * Turns alternating key and value arguments into a map: body("a", "1", "b", "2") gives {a=1,
     * b=2}. The count must be even, since an odd one reads past the end and throws
     * ArrayIndexOutOfBoundsException before any request exists; a repeated key keeps its last
     * value.
     */
    private static Map<String, Object> body(String... keysAndValues) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    /**
     * Posts a NetworkEvent for a failed call; 401/403 bodies are read as the authentication they
     * require.
     */
    private static <T> Single<T> call(Single<T> single) {
        // doOnError runs its consumer as a side effect and then passes the same error on, so
        // subscribers still see the original Throwable; if the consumer itself throws, RxJava 2
        // delivers a CompositeException of both instead.
        return single.doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Anything that is not an HTTP status error, such as an IOException from a dropped
                // connection or a parse failure, is reported with code 0 and its message, which
                // may be null.
                if (!(throwable instanceof HttpException)) {
                    post(new NetworkEvent(0, throwable.getMessage()));
                    return;
                }
                HttpException exception = (HttpException) throwable;
                retrofit2.Response<?> response = exception.response();
                // string() reads and closes the error body, so it can be read only once;
                // subscribers must take the body from the NetworkEvent, not from the exception.
                String body = response != null && response.errorBody() != null ? response.errorBody().string() : null;
                AuthenticationRequiredResponse authentication = null;
                // Other codes, or a missing error body, leave authentication null.
                if (body != null && (exception.code() == NetworkEvent.UNAUTHORIZED || exception.code() == NetworkEvent.FORBIDDEN)) {
                    try {
                        // A new Gson with default settings is used; a body that is JSON but lacks
                        // the expected fields still yields an object, with those fields unset.
                        authentication = new Gson().fromJson(body, AuthenticationRequiredResponse.class);
                    } catch (RuntimeException ignored) {
                        // not the authentication answer: the event carries the raw body only
                    }
                }
                // For example a 404 with body "{}" posts code 404, body "{}" and null
                // authentication.
                post(new NetworkEvent(exception.code(), body, authentication));
            }
        });
    }

    /**
     * Posts on the main thread, after the launch that may have sent the request, so that the screen
     * that registers in onResume gets the event.
     */
    private static void post(final NetworkEvent event) {
        // scheduleDirect queues the Runnable on the main looper even when called from the main
        // thread, so delivery always waits until the current main-thread work has finished.
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                // This RxBus is the SDK's own class from core.util, imported above, not the
                // common-library RxBus.
                RxBus.getInstance().post(event);
            }
        });
    }

    /**
     * Retrofit builds the implementation in the constructor; paths carry no leading slash so they
     * append to the base URL's path, whereas a leading slash would resolve from the host root.
     */
    private interface Api {
        @PUT("user/push-token")
        Single<GenericResponse> updateUserPushToken(@Body Map<String, Object> body);

        @GET("cart")
        Single<CartResponse> getCart();

        @GET("vendors")
        Single<VendorsResponse> getVendors();

        @GET("vendors/{vendorUUID}/menu")
        Single<MenuForVendorResponse> getMenuForVendor(@Path("vendorUUID") String vendorUUID);

        @GET("menu/default")
        Single<MenuForVendorResponse> getDefaultMenu();

        @POST("cart/items")
        Single<GenericResponse> addItem(@Body Map<String, Object> body);

        /**
         * The {uuid} here is the parent line item that receives the child item, unlike the plain
         * cart/items path of a top-level add.
         */
        @POST("cart/line-items/{uuid}/items")
        Single<GenericResponse> addChildItem(@Path("uuid") String parentLineItemUUID, @Body Map<String, Object> body);

        @DELETE("cart/line-items/{uuid}")
        Single<GenericResponse> removeLineItem(@Path("uuid") String lineItemUUID);

        @PUT("cart/line-items/{uuid}")
        Single<GenericResponse> updateLineItemDetails(@Path("uuid") String lineItemUUID, @Body Map<String, Object> body);

        @POST("orders/{uuid}/discount-codes")
        Single<GenericResponse> applyDiscountCode(@Path("uuid") String orderUUID, @Body DiscountCodesRequest body);

        @DELETE("orders/{uuid}/discount-codes/{code}")
        Single<GenericResponse> removeDiscountCode(@Path("uuid") String orderUUID, @Path("code") String code);

        @POST("orders/{uuid}/submit")
        Single<GenericResponse> submitOrder(@Path("uuid") String orderUUID, @Body Map<String, Object> body);

        @GET("orders")
        Single<CartResponse> getPastOrders();

        @GET("orders/{uuid}")
        Single<CartResponse> getOrderDetail(@Path("uuid") String orderId);

        @POST("orders/{uuid}/cancel")
        Single<GenericResponse> cancelOrder(@Path("uuid") String orderUUID);

        @POST("vendor-orders/{uuid}/reorder")
        Single<GenericResponse> reorderVendorOrder(@Path("uuid") String vendorOrderUUID);

        @POST("orders/{receipt}/feedback")
        Single<GenericResponse> submitOrderFeedback(@Path("receipt") String receipt, @Body SubmitOrderFeedbackRequest body);

        @GET("venue/locations")
        Single<VenueLocationsResponse> getVenueLocations();

        @GET("user/profile")
        Single<UserProfileResponse> getUserProfile();

        @PUT("user/default-location")
        Single<GenericResponse> updateUserDefaultLocation(@Body Map<String, Object> body);

        /**
         * The system UUID picks the system to authenticate with, and the contact details travel in
         * the body map.
         */
        @POST("auth/systems/{uuid}")
        Single<AuthenticateWithSystemResponse> authenticateWithSystem(@Path("uuid") String systemUUID, @Body Map<String, Object> body);

        @GET("payment/{method}/methods")
        Single<PaymentMethodsResponse> getPaymentMethodTokens(@Path("method") String paymentMethodName);

        @POST("payment/{method}/methods")
        Single<GenericResponse> createPaymentMethod(@Path("method") String paymentMethodName, @Body PaymentMethodRequest body);

        @PUT("payment/{method}/methods/{id}")
        Single<GenericResponse> updatePaymentMethod(@Path("method") String paymentMethodName, @Path("id") String identifier, @Body PaymentMethod body);

        @DELETE("payment/{method}/methods/{id}")
        Single<GenericResponse> deletePaymentMethod(@Path("method") String paymentMethodName, @Path("id") String identifier);

        @GET("payment/braintree/tokenization-key")
        Single<TokenizationKeyResponse> getBraintreeTokenizationKey();

        @GET("payment/bambora/configuration")
        Single<BamboraConfigurationResponse> getBamboraConfiguration();

        @GET("payment/bypass/client-information")
        Single<BypassClientInformationResponse> getBypassClientInformation();

        @GET("payment/shift4/preauthorize")
        Single<Shift4PreauthorizeResponse> getShift4PreAuthorization();

        @GET("payment/authorizedotnet/client-info")
        Single<AuthorizeNETClientInfoResponse> getAuthorizeNETClientInfo();
    }
}
