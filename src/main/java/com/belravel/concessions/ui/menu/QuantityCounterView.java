/*
 * A custom compound view that inflates a minus button, a count label and a plus button into
 * itself. Taps go to the single OnCounterClickListener. The view never changes its own count on a
 * tap, so the listener must call setCount, which keeps mCount and the label in step.
 */
package com.belravel.concessions.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.concessions.R;

/**
 * "-" count "+" counter of a menu item.
 */
public class QuantityCounterView extends LinearLayout {

    interface OnCounterClickListener {
        void onIncrement();

        void onDecrement();
    }

    private final TextView mCountTextView;
    private int mCount;
    private OnCounterClickListener mListener;

    public QuantityCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.concessions_view_quantity_counter, this);
        mCountTextView = findViewById(R.id.quantity_count);
        findViewById(R.id.quantity_increment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onIncrement();
            }
        });
        findViewById(R.id.quantity_decrement).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDecrement();
            }
        });
        // Starts at 0 so the label shows a number before any binder sets the count.
        setCount(0);
    }

    void setOnCounterClickListener(OnCounterClickListener listener) {
        mListener = listener;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
        mCountTextView.setText(String.valueOf(count));
    }
}
