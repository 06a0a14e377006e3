/*
 * Runs the checkout screen. It loads the cart through CartView, shows the first order's line
 * items, and offers controls for delivery type, discount codes and tips before submitting the
 * order. Each resume fetches the cart again. The load callback picks a payment processor from the
 * venue and calls getOrder, which builds every section and then loads ads; the spinner stops and
 * the list appears only after that. Removing an item, applying a code or removing a code each
 * calls the data manager off the main thread, and a successful reply triggers another cart reload.
 * mTip and mDeliveryType are kept across these reloads and are sent with the order when the user
 * submits.
 */
package com.belravel.concessions.ui.checkout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.R;
import com.belravel.concessions.ads.AdsManager;
import com.belravel.concessions.ads.view.BannerAdView;
import com.belravel.concessions.ads.view.FullPageAdView;
import com.belravel.concessions.ads.view.SponsorBarView;
import com.belravel.concessions.analytics.Actions;
import com.belravel.concessions.analytics.AnalyticsManager;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.analytics.Pages;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.model.DeliveryTypesText;
import com.belravel.concessions.core.data.model.LineItem;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.PaymentObject;
import com.belravel.concessions.core.data.model.Tipping;
import com.belravel.concessions.core.data.model.Venue;
import com.belravel.concessions.core.data.model.request.DiscountCodesRequest;
import com.belravel.concessions.core.data.model.response.CartResponse;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.core.data.model.response.GenericResponseAction;
import com.belravel.concessions.core.payment.PaymentProcessor;
import com.belravel.concessions.payment.PaymentManager;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.common.OnItemClickListener;
import com.belravel.concessions.ui.orders.PastOrdersActivity;
import com.belravel.concessions.ui.view.CartView;
import com.belravel.concessions.ui.view.ProgressSpinnerView;
import com.belravel.concessions.util.UIUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implementing CartView's checkout listener means the cart view's checkout button calls
 * onCheckoutClick on this activity.
 */
public class CheckoutActivity extends BaseActivity implements CartView.OnCheckoutClickListener {

    /**
     * Passed with this activity and the order to retrievePaymentMethod on both checkout paths that
     * fetch a payment.
     */
    private static final int RC = 801;

    /**
     * Sent as the delivery type in submitOrder. It is set to the venue's first type by default, or
     * by a tap on a segment. It stays null unless the venue offers more than one type.
     */
    private String mDeliveryType;

    /**
     * Handles for the server calls that are in flight. The three cart-change calls are disposed in
     * onPause; the order submission is disposed only in onDestroy.
     */
    private Disposable mRemoveItemDisposable;
    private Disposable mSubmitOrderDisposable;
    private Disposable mApplyDiscountCodeDisposable;
    private Disposable mRemoveDiscountCodeDisposable;

    /**
     * Created once in onCreate. It is marked active between onStart and onStop, loaded after every
     * order render, and disposed in onDestroy.
     */
    private AdsManager.AdPage mAdPage;
    private CartView mCartView;
    private ProgressSpinnerView mProgressSpinnerView;
    private RecyclerView mRecyclerView;
    private CheckoutAdapter mCheckoutAdapter;

    /**
     * Chosen from the venue's first payment type on each cart load. If the venue lists no payment
     * types, an earlier processor is kept, or the field stays null and checkout paths that need
     * payment do nothing.
     */
    private PaymentProcessor mPaymentProcessor;
    /**
     * First order of the latest cart. It is null until the first cart load renders an order.
     */
    private Order mOrder;
    /**
     * Latest cart response, which getPage wraps for analytics; null before the first load.
     */
    private CartResponse mAnalyticsCartResponse;
    /**
     * Venue confirmation text shown in the submit dialog.
     */
    private String mConfirmationMessage;
    /**
     * Maps each preset tip amount to its segment button, so a custom amount equal to a preset
     * checks that preset instead. Each render puts entries again, and a repeated amount replaces
     * the older button.
     */
    private Map<Float, RadioButton> mFloatRadioButtonMap = new HashMap<>();

