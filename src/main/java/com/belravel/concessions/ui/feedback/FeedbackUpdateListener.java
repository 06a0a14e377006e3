package com.belravel.concessions.ui.feedback;

import com.belravel.concessions.core.data.model.VendorOrderFeedback;

/**
 * Implemented by the activity that hosts the feedback pages.
 */
public interface FeedbackUpdateListener {
    void onVendorFeedbackSubmit(VendorOrderFeedback vendorOrderFeedback);

    void onOverallFeedbackSubmit(String notes, Float rating);

    void onNextClick();

    void onFinishClick();
}
