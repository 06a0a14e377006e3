/*
 * Loads one story through RxLoadingActivity: the URL is the news story path resource followed by
 * the id from the launch intent, and the result arrives as NewsData in onDataAvailable. Only then
 * are the layout set and the article and navigation fragments placed. Page-view recording waits
 * for the data, and the analytics calls report the story id and the loaded data.
 */
package com.belravel.nba.mobile.media.news;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.loading.RxLoadingActivity;
import com.belravel.nba.mobileapp.R;

import rx.Observable;

/** The article screen: loads the story by id from the content server and shows it with the previous/next bar. */
public class NewsActivity extends RxLoadingActivity<NewsData> {
    /**
     * Intent extra key: getIntent writes it, and the URL builder and getAnalyticsMinorString read
     * it.
     */
    private static final String ID_PARAM = "news activity story id";

    private NewsData news;

    {
        // the page view starts once the story it tracks is in
        shouldRecordPageView = false;
    }

    public static Intent getIntent(Context context, String id) {
        return new Intent(context, NewsActivity.class).putExtra(ID_PARAM, id);
    }

    @Override
    protected Observable<String> getFullUrlObservable() {
        return Observable.just(getString(R.string.news_story_path) + getIntent().getStringExtra(ID_PARAM));
    }

    @Override
    protected Class<NewsData> getClazz() {
        return NewsData.class;
    }

    @Override
    protected void onDataAvailable(NewsData news) {
        hideSpinner();
        // A failed or empty load leaves the spinner hidden, no content on screen and no page view
        // recorded.
        if (news == null) {
            return;
        }
        this.news = news;
        shouldRecordPageView = true;
        startPageView();
        // The layout is set only here, so the containers named in the transaction exist only once
        // data has arrived.
        setContentView(R.layout.news_activity);
        // Committed at once, even after state was saved, so a late load does not throw, and both
        // fragments exist before this method returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.news_article_container, ArticleFragment.newInstance(news))
                .replace(R.id.news_navigation_container, NewsNavigationFragment.getInstance(news))
                .commitNowAllowingStateLoss();
    }

    @Override
    public String getAnalyticsMajorString() {
        return "NEWS";
    }

    @Override
    public Object getAnalyticsExtraDataObject() {
        return news;
    }

    @Override
    public String getAnalyticsMinorString() {
        return getIntent().getStringExtra(ID_PARAM);
    }
}
