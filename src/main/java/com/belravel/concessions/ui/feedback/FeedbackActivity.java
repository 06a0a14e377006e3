/*
 * Guides the user through rating a past order on a ViewPager. onCreate loads the order by the
 * receipt passed as an extra, and the first order in the response becomes a pager with an overall
 * page, one page per vendor order and a closing page. The pages report back through
 * FeedbackUpdateListener, and their answers gather in one SubmitOrderFeedbackRequest. onNextClick
 * either moves forward or, on the last page before the closing one, sends that request. A
 * successful submit advances to the closing page, and the loaded order is also kept for the
 * analytics page object.
 */
package com.belravel.concessions.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Actions;
import com.belravel.concessions.analytics.AnalyticsManager;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.analytics.Pages;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.VendorOrder;
import com.belravel.concessions.core.data.model.VendorOrderFeedback;
import com.belravel.concessions.core.data.model.request.SubmitOrderFeedbackRequest;
import com.belravel.concessions.core.data.model.response.CartResponse;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.view.ProgressSpinnerView;
import com.belravel.concessions.util.UIUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * {@link BaseActivity} that is responsible for handling a user providing feedback for a past order.
 *
 */
public class FeedbackActivity extends BaseActivity implements FeedbackUpdateListener {

    /**
     * Key of the receipt extra; buildIntent writes it, and every read of the receipt in this
     * activity uses it.
     */
    private static final String EXTRA_RECEIPT = "key";

    /**
     * Created with the activity, so listener callbacks always have a request to fill; every page
     * writes into this one object until it is submitted.
     */
    private SubmitOrderFeedbackRequest mSubmitOrderFeedbackRequest;

    private ViewPager mViewPager;

    private ProgressSpinnerView mProgressSpinnerView;

    /**
     * Stays null until the order loads, so a page view reported before then carries no cart.
     */
    private CartResponse mAnalyticsCartResponse;

    private Disposable mDisposable;
    private Disposable mFeedbackDisposable;

    public FeedbackActivity() {
        mSubmitOrderFeedbackRequest = new SubmitOrderFeedbackRequest();
    }

    /**
     * The spinner starts and the order is fetched on every creation; the pager has no adapter
     * until that load succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_feedback);

        mViewPager = findViewById(R.id.view_pager);

        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);

        mProgressSpinnerView.start();
        getPastOrderDetails(getIntent().getStringExtra(EXTRA_RECEIPT));
    }

    /**
     * Each pause reports a page view with the time since the last onResume, so leaving and
     * returning reports the page again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsManager.viewPage(getPage(), getTimeIntervalFromOnResume());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mFeedbackDisposable != null && !mFeedbackDisposable.isDisposed()) {
            mFeedbackDisposable.dispose();
        }
    }

    @Override public Page getPage() {
        return new Pages.OrderFeedbackPage(mAnalyticsCartResponse, getIntent().getStringExtra(EXTRA_RECEIPT));
    }

    /**
     * The list is created on first use and every call appends to it, so a vendor page that submits
     * twice adds two entries.
     */
    @Override public void onVendorFeedbackSubmit(VendorOrderFeedback vendorOrderFeedback) {
        if (mSubmitOrderFeedbackRequest.getVendorOrderFeedbacks() == null) {
            mSubmitOrderFeedbackRequest.setVendorOrderFeedbacks(new ArrayList<VendorOrderFeedback>());
        }

        mSubmitOrderFeedbackRequest.getVendorOrderFeedbacks().add(vendorOrderFeedback);
    }

    /**
     * Notes and rating are replaced on each call, so only the last values are sent.
     */
    @Override public void onOverallFeedbackSubmit(String notes, Float rating) {
        mSubmitOrderFeedbackRequest.setNotes(notes);
        mSubmitOrderFeedbackRequest.setRating(rating);
    }

    /**
     * With 2 vendor orders the count is 4, so tabs 0 and 1 advance, tab 2 (the last vendor page)
     * submits, and success moves to tab 3. With no vendor orders the count is 2, and tab 0 submits
     * at once.
     */
    @Override public void onNextClick() {
        int currentTab = mViewPager.getCurrentItem();

        // No adapter is set until the order loads, so a click before then does nothing.
        if (mViewPager.getAdapter() != null) {
            if (currentTab >= 0 && currentTab < mViewPager.getAdapter().getCount() - 2) {
                mViewPager.setCurrentItem(currentTab + 1);
            } else {
                submitOrderFeedback(getIntent().getStringExtra(EXTRA_RECEIPT), mSubmitOrderFeedbackRequest);
            }
        }
    }