    /**
     * Current tip, where null means no tip. It survives cart reloads: renderTippingUI restores the
     * selection from it, and checkout sends it on the order and in the submit call.
     */
    private Float mTip;

    /**
     * Shown from the confirm dialog's OK until the submission returns a result or an error.
     */
    private ProgressDialog mProgressDialog;

    public static Intent buildIntent(Context context) {
        return new Intent(context, CheckoutActivity.class);
    }

    /**
     * Wires the views and listeners only. No data is requested here; the cart is first fetched in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_checkout);

        setTitle(getString(R.string.com_belravel_concessions_checkout_title));

        mAdPage = ConcessionsSDK.getInstance().getAdsManager().newAdPage();

        mCartView = findViewById(R.id.cart_view);
        mCartView.setOnCheckoutClickListener(this);
        // On success this records the cart, picks a payment processor and renders it through
        // getOrder. On failure it stops the spinner and shows the list along with a connection
        // error.
        mCartView.setOnFinishedLoadingListener(new CartView.OnFinishedLoadingListener() {
            @Override
            public void onSuccess(CartResponse cartResponse) {
                mAnalyticsCartResponse = cartResponse;
                mConfirmationMessage = cartResponse.getConfirmationMessage();
                // Each link of the null and empty chain is checked before get(0), so a venue with
                // no payment types leaves mPaymentProcessor untouched.
                if (cartResponse.getVenue() != null && cartResponse.getVenue().getPaymentTypes() != null && !cartResponse.getVenue().getPaymentTypes().isEmpty()) {
                    mPaymentProcessor = PaymentManager.Factory.getPaymentProcessor(cartResponse.getVenue().getPaymentTypes().get(0));
                }
                getOrder(cartResponse);
            }

            @Override
            public void onError(Throwable error) {
                mProgressSpinnerView.stop();
                // Reveals the list even on failure; the removal and discount handlers set it
                // INVISIBLE while they reload.
                mRecyclerView.setVisibility(View.VISIBLE);
                showConnectionError(error);
            }
        });
        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No cart has loaded at this point, so the page handed to the adapter wraps a null cart
        // response.
        mCheckoutAdapter = new CheckoutAdapter(getPage());
        // Tapping a line item asks for confirmation first. Only the positive button calls
        // removeItem; cancel just dismisses.
        mCheckoutAdapter.setOnItemClickListener(new OnItemClickListener<LineItem>() {
            @Override
            public void onItemClick(final LineItem lineItem) {
                new AlertDialog.Builder(CheckoutActivity.this)
                        .setTitle(getString(R.string.com_belravel_concessions_checkout_confirm))
                        .setMessage(getString(R.string.com_belravel_concessions_checkout_confirm_message))
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.com_belravel_concessions_checkout_delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeItem(lineItem);
                            }
                        })
                        .show();
            }
        });
        // Removing a discount code goes through the same confirmation title and message as
        // removing an item.
        mCheckoutAdapter.setOnDiscountCodeRemoveListener(new OnDiscountCodeRemoveListener() {
            @Override
            public void onDiscountCodeRemove(final String orderUUID, final String code) {
                new AlertDialog.Builder(CheckoutActivity.this)
                        .setTitle(getString(R.string.com_belravel_concessions_checkout_confirm))
                        .setMessage(getString(R.string.com_belravel_concessions_checkout_confirm_message))
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.com_belravel_concessions_checkout_delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDiscountCode(orderUUID, code);
                            }
                        })
                        .show();
            }
        });
        mRecyclerView.setAdapter(mCheckoutAdapter);

        // The up arrow this shows is handled in onOptionsItemSelected, which finishes the
        // activity.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Ads count as active only while the screen is visible; onStop turns this off.
        mAdPage.isActive(true);
    }

    /**
     * Every resume fetches the cart again and starts the spinner. The reload completes in the
     * OnFinishedLoadingListener set in onCreate, which ends in getOrder.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mCartView.getCart(true);
        mProgressSpinnerView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pending cart changes are dropped when the screen pauses, so none of their callbacks
        // touch views afterwards. The cart is fetched again on resume. A submitted order goes on
        // until the screen is destroyed.
        if (mRemoveItemDisposable != null && !mRemoveItemDisposable.isDisposed()) {
            mRemoveItemDisposable.dispose();
        }
        if (mApplyDiscountCodeDisposable != null && !mApplyDiscountCodeDisposable.isDisposed()) {
            mApplyDiscountCodeDisposable.dispose();
        }
        if (mRemoveDiscountCodeDisposable != null && !mRemoveDiscountCodeDisposable.isDisposed()) {
            mRemoveDiscountCodeDisposable.dispose();
        }

        // Reports the page view with the time spent since onResume.
        AnalyticsManager.viewPage(getPage(), getTimeIntervalFromOnResume());
    }

    @Override
    protected void onStop() {
        super.onStop();

        mAdPage.isActive(false);
    }

    /**
     * The order submission is disposed only here, so a submission in flight keeps running through
     * pause and stop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mSubmitOrderDisposable != null && !mSubmitOrderDisposable.isDisposed()) {
            mSubmitOrderDisposable.dispose();
        }
        // The ad page is checked for null before it is disposed.
        if (mAdPage != null) {
            mAdPage.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new page object on each call around the latest cart response, so analytics always
     * carry the current cart.
     */
    @Override
    public Page getPage() {
        return new Pages.CheckoutPage(mAnalyticsCartResponse);
    }

