/*
 * Shows a vendor's concession menu and sends the user's cart edits to the backend. Each resume
 * asks CartView for the current cart; its finished-loading callback then fetches either the vendor
 * menu named in the launch intent or the default menu, hands both to one of two adapters, and
 * loads this page's ads. Every add, remove or customization call goes through the core data
 * manager on an IO thread and is observed on the main thread. A successful edit re-fetches the
 * cart, which reruns the whole cart → menu → ads chain. The saved scroll state and the vendor UUID
 * are fields shared across that chain.
 */
package com.belravel.concessions.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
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
import com.belravel.concessions.analytics.impression.VisibilityManager;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.event.NetworkEvent;
import com.belravel.concessions.core.data.model.AddItem;
import com.belravel.concessions.core.data.model.LineItem;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.StringCustomization;
import com.belravel.concessions.core.data.model.response.CartResponse;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.core.data.model.response.MenuForVendorResponse;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.checkout.CheckoutActivity;
import com.belravel.concessions.ui.common.ItemImageActivity;
import com.belravel.concessions.ui.common.OnItemClickListener;
import com.belravel.concessions.ui.view.CartView;
import com.belravel.concessions.ui.view.ProgressSpinnerView;
import com.belravel.concessions.util.UIUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the cart view, pull-to-refresh and every adapter callback, so all
 * network work for the screen starts in this class.
 */
