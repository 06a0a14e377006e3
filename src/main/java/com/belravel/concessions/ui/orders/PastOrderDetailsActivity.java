/*
 * Shows the vendors, statuses and items of one past order passed in the intent, and lets the user
 * reorder a vendor order into the cart. Loading goes through the cart: onResume asks CartView for
 * the cart and repeats that every 10 seconds, and each successful cart load calls
 * getPastOrderDetails, which fetches the order again and refreshes the header texts and the
 * adapter. Reordering posts the vendor order and then reloads the cart, so the same chain updates
 * the screen. The refresh timer lives from onResume to onPause, and the detail and reorder
 * requests are disposed in onDestroy.
 */
package com.belravel.concessions.ui.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Actions;
import com.belravel.concessions.analytics.AnalyticsManager;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.VendorOrder;
import com.belravel.concessions.core.data.model.response.CartResponse;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.checkout.CheckoutActivity;
import com.belravel.concessions.ui.common.OnItemClickListener;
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

public class PastOrderDetailsActivity extends BaseActivity implements
        CartView.OnCheckoutClickListener, OnItemClickListener<VendorOrder> {

    /**
     * Key of the serialized Order, read in onCreate and again on every getPastOrderDetails call.
     */
    private static final String EXTRA_ORDER = "key";

    /**
     * Seconds between automatic cart reloads while the activity is resumed.
     */
    private static final long AUTO_REFRESH_INTERVAL = 10;

    private Disposable mDisposable;
    private Disposable mReOrderDisposable;
    private Disposable mAutoRefreshDisposable;

    private TextView mOrderNameTextView;
    private TextView mOrderDescriptionTextView;
    private RecyclerView mRecyclerView;
    private PastOrderDetailsAdapter mPastOrderDetailsAdapter;
    private ProgressSpinnerView mProgressSpinnerView;
    private CartView mCartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_past_order_details);

        setTitle(getString(R.string.com_belravel_concessions_past_orders_title));

        mCartView = findViewById(R.id.cart_view);
        mCartView.setOnCheckoutClickListener(this);
        // Chains the details request to every finished cart load, including the timer's, so the
        // order status refreshes at the same rate. A cart failure only stops the spinner.
        mCartView.setOnFinishedLoadingListener(new CartView.OnFinishedLoadingListener() {
            @Override
            public void onSuccess(CartResponse cartResponse) {
                getPastOrderDetails();
            }

            @Override
            public void onError(Throwable t) {
                mProgressSpinnerView.stop();
            }
        });

        Order order = (Order) getIntent().getSerializableExtra(EXTRA_ORDER);

        mOrderNameTextView = findViewById(R.id.order_name);
        // Active orders get the SDK primary color for name and description; these colors are set
        // once here, and later refreshes do not change them.
        if (order.isActive()) {
            mOrderNameTextView.setTextColor(ConcessionsSDK.getInstance().getPrimaryColor());
        }
        mOrderDescriptionTextView = findViewById(R.id.order_description);
        if (order.isActive()) {
            mOrderDescriptionTextView.setTextColor(ConcessionsSDK.getInstance().getPrimaryColor());
        }
        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mPastOrderDetailsAdapter = new PastOrderDetailsAdapter(getPage());
        mPastOrderDetailsAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mPastOrderDetailsAdapter);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mCartView.getCart(false);
        mProgressSpinnerView.start();

        // interval emits its first tick only after one full interval, so the first load comes from
        // the direct getCart call above. Ticks are moved to the main thread before they reach the
        // cart view.
        mAutoRefreshDisposable = Observable.interval(AUTO_REFRESH_INTERVAL, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        mCartView.getCart(false);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Turns off the transition animation when leaving. The timer is disposed here and rebuilt
        // in the next onResume, so no reloads run while the activity is paused.
        overridePendingTransition(0, 0);
        if ((mAutoRefreshDisposable != null) && !mAutoRefreshDisposable.isDisposed()) {

            mAutoRefreshDisposable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if ((mDisposable != null) && !mDisposable.isDisposed()) {

            mDisposable.dispose();
        }

        if ((mReOrderDisposable != null) && !mReOrderDisposable.isDisposed()) {

            mReOrderDisposable.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both the profile item and the up button close this screen.
        if (item.getItemId() == R.id.profile) {

            finish();

            return true;

        } else if (item.getItemId() == android.R.id.home) {

            finish();

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckoutClick() {
        AnalyticsManager.performAction(new Actions.CheckoutAction(getPage()), getPage());
        // Checkout opens on top of this screen; returning runs onResume, which reloads the cart
        // and restarts the timer.
        startActivity(CheckoutActivity.buildIntent(this));
    }

    @Override
    public void onItemClick(VendorOrder item) {
        // Stops when a details load succeeds with at least one order, or when a request fails.
        mProgressSpinnerView.start();

        AnalyticsManager.performAction(new Actions.ReorderVendorOrderAction(item), getPage());

        // On an accepted response the cart reload is passed as the runnable, and that reload's
        // success triggers getPastOrderDetails. A rejected response shows its title and message
        // and stops the spinner here.
        mReOrderDisposable = ConcessionsCoreManager.getInstance().getDataManager().reorderVendorOrder(item.getUUID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse genericResponse) {

                        if (genericResponse.isSuccessful()) {
                            UIUtils.handleGenericResponse(PastOrderDetailsActivity.this, genericResponse, new Runnable() {
                                @Override
                                public void run() {
                                    mCartView.getCart(false);
                                }
                            });

                        } else {

                            UIUtils.showErrorDialog(PastOrderDetailsActivity.this, genericResponse.getTitle(), genericResponse.getMessage(), getPage());
                            mProgressSpinnerView.stop();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressSpinnerView.stop();
                        showConnectionError(e);
                    }
                });
    }

    @Override
    public Page getPage() {

        return null;
    }

    /**
     * Uses only the first order of the response and shows nothing unless that order has at least
     * one vendor order. Such a response leaves the texts, the list and the spinner as they were.
     */
    private void getPastOrderDetails() {
        Order order = (Order) getIntent().getSerializableExtra(EXTRA_ORDER);

        mDisposable = ConcessionsCoreManager.getInstance().getDataManager().getOrderDetail(order.getUUID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<CartResponse>() {
                    @Override
                    public void onSuccess(CartResponse cartResponse) {
                        if (cartResponse.getOrders() != null && !cartResponse.getOrders().isEmpty()
                                && cartResponse.getOrders().get(0).getVendorOrders() != null
                                && !cartResponse.getOrders().get(0).getVendorOrders().isEmpty()) {
                            Order order = cartResponse.getOrders().get(0);
                            StringBuilder orders = new StringBuilder();
                            StringBuilder status = new StringBuilder();
                            // Each vendor appends a separator, and the trims below cut the last
                            // one, so an order without vendor orders is not shown.
                            // Vendors A "Ready" and B "Preparing" give "A, B" and "A: Ready\nB:
                            // Preparing".
                            for (VendorOrder vendorOrder : order.getVendorOrders()) {
                                orders.append(vendorOrder.getVendor().getName()).append(", ");
                                status.append(vendorOrder.getVendor().getName()).append(": ").append(vendorOrder.getStatusMessage()).append("\n");
                            }
                            //if order size is one just use first status line in drawer card
                            status = new StringBuilder(status.substring(0, status.length() - 1));
                            if (order.getVendorOrders().size() == 1) {
                                status = new StringBuilder(order.getVendorOrders().get(0).getStatusMessage());
                            }
                            orders = new StringBuilder(orders.substring(0, orders.length() - 2));

                            mOrderNameTextView.setText(orders.toString());
                            // The description is made visible only when the status text is
                            // non-empty. A single vendor with an empty status message leaves the
                            // description's visibility as it was.
                            if (!TextUtils.isEmpty(status.toString())) {
                                mOrderDescriptionTextView.setText(status.toString());
                                mOrderDescriptionTextView.setVisibility(View.VISIBLE);
                            }

                            // The adapter gets the freshly fetched order on every refresh, not the
                            // order from the intent.
                            mPastOrderDetailsAdapter.setOrder(order);

                            mProgressSpinnerView.stop();

                            mRecyclerView.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed details request only stops the spinner; the texts and the list
                        // keep their last content.
                        mProgressSpinnerView.stop();
                    }
                });
    }

    /**
     * The order is stored as a serializable extra. onCreate dereferences it without a null check,
     * so callers must pass one.
     */
    public static Intent buildIntent(Context context, Order order) {

        Intent intent = new Intent(context, PastOrderDetailsActivity.class);
        intent.putExtra(EXTRA_ORDER, order);

        return intent;
    }
}