    /**
     * The tip is written onto the order before any payment lookup, so the processor sees the
     * amount including the tip. A payment is fetched when the order requires one, or when the tip
     * is above zero; otherwise the order is submitted with a null payment. For example, with
     * payment not required: tip 2.00 fetches a payment, while tip null or 0 goes straight to
     * submitOrder(null). If no processor was chosen on a path that needs payment, the click does
     * nothing.
     */
    @Override
    public void onCheckoutClick() {
        mOrder.setCurrentTipAmount(mTip);
        if (mOrder.isPaymentRequired()) {
            if (mPaymentProcessor != null) {
                mPaymentProcessor.retrievePaymentMethod(this, RC, mOrder, new PaymentProcessor.RetrieveCompletion() {
                    @Override
                    public void retrievedPayment(PaymentObject payment) {
                        submitOrder(payment);
                    }
                });
            }
        } else if (mTip != null && mTip > 0.0f) {
            if (mPaymentProcessor != null) {
                mPaymentProcessor.retrievePaymentMethod(this, RC, mOrder, new PaymentProcessor.RetrieveCompletion() {
                    @Override
                    public void retrievedPayment(PaymentObject payment) {
                        submitOrder(payment);
                    }
                });
            }
        } else {
            submitOrder(null);
        }
    }

