/*
 * Shows the closing page of the feedback flow in the shared feedback layout. The title becomes a
 * thanks string, the rating bar and notes field are hidden, and the button, relabelled Finish,
 * hands control to the hosting activity through FeedbackUpdateListener.onFinishClick.
 */
package com.belravel.concessions.ui.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belravel.concessions.R;

/**
 * Last feedback page: thanks and Finish.
 */
public class CompletedSuccessfullyFragment extends Fragment {

    public static CompletedSuccessfullyFragment newInstance() {
        return new CompletedSuccessfullyFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.concessions_fragment_feedback, container, false);
        ((TextView) view.findViewById(R.id.feedback_title)).setText(R.string.com_belravel_concessions_feedback_thanks);
        // GONE rather than INVISIBLE, so the rating and notes widgets of the shared layout take no
        // space on this page.
        view.findViewById(R.id.feedback_rating).setVisibility(View.GONE);
        view.findViewById(R.id.feedback_notes).setVisibility(View.GONE);
        Button button = view.findViewById(R.id.feedback_button);
        button.setText(R.string.com_belravel_concessions_feedback_finish);
        // The cast inside the handler requires the hosting activity to implement
        // FeedbackUpdateListener, or the click throws ClassCastException.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FeedbackUpdateListener) requireActivity()).onFinishClick();
            }
        });
        return view;
    }
}
