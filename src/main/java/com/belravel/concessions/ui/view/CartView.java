/*
 * Shows a bar with the cart's item count and total and a checkout button. The cart is loaded in
 * the background through the core data manager and the result is handled on the main thread.
 * getCart stores the loaded cart with its checkout mode, and resetTotalWithExtraAmount stores an
 * extra amount; both end in render, which rebuilds the summary from the last loaded cart. The bar
 * becomes visible only when that cart holds at least one item. Load results also go to an optional
 * listener, and a pending load is disposed when a new one starts or the view leaves the window.
 */
package com.belravel.concessions.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.R;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.model.LineItem;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.response.CartResponse;

import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Cart bar: loads the cart, shows its item count and total and a checkout button. It stays
 * hidden until a cart with items has loaded. In checkout mode the total includes the extra
 * amount (the tip) and the button places the order.
 */
public class CartView extends LinearLayout {

    public interface OnCheckoutClickListener {
        void onCheckoutClick();
    }

    public interface OnFinishedLoadingListener {
        void onSuccess(CartResponse cartResponse);

        void onError(Throwable e);
    }

    private final TextView mSummaryTextView;
    private final Button mCheckoutButton;
    private OnCheckoutClickListener mOnCheckoutClickListener;
    private OnFinishedLoadingListener mOnFinishedLoadingListener;
    /**
     * The load in flight, if any, kept so a newer getCart or detaching from the window can cancel
     * it.
     */
    private Disposable mDisposable;
    private CartResponse mCartResponse;
    private boolean mCheckoutMode;
    /**
     * Null means no extra amount; it counts toward the total only while mCheckoutMode is true.
     */
    private Float mExtraAmount;

    public CartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.concessions_view_cart, this);
        setBackgroundColor(ConcessionsSDK.getInstance().getPrimaryColor());
        mSummaryTextView = findViewById(R.id.cart_summary);
        mSummaryTextView.setTextColor(ConcessionsSDK.getInstance().getPrimaryTextColor());
        mCheckoutButton = findViewById(R.id.cart_checkout_button);
        mCheckoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCheckoutClickListener != null) {
                    mOnCheckoutClickListener.onCheckoutClick();
                }
            }
        });
        // Hidden until render sees a loaded cart with items.
        setVisibility(GONE);
    }

    public void setOnCheckoutClickListener(OnCheckoutClickListener listener) {
        mOnCheckoutClickListener = listener;
    }

    public void setOnFinishedLoadingListener(OnFinishedLoadingListener listener) {
        mOnFinishedLoadingListener = listener;
    }

    public void getCart(final boolean checkoutMode) {
        // Cancelling the earlier load keeps a slow older response from overwriting a newer one.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = ConcessionsCoreManager.getInstance().getDataManager().getCart()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<CartResponse>() {
                    @Override
                    public void onSuccess(CartResponse cartResponse) {
                        mCartResponse = cartResponse;
                        // The mode is stored only with a successful result, so a failed load
                        // leaves the previous cart and mode on screen.
                        mCheckoutMode = checkoutMode;
                        render();
                        if (mOnFinishedLoadingListener != null) {
                            mOnFinishedLoadingListener.onSuccess(cartResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only passed on; the bar keeps whatever it showed before.
                        if (mOnFinishedLoadingListener != null) {
                            mOnFinishedLoadingListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Shows the cart total plus the amount (null: none).
     */
    public void resetTotalWithExtraAmount(Float extraAmount) {
        // Before any cart has loaded the amount is only stored: render returns early, and the
        // amount shows after the next successful load.
        mExtraAmount = extraAmount;
        render();
    }

    private void render() {
        if (mCartResponse == null) {
            return;
        }
        int count = 0;
        // Example: in checkout mode with extra 2.00 and two orders of 10.50 and 4.25 whose line
        // items have quantities 2 and 1, the total is 16.75 and the count is 3. Outside checkout
        // mode the extra is ignored and the total starts at 0.
        float total = mCheckoutMode && mExtraAmount != null ? mExtraAmount : 0f;
        if (mCartResponse.getOrders() != null) {
            for (Order order : mCartResponse.getOrders()) {
                total += order.getTotal();
                if (order.getLineItems() != null) {
                    for (LineItem lineItem : order.getLineItems()) {
                        count += lineItem.getQuantity();
                    }
                }
            }
        }
        // A missing venue gives an empty symbol, so only the number shows.
        String symbol = mCartResponse.getVenue() != null ? mCartResponse.getVenue().getPriceSymbol() : "";
        // count picks the plural form and also fills the first format argument; the second is the
        // symbol followed by the two-decimal total in the device locale.
        mSummaryTextView.setText(getResources().getQuantityString(R.plurals.com_belravel_concessions_cart_summary, count, count,
                String.format(Locale.getDefault(), "%s%.02f", symbol, total)));
        mCheckoutButton.setText(mCheckoutMode ? R.string.com_belravel_concessions_cart_place_order : R.string.com_belravel_concessions_cart_checkout);
        // An empty cart, or one whose line items all have quantity zero, hides the bar.
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the load so its callbacks no longer update a view that has left the window.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