    /**
     * Logs the removal, then calls removeLineItem on the io scheduler and handles the reply on the
     * main thread. A successful reply goes through handleGenericResponse with the reload runnable.
     * An unsuccessful one shows its title and message in an error dialog.
     */
    private void removeItem(final LineItem lineItem) {
        AnalyticsManager.performAction(new Actions.CartRemoveItemAction(lineItem), getPage());

        mRemoveItemDisposable = ConcessionsCoreManager.getInstance()
                .getDataManager()
                .removeLineItem(lineItem.getUUID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse genericResponse) {
                        if (genericResponse.isSuccessful()) {
                            // The runnable reloads the cart, hides the list behind the spinner
                            // until getOrder reveals it again, and clears both tip selections on
                            // screen. mTip itself is kept, and renderTippingUI marks it again
                            // after the reload.
                            UIUtils.handleGenericResponse(CheckoutActivity.this, genericResponse, new Runnable() {
                                @Override
                                public void run() {
                                    mCartView.getCart(true);
                                    mRecyclerView.setVisibility(View.INVISIBLE);
                                    mProgressSpinnerView.start();
                                    resetPresetSegments();
                                    resetCustomTippingButton();
                                }
                            });
                        } else {
                            UIUtils.showErrorDialog(CheckoutActivity.this, genericResponse.getTitle(), genericResponse.getMessage(), getPage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Works like removeItem, but sends the order UUID and code to removeDiscountCode and logs a
     * discount-removal action.
     */
    private void removeDiscountCode(String orderUUID, final String code) {
        AnalyticsManager.performAction(new Actions.CartRemoveDiscountAction(orderUUID, code), getPage());

        mRemoveDiscountCodeDisposable = ConcessionsCoreManager.getInstance()
                .getDataManager()
                .removeDiscountCode(orderUUID, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse genericResponse) {
                        if (genericResponse.isSuccessful()) {
                            UIUtils.handleGenericResponse(CheckoutActivity.this, genericResponse, new Runnable() {
                                @Override
                                public void run() {
                                    mCartView.getCart(true);
                                    mRecyclerView.setVisibility(View.INVISIBLE);
                                    mProgressSpinnerView.start();
                                    resetPresetSegments();
                                    resetCustomTippingButton();
                                }
                            });
                        } else {
                            UIUtils.showErrorDialog(CheckoutActivity.this, genericResponse.getTitle(), genericResponse.getMessage(), getPage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Uses only the first order in the cart, and finishes the activity when the cart has no
     * orders. It renders the delivery types, discount entry and tipping in that order, then loads
     * ads; the spinner stops and the list appears only when the ad load ends, whether it succeeds
     * or fails.
     */
    private void getOrder(CartResponse cartResponse) {
        mAnalyticsCartResponse = cartResponse;
        if (cartResponse.getOrders() != null && !cartResponse.getOrders().isEmpty()) {
            // The adapter and mOrder both take this same first order.
            mCheckoutAdapter.setOrder(cartResponse.getOrders().get(0));

            mOrder = cartResponse.getOrders().get(0);

            // Container for the delivery type buttons; it is shown only when the venue offers
            // more than one delivery type.
            View containerDeliveryType = findViewById(R.id.container_delivery_types);
            // Segments use the SDK's primary color and primary text color.
            SegmentedGroup segmentedGroup = containerDeliveryType.findViewById(R.id.segmented_group);
            segmentedGroup.setTintColor(ConcessionsSDK.getInstance().getPrimaryColor(), ConcessionsSDK.getInstance().getPrimaryTextColor());
            renderSegmentedGroupButtons(cartResponse.getVenue(), segmentedGroup, containerDeliveryType);

            // Give the ability to submit a discount code if the feature is enabled.
            final View containerDiscountCode = findViewById(R.id.container_discount_code);
            if (mOrder.isDiscountsEnabled()) {
                Button applyButton = findViewById(R.id.button_apply);
                // The button background is taken as its current GradientDrawable, filled and
                // outlined with the primary color.
                GradientDrawable gradientDrawable = (GradientDrawable) applyButton.getBackground().getCurrent();
                gradientDrawable.setColor(ConcessionsSDK.getInstance().getPrimaryColor());
                // The outline is 1 dp, converted to pixels for this screen.
                gradientDrawable.setStroke(UIUtils.convertDip2Pixels(this, 1), ConcessionsSDK.getInstance().getPrimaryColor());
                applyButton.setTextColor(ConcessionsSDK.getInstance().getPrimaryTextColor());
                // Apply hides the keyboard, sends the field's text as a single code, then empties
                // the field straight away, whatever the server replies.
                applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftKeyboard();

                        EditText editText = containerDiscountCode.findViewById(R.id.edit_text_discount_code);
                        applyDiscountCode(mOrder, editText.getText().toString());
                        editText.setText("");
                    }
                });
                containerDiscountCode.setVisibility(View.VISIBLE);
            } else {
                containerDiscountCode.setVisibility(View.GONE);
            }

            // Provide means of setting a tip amount for this order. This container view will be hidden
            // if the order does not provide a Tipping object.
            final View containerTipping = findViewById(R.id.container_tipping);
            if (mOrder.getTipping() != null) {
                renderTippingUI(cartResponse.getVenue(), containerTipping, mOrder.getTipping());
                containerTipping.setVisibility(View.VISIBLE);
            } else {
                containerTipping.setVisibility(View.GONE);
            }

            // The ad page is keyed by this page's type, minor value and the device form factor.
            mAdPage.setData(getPage().getPageType().toString(), getPage().getMinor(), UIUtils.getFormFactor(this));
            // Both outcomes place ads into the four ad views and then reveal the list.
            mAdPage.load(new AdsManager.OnLoadAdsListener() {
                @Override
                public void onSuccess(AdsManager.AdPage adPage) {
                    SponsorBarView sponsorBarViewTop = CheckoutActivity.this.findViewById(R.id.sponsor_bar_view_top);
                    SponsorBarView sponsorBarViewBottom = CheckoutActivity.this.findViewById(R.id.sponsor_bar_view_bottom);
                    FullPageAdView fullPageAdView = CheckoutActivity.this.findViewById(R.id.full_page_ad_view);
                    BannerAdView bannerAdView = CheckoutActivity.this.findViewById(R.id.banner_ad_view);

                    adPage.renderSponsorBar(sponsorBarViewTop, sponsorBarViewBottom, getPage());
                    adPage.renderFullPageAd(fullPageAdView, getPage());
                    adPage.renderBannerAd(bannerAdView, getPage());

                    mProgressSpinnerView.stop();
                    mRecyclerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(AdsManager.AdPage adPage, Throwable error) {
                    // A failed ad load is routed through onSuccess, so the spinner still stops and
                    // the list is shown.
                    onSuccess(adPage);
                }
            });
        } else {
            // No orders means nothing to check out, so the screen closes.
            finish();
        }
    }

    /**
     * Shows the venue's confirmation message. OK puts up a progress dialog that can't be cancelled
     * and starts the submission. Cancel only dismisses, so the payment object is dropped and
     * nothing is sent.
     */
    private void submitOrder(final PaymentObject payment) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.com_belravel_concessions_checkout_confirm))
                .setMessage(mConfirmationMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mProgressDialog = new ProgressDialog(CheckoutActivity.this);
                        mProgressDialog.setMessage(getString(R.string.com_belravel_concessions_submitting_order));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();

                        submitOrderInternal(payment);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    private void submitOrderInternal(final PaymentObject payment) {
        // The analytics action records the processor's payment method name, or an empty string
        // when no processor was chosen.
        AnalyticsManager.performAction(new Actions.OrderSubmitAction(mOrder, mPaymentProcessor != null ? mPaymentProcessor.getPaymentMethod().name() : ""), getPage());

        // Sends the order UUID, the payment (null when none was needed), the chosen delivery type
        // and the tip (null for no tip). The request subscribes only after a two second delay, and
        // the progress dialog stays up during it.
        mSubmitOrderDisposable = ConcessionsCoreManager.getInstance()
                .getDataManager()
                .submitOrder(mOrder.getUUID(), payment, mDeliveryType, mTip)
                .delaySubscription(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(final GenericResponse genericResponse) {
                        // The progress dialog is closed before the result is logged and shown.
                        mProgressDialog.cancel();
                        if (genericResponse.isSuccessful()) {
                            AnalyticsManager.performAction(new Actions.OrderSubmitSuccessAction(mOrder), getPage());
                        } else {
                            AnalyticsManager.performAction(new Actions.OrderSubmitErrorAction(mOrder), getPage());
                        }
                        // handleGenericResponse gets a runnable that finishes this screen and
                        // opens past orders only when the response action is NAVIGATE_ORDERS_PAGE.
                        UIUtils.handleGenericResponse(CheckoutActivity.this, genericResponse, new Runnable() {
                            @Override
                            public void run() {
                                if (genericResponse.getAction() != null && GenericResponseAction.NAVIGATE_ORDERS_PAGE.equals(genericResponse.getAction())) {
                                    CheckoutActivity.this.finish();
                                    startActivity(PastOrdersActivity.buildIntent(CheckoutActivity.this));
                                }
                            }
                        }, getPage());
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressDialog.cancel();
                        showConnectionError(e);

                        AnalyticsManager.performAction(new Actions.OrderSubmitErrorAction(mOrder), getPage());
                    }
                });
    }

    /**
     * Hides the delivery choice when the venue has no types or only one. Otherwise it rebuilds one
     * segment per type and checks the current choice.
     */
    private void renderSegmentedGroupButtons(Venue venue, SegmentedGroup segmentedGroup, View containerDeliveryType) {
        if (venue.getDeliveryTypes() == null || venue.getDeliveryTypes().size() <= 1) {
            containerDeliveryType.setVisibility(View.GONE);
            return;
        }

        // Clear any previously added choices before they're reinserted below.
        segmentedGroup.removeAllViews();

        // The first delivery type is the default until the user taps another; a picked type the
        // venue still offers is kept across cart reloads. With at most one type, mDeliveryType is
        // never set here and keeps any earlier value or null.
        if (!venue.getDeliveryTypes().contains(mDeliveryType)) {
            mDeliveryType = venue.getDeliveryTypes().get(0);
        }

        // Segments are added in the venue's order, so a child index equals the type's list index,
        // and the lookup below depends on that.
        for (int deliveryTypeIndex = 0, end = venue.getDeliveryTypes().size(); deliveryTypeIndex < end; ++deliveryTypeIndex) {
            final String deliveryType = venue.getDeliveryTypes().get(deliveryTypeIndex);
            addDeliveryType(segmentedGroup, deliveryType);
        }
        // For example, with types [A, B, C] and mDeliveryType B, indexOf gives 1 and the second
        // segment is checked. The check above guarantees the index is not -1.
        RadioButton radioButton = (RadioButton) segmentedGroup.getChildAt(venue.getDeliveryTypes().indexOf(mDeliveryType));
        // Ensure the chosen delivery segment is selected
        radioButton.setChecked(true);

        containerDeliveryType.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates one delivery segment. Width 0 with weight 1 makes all segments share the row
     * equally, and the label comes from DeliveryTypesText's map.
     */
    private void addDeliveryType(SegmentedGroup segmentedGroup, final String deliveryType) {
        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.concessions_item_delivery_type, null);

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        );
        radioButton.setLayoutParams(params);

        radioButton.setText(DeliveryTypesText.deliveryTypesTextMap.get(deliveryType));

        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a tap changes the choice; it is sent later with submitOrder.
                mDeliveryType = deliveryType;
            }
        });

        segmentedGroup.addView(radioButton);
        // The group's background is refreshed after every add, so the segments are restyled as the
        // row grows.
        segmentedGroup.updateBackground();
    }

