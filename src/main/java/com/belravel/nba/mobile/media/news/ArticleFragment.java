/*
 * Shows one news story taken from the NewsData in the fragment's arguments. onCreateView binds the
 * views, fills them, hides the parts the story lacks and applies the text zoom. The fragment
 * registers with NewsNavigationFragment to learn the navigation bar's height and pads the scroll
 * view by that amount; onDestroyView unregisters it. The zoom is static, so a size chosen on one
 * story carries over to later stories in the same process.
 */
package com.belravel.nba.mobile.media.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.nba.mobile.social.ShareLauncher;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;

import java.text.SimpleDateFormat;

/**
 * One story: date, time, author, title, subtitle, picture, the HTML body (or the plain text one),
 * disclaimer and the neighbouring stories; the text can be made smaller or larger, the story
 * opened on the web and shared.
 */
public class ArticleFragment extends YinzSupportFragment implements NewsNavigationFragment.NewsNavigationHeightListener {
    /**
     * Bundle key shared by newInstance, which writes the NewsData, and onCreateView, which reads
     * it back.
     */
    private static final String DATA = "data";
    /** Text zoom of the body in percent, kept for the next story. */
    private static int textZoom = 100;

    TextView mNewsDate, mNewsTime, mNewsAuthor, mNewsTitle, mNewsSubTitle, mNewsContent, mDisclaimer;
    TextView nextStoryHeading, prevStoryHeading, prevStoryDate, nextStoryDate;
    ScrollingCallbackWebView mNewsContentHtml;
    ScrollView mNewsContentScroll;
    ImageView mNewsImage;
    View mWebButton, allButWebview, textSmallerButton, textLargerButton, header;
    LinearLayout prevLayout, nextLayout, prevnextLayout;

    private NewsData news;
    private Unbinder unbinder;

    public static ArticleFragment newInstance(NewsData data) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle bundle = new Bundle();
        // The story travels as a Serializable in the arguments, so a fragment the framework
        // recreates gets the same story.
        bundle.putSerializable(DATA, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_article_fragment, container, false);
        // Every bound field used below is assigned here, so no view may be touched before this
        // call.
        unbinder = ButterKnife.bind(this, view);
        news = (NewsData) getArguments().getSerializable(DATA);

        mNewsDate.setText(news.date);
        mNewsTime.setText(news.time);
        mNewsAuthor.setText(news.author);
        mNewsTitle.setText(news.headline);
        mNewsSubTitle.setText(news.subtitles);
        // An HTML body takes priority: when both bodies exist, only the web view is shown, and the
        // plain-text view is hidden and never filled.
        if (!TextUtils.isEmpty(news.storyHtml)) {
            mNewsContent.setVisibility(View.GONE);
            // Relative references in the HTML resolve against news.baseUrl, and no history URL is
            // kept.
            mNewsContentHtml.loadDataWithBaseURL(news.baseUrl, news.storyHtml, "text/html", "utf-8", null);
        } else {
            mNewsContentHtml.setVisibility(View.GONE);
            mNewsContent.setText(news.story);
        }
        mDisclaimer.setText(news.disclaimer);
        mDisclaimer.setVisibility(TextUtils.isEmpty(news.disclaimer) ? View.GONE : View.VISIBLE);
        // The web button appears only when there is a story URL for webButtonOnClick to open.
        mWebButton.setVisibility(TextUtils.isEmpty(news.storyUrl) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(news.imageUrl)) {
            Picasso.get().load(news.imageUrl).into(mNewsImage);
        } else {
            mNewsImage.setVisibility(View.GONE);
        }
        // A missing Previous or Next key yields null, which hides that row; Link.parseLinkMap
        // stores at most one link per key.
        boolean prev = showLink(news.linkMap.get("Previous"), prevLayout, prevStoryHeading, prevStoryDate);
        boolean next = showLink(news.linkMap.get("Next"), nextLayout, nextStoryHeading, nextStoryDate);
        // The bar holding both rows is hidden only when neither neighbour exists.
        prevnextLayout.setVisibility(prev || next ? View.VISIBLE : View.GONE);
        // Applied on every creation, so a zoom changed on an earlier story still holds here.
        applyTextZoom();

        // heightListener is a static field on NewsNavigationFragment, so only one article listens
        // at a time; onDestroyView clears it.
        NewsNavigationFragment.setNewsNavigationHeightListener(this);
        return view;
    }

    /** Shows the neighbouring story's row; tapping it opens that story in place of this one, as the navigation bar's rows do. */
    private boolean showLink(final Link link, View layout, TextView heading, TextView date) {
        layout.setVisibility(link == null ? View.GONE : View.VISIBLE);
        if (link != null) {
            heading.setText(link.title);
            // A null timestamp, which is what an unparsable date becomes, shows an empty date.
            // Otherwise the date shows as day, short month and four-digit year in the device's
            // default locale.
            date.setText(link.timestamp == null ? "" : new SimpleDateFormat("dd MMM yyyy").format(link.timestamp));
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This activity finishes before the linked story's NewsActivity starts, so
                    // stories opened through these rows replace one another instead of piling up
                    // on the back stack.
                    getActivity().finish();
                    startActivity(NewsActivity.getIntent(getActivity(), link.id));
                }
            });
        }
        return link != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static listener stops height callbacks into this torn-down view; unbind
        // then sets the bound views back to null.
        NewsNavigationFragment.heightListener = null;
        unbinder.unbind();
    }

    /** Keeps the end of the story clear of the previous/next bar laid over it. */
    @Override
    public void onNavigationHeightReceived(int height) {
        // A height can still arrive after unbind, when the scroll view field is null again.
        if (mNewsContentScroll != null) {
            // Only bottom padding is wanted, but this call also sets the left, top and right
            // padding from the layout to zero.
            mNewsContentScroll.setPadding(0, 0, 0, height);
        }
    }

    void webButtonOnClick() {
        YCUrlResolver.get().resolveUrl(news.storyUrl, getActivity());
    }

    void makeTextSmaller() {
        // Steps of 15 percent with a floor of 70: from 100, one step gives 85, a second gives 70,
        // and a third stays at 70.
        textZoom = Math.max(70, textZoom - 15);
        applyTextZoom();
    }

    void makeTextLarger() {
        // Ceiling of 190: from 100 the steps go 115, 130, 145, 160, 175, 190, and then stay at
        // 190.
        textZoom = Math.min(190, textZoom + 15);
        applyTextZoom();
    }

    private void applyTextZoom() {
        mNewsContentHtml.getSettings().setTextZoom(textZoom);
        // The plain text scales from a 16sp base: at 130 percent it is 16 * 130 / 100 = 20.8sp.
        // Both views are set, so either kind of body gets the same zoom.
        mNewsContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * textZoom / 100f);
    }

    void onClickShare() {
        // The cast requires the hosting activity to be a YinzActivity; the NEWS tag and the story
        // id go with the share.
        ShareLauncher shareLauncher = new ShareLauncher((YinzActivity) getActivity(), "NEWS", news.id);
        shareLauncher.setShareData(news);
        shareLauncher.systemShare();
    }
}
