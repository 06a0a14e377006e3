package com.belravel.concessions.ui.vendors;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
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
import com.belravel.concessions.core.data.event.NetworkEvent;
import com.belravel.concessions.core.data.model.Category;
import com.belravel.concessions.core.data.model.Vendor;
import com.belravel.concessions.core.data.model.response.CartResponse;
import com.belravel.concessions.core.data.model.response.VendorsResponse;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.checkout.CheckoutActivity;
import com.belravel.concessions.ui.common.ItemImageActivity;
import com.belravel.concessions.ui.common.OnItemClickListener;
import com.belravel.concessions.ui.menu.MenuActivity;
import com.belravel.concessions.ui.view.CartView;
import com.belravel.concessions.ui.view.ProgressSpinnerView;
import com.belravel.concessions.util.UIUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * {@link Activity} for displaying all vendors.
 */
public class VendorsActivity extends BaseActivity implements CartView.OnCheckoutClickListener, SwipeRefreshLayout.OnRefreshListener {
    private Disposable mDisposable;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private VendorsResponse mVendorsResponse;
    private VendorsResponse mAnalyticsVendorsResponse;
    private ProgressSpinnerView mProgressSpinnerView;
    private VendorsAdapter mVendorsAdapter;
    private CartView mCartView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mVendorCategoryRecyclerView;
    private CategoriesAdapter mCategoriesAdapter;
    private AdsManager.AdPage mAdPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_vendors);
        mAdPage = ConcessionsSDK.getInstance().getAdsManager().newAdPage();
        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);
        mCartView = findViewById(R.id.cart_view);
        mCartView.setOnCheckoutClickListener(this);
        mCartView.setOnFinishedLoadingListener(new CartView.OnFinishedLoadingListener() {
            @Override
            public void onSuccess(CartResponse cartResponse) {
                // Vendors load only after the cart loads successfully, so both resume and swipe to
                // refresh reach getVendors through the cart request.
                getVendors();
            }

            @Override
            public void onError(Throwable e) {
                mProgressSpinnerView.stop();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // initialize swipe to refresh layout
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // initialize vendor recycler view
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mVendorsAdapter = new VendorsAdapter();
        mVendorsAdapter.setOnItemClickListener(new OnItemClickListener<Vendor>() {
            @Override
            public void onItemClick(Vendor item) {
                // Each vendor's menu is opened by its UUID.
                startActivity(MenuActivity.buildIntent(VendorsActivity.this, item.getUUID()));
            }
        });
        mVendorsAdapter.setOnVendorImageClickListener(new VendorsAdapter.OnVendorImageClickListener() {
            @Override
            public void onVendorImageClick(Vendor vendor) {
                // A null vendor opens nothing and logs nothing.
                if (vendor != null) {
                    AnalyticsManager.performAction(new Actions.VendorViewImageAction(mAnalyticsVendorsResponse, vendor), getPage());
                    startActivity(ItemImageActivity.buildIntent(VendorsActivity.this, vendor.getImageURL(), vendor.getName()));
                }
            }
        });
        mRecyclerView.setAdapter(mVendorsAdapter);
        // initialize vendor category recycler view
        mVendorCategoryRecyclerView = findViewById(R.id.vendor_category_recycler_view);
        mVendorCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mCategoriesAdapter = new CategoriesAdapter();
        mCategoriesAdapter.setOnItemClickListener(new OnItemClickListener<Category>() {
            @Override
            public void onItemClick(Category category) {
                // set search view query which triggers a vendor search
                mSearchView.setQuery(category.getName(), false);
            }
        });
        mVendorCategoryRecyclerView.setAdapter(mCategoriesAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The ad page counts as active only between onStart and onStop.
        mAdPage.isActive(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching the cart on every resume also reloads the vendors and ads through the cart
        // listener.
        mCartView.getCart(false);
        mProgressSpinnerView.start();
        // The list stays hidden until the ad load finishes or fails, where it is shown again.
        mRecyclerView.setVisibility(View.GONE);
        mVendorsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This reports the page view once per pause, with the time elapsed since the last
        // onResume.
        AnalyticsManager.viewPage(getPage(), getTimeIntervalFromOnResume());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAdPage.isActive(false);
        if(mVendorsAdapter!=null){
            mVendorsAdapter.resetVisibleInlineAds();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing the pending request keeps its callbacks from touching views after the activity
        // is destroyed. Only the most recently started request is held in this field.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if(mAdPage!=null){
            mAdPage.dispose();
        }
    }

    @Override
    public Page getPage() {
        // A new page object is built on every call, and before the first load it carries a null
        // response.
        return new Pages.VendorsPage(mAnalyticsVendorsResponse);
    }

    /**
     * Inflates the options menu and sets up the search view.
     * @param menu The options menu to populate.
     * @return true so that the menu is shown
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu, this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.concessions_vendors, menu);

        // initialize the search view
        final MenuItem item = menu.findItem(R.id.search);

        // add listener for when the search view gains or loses focus
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // if the serch view is gaining focus, show the vendor category recycler view
                if (hasFocus) {
                    // Swipe to refresh is turned off while searching because a refresh reloads
                    // vendors, and setVendorList would then replace the filtered results with the
                    // full list.
                    mSwipeRefreshLayout.setEnabled(false);
                    mVendorCategoryRecyclerView.setVisibility(View.VISIBLE);
                }
                // hide vendor category recycler view, ad apply the normal non-filtered
                // vendor data set.  To do otherwise would update the vendor data set with the
                // last query input.
                else {
                    mSwipeRefreshLayout.setEnabled(true);
                    mVendorCategoryRecyclerView.setVisibility(View.GONE);
                    // This is null until the first vendor load succeeds, in which case there is
                    // nothing to restore.
                    if (mVendorsResponse != null) {
                        mVendorsAdapter.setVendorList(mVendorsResponse.getVendors());
                        if(mAdPage!=null){
                            mVendorsAdapter.setInlineAds(mAdPage.getInlineAds(),mAdPage, getPage());
                        }
                    }
                }
                // collapse the search item
                item.collapseActionView();
            }
        });
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);

        // tint the action bar icons with the action bar text color
        Drawable searchIcon = menu.findItem(R.id.search).getIcon();
        // A menu item may have no icon drawable, hence the null checks before tinting.
        if (searchIcon != null) {
            searchIcon.setColorFilter(ConcessionsSDK.getInstance().getActionBarTextColor(), PorterDuff.Mode.SRC_ATOP);
        }
        Drawable profileIcon = menu.findItem(R.id.profile).getIcon();
        if (profileIcon != null) {
            profileIcon.setColorFilter(ConcessionsSDK.getInstance().getActionBarTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        return true;
    }

    /**
     * The event callback for when cart checkout is clicked.
     */
    @Override
    public void onCheckoutClick() {
        AnalyticsManager.performAction(new Actions.CheckoutAction(getPage()), getPage());
        // When the checkout button is clicked from the cart view, start the checkout activity.
        startActivity(CheckoutActivity.buildIntent(this));
    }

    /**
     * Builds an {@link android.content.Intent} that starts this activity.
     * @param context The context source for the activity creation.
     * @return the intent
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, VendorsActivity.class);
    }

    /**
     * The event callback for a swipe to refresh, which requests a cart update.
     */
    @Override
    public void onRefresh() {
        // update the cart when the user swipes to refresh
        mCartView.getCart(false);
    }

    /**
     * Loads the {@link VendorsResponse} and the page's ads.
     */
    private void getVendors() {
        mDisposable = ConcessionsCoreManager.getInstance().getDataManager().getVendors()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<VendorsResponse>() {
                    @Override
                    public void onSuccess(VendorsResponse vendorsResponse) {
                        // This must be set before getPage below, which builds the analytics page
                        // from this field.
                        mAnalyticsVendorsResponse = vendorsResponse;
                        // set response and update adapters
                        mVendorsResponse = vendorsResponse;
                        setTitle(vendorsResponse.getVenue().getName());
                        mVendorsAdapter.setVendorList(vendorsResponse.getVendors());
                        mCategoriesAdapter.setCategoryList(vendorsResponse.getFilterCategories());

                        Page page = getPage();
                        // The ad page needs its page type, minor and form factor before load is
                        // called.
                        mAdPage.setData(page.getPageType().toString(),page.getMinor(), UIUtils.getFormFactor(VendorsActivity.this));
                        mAdPage.load(new AdsManager.OnLoadAdsListener() {
                            @Override
                            public void onSuccess(AdsManager.AdPage adPage) {
                                SponsorBarView topSponsorView = findViewById(R.id.sponsor_bar_view_top);
                                SponsorBarView bottomSponsorView = findViewById(R.id.sponsor_bar_view_bottom);
                                FullPageAdView fullPageAdView = findViewById(R.id.full_page_ad_view);
                                BannerAdView bannerAdView = findViewById(R.id.banner_ad_view);

                                adPage.renderSponsorBar(topSponsorView, bottomSponsorView, getPage());
                                adPage.renderFullPageAd(fullPageAdView, getPage());
                                adPage.renderBannerAd(bannerAdView, getPage());
                                mVendorsAdapter.setInlineAds(mAdPage.getInlineAds(), mAdPage, getPage());
                                mProgressSpinnerView.stop();
                                // This clears the swipe indicator whether the load came from a
                                // refresh or from resume.
                                mSwipeRefreshLayout.setRefreshing(false);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(AdsManager.AdPage adPage, Throwable e) {
                                // An ad failure takes the same path as success, so the vendor list
                                // is shown and the spinner stopped whatever the ads outcome.
                                onSuccess(adPage);
                            }
                        });

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The list stays hidden here because it is made visible only inside the
                        // ads callback.
                        mProgressSpinnerView.stop();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {

        /**
         * The event callback for when the query text has changed.  The input
         * query expects to filter vendor name, location or categories.
         * @param query The new query text.
         * @return true, as the query change is handled here
         */
        @Override
        public boolean onQueryTextChange(String query) {
            // Trimming and lowercasing make matching case-insensitive and ignore padding, so "
            // Taco " becomes "taco". A query of only spaces counts as empty and restores the full
            // list.
            query = query.trim().toLowerCase();

            if (!query.isEmpty()) {
                List<Vendor> filteredList = new ArrayList<>();
                // Before the first successful load there is no response, so a search shows no
                // vendors.
                List<Vendor> vendors = mVendorsResponse != null ? mVendorsResponse.getVendors() : new ArrayList<Vendor>();

                for (Vendor v : vendors) {
                    String vendorName = v.getName();
                    String location = v.getLocation();

                    if ((vendorName != null && vendorName.toLowerCase().contains(query)) ||
                            (location != null && location.toLowerCase().contains(query))) {
                        filteredList.add(v);
                    }

                    List<Category> categories = v.getCategories();
                    if (categories != null) {
                        for (Category category : categories) {
                            // The contains check stops a vendor from being added twice when its
                            // name or location already matched, or when several of its categories
                            // match. For example, a vendor "Pizza Place" with category "Pizza" and
                            // the query "pizza" appears once.
                            if (category.getName().toLowerCase().contains(query) && !filteredList.contains(v)) {
                                filteredList.add(v);
                            }
                        }
                    }
                }
                // update recycler view with search results
                mRecyclerView.scrollToPosition(0);
                // The adapter receives a fresh LinkedList rather than the filtered list itself.
                mVendorsAdapter.animateItems(new LinkedList<>(filteredList));
            } else {
                mRecyclerView.scrollToPosition(0);
                if (mVendorsResponse != null) {
                    // A fresh copy is passed so the adapter never holds the response's own list.
                    mVendorsAdapter.animateItems(new LinkedList<>(mVendorsResponse.getVendors()));
                }
            }
            return true;
        }

        /**
         * The event callback for when the query is submitted.
         * @param query The query text to be processed.
         * @return false, so the search view handles the submission
         */
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Filtering already happens on every text change, so submission is left to the
            // SearchView's default handling.
            return false;
        }
    };

    /**
     * The event callback for when a network event is received.
     * @param event The input network event.
     */
    @Override
    protected void handleNetworkEvent(NetworkEvent event) {
        super.handleNetworkEvent(event);

        // Views must be updated on the main thread. runOnUiThread runs this immediately when
        // already on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressSpinnerView.stop();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
