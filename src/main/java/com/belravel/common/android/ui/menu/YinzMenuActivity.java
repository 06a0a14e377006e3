package com.belravel.common.android.ui.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.nba.mobileapp.R;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;

/**
 * Screen with the app's title bar (title and right icon buttons), a content frame and a spinner
 * over the frame. {@code setContentView} fills the frame, so subclasses call it as usual, after
 * {@code super.onCreate} or from {@link #populateViews()}. The analytics major/minor come from
 * the {@link #MAJOR_RES_PARAM}/{@link #MINOR_RES_PARAM} extras unless a subclass overrides them.
 */
public class YinzMenuActivity extends YinzActivity implements View.OnClickListener {

    public static final String MAJOR_RES_PARAM = "YinzMenuActivity major res param";
    public static final String MINOR_RES_PARAM = "YinzMenuActivity minor res param";

    /** The title bar: a title and one right icon button slot. */
    public static class TitleBar {
        private final TextView title;
        private final ViewGroup rightButtons;

        TitleBar(View bar) {
            title = bar.findViewById(R.id.yinz_menu_activity_title);
            rightButtons = bar.findViewById(R.id.yinz_menu_activity_titlebar_right);
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        /**
         * Shows an icon button at the right, replacing the previous one, and returns it. The
         * image inside has the id {@code view_button_titlebar_icon}.
         */
        public View setRightIconButton(int drawableRes, View.OnClickListener listener, int resourceVersion) {
            rightButtons.removeAllViews();
            ImageView icon = new ImageView(rightButtons.getContext());
            icon.setId(R.id.view_button_titlebar_icon);
            icon.setImageResource(drawableRes);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int padding = UiUtils.dpToPixels(12);
            icon.setPadding(padding, padding, padding, padding);
            icon.setOnClickListener(listener);
            rightButtons.addView(icon, new LinearLayout.LayoutParams(UiUtils.dpToPixels(48), ViewGroup.LayoutParams.MATCH_PARENT));
            return icon;
        }
    }

    /** Fills text views of the screen. */
    public static class TextFormatter {
        public TextView formatTextView(Activity activity, int viewId, String text) {
            TextView view = activity.findViewById(viewId);
            if (view != null) view.setText(text);
            return view;
        }
    }

    protected String mTitle;
    protected TitleBar titlebar;
    protected final TextFormatter format = new TextFormatter();
    /** Facebook share dialog; null when the Facebook SDK is not initialised. */
    protected ShareDialog shareDialog;

    private ViewGroup frame;
    private View spinnerFrame;
    private ProgressSpinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        super.setContentView(R.layout.yinz_menu_activity);
        frame = findViewById(R.id.yinz_menu_activity_frame);
        spinnerFrame = findViewById(R.id.yinz_menu_activity_spinner_frame);
        spinner = findViewById(R.id.yinz_menu_activity_spinner);
        titlebar = new TitleBar(findViewById(R.id.yinz_menu_activity_titlebar));
        if (FacebookSdk.isInitialized()) shareDialog = new ShareDialog(this);
        if (mTitle == null && getTitle() != null) mTitle = getTitle().toString();
        populateViews();
        populateTitlebar();
    }

    /** Fills the content frame; the default leaves it empty. */
    protected void populateViews() {
    }

    protected void populateTitlebar() {
        titlebar.setTitle(mTitle);
    }

    @Override
    public void setContentView(int layoutResID) {
        frame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, frame, true);
    }

    @Override
    public void setContentView(View view) {
        frame.removeAllViews();
        frame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The content frame. */
    protected ViewGroup getFrame() {
        return frame;
    }

    protected void showSpinner() {
        spinnerFrame.setVisibility(View.VISIBLE);
        spinner.startAnimation();
    }

    protected void hideSpinner() {
        spinnerFrame.setVisibility(View.GONE);
        spinner.stopAnimation();
    }

    protected void postShowSpinner() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showSpinner();
            }
        });
    }

    protected void postHideSpinner() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideSpinner();
            }
        });
    }

    /** Title bar buttons report here; subclasses handle their own and call super. */
    @Override
    public void onClick(View v) {
    }

    @Override
    public String getAnalyticsMajorString() {
        return getIntent().getStringExtra(MAJOR_RES_PARAM);
    }

    @Override
    public String getAnalyticsMinorString() {
        return getIntent().getStringExtra(MINOR_RES_PARAM);
    }
}
