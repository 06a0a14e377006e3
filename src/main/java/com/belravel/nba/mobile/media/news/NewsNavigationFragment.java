/*
 * Shows links to the previous story and, on tablets, the next story below an article. getInstance
 * puts the NewsData into the fragment arguments, onCreate takes its link map, and onCreateView
 * binds the link rows and fills them through load; load can also be called later with a new map.
 * Clicking a row replaces the hosting NewsActivity with one for the linked story. The view's
 * measured height is kept in a static field and pushed to a static listener.
 */
package com.belravel.nba.mobile.media.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.text.SimpleDateFormat;
import java.util.Map;

public class NewsNavigationFragment extends YinzSupportFragment {
    private Unbinder unbinder;
    @BindView(R.id.next_link) View mNextLink;
    @BindView(R.id.previous_link) View mPreviousLink;

    private LinkHolder mPreviousLinkHolder;
    private LinkHolder mNextLinkHolder;

    private Map<String, Link> mLinks;
    /**
     * Shared by all instances: it holds the last height measured by any instance and is 0 until
     * the first measurement.
     */
    private static int height;
    public static NewsNavigationHeightListener heightListener;

    /**
     * The data travels whole through the argument Bundle, which is why NewsData is Serializable.
     */
    public static NewsNavigationFragment getInstance(NewsData data) {
        NewsNavigationFragment newsNavigationFragment = new NewsNavigationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        newsNavigationFragment.setArguments(bundle);
        return newsNavigationFragment;
    }

    public static void setNewsNavigationHeightListener(NewsNavigationHeightListener listener) {
        heightListener = listener;
        // A listener registered after a measurement gets the stored height at once; later
        // measurements still reach it through the layout callback set in onCreateView.
        if (height != 0) {
            heightListener.onNavigationHeightReceived(height);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            NewsData data = (NewsData) getArguments().getSerializable("data");
            if (data != null) {
                mLinks = data.linkMap;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_navigation, container, false);
        unbinder = ButterKnife.bind(this, view);

        mPreviousLinkHolder = new LinkHolder();
        ButterKnife.bind(mPreviousLinkHolder, mPreviousLink);
        mPreviousLinkHolder.root = mPreviousLink;

        // Only tablets get a next holder; elsewhere mNextLinkHolder stays null and load skips it,
        // matching the optional next_link binding.
        if (Config.isTABLET) {
            mNextLinkHolder = new LinkHolder();
            ButterKnife.bind(mNextLinkHolder, mNextLink);
            mNextLinkHolder.root = mNextLink;

            mNextLinkHolder.mNewsLinkText.setText(getResources().getString(R.string.news_link_next));
        }

        if (mLinks != null) {
            load(mLinks);
        }

        // The listener is never removed, so every layout pass of this view posts a fresh height
        // report; posting reads the height after the current pass finishes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        NewsNavigationFragment.height = view.getHeight();
                        if (heightListener != null) {
                            heightListener.onNavigationHeightReceived(height);
                        }
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void load(Map<String, Link> links) {
        // Skipped while detached, since getString below needs the fragment attached to a host.
        if (!isAdded()) {
            return;
        }

        mLinks = links;

        if (mPreviousLinkHolder != null) {
            // A missing key passes null, which hides that row.
            mPreviousLinkHolder.bind(links.get("Previous"));
            // Set after bind, so the previous row's label ends as the previous-story text even
            // when bind blanked it for an unexpected link type.
            mPreviousLinkHolder.mNewsLinkText.setText(getString(R.string.news_link_previous));
        }

        if (mNextLinkHolder != null) {
            mNextLinkHolder.bind(links.get("Next"));
        }
    }

    /**
     * Does nothing for a null link or for a host other than NewsActivity. The current article is
     * finished before the next one starts, so it drops out of the back stack.
     */
    private void navigate(Link link) {
        if (link == null) {
            return;
        }

        if (getActivity() instanceof NewsActivity) {
            NewsActivity newsActivity = (NewsActivity) getActivity();
            newsActivity.finish();
            newsActivity.startActivity(NewsActivity.getIntent(getActivity(), link.id));
        }
    }

    @OnClick(R.id.previous_link) public void onClickPrevious() {
        navigate(mLinks.get("Previous"));
    }

    /**
     * Marked optional because next_link may be absent from the inflated layout.
     */
    @Optional @OnClick(R.id.next_link) public void onClickNext() {
        navigate(mLinks.get("Next"));
    }

    public static class LinkHolder {
        @BindView(R.id.news_link_text) public TextView mNewsLinkText;
        @BindView(R.id.picture) public ImageView mPicture;
        @BindView(R.id.story_date) public TextView mStoryDate;
        @BindView(R.id.story_title) public TextView mStoryTitle;

        public View root;

        private void bind(final Link link) {
            if (link == null) {
                root.setVisibility(View.GONE);
            } else {
                root.setVisibility(View.VISIBLE);

                // The label is kept only for links typed "Previous" or "Next". Others get an empty label.
                if (!"Previous".equals(link.type) && !"Next".equals(link.type)) {
                    mNewsLinkText.setText("");
                }

                // Without a timestamp, the date text is left as it was.
                if (link.timestamp != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                    mStoryDate.setText(sdf.format(link.timestamp));
                }

                mStoryTitle.setText(link.title);

                if (!TextUtils.isEmpty(link.imageUrl)) {
                    // The load is posted to the ImageView so it runs after the view is attached;
                    // fit() scales the image to the view's size.
                    mPicture.post(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.get().load(link.imageUrl).fit().into(mPicture);
                        }
                    });
                } else {
                    mPicture.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Receives the navigation view's height in pixels each time it is measured.
     */
    public interface NewsNavigationHeightListener {
        void onNavigationHeightReceived(int height);
    }
}
