/*
 * Shows the user's past orders, refreshed by chaining three loads: the cart through CartView, then
 * the past-orders request, then the page's ads, and only then the list is filled. A cart success
 * also picks the payment processor used when an order is retried. While the screen is resumed a
 * timer repeats this chain every ten seconds, as does a swipe-to-refresh. From each row the user
 * can open the order's details, cancel it after a confirmation dialog, or resubmit it, collecting
 * payment first when the order requires it.
 */
package com.belravel.concessions.ui.orders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.PaymentObject;
import com.belravel.concessions.core.data.model.response.CartResponse;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.core.data.model.response.GenericResponseAction;
import com.belravel.concessions.core.payment.PaymentProcessor;
import com.belravel.concessions.payment.PaymentManager;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.checkout.CheckoutActivity;
import com.belravel.concessions.ui.common.OnItemClickListener;
import com.belravel.concessions.ui.vendors.VendorsActivity;
import com.belravel.concessions.ui.view.CartView;
import com.belravel.concessions.ui.view.ProgressSpinnerView;
import com.belravel.concessions.util.UIUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Acts as its own listener for the cart's checkout button, for swipe-to-refresh and for the
 * adapter's cancel and retry buttons, so all three paths share the fields below.
 */
public class PastOrdersActivity extends BaseActivity implements
        CartView.OnCheckoutClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        PastOrdersAdapter.OnCancelOrRetryClickListener {

    /**
     * Request code passed to the payment processor when it retrieves a payment method for a
     * retried order.
     */
    private static final int RC = 861;
    /**
     * Read as seconds by Observable.interval, whose first tick arrives only after one full
     * interval, not at once.
     */
    private static final long AUTO_REFRESH_INTERVAL = 10;

    /**
     * Ad page for this screen, marked active between onStart and onStop and disposed in onDestroy.
     */
    private AdsManager.AdPage mAdPage;
    private CartView mCartView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private PastOrdersAdapter mPastOrdersAdapter;
    /**
     * Holds the most recent past-orders request, disposed in onDestroy.
     */
    private Disposable mDisposable;
    private ProgressSpinnerView mProgressSpinnerView;
    private Disposable mAutoRefreshDisposable;
    private Disposable mCancelDisposable;
    private View mEmptyView;
    /**
     * Latest past-orders response, kept for getPage; it stays null until the first load succeeds.
     */
    private CartResponse mAnalyticsCartResponse;
    /**
     * Built from the first payment type of the last cart response; it keeps its earlier value when
     * a response lists no payment types.
     */
    private PaymentProcessor mPaymentProcessor;
    private String mConfirmationMessage;
    private ProgressDialog mProgressDialog;
    /**
     * Order being retried, set by onRetryClick and read by submitOrder, including after an
     * asynchronous payment lookup.
     */
    private Order mOrder;
    private Disposable mSubmitOrderDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.concessions_activity_past_orders);
        setTitle(getString(R.string.com_belravel_concessions_past_orders_title));

        mAdPage = ConcessionsSDK.getInstance().getAdsManager().newAdPage();
        mCartView = findViewById(R.id.cart_view);
        mCartView.setOnCheckoutClickListener(this);
        mCartView.setOnFinishedLoadingListener(new CartView.OnFinishedLoadingListener() {
            @Override
            public void onSuccess(CartResponse response) {
                // Stored for later use; nothing else in this class reads it.
                mConfirmationMessage = response.getConfirmationMessage();

                // Each check guards the next call, so a venue without payment types leaves the
                // processor untouched rather than failing on get(0).
                if (response.getVenue() != null && response.getVenue().getPaymentTypes() != null &&
                        !response.getVenue().getPaymentTypes().isEmpty()) {
                    mPaymentProcessor = PaymentManager.Factory.getPaymentProcessor(response.getVenue().getPaymentTypes().get(0));
                }

                // Past orders are fetched only after the cart loads, so every refresh, manual or
                // timed, runs through the cart first.
                getPastOrders();
            }

            @Override
            public void onError(Throwable error) {
                // A failed cart load skips the past-orders request, so the list keeps whatever it
                // last showed.
                mProgressSpinnerView.stop();
            }
        });
        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPastOrdersAdapter = new PastOrdersAdapter();
        mPastOrdersAdapter.setOnItemClickListener(new OnItemClickListener<Order>() {
            @Override
            public void onItemClick(Order item) {
                AnalyticsManager.performAction(new Actions.OrdersExpandOrderAction(item), getPage());
                startActivity(PastOrderDetailsActivity.buildIntent(PastOrdersActivity.this, item));
                // Zero resources for both animations make the switch to the details screen happen
                // without a transition.
                overridePendingTransition(0, 0);
            }
        });
        mPastOrdersAdapter.setOnCancelOrRetryClickListener(this);
        mRecyclerView.setAdapter(mPastOrdersAdapter);

        mEmptyView = findViewById(R.id.empty_view);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first removes this screen from the back stack, so Back from the vendor
                // list does not return here.
                finish();
                startActivity(VendorsActivity.buildIntent(PastOrdersActivity.this));
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAdPage.isActive(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a full reload on every resume; the spinner is stopped later by the past-orders or
        // cart callbacks.
        mCartView.getCart(false);
        mProgressSpinnerView.start();
        // A new timer replaces the one disposed in onPause, so only one runs while the screen is
        // in front.
        mAutoRefreshDisposable = Observable.interval(AUTO_REFRESH_INTERVAL, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        onRefresh();
                    }
                });
        if (mPastOrdersAdapter != null) {
            // Rebinds the rows from data already held, before the reload finishes.
            mPastOrdersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Auto-refresh stops when the screen leaves the foreground, so a fresh timer starts on
        // every resume.
        if (mAutoRefreshDisposable != null && !mAutoRefreshDisposable.isDisposed()) {
            mAutoRefreshDisposable.dispose();
        }
        AnalyticsManager.viewPage(getPage(), getTimeIntervalFromOnResume());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAdPage.isActive(false);

        if (mPastOrdersAdapter != null) {
            // Lets inline ads in the list be treated as not yet shown when the screen returns.
            mPastOrdersAdapter.resetVisibleInlineAds();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The load, cancel and submit requests live until the activity is destroyed.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mSubmitOrderDisposable != null && !mSubmitOrderDisposable.isDisposed()) {
            mSubmitOrderDisposable.dispose();
        }
        if (mCancelDisposable != null && !mCancelDisposable.isDisposed()) {
            mCancelDisposable.dispose();
        }

        if (mAdPage != null) {
            mAdPage.dispose();
        }
    }

    @Override
    public Page getPage() {
        // Built fresh on each call, so analytics and ads always see the latest stored response.
        return new Pages.PastOrdersPage(mAnalyticsCartResponse);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the profile item and the Up arrow simply close this screen.
        if (item.getItemId() == R.id.profile) {
            finish();
            return true;
        } else  if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCheckoutClick() {
        AnalyticsManager.performAction(new Actions.CheckoutAction(getPage()), getPage());
        startActivity(CheckoutActivity.buildIntent(this));
    }

    @Override
    public void onRefresh() {
        // Does not call getPastOrders directly; the cart's success listener does, once the cart is
        // back.
        mCartView.getCart(false);
    }

    @Override
    public void onRetryClick(Order order) {
        mOrder = order;
        // Orders that need payment go through the processor first and are submitted from its
        // callback; without a processor nothing is sent.
        if (mOrder.isPaymentRequired()) {
            if (mPaymentProcessor != null) {
                mPaymentProcessor.retrievePaymentMethod(this, RC, mOrder, new PaymentProcessor.RetrieveCompletion() {
                    @Override
                    public void retrievedPayment(PaymentObject paymentObject) {
                        submitOrder(paymentObject);
                    }
                });
            }
        } else {
            // A null payment object resubmits the order with no new payment.
            submitOrder(null);
        }
    }

    @Override
    public void onCancelClick(final Order order) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.com_belravel_concessions_cancel_order_title))
                .setMessage(getString(R.string.com_belravel_concessions_cancel_order_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsManager.performAction(new Actions.OrdersCancelOrderAction(order), getPage());
                        // The request runs on the io scheduler and reports on the main thread so
                        // the dialogs and refresh can touch views.
                        mCancelDisposable = ConcessionsCoreManager.getInstance().getDataManager().cancelOrder(order.getUUID())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                                    @Override
                                    public void onSuccess(GenericResponse genericResponse) {
                                        // A successful response may still carry a message; the
                                        // list is refreshed only through handleGenericResponse's
                                        // runnable, while a failed one shows its title and message
                                        // as an error.
                                        if (genericResponse.isSuccessful()) {
                                            UIUtils.handleGenericResponse(PastOrdersActivity.this, genericResponse, new Runnable() {
                                                @Override
                                                public void run() {
                                                    onRefresh();
                                                }
                                            });
                                        } else {
                                            UIUtils.showErrorDialog(PastOrdersActivity.this, genericResponse.getTitle(), genericResponse.getMessage(), getPage());
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }
                                });
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void getPastOrders() {
        // Runs on the io scheduler with results on the main thread; each call replaces the stored
        // disposable.
        mDisposable = ConcessionsCoreManager.getInstance().getDataManager().getPastOrders()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<CartResponse>() {
                    @Override
                    public void onSuccess(final CartResponse cartResponse) {
                        mAnalyticsCartResponse = cartResponse;
                        // Ad targeting is taken from this page's analytics data, which now
                        // reflects the response just stored.
                        mAdPage.setData(getPage().getPageType().toString(), getPage().getMinor(), UIUtils.getFormFactor(PastOrdersActivity.this));
                        mAdPage.load(new AdsManager.OnLoadAdsListener() {
                            @Override
                            public void onSuccess(AdsManager.AdPage adPage) {
                                // The adapter is given new orders only when the list is non-empty;
                                // an empty response leaves it as it was and the empty view is
                                // shown instead.
                                if (cartResponse.getOrders() != null && !cartResponse.getOrders().isEmpty()) {
                                    mPastOrdersAdapter.setOrderList(cartResponse.getOrders());
                                }

                                SponsorBarView sponsorBarViewTop = findViewById(R.id.sponsor_bar_view_top);
                                SponsorBarView sponsorBarViewBottom = findViewById(R.id.sponsor_bar_view_bottom);
                                FullPageAdView fullPageAdView = findViewById(R.id.full_page_ad_view);
                                BannerAdView bannerAdView = findViewById(R.id.banner_ad_view);
                                adPage.renderSponsorBar(sponsorBarViewTop, sponsorBarViewBottom, getPage());
                                adPage.renderFullPageAd(fullPageAdView, getPage());
                                adPage.renderBannerAd(bannerAdView, getPage());

                                // Inline ads are set after the orders so the adapter can place
                                // them among the current rows.
                                mPastOrdersAdapter.setInlineAds(mAdPage.getInlineAds(), mAdPage, getPage());
                                mProgressSpinnerView.stop();
                                // Clears the pull-to-refresh indicator whether the load came from
                                // a swipe, the timer or a resume.
                                mSwipeRefreshLayout.setRefreshing(false);
                                // With orders the list is shown and the empty view hidden; with
                                // none or a null list the whole refresh layout is hidden and the
                                // empty view shown.
                                if (cartResponse.getOrders() != null && !cartResponse.getOrders().isEmpty()) {
                                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                    mEmptyView.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    mSwipeRefreshLayout.setVisibility(View.GONE);
                                    mEmptyView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError(AdsManager.AdPage adPage, Throwable cause) {
                                // An ad failure still runs the success path, so the orders appear
                                // even when no ads load.
                                onSuccess(adPage);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressSpinnerView.stop();
                    }
                });
    }

    private void submitOrder(final PaymentObject paymentObject) {
        // The dialog cannot be dismissed by the user; only the request's success or error callback
        // cancels it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.com_belravel_concessions_submitting_order));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // Records the processor's payment method name, or an empty string when no processor was
        // chosen.
        AnalyticsManager.performAction(new Actions.OrdersResubmitOrderAction(mOrder, mPaymentProcessor != null ? mPaymentProcessor.getPaymentMethod().name() : ""), getPage());

        // Both extra arguments are passed as null; the request starts two seconds after
        // subscription, and the progress dialog stays up through that delay.
        mSubmitOrderDisposable = ConcessionsCoreManager.getInstance().getDataManager().submitOrder(mOrder.getUUID(), paymentObject, null, null)
                .delaySubscription(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(final GenericResponse genericResponse) {
                        mProgressDialog.cancel();
                        UIUtils.handleGenericResponse(PastOrdersActivity.this, genericResponse, new Runnable() {
                            @Override
                            public void run() {
                                // When the response asks for the orders page, this screen finishes
                                // and starts a new instance of itself, which reloads from scratch.
                                if (genericResponse.getAction() != null && GenericResponseAction.NAVIGATE_ORDERS_PAGE.equals(genericResponse.getAction())) {
                                    finish();
                                    startActivity(buildIntent(PastOrdersActivity.this));
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressDialog.cancel();
                    }
                });
    }

    /**
     * Takes no extras; everything the screen shows is loaded after it starts.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, PastOrdersActivity.class);
    }
}