    @Override public void onFinishClick() {
        finish();
    }

    /**
     * Only the first order in the response builds the pages; a null or empty order list stops the
     * spinner but leaves the pager without pages. Failures go to showConnectionError in
     * BaseActivity.
     */
    private void getPastOrderDetails(String orderId) {
        mDisposable = ConcessionsCoreManager.getInstance()
                .getDataManager()
                .getOrderDetail(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<CartResponse>() {
                    @Override
                    public void onSuccess(CartResponse cartResponse) {
                        mAnalyticsCartResponse = cartResponse;

                        mProgressSpinnerView.stop();

                        if (cartResponse.getOrders() != null && !cartResponse.getOrders().isEmpty()) {
                            Order order = cartResponse.getOrders().get(0);

                            setupFeedbackScreens(order);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressSpinnerView.stop();
                        showConnectionError(e);
                    }
                });
    }

    private void setupFeedbackScreens(Order order) {
        FeedbackScreensAdapter adapter = new FeedbackScreensAdapter(getSupportFragmentManager(), order);
        mViewPager.setAdapter(adapter);
    }

    /**
     * The analytics action is sent before the request, so it is recorded whether or not the
     * submission succeeds.
     */
    private void submitOrderFeedback(String orderReceipt, SubmitOrderFeedbackRequest request) {
        AnalyticsManager.performAction(new Actions.OrderFeedbackSubmitAction(request,
                getIntent().getStringExtra(EXTRA_RECEIPT)), getPage());

        mFeedbackDisposable = ConcessionsCoreManager.getInstance()
                .getDataManager()
                .submitOrderFeedback(orderReceipt, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse genericResponse) {
                        // The pager steps forward only after handleGenericResponse finishes; from
                        // the submitting page, one step forward is the closing page.
                        if (genericResponse.isSuccessful()) {
                            UIUtils.handleGenericResponse(FeedbackActivity.this,
                                    genericResponse,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                                        }
                                    });
                        } else {
                            UIUtils.showErrorDialog(FeedbackActivity.this,
                                    genericResponse.getTitle(),
                                    genericResponse.getMessage(),
                                    getPage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showConnectionError(e);
                    }
                });
    }

    /**
     * The receipt serves both as the order id for loading and as the receipt for submitting
     * feedback.
     */
    public static Intent buildIntent(Context context, String receipt) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(EXTRA_RECEIPT, receipt);

        return intent;
    }

    private class FeedbackScreensAdapter extends FragmentPagerAdapter {

        private Order mOrder;

        FeedbackScreensAdapter(FragmentManager fm, Order order) {
            super(fm);

            mOrder = order;
        }

        @Override public Fragment getItem(int position) {
            // An order without vendor orders only has the overall and completed screens
            int vendorOrderCount = mOrder.getVendorOrders() != null ? mOrder.getVendorOrders().size() : 0;

            // With n vendor orders, position 0 is the overall page, positions 1 through n show
            // vendor order position - 1, and n + 1 is the closing page. For example, with n = 3,
            // positions 1 and 2 get the next label, position 3 gets the submit label and position
            // 4 is the closing page.
            if (position == 0) {
                return OverallFeedbackFragment.newInstance(mOrder);
            } else if (position > 0 && position < vendorOrderCount) {
                return VendorFeedbackFragment.newInstance(mOrder.getVendorOrders().get(position - 1),
                        getString(R.string.com_belravel_concessions_feedback_next));
            } else if (position == vendorOrderCount) {
                return VendorFeedbackFragment.newInstance(mOrder.getVendorOrders().get(position - 1),
                        getString(R.string.com_belravel_concessions_feedback_submit));
            } else {
                return CompletedSuccessfullyFragment.newInstance();
            }
        }

        @Override public int getCount() {
            // Two fixed pages, overall and closing, plus one per vendor order; onNextClick relies
            // on this count to treat count - 2 as the last vendor page.
            return mOrder.getVendorOrders() != null ? 2 + mOrder.getVendorOrders().size() : 2;
        }
    }
}
