/*
 * Shows loaded media as a two-column grid with server cards and inline ads woven in. When the
 * MediaData arrives in onDataAvailable, its items are flattened into mObjectsList and a card XML
 * request starts. Its result, or its failure, leads to three steps in order: cards are spliced
 * into that list, populateCardsInlineAds splices in ads, and populateAdapters rebuilds the merge
 * adapter with one single-item sub-adapter per object. Ad settings come separately through
 * setAdData from a parent fragment or activity, which holds this consumer only while it is
 * resumed. The two flags let setAdData place ads only after the cards step and only if none are in
 * yet.
 */
package com.belravel.nba.mobile.home.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter;
import com.belravel.nba.mobile.home.recycler.MediaRecyclerViewAdapter;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.media.list.TriplicateMediaRecyclerViewAdapter;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobileapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.mvdw.recyclerviewmergeadapter.adapter.RecyclerViewMergeAdapter;

import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TriplicateMixedMediaListFragment extends RxLoadingFragment<MediaData> implements InlineAdConsumer {

    private static final String MEDIA_PATH_ARG = "home media list media path argument";
    private static final String CARDS_PATH_ARG = "home media list cards path argument";

    private String mMediaPath = "";
    private String mCardsPath = "";

    /**
     * Ordered mix of MediaItem and Card objects, ad cards included, that populateAdapters turns
     * into the grid; each load and each ad pass replace it with a new list.
     */
    private List<Object> mObjectsList = new ArrayList<>();
    /**
     * Null until setAdData is called, and while null populateCardsInlineAds does nothing.
     */
    private AdsData.InlineAds mInlineAds;

    /**
     * Set when populateCardsInlineAds gets past its null check; populateInlineCards clears it
     * before splicing in new cards.
     */
    private boolean mPopulatedCardsAds;
    /**
     * False while a card request for newly loaded media is pending; true once that request has
     * ended, by success or by error.
     */
    private boolean mPopulatedCards;

    /**
     * Each grid object gets its own sub-adapter here, so the span lookup can tell an item's kind
     * from the sub-adapter at its global position.
     */
    private RecyclerViewMergeAdapter mMergeAdapter;

    @BindView(R.id.home_media_fragment_list)
    RecyclerView mRecyclerView;

    public static TriplicateMixedMediaListFragment newInstance(String mediaPath, String cardsPath) {
        TriplicateMixedMediaListFragment fragment = new TriplicateMixedMediaListFragment();

        Bundle args = new Bundle();
        // A null path is left out of the arguments, so the matching field keeps its empty default
        // and getLoadingPathObservable falls back to the default media path.
        if (mediaPath != null) args.putString(MEDIA_PATH_ARG, mediaPath);
        if (cardsPath != null) args.putString(CARDS_PATH_ARG, cardsPath);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(MEDIA_PATH_ARG)) {
            mMediaPath = getArguments().getString(MEDIA_PATH_ARG);
        }
        if (getArguments() != null && getArguments().containsKey(CARDS_PATH_ARG)) {
            mCardsPath = getArguments().getString(CARDS_PATH_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View homeView = inflater.inflate(R.layout.home_media_fragment, container, false);
        homeView.setBackground(new ColorDrawable(ContextCompat.getColor(container.getContext(), android.R.color.white)));
        ButterKnife.bind(this, homeView);

        mMergeAdapter = new RecyclerViewMergeAdapter();
        // Two columns, so two single-column media tiles share a row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A position served by a MediaRecyclerViewAdapter, or a subclass since instanceof
                // is used, takes one column, unless it is the first such position, which spans
                // both; cards, ads and unmapped positions span both.
                if ((mMergeAdapter.getPosSubAdapterInfoForGlobalPosition(position) != null && mMergeAdapter.getPosSubAdapterInfoForGlobalPosition(position).getAdapter() instanceof MediaRecyclerViewAdapter)) {
                    if (position == getFirstMediaAdapterPosition()) return 2;
                    else return 1;
                }
                else return 2;
            }

            private int getFirstMediaAdapterPosition() {
                // Only global positions 0 to 4 are scanned. If none of them is media, 0 is
                // returned, and because position 0 is then not media, every media position takes
                // one column.
                for (int i = 0; i < 5; i++) { // check only the first few
                    if (mMergeAdapter.getPosSubAdapterInfoForGlobalPosition(i) != null && mMergeAdapter.getPosSubAdapterInfoForGlobalPosition(i).getAdapter() instanceof MediaRecyclerViewAdapter) return i;
                }

                return 0;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        // The merge adapter starts empty; populateAdapters fills it once the cards step ends.
        mRecyclerView.setAdapter(mMergeAdapter);

        return homeView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the parent fragment and the activity are checked, so this fragment can be
        // registered with two providers at once; onPause undoes each registration.
        if (getParentFragment() != null && getParentFragment() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getParentFragment()).registerInlineAdsConsumer(this);
        }
        if (getActivity() != null && getActivity() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getActivity()).registerInlineAdsConsumer(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getParentFragment() != null && getParentFragment() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getParentFragment()).unregisterInlineAdsConsumer(this);
        }
        if (getActivity() != null && getActivity() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getActivity()).unregisterInlineAdsConsumer(this);
        }
    }

    @Override
    protected Observable<Map<String, String>> getAdditionalParametersMapObservable() {
        return Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                Map<String, String> parameterMap = new HashMap<>();
                // add the preview param if necessary
                if (HiddenSettingsActivity.isInPreviewMode) {
                    parameterMap.put("preview", "true");
                }
                return parameterMap;
            }
        });
    }

    @Override
    protected Observable<Boolean> getShouldAddGeoParametersObservable() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Geo parameters are requested on every load.
                return true;
            }
        });
    }

    @Override
    protected Observable<Map<String, String>> getAdditionalHeadersObservable() {
        // The segmentation token goes on the media request as a header, the same header
        // loadInlineCards puts on the card request; the token lookup runs on the io scheduler.
        return BelravelAccountManager.getSegmentationTokenStringObservable()
                .map(new Func1<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(String segToken) {
                        Map<String, String> headerMap = new HashMap<>(1);
                        headerMap.put("X-BelraVel-Segmentation-Token", segToken);
                        return headerMap;
                    }
                })
                .subscribeOn(Schedulers.io());
    }


    @Override
    protected void onDataAvailable(MediaData container) {
        // flatten out the MediaData groups into a single list of media items

        ArrayList<MediaItem> flattenedList = new ArrayList<>();

        // The index runs on across groups, so the minor strings follow display order over the
        // whole list: groups of 3 and 2 items are tagged "0" to "4".
        int index = 0;
        for (MediaGroup subItem : container) {
            for (MediaItem item : subItem) {
                // Tag with Home major and index minor
                item.setResourceMajor("Home");
                item.setResourceMinor(Integer.toString(index++));
                flattenedList.add(item);
            }
        }

        // A fresh list drops the cards and ads of the previous load. Clearing mPopulatedCards
        // stops setAdData from placing ads into this media-only list before the cards arrive.
        mObjectsList = new ArrayList<>();
        mObjectsList.addAll(flattenedList);
        mPopulatedCards = false;
        // The grid adapters are rebuilt once the cards request ends.
        loadInlineCards();
    }

    @Override
    protected Class<MediaData> getClazz() {
        return MediaData.class;
    }

    @Override
    protected Observable<String> getLoadingPathObservable() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // An empty or unset media path falls back to the default path resource.
                return TextUtils.isEmpty(mMediaPath) ? getString(R.string.LOADING_PATH_MEDIA_SHORT) : mMediaPath;
            }
        });
    }

    @Override
    public boolean shouldAutoUpdate() {
        return true;
    }


    private void loadInlineCards() {
        // The cards path is joined to the base URL as plain text before parsing.
        String url = getString(R.string.cards_url) + mCardsPath;
        Uri uri = Uri.parse(url);
        final Uri.Builder builder = uri.buildUpon();

        String previewPathSegment = "";
        if (HiddenSettingsActivity.isInPreviewMode) {
            previewPathSegment = "preview";
        }
        builder.appendPath(previewPathSegment);

        // Every default connection parameter is added as a query parameter.
        for (String key : ConnectionFactory.DEFAULT_PARAMETERS.keySet()) {
            builder.appendQueryParameter(key, ConnectionFactory.DEFAULT_PARAMETERS.get(key));
        }

        // Token, request, blocking call and parse all run on the io scheduler; observeOn moves
        // only the subscriber callbacks to the main thread.
        BelravelAccountManager.getSegmentationTokenStringObservable()
                .map(new Func1<String, Request>() {
                    @Override
                    public Request call(String segToken) {
                        return new Request.Builder()
                                .url(builder.build().toString())
                                .addHeader("X-BelraVel-Segmentation-Token", segToken)
                                .build();
                    }
                })
                .map(new Func1<Request, Response>() {
                    @Override
                    public Response call(Request request) {
                        // An IOException is printed and yields a null response, which the next
                        // step rejects, so network failures end in onError.
                        Response response = null;
                        try {
                            DLog.v("RxLoad", "Requesting: " + request.url().toString());
                            response = OkConnectionFactory.getCachedClient().newCall(request).execute();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return response;
                    }
                })
                .map(new Func1<Response, Node>() {
                    @Override
                    public Node call(Response response) {
                        // A missing or unsuccessful response ends the chain in onError, which
                        // shows the media without cards.
                        if (response == null || !response.isSuccessful()) throw new RuntimeException();

                        Node cards = null;
                        try {
                            cards = NodeFactory.nodeFromString(response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return cards;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Node>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Without cards the grid still shows the media, with any ads among them.
                        populateCardsInlineAds();
                        // Set before the rebuild so a later setAdData sees the cards step as done.
                        // If mInlineAds is still null, populateCardsInlineAds returned without
                        // setting mPopulatedCardsAds, and setAdData places the ads later.
                        mPopulatedCards = true;
                        populateAdapters();
                    }

                    @Override
                    public void onNext(Node cards) {
                        // A null node, from a failed body read, is skipped.
                        if (cards != null) populateInlineCards(cards);
                    }
                });
    }

    private void populateInlineCards(Node cardsNode) {
        // Cleared first, so if no ad settings exist yet the flag stays false and a later setAdData
        // places ads into this list.
        mPopulatedCardsAds = false;

        List<Card> cards = new LinkedList<>();
        ArrayList<Object> eventList = null;

        Node cardsChild = cardsNode.getChildWithName("Cards");
        for (Node n : cardsChild.getChildrenWithName("Card")) {
            Card c = new Card(n);

            if (c.isEvent) {
                if (eventList == null) eventList = new ArrayList<>();
                eventList.add(c.event);
            }

            // Cards flagged hideCard stay out of the grid.
            if (!c.hideCard) {
                cards.add(c);
            }
        }

        boolean includeMedia = false;

        // Example with 10 media items: a first card with inlinePosition 3 passes both checks (3 <
        // 10, 5 < 10) and goes to index 6 - 1 = 5, and includeMedia becomes true. A next card at 4
        // passes (4 < 11, 7 < 11) and goes to index 8 - 2 = 6. Position 0 goes to index 0 but
        // still flips includeMedia. Later cards are checked against the grown list, and cards that
        // fail either check are appended.
        for (Card c : cards) {
            if (c.inlinePosition < mObjectsList.size()) {
                if ((c.inlinePosition * 2) - 1 < mObjectsList.size()) {
                    mObjectsList.add((c.inlinePosition * 2) - (c.inlinePosition == 0 ? 0 : (includeMedia ? 2 : 1)), c);
                    includeMedia = !includeMedia;
                }
                else {
                    mObjectsList.add(c);
                }
            }
            else {
                mObjectsList.add(c);
            }
        }

        // Ads go in after the cards so the row count treats each card as a full row.
        populateCardsInlineAds();
        mPopulatedCards = true;
        populateAdapters();
    }

    private void populateAdapters() {
        // The old sub-adapters are dropped and the grid is rebuilt from scratch.
        for (int i = 0; i < mMergeAdapter.getItemCount(); i++) {
            mMergeAdapter.removeAdapter(i);
        }

        mMergeAdapter.clearAdapters();
        // Only the first media item gets a MediaRecyclerViewAdapter, built with true; every later
        // media item gets a TriplicateMediaRecyclerViewAdapter.
        boolean isFirstMediaItem = true;
        for (int j = 0; j < mObjectsList.size(); j++) {
            Object o = mObjectsList.get(j);
            if (o instanceof MediaItem) {
                if (isFirstMediaItem) {
                    MediaRecyclerViewAdapter adapter = new MediaRecyclerViewAdapter(getContext(), true);
                    MediaItem item = (MediaItem) o;
                    adapter.setItems(new MediaItem[] { item } );
                    mMergeAdapter.addAdapter(adapter);
                    isFirstMediaItem = false;
                }
                else {
                    TriplicateMediaRecyclerViewAdapter adapter = new TriplicateMediaRecyclerViewAdapter(getContext());
                    MediaItem item = (MediaItem) o;
                    adapter.setItems(new MediaItem[] { item } );
                    mMergeAdapter.addAdapter(adapter);
                }
            }
            else if (o instanceof Card) {
                // Each card, ad cards included, gets its own adapter tagged with the analytics
                // major string.
                CardsRecyclerViewAdapter recyclerViewAdapter = new CardsRecyclerViewAdapter(getActivity(), getActivity(), getAnalyticsMajorString());
                Card c = (Card) o;
                recyclerViewAdapter.setCards(new Card[] { c });
                mMergeAdapter.addAdapter(recyclerViewAdapter);
            }
        }

        // The refresh is posted to the UI thread and skipped when the fragment has no activity.
        Activity act = getActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMergeAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Adds in ads in the correct locations within the list of cards and media items
     */
    private void populateCardsInlineAds() {
        // Each original object is copied in order, and an ad card is put just before it when its
        // row is due for an ad.
        ArrayList<Object> newObjectsList = new ArrayList<>();

        // Row of the last placed ad, which keeps a second ad out of the same row.
        int previousRow = -1;
        // Flips on each media item; read before the flip, it is true for the 2nd, 4th and later
        // even-numbered media items.
        boolean triplicate = false;
        int mediaCount = 0;
        int adIndex = 0;
        // True while an ad is pending: a row qualified, but the object there could not take one.
        // The next pass then enters the first branch whatever its row.
        boolean alreadyPlacedAd = false;

        // Returns with mObjectsList and mPopulatedCardsAds unchanged.
        if (mObjectsList == null || mInlineAds == null) return;

        for (int i = 0; i < mObjectsList.size(); i++) {
            // Ads may go only before a card or an even-numbered media item.
            boolean canPlaceAd = (mObjectsList.get(i) instanceof Card || triplicate);

            if (mObjectsList.get(i) instanceof MediaItem) {
                triplicate = !triplicate;
                mediaCount++;
            }

            // two media items share a row, every other object takes a full row
            int rowNumber = ((i - mediaCount) + (mediaCount / 2));
            // Example list [M, M, C, M, M] gives rows 0, 1, 2, 2, 3. At i = 3, mediaCount is 3, so
            // the row is (3 - 3) + 1 + 1 = 2.
            rowNumber++;
            DLog.v("InlineAds", "Row number: " + rowNumber + " for i = " + i);

            // if the row is the first ads row
            if ((rowNumber != previousRow && mInlineAds.starting_index > 0 && rowNumber == mInlineAds.starting_index) || alreadyPlacedAd) {
                if (!canPlaceAd) {
                    alreadyPlacedAd = true;
                }
                else {
                    DLog.v("InlineAds", "Inserting an ad at row " + rowNumber + " for i = " + i);
                    newObjectsList.add(new Card(mInlineAds.ads[adIndex % mInlineAds.ads.length], true));
                    previousRow = rowNumber;
                    alreadyPlacedAd = false;
                }

                // adIndex moves on at every pass through a branch, deferred or placed, and the
                // modulo cycles through the ads array.
                adIndex++;
            }
            // else if the row is after the first ads row and the ads frequency is set and the row is
            // in the correct interval to place another ad
            else if (rowNumber != previousRow && rowNumber > mInlineAds.starting_index && mInlineAds.frequency != 0 && rowNumber % mInlineAds.frequency == (mInlineAds.starting_index % mInlineAds.frequency)) {
                if (!canPlaceAd) {
                    alreadyPlacedAd = true;
                }
                else {
                    DLog.v("InlineAds", "Inserting an ad at row " + rowNumber + " for i = " + i);
                    newObjectsList.add(new Card(mInlineAds.ads[adIndex % mInlineAds.ads.length], true));
                    previousRow = rowNumber;
                    alreadyPlacedAd = false;
                }

                adIndex++;
            }

            // The original object follows any ad placed for it.
            newObjectsList.add(mObjectsList.get(i));
        }
        // The flag marks this list as having ads, so setAdData adds none until new cards reset it.
        mObjectsList = newObjectsList;
        mPopulatedCardsAds = true;
    }

    @Override
    public void setAdData(AdsData.InlineAds inlineAds) {
        this.mInlineAds = inlineAds;
        // Ads arriving before the cards are inserted later by populateInlineCards. After that they
        // are inserted, and the grid rebuilt, only if none have been placed yet.
        if (mPopulatedCards && !mPopulatedCardsAds) {
            populateCardsInlineAds();
            populateAdapters();
        }
    }

    @Override
    public String getAnalyticsMajorString() {
        String major = super.getAnalyticsMajorString();
        // Falls back to the activity's string when the base class gives null; the minor string
        // below works the same way.
        if (major == null && getActivity() != null && getActivity() instanceof YinzActivity) major = ((YinzActivity)getActivity()).getAnalyticsMajorString();
        return major;
    }

    @Override
    public String getAnalyticsMinorString() {
        String minor = super.getAnalyticsMinorString();
        if (minor == null && getActivity() != null && getActivity() instanceof YinzActivity) minor = ((YinzActivity)getActivity()).getAnalyticsMinorString();
        return minor;
    }
}