    /**
     * Logs the attempt and wraps the single code in a one-element list for DiscountCodesRequest.
     * It then follows the same reply handling and reload as removeItem.
     */
    private void applyDiscountCode(Order order, String discountCode) {
        AnalyticsManager.performAction(new Actions.CartApplyDiscountAction(order, discountCode), getPage());

        List<String> discountCodes = new ArrayList<>();
        discountCodes.add(discountCode);
        DiscountCodesRequest discountCodesRequest = new DiscountCodesRequest(discountCodes);

        mApplyDiscountCodeDisposable = ConcessionsCoreManager.getInstance()
                .getDataManager()
                .applyDiscountCode(order.getUUID(), discountCodesRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse genericResponse) {
                        if (genericResponse.isSuccessful()) {
                            UIUtils.handleGenericResponse(CheckoutActivity.this, genericResponse, new Runnable() {
                                @Override
                                public void run() {
                                    mCartView.getCart(true);
                                    mRecyclerView.setVisibility(View.INVISIBLE);
                                    mProgressSpinnerView.start();
                                    resetPresetSegments();
                                    resetCustomTippingButton();
                                }
                            });
                        } else {
                            UIUtils.showErrorDialog(CheckoutActivity.this, genericResponse.getTitle(), genericResponse.getMessage(), getPage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Fills the tipping section. The title is set only when it is non-empty, presets only when the
     * list is non-null, and the custom button is visible only when custom amounts are allowed. It
     * then restores the look of a tip kept from before the reload.
     */
    private void renderTippingUI(final Venue venue, View containerTipping, final Tipping tipping) {
        if (!TextUtils.isEmpty(tipping.getTitle())) {
            TextView tippingTitleTextView = containerTipping.findViewById(R.id.tipping_title);
            tippingTitleTextView.setText(tipping.getTitle());
        }

        if (tipping.getPresets() != null) {
            // Render a segmented button for each tip preset.
            SegmentedGroup segmentedGroup = findViewById(R.id.tipping_segmented_group);
            segmentedGroup.setTintColor(ConcessionsSDK.getInstance().getPrimaryColor(), ConcessionsSDK.getInstance().getPrimaryTextColor());
            renderTippingPresetButtons(venue, segmentedGroup, tipping.getPresets());
        }

        final Button customButton = containerTipping.findViewById(R.id.tipping_custom_button);
        // Only the outline is recolored here; the fill keeps the drawable's own color.
        GradientDrawable gradientDrawable = (GradientDrawable) customButton.getBackground().getCurrent();
        gradientDrawable.setStroke(UIUtils.convertDip2Pixels(this, 1), ConcessionsSDK.getInstance().getPrimaryColor());
        customButton.setTextColor(ConcessionsSDK.getInstance().getPrimaryColor());
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCustomTippingAlertDialog(venue, tipping);
            }
        });
        if (tipping.isAllowsCustom()) {
            customButton.setVisibility(View.VISIBLE);
        } else {
            customButton.setVisibility(View.GONE);
        }

        // A kept tip that matches a preset has already been checked by addTippingPreset, so only a
        // custom amount needs the active custom button. For example, mTip 3.5 with presets 1, 2
        // and 5 shows the custom label, a new line, the venue price symbol and 3.50.
        if (mTip != null) {
            boolean isPresetTip = false;

            if (tipping.getPresets() != null) {
                for (Tipping.Preset preset : tipping.getPresets()) {
                    // Float.equals compares exact values, so 3.5 matches a preset of 3.5 but not
                    // 3.49.
                    if (mTip.equals(preset.getAmount())) {
                        isPresetTip = true;
                        break;
                    }
                }
            }

            if (!isPresetTip) {
                // The cart total is recomputed with the tip added.
                mCartView.resetTotalWithExtraAmount(mTip);
                customButton.setTextColor(ContextCompat.getColor(CheckoutActivity.this, R.color.com_belravel_concessions_text_white));
                customButton.setBackground(ContextCompat.getDrawable(CheckoutActivity.this, R.drawable.concessions_button_with_border_background_active));
                customButton.setText(String.format(Locale.getDefault(), "%s\n%s%.02f", getString(R.string.com_belravel_concessions_checkout_custom), venue.getPriceSymbol(), mTip));
            }
        }
    }

    /**
     * Clears the old segments, then adds one per preset in list order.
     */
    private void renderTippingPresetButtons(Venue venue, SegmentedGroup segmentedGroup, List<Tipping.Preset> presets) {
        segmentedGroup.removeAllViews();

        for (int index = 0, end = presets.size(); index < end; ++index) {
            addTippingPreset(venue, segmentedGroup, presets.get(index));
        }
    }

    /**
     * Reuses the delivery segment layout with pixel padding. The label is the name, a new line,
     * then the symbol and the amount to two decimals in the default locale; for example name
     * Small, amount 2.0 and symbol $ give Small, new line, $2.00, or $2,00 where the decimal
     * separator is a comma.
     */
    private void addTippingPreset(final Venue venue, SegmentedGroup segmentedGroup, final Tipping.Preset preset) {
        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.concessions_item_delivery_type, null);

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        );
        radioButton.setLayoutParams(params);

