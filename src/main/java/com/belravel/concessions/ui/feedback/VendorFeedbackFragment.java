/*
 * Shows the feedback page of a single vendor order in the shared feedback layout, titled with the
 * vendor's name. newInstance puts both the vendor order and the button text into the arguments
 * bundle, so the caller decides whether this page reads Next or Submit. A click builds a
 * VendorOrderFeedback from the vendor order's UUID, the rating and the notes. It passes that to
 * the host's onVendorFeedbackSubmit, then calls onNextClick so the host can move on.
 */
package com.belravel.concessions.ui.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belravel.concessions.R;
import com.belravel.concessions.core.data.model.VendorOrder;
import com.belravel.concessions.core.data.model.VendorOrderFeedback;

/**
 * Feedback page of one vendor order; its button reads "Next" or "Submit".
 */
public class VendorFeedbackFragment extends Fragment {
    private static final String KEY_VENDOR_ORDER = "vendor_order";
    private static final String KEY_BUTTON_LABEL = "button_label";

    public static VendorFeedbackFragment newInstance(VendorOrder vendorOrder, String buttonLabel) {
        VendorFeedbackFragment fragment = new VendorFeedbackFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_VENDOR_ORDER, vendorOrder);
        arguments.putString(KEY_BUTTON_LABEL, buttonLabel);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.concessions_fragment_feedback, container, false);
        // Final so the click listener below can capture it and read its UUID when the button is
        // pressed.
        final VendorOrder vendorOrder = (VendorOrder) requireArguments().getSerializable(KEY_VENDOR_ORDER);
        ((TextView) view.findViewById(R.id.feedback_title)).setText(vendorOrder.getVendor().getName());
        final RatingBar ratingBar = view.findViewById(R.id.feedback_rating);
        final EditText notes = view.findViewById(R.id.feedback_notes);
        Button button = view.findViewById(R.id.feedback_button);
        button.setText(requireArguments().getString(KEY_BUTTON_LABEL));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackUpdateListener listener = (FeedbackUpdateListener) requireActivity();
                // The rating is whatever the RatingBar shows at click time, and the notes are an
                // empty string if nothing was typed.
                listener.onVendorFeedbackSubmit(new VendorOrderFeedback(vendorOrder.getUUID(), ratingBar.getRating(), notes.getText().toString()));
                listener.onNextClick();
            }
        });
        return view;
    }
}
