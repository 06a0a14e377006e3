// Stand-in for RobotoTextView (com.devspark:robototextview, not served): a TextView; the Roboto typefaces are the platform's own.
package com.devspark.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {
    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