        radioButton.setPadding(10, 20, 10, 20);

        radioButton.setText(String.format(Locale.getDefault(), "%s\n%s%.02f", preset.getName(), venue.getPriceSymbol(), preset.getAmount()));

        // Registers the button so a custom entry of the same amount can check this preset.
        mFloatRadioButtonMap.put(preset.getAmount(), radioButton);

        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting a preset sets the tip, updates the total and returns the custom button
                // to its plain state.
                mTip = preset.getAmount();
                mCartView.resetTotalWithExtraAmount(mTip);

                resetCustomTippingButton();
            }
        });

        segmentedGroup.addView(radioButton);
        segmentedGroup.updateBackground();

        // After a reload, a kept tip equal to this preset checks it again and the total is
        // recomputed.
        if (mTip != null && mTip == preset.getAmount()) {
            mCartView.resetTotalWithExtraAmount(mTip);
            radioButton.setChecked(true);
        }
    }

    /**
     * Opens a prompt for a custom tip, prefilled with the current tip when it is above zero, with
     * the keyboard forced up. OK parses the entry; cancel hides the keyboard and leaves the tip
     * unchanged.
     */
    private void createCustomTippingAlertDialog(final Venue venue, Tipping tipping) {
        LayoutInflater layoutInflater = CheckoutActivity.this.getLayoutInflater();
        View alertDialogView = layoutInflater.inflate(R.layout.concessions_alert_dialog_custom_tipping, null);

        final EditText editText = alertDialogView.findViewById(R.id.custom_tipping_edit_text);

        if (mTip != null && mTip > 0.0f) {
            // The prefill uses the default locale and may contain a comma, which the parse below
            // turns back into a dot.
            editText.setText(String.format(Locale.getDefault(), "%.02f", mTip));
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Both dialog buttons hide the keyboard shown here.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

        new AlertDialog.Builder(CheckoutActivity.this)
                .setView(alertDialogView)
                .setTitle(tipping.getCustomAmountPrompt())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            Float tipAmount;
                            try {
                                // Commas become dots before parsing, so 2,50 reads as 2.5.
                                tipAmount = Float.parseFloat(editText.getText().toString().replace(',', '.'));
                            } catch (NumberFormatException e) {
                                // Ignore input that isn't a valid number.
                                return;
                            }
                            if (tipAmount > 0.0f) {
                                mTip = tipAmount;
                                mCartView.resetTotalWithExtraAmount(mTip);

                                // A match needs an exact Float key; typing 2 gives 2.0, which
                                // matches a 2.0 preset.
                                if (mFloatRadioButtonMap.containsKey(mTip)) {
                                    RadioButton button = mFloatRadioButtonMap.get(mTip);
                                    if (button != null) {
                                        button.setChecked(true);

                                        resetCustomTippingButton();
                                    }
                                } else {
                                    // A non-preset amount clears the preset segments and shows the
                                    // custom button filled with the primary color and labelled
                                    // with the amount.
                                    resetPresetSegments();

                                    Button customTippingButton = findViewById(R.id.tipping_custom_button);
                                    customTippingButton.setTextColor(ConcessionsSDK.getInstance().getPrimaryTextColor());
                                    Drawable fill = ContextCompat.getDrawable(CheckoutActivity.this, R.drawable.concessions_button_with_border_background_active);
                                    customTippingButton.setBackground(UIUtils.applyColorFilter(fill, ConcessionsSDK.getInstance().getPrimaryColor()));
                                    customTippingButton.setText(String.format(Locale.getDefault(), "%s\n%s%.02f",
                                            getString(R.string.com_belravel_concessions_checkout_custom),
                                            venue.getPriceSymbol(),
                                            mTip));
                                }
                            } else if (tipAmount.equals(0.0f)) {
                                mTip = null;
                                mCartView.resetTotalWithExtraAmount(0.0f);

                                resetPresetSegments();
                                resetCustomTippingButton();
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Puts the custom button back to its outlined style and plain label. The tip value is not
     * changed.
     */
    private void resetCustomTippingButton() {
        Button customTippingButton = findViewById(R.id.tipping_custom_button);
        customTippingButton.setTextColor(ConcessionsSDK.getInstance().getPrimaryColor());
        customTippingButton.setBackground(ContextCompat.getDrawable(CheckoutActivity.this, R.drawable.concessions_button_with_border_background));
        customTippingButton.setText(getString(R.string.com_belravel_concessions_checkout_custom));
    }

    /**
     * Unchecks every preset segment on screen without changing mTip.
     */
    private void resetPresetSegments() {
        ((SegmentedGroup) findViewById(R.id.tipping_segmented_group)).clearCheck();
    }

}