public class MenuActivity extends BaseActivity implements CartView.OnCheckoutClickListener,
        SwipeRefreshLayout.OnRefreshListener, MenuAdapterInterfaces.OnOrderUpdateListener, MenuAdapterInterfaces.OnCustomizationItemUpdateListener, MenuAdapterInterfaces.OnCustomizationDeleteClickListener, MenuAdapterInterfaces.OnRequiredCustomizationItemUpdateListener, MenuAdapterInterfaces.OnStringCustomizationItemUpdateListener {
    /**
     * Intent extra holding the vendor UUID. When the extra is absent or empty, the default menu is
     * loaded instead.
     */
    private static final String EXTRA_VENDOR_UUID = "key";
    /**
     * Created once, on the first menu load, as either MenuAdapter or ExpandableMenuAdapter. Later
     * loads reuse it and only push new data, so code that touches it checks its runtime type.
     */
    private RecyclerView.Adapter mMenuAdapter;
    /**
     * Holds the subscription of the most recent menu request; it is replaced on each load and
     * disposed in onDestroy.
     */
    private Disposable mDisposable;
    /**
     * Collects the subscriptions of cart-editing requests so onDestroy can clear any that are
     * still running.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Orders from the last cart response; they are passed to the adapter so it can show what is
     * already in the cart.
     */
    private List<Order> mCurrentOrders;
    private ProgressSpinnerView mProgressSpinnerView;
    private CartView mCartView;

    private AdsManager.AdPage mAdPage;
    /**
     * Scroll position captured before each cart edit. It is restored after the menu that the edit
     * triggers is rebuilt, so the list does not jump to the top.
     */
    private Parcelable mLayoutManagerState;
    /**
     * Default child items gathered for the item being added. The list is rebuilt on every
     * onOrderAdded call.
     */
    private List<AddItem> mDefaultItems;

    /**
     * Last menu response received; getPage wraps it for analytics and ads, and it stays null until
     * the first menu arrives.
     */
    private MenuForVendorResponse mAnalyticsMenuForVendorResponse;
    /**
     * Vendor UUID taken from the default menu. Cart edits use it when the launch intent carries no
     * vendor UUID.
     */
    private String mDefaultMenuVendorUUID;

    /**
     * Builds the launch intent; a null or empty vendorUUID makes the screen fall back to the
     * default menu.
     */
    public static Intent buildIntent(Context context, String vendorUUID) {
        Intent intent = new Intent(context, MenuActivity.class);
        intent.putExtra(EXTRA_VENDOR_UUID, vendorUUID);

        return intent;
    }

    /**
     * Wires the views but fetches nothing itself. The first network call happens in onResume
     * through CartView, and its callback below picks which menu to load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_menu);
        // A fresh ad page for this screen instance; onStart and onStop toggle it active and
        // onDestroy disposes it.
        mAdPage = ConcessionsSDK.getInstance().getAdsManager().newAdPage();

        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);
        mCartView = findViewById(R.id.cart_view);
        mCartView.setOnCheckoutClickListener(this);
        // Each time the cart finishes loading, from a resume, a pull-to-refresh or a successful
        // edit, the menu is fetched again so item counts match the cart.
        mCartView.setOnFinishedLoadingListener(new CartView.OnFinishedLoadingListener() {
            @Override
            public void onSuccess(CartResponse response) {
                // The intent extra is read on every callback rather than cached, so the choice
                // between vendor menu and default menu depends only on how the activity was
                // launched.
                String vendorId = getIntent().getStringExtra(EXTRA_VENDOR_UUID);
                mCurrentOrders = response.getOrders();
                if (!TextUtils.isEmpty(vendorId)) {
                    getMenuForVendor(vendorId, mCurrentOrders);
                } else {
                    getDefaultMenu(mCurrentOrders);
                }
            }

            @Override
            public void onError(Throwable e) {
                mProgressSpinnerView.stop();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = findViewById(R.id.recycler_view);
        // Set before any adapter exists; the adapter is attached later in setUpMenuAdapter or
        // setUpExpandableMenuAdapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Marks the ad page active while the activity is visible; onStop reverses this.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mAdPage.isActive(true);
    }

    /**
     * Starts the spinner and re-requests the cart on every resume, so returning from checkout or
     * the image screen reloads both cart and menu.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The false argument is passed to CartView unchanged; its meaning is defined there.
        mCartView.getCart(false);
        mProgressSpinnerView.start();
        // Rebinds the existing rows right away with old data until the new cart and menu arrive.
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the page view together with the value from getTimeIntervalFromOnResume, pairing each
     * resume with one page-view event.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.viewPage(getPage(), getTimeIntervalFromOnResume());
    }

    /**
     * Deactivates ads and clears the adapter's record of visible inline ads, whichever adapter
     * type is in use.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mAdPage.isActive(false);
        if (mMenuAdapter instanceof MenuAdapter) {
            ((MenuAdapter) mMenuAdapter).resetVisibleInlineAds();
        } else if (mMenuAdapter instanceof ExpandableMenuAdapter) {
            ((ExpandableMenuAdapter) mMenuAdapter).resetVisibleInlineAds();
        }
    }

    /**
     * Releases the menu subscription, every pending cart-edit subscription and the ad page, then
     * unregisters all impression tracking from VisibilityManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDisposable is null if no menu request was ever made, for example when the cart load
        // failed.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        if (mAdPage != null) {
            mAdPage.dispose();
        }
        VisibilityManager.getInstance().unregisterAll();
    }

    /**
     * The action-bar up arrow simply closes the screen; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the checkout action for this page before opening checkout.
     */
    @Override
    public void onCheckoutClick() {
        AnalyticsManager.performAction(new Actions.CheckoutAction(getPage()), getPage());
        startActivity(CheckoutActivity.buildIntent(this));
    }

    /**
     * Pull-to-refresh only re-requests the cart. The cart callback then reloads the menu, and the
     * menu or ad handlers end the refresh indicator.
     */
    @Override
    public void onRefresh() {
        mCartView.getCart(false);
    }

    /**
     * Builds a new page object on each call from the last menu response, so analytics and ads
     * report whatever menu is currently loaded.
     */
    @Override
    public Page getPage() {
        return new Pages.MenuPage(mAnalyticsMenuForVendorResponse);
    }

    /**
     * Adds one menu item, with its default children, to the cart. The quantity counter has already
     * been raised by the caller, so failures lower it again rather than raising it on success.
     */
    @Override
    public void onOrderAdded(final QuantityCounterView view, final com.belravel.concessions.core.data.model.MenuItem menuItem) {
        // Saved before the request so the menu rebuild started by the cart refresh can restore the
        // scroll position.
        mLayoutManagerState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        mProgressSpinnerView.start();
        // Vendor resolution order is the intent extra first, then the default-menu vendor, else an
        // empty string. For example, a default-menu launch whose menu reported vendor "v1" sends
        // "v1".
        String vendorUUID = "";
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_VENDOR_UUID))) {
            vendorUUID = getIntent().getStringExtra(EXTRA_VENDOR_UUID);
        } else if (!TextUtils.isEmpty(mDefaultMenuVendorUUID)) {
            vendorUUID = mDefaultMenuVendorUUID;
        }
        // Must be reset before findDefaultItems, which only appends; otherwise defaults from an
        // earlier add would be sent again.
        mDefaultItems = new ArrayList<>();
        findDefaultItems(vendorUUID, menuItem);
        AnalyticsManager.performAction(new Actions.MenuAddItemAction(menuItem, vendorUUID, mDefaultItems), getPage());
        // The server receives the vendor, the item UUID and the default children collected above.
        // Analytics records the same list before the call.
        Disposable disposable = ConcessionsCoreManager.getInstance().getDataManager().addItem(vendorUUID, menuItem.getUUID(), mDefaultItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(final GenericResponse response) {
                        // On success, UIUtils.handleGenericResponse is given a runnable that
                        // reloads the cart. That reload in turn rebuilds the menu, and the ad
                        // callback stops the spinner.
                        if (response.isSuccessful()) {
                            UIUtils.handleGenericResponse(MenuActivity.this, response, new Runnable() {
                                @Override
                                public void run() {
                                    mCartView.getCart(false);
                                }
                            });
                        } else {
                            // Rolls back the optimistic increment, never going below zero; for
                            // example, a counter showing 1 returns to 0.
                            if (view.getCount() > 0) {
                                view.setCount(view.getCount() - 1);
                            }
                            UIUtils.showErrorDialog(MenuActivity.this, response.getTitle(), response.getMessage(), getPage());
                            mProgressSpinnerView.stop();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    // Transport errors roll back the counter the same way as a rejected response,
                    // then show a connection error.
                    @Override
                    public void onError(Throwable e) {
                        if (view.getCount() > 0) {
                            view.setCount(view.getCount() - 1);
                        }
                        mProgressSpinnerView.stop();
                        mSwipeRefreshLayout.setRefreshing(false);
                        showConnectionError(e);
                    }
                });
        // Tracked so the request is cleared if the activity is destroyed before it completes.
        mCompositeDisposable.add(disposable);
    }


    /**
     * Walks the child tree depth-first and appends every default child with quantity 1.
     * Non-default children are still descended into. For example, A with children B (default) and
     * C (not default), where C has default child D, gives [B, D].
     */
    private void findDefaultItems(String vendorUUID, com.belravel.concessions.core.data.model.MenuItem parentItem) {
        if (parentItem.getChildItems() != null) {
            for (com.belravel.concessions.core.data.model.MenuItem childItem : parentItem.getChildItems()) {
                // Only the isDefault flag decides inclusion; a child's depth in the tree has no
                // effect.
                if (childItem.isDefault()) {
                    mDefaultItems.add(new AddItem(vendorUUID, childItem.getUUID(), 1));
                }
                // Recursion stops at items whose child list is null.
                findDefaultItems(vendorUUID, childItem);
            }
        }
    }

    /**
     * Removes one line item from the cart. The caller has already lowered the counter, so failures
     * raise it again by one.
     */
    @Override
    public void onOrderRemoved(final QuantityCounterView view, final LineItem lineItem) {
        mLayoutManagerState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        mProgressSpinnerView.start();
        // Analytics is recorded before the request, so it fires even if the removal later fails.
        AnalyticsManager.performAction(new Actions.MenuRemoveItemAction(lineItem), getPage());
        Disposable disposable = ConcessionsCoreManager.getInstance().getDataManager().removeLineItem(lineItem.getUUID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(final GenericResponse response) {
                        if (response.isSuccessful()) {
                            UIUtils.handleGenericResponse(MenuActivity.this, response, new Runnable() {
                                @Override
                                public void run() {
                                    mCartView.getCart(false);
                                }
                            });
                        } else {
                            // Undoes the optimistic decrement. This path does not reset the
                            // swipe-refresh indicator, unlike the add path.
                            view.setCount(view.getCount() + 1);
                            UIUtils.showErrorDialog(MenuActivity.this, response.getTitle(), response.getMessage(), getPage());
                            mProgressSpinnerView.stop();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The counter is restored before the connection error is shown.
                        view.setCount(view.getCount() + 1);
                        mProgressSpinnerView.stop();
                        showConnectionError(e);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Adds a customization choice under an existing line item. The server receives the vendor, the
     * choice's menu item UUID and the parent line item UUID.
     */
    @Override
    public void onCustomizationItemAdded(com.belravel.concessions.core.data.model.MenuItem parentMenuItem, LineItem parentLineItem) {
        mLayoutManagerState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        mProgressSpinnerView.start();
        String vendorID = "";
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_VENDOR_UUID))) {
            vendorID = getIntent().getStringExtra(EXTRA_VENDOR_UUID);
        } else if (!TextUtils.isEmpty(mDefaultMenuVendorUUID)) {
            vendorID = mDefaultMenuVendorUUID;
        }

        // Vendor UUID is resolved the same way as in onOrderAdded.
        AnalyticsManager.performAction(new Actions.MenuAddChildItemAction(parentMenuItem, vendorID, parentLineItem), getPage());
        // This overload of addItem takes a parent line item UUID instead of a list of default
        // items.
        Disposable disposable = ConcessionsCoreManager.getInstance().getDataManager().addItem(vendorID, parentMenuItem.getUUID(), parentLineItem.getUUID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse response) {
                        // Both progress indicators stop as soon as any response arrives, before
                        // the cart reload. The later menu rebuild may start no new spinner.
                        mProgressSpinnerView.stop();
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (response.isSuccessful()) {
                            UIUtils.handleGenericResponse(MenuActivity.this, response, new Runnable() {
                                @Override
                                public void run() {
                                    mCartView.getCart(false);
                                }
                            });
                        } else {
                            // A rejected customization still reloads the cart so the adapter drops
                            // the choice the user just toggled, then shows the server's message.
                            mCartView.getCart(false);
                            UIUtils.showErrorDialog(MenuActivity.this, response.getTitle(), response.getMessage(), getPage());
                        }
                    }

                    // A transport error here only stops the indicators; no dialog is shown and the
                    // cart is not reloaded.
                    @Override
                    public void onError(Throwable e) {
                        mProgressSpinnerView.stop();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Removes a customization's line item. Success reloads the cart; failure shows the server's
     * message or a connection error and stops the spinner.
     */
    @Override
    public void onCustomizationItemRemoved(LineItem lineItem) {
        mLayoutManagerState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        mProgressSpinnerView.start();
        AnalyticsManager.performAction(new Actions.MenuRemoveChildItemAction(lineItem), getPage());
        // Uses the same removeLineItem call as removing a whole order; only the analytics action
        // differs.
        Disposable disposable = ConcessionsCoreManager.getInstance().getDataManager().removeLineItem(lineItem.getUUID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse response) {
                        if (response.isSuccessful()) {
                            UIUtils.handleGenericResponse(MenuActivity.this, response, new Runnable() {
                                @Override
                                public void run() {
                                    mCartView.getCart(false);
                                }
                            });
                        } else {
                            UIUtils.showErrorDialog(MenuActivity.this, response.getTitle(), response.getMessage(), getPage());
                            mProgressSpinnerView.stop();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressSpinnerView.stop();
                        showConnectionError(e);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Delete button on a customization row: it sends the same removal request as
     * onCustomizationItemRemoved but logs it as an item removal.
     */
    @Override
    public void onCustomizationDeleteClick(LineItem lineItem) {
        mLayoutManagerState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        mProgressSpinnerView.start();
        // Logged with MenuRemoveItemAction rather than the child-item action used in
        // onCustomizationItemRemoved.
        AnalyticsManager.performAction(new Actions.MenuRemoveItemAction(lineItem), getPage());
        Disposable disposable = ConcessionsCoreManager.getInstance().getDataManager().removeLineItem(lineItem.getUUID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse response) {
                        if (response.isSuccessful()) {
                            UIUtils.handleGenericResponse(MenuActivity.this, response, new Runnable() {
                                @Override
                                public void run() {
                                    mCartView.getCart(false);
                                }
                            });
                        } else {
                            UIUtils.showErrorDialog(MenuActivity.this, response.getTitle(), response.getMessage(), getPage());
                            mProgressSpinnerView.stop();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressSpinnerView.stop();
                        showConnectionError(e);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Selecting a required customization sends the chosen child item as an add under the parent
     * line item. No analytics action is sent here, unlike onCustomizationItemAdded.
     */
    @Override
    public void onCustomizationItemUpdated(com.belravel.concessions.core.data.model.MenuItem childMenuItem, LineItem parentLineItem) {
        mLayoutManagerState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        mProgressSpinnerView.start();
        String vendorID = "";
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_VENDOR_UUID))) {
            vendorID = getIntent().getStringExtra(EXTRA_VENDOR_UUID);
        } else if (!TextUtils.isEmpty(mDefaultMenuVendorUUID)) {
            vendorID = mDefaultMenuVendorUUID;
        }
        // Same request shape as onCustomizationItemAdded, but with the child menu item's UUID.
        Disposable disposable = ConcessionsCoreManager.getInstance().getDataManager().addItem(vendorID, childMenuItem.getUUID(), parentLineItem.getUUID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse response) {
                        mProgressSpinnerView.stop();
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (response.isSuccessful()) {
                            UIUtils.handleGenericResponse(MenuActivity.this, response, new Runnable() {
                                @Override
                                public void run() {
                                    mCartView.getCart(false);
                                }
                            });
                        } else {
                            mCartView.getCart(false);
                            UIUtils.showErrorDialog(MenuActivity.this, response.getTitle(), response.getMessage(), getPage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressSpinnerView.stop();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Saves free-text customization for a line item. It starts no spinner and saves no scroll
     * state, and on success it runs an empty callback, so the cart and menu are not reloaded.
     */
    @Override
    public void onStringCustomizationItemUpdated(String stringCustomizationValue, com.belravel.concessions.core.data.model.MenuItem parentMenuItem, LineItem parentLineItem) {
        AnalyticsManager.performAction(new Actions.MenuItemStringCustomizationAction(parentMenuItem, parentLineItem, stringCustomizationValue), getPage());
        List<StringCustomization> stringCustomizations = new ArrayList<>();
        // The request carries a single entry pairing the parent menu item UUID with the entered
        // text.
        stringCustomizations.add(new StringCustomization(parentMenuItem.getUUID(), stringCustomizationValue));

        // updateLineItemDetails takes the parent line item UUID and the list of text
        // customizations.
        Disposable disposable = ConcessionsCoreManager.getInstance().getDataManager().updateLineItemDetails(parentLineItem.getUUID(), stringCustomizations)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse response) {
                        if (response.isSuccessful()) {
                            UIUtils.handleGenericResponse(MenuActivity.this, response, new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } else {
                            // Rejected text is discarded by reloading the cart, which resets the
                            // menu to the server's saved value before the message appears.
                            mCartView.getCart(false);
                            UIUtils.showErrorDialog(MenuActivity.this, response.getTitle(), response.getMessage(), getPage());
                        }
                    }

                    // Transport errors also reload the cart, then show a connection error.
                    @Override
                    public void onError(Throwable e) {
                        mCartView.getCart(false);
                        showConnectionError(e);
                    }
                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Loads the default menu and, unlike getMenuForVendor, stores its vendor UUID for later cart
     * edits. The rest of the flow, adapter setup, scroll restore and ad loading, is the same.
     */
    private void getDefaultMenu(final List<Order> currentOrders) {
        mDisposable = ConcessionsCoreManager.getInstance().getDataManager().getDefaultMenu()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<MenuForVendorResponse>() {
                    @Override
                    public void onSuccess(MenuForVendorResponse menuForVendorResponse) {
                        mAnalyticsMenuForVendorResponse = menuForVendorResponse;
                        setTitle(menuForVendorResponse.getVendor().getName());
                        // Cart edits read this when the intent has no vendor UUID, so it must be
                        // set before the user can tap anything in the new menu.
                        mDefaultMenuVendorUUID = menuForVendorResponse.getVendor().getUUID();
                        // Missing display options mean a flat list. Only an explicit
                        // collapsible-sections flag selects the expandable adapter.
                        if (menuForVendorResponse.getDisplayOptions() != null) {
                            if (menuForVendorResponse.getDisplayOptions().isSectionsCollapsible()) {
                                setUpExpandableMenuAdapter(menuForVendorResponse, currentOrders);
                            } else {
                                setUpMenuAdapter(menuForVendorResponse, currentOrders);
                            }
                        } else {
                            setUpMenuAdapter(menuForVendorResponse, currentOrders);
                        }
                        // Restores the scroll position saved by the last cart edit. It is null
                        // until an edit happens, so the first load starts at the top.
                        if (mLayoutManagerState != null) {
                            mRecyclerView.getLayoutManager().onRestoreInstanceState(mLayoutManagerState);
                        }

                        // Ad targeting comes from the page built from the menu response stored
                        // above, so mAnalyticsMenuForVendorResponse has to be assigned first.
                        mAdPage.setData(getPage().getPageType().toString(), getPage().getMinor(),
                                UIUtils.getFormFactor(MenuActivity.this));
                        // The spinner stops and the list becomes visible only inside this
                        // callback, so menu content is revealed after ads finish loading.
                        mAdPage.load(new AdsManager.OnLoadAdsListener() {
                            @Override
                            public void onSuccess(AdsManager.AdPage adPage) {
                                SponsorBarView sponsorBarViewTop = findViewById(R.id.sponsor_bar_view_top);
                                SponsorBarView sponsorBarViewBottom = findViewById(R.id.sponsor_bar_view_bottom);
                                FullPageAdView fullPageAdView = findViewById(R.id.full_page_ad_view);
                                BannerAdView bannerAdView = findViewById(R.id.banner_ad_view);

                                adPage.renderSponsorBar(sponsorBarViewTop, sponsorBarViewBottom, getPage());
                                adPage.renderFullPageAd(fullPageAdView, getPage());
                                adPage.renderBannerAd(bannerAdView, getPage());

                                // Inline ads go to whichever adapter type was created; the ad page
                                // is passed along with them.
                                if (mMenuAdapter instanceof MenuAdapter) {
                                    ((MenuAdapter) mMenuAdapter).setInlineAds(mAdPage.getInlineAds(), mAdPage);
                                } else if (mMenuAdapter instanceof ExpandableMenuAdapter) {
                                    ((ExpandableMenuAdapter) mMenuAdapter).setInlineAds(mAdPage.getInlineAds(), mAdPage);
                                }

                                // End of the menu load chain: both progress indicators stop and
                                // the list is shown.
                                mProgressSpinnerView.stop();
                                mSwipeRefreshLayout.setRefreshing(false);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }

                            // An ad failure goes down the success path, so the menu still appears
                            // and the spinner still stops without ads.
                            @Override
                            public void onError(AdsManager.AdPage adPage, Throwable e) {
                                onSuccess(adPage);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressSpinnerView.stop();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Same flow as getDefaultMenu, for the vendor given in the intent; mDefaultMenuVendorUUID is
     * left unchanged.
     */
    private void getMenuForVendor(final String vendorId, final List<Order> currentOrders) {
        mDisposable = ConcessionsCoreManager.getInstance().getDataManager().getMenuForVendor(vendorId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<MenuForVendorResponse>() {
                    @Override
                    public void onSuccess(MenuForVendorResponse menuForVendorResponse) {
                        mAnalyticsMenuForVendorResponse = menuForVendorResponse;
                        setTitle(menuForVendorResponse.getVendor().getName());
                        // Adapter choice follows the same rule as the default menu: only a
                        // collapsible-sections flag selects the expandable adapter.
                        if (menuForVendorResponse.getDisplayOptions() != null) {
                            if (menuForVendorResponse.getDisplayOptions().isSectionsCollapsible()) {
                                setUpExpandableMenuAdapter(menuForVendorResponse, currentOrders);
                            } else {
                                setUpMenuAdapter(menuForVendorResponse, currentOrders);
                            }
                        } else {
                            setUpMenuAdapter(menuForVendorResponse, currentOrders);
                        }
                        if (mLayoutManagerState != null) {
                            mRecyclerView.getLayoutManager().onRestoreInstanceState(mLayoutManagerState);
                        }

                        mAdPage.setData(getPage().getPageType().toString(), getPage().getMinor(),
                                UIUtils.getFormFactor(MenuActivity.this));
                        mAdPage.load(new AdsManager.OnLoadAdsListener() {
                            @Override
                            public void onSuccess(AdsManager.AdPage adPage) {
                                SponsorBarView sponsorBarViewTop = findViewById(R.id.sponsor_bar_view_top);
                                SponsorBarView sponsorBarViewBottom = findViewById(R.id.sponsor_bar_view_bottom);
                                FullPageAdView fullPageAdView = findViewById(R.id.full_page_ad_view);
                                BannerAdView bannerAdView = findViewById(R.id.banner_ad_view);

                                adPage.renderSponsorBar(sponsorBarViewTop, sponsorBarViewBottom, getPage());
                                adPage.renderFullPageAd(fullPageAdView, getPage());
                                adPage.renderBannerAd(bannerAdView, getPage());

                                if (mMenuAdapter instanceof MenuAdapter) {
                                    ((MenuAdapter) mMenuAdapter).setInlineAds(mAdPage.getInlineAds(), mAdPage);
                                } else if (mMenuAdapter instanceof ExpandableMenuAdapter) {
                                    ((ExpandableMenuAdapter) mMenuAdapter).setInlineAds(mAdPage.getInlineAds(), mAdPage);
                                }

                                mProgressSpinnerView.stop();
                                mSwipeRefreshLayout.setRefreshing(false);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(AdsManager.AdPage adPage, Throwable e) {
                                onSuccess(adPage);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressSpinnerView.stop();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Creates and wires the expandable adapter on the first call only. Every call then pushes the
     * new menu and orders into it.
     */
    private void setUpExpandableMenuAdapter(MenuForVendorResponse menuForVendorResponse, List<Order> currentOrders) {
        // Listeners and the RecyclerView binding are set once. Later menu loads reuse the adapter
        // so its expanded sections and inline ads carry over.
        if (mMenuAdapter == null) {
            mMenuAdapter = new ExpandableMenuAdapter(new ArrayList<>(), getPage());
            ((ExpandableMenuAdapter) mMenuAdapter).setOnOrderUpdateListener(this);
            ((ExpandableMenuAdapter) mMenuAdapter).setOnCustomizationItemUpdateListener(this);
            ((ExpandableMenuAdapter) mMenuAdapter).setOnCustomizationItemUpdateListener(this);
            ((ExpandableMenuAdapter) mMenuAdapter).setOnCustomizationDeleteClickListener(this);
            ((ExpandableMenuAdapter) mMenuAdapter).setOnRequiredCustomizationItemUpdateListener(this);
            ((ExpandableMenuAdapter) mMenuAdapter).setOnStringCustomizationItemUpdateListener(this);
            ((ExpandableMenuAdapter) mMenuAdapter).setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                // On expand it scrolls the list by one pixel, then records the expanded header at
                // that position in the adapter.
                @Override
                public void onParentExpanded(int position) {
                    mRecyclerView.smoothScrollBy(0, 1);
                    ((ExpandableMenuAdapter) mMenuAdapter).addExpandedHeaderUUID(position);
                }

                // On collapse the header is removed from the expanded set and the record of
                // visible inline ads is reset.
                @Override
                public void onParentCollapsed(int position) {
                    ((ExpandableMenuAdapter) mMenuAdapter).removeExpandedHeaderUUID(position);
                    ((ExpandableMenuAdapter) mMenuAdapter).resetVisibleInlineAds();
                }
            });

            ((ExpandableMenuAdapter) mMenuAdapter).setOnMenuItemImageClickListener(new OnItemClickListener<com.belravel.concessions.core.data.model.MenuItem>() {
                // Opens the full image screen only for items with a product, logging the view
                // first; items without a product ignore the tap.
                @Override
                public void onItemClick(com.belravel.concessions.core.data.model.MenuItem item) {
                    if (item.getProduct() != null) {
                        AnalyticsManager.performAction(new Actions.MenuItemViewImageAction(item), getPage());
                        startActivity(ItemImageActivity.buildIntent(MenuActivity.this, item.getProduct().getImageURL(), item.getProduct().getName()));
                    }
                }
            });

            mRecyclerView.setAdapter(mMenuAdapter);
        }

        ((ExpandableMenuAdapter) mMenuAdapter).setMenuForVendorResponse(menuForVendorResponse, currentOrders);
    }

    /**
     * Flat-list counterpart of setUpExpandableMenuAdapter: it creates and wires a MenuAdapter
     * once, then updates its menu and orders on every call.
     */
    private void setUpMenuAdapter(MenuForVendorResponse menuForVendorResponse, List<Order> currentOrders) {
        if (mMenuAdapter == null) {
            // Unlike the expandable adapter, MenuAdapter is built with just the page and gets its
            // content only through setMenuForVendorResponse.
            mMenuAdapter = new MenuAdapter(getPage());
            ((MenuAdapter) mMenuAdapter).setOnOrderUpdateListener(this);
            ((MenuAdapter) mMenuAdapter).setOnCustomizationItemUpdateListener(this);
            ((MenuAdapter) mMenuAdapter).setOnCustomizationItemUpdateListener(this);
            ((MenuAdapter) mMenuAdapter).setOnCustomizationDeleteClickListener(this);
            ((MenuAdapter) mMenuAdapter).setOnRequiredCustomizationItemUpdateListener(this);
            ((MenuAdapter) mMenuAdapter).setOnStringCustomizationItemUpdateListener(this);

            ((MenuAdapter) mMenuAdapter).setOnMenuItemImageClickListener(new OnItemClickListener<com.belravel.concessions.core.data.model.MenuItem>() {
                @Override
                public void onItemClick(com.belravel.concessions.core.data.model.MenuItem item) {
                    if (item.getProduct() != null) {
                        AnalyticsManager.performAction(new Actions.MenuItemViewImageAction(item), getPage());
                        startActivity(ItemImageActivity.buildIntent(MenuActivity.this, item.getProduct().getImageURL(), item.getProduct().getName()));
                    }
                }
            });

            mRecyclerView.setAdapter(mMenuAdapter);
        }

        ((MenuAdapter) mMenuAdapter).setMenuForVendorResponse(menuForVendorResponse, currentOrders);
    }

    /**
     * After the base class handles a network event, both progress indicators are stopped so a
     * request interrupted by that event does not leave them spinning.
     */
    @Override
    protected void handleNetworkEvent(NetworkEvent event) {
        super.handleNetworkEvent(event);
        // Posted to the UI thread so the views are touched on the main thread whatever thread
        // delivered the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressSpinnerView.stop();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
