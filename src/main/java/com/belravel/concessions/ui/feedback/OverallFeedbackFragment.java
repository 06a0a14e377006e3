/*
 * Shows the first feedback page, covering a whole order, in the same layout as the other feedback
 * pages. The order travels in the fragment arguments as a Serializable, so it is still there when
 * the fragment is recreated, and the title embeds the order's name. On click the page sends the
 * typed notes and the rating to the host activity, which must implement FeedbackUpdateListener. It
 * then always asks the host to advance with onNextClick.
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
import com.belravel.concessions.core.data.model.Order;

/**
 * First feedback page: rating and notes for the whole order.
 */
public class OverallFeedbackFragment extends Fragment {
    private static final String KEY_ORDER = "order";

    public static OverallFeedbackFragment newInstance(Order order) {
        OverallFeedbackFragment fragment = new OverallFeedbackFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_ORDER, order);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.concessions_fragment_feedback, container, false);
        Order order = (Order) requireArguments().getSerializable(KEY_ORDER);
        ((TextView) view.findViewById(R.id.feedback_title)).setText(getString(R.string.com_belravel_concessions_feedback_overall, order.getName()));
        final RatingBar ratingBar = view.findViewById(R.id.feedback_rating);
        final EditText notes = view.findViewById(R.id.feedback_notes);
        Button button = view.findViewById(R.id.feedback_button);
        // A null vendor order list counts the same as an empty one. With none, the button reads
        // Submit instead of Next, though the click handler calls onNextClick either way.
        boolean hasVendorOrders = order.getVendorOrders() != null && !order.getVendorOrders().isEmpty();
        button.setText(hasVendorOrders ? R.string.com_belravel_concessions_feedback_next : R.string.com_belravel_concessions_feedback_submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the hosting activity does not implement
                // FeedbackUpdateListener.
                FeedbackUpdateListener listener = (FeedbackUpdateListener) requireActivity();
                listener.onOverallFeedbackSubmit(notes.getText().toString(), ratingBar.getRating());
                listener.onNextClick();
            }
        });
        return view;
    }
}
