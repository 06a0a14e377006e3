/*
 * Flattens home cards into one list of cells and maps each cell to a row type and holder. setCards
 * rebuilds the whole list, expanding Carousel and Grid cards into one cell per media item, then
 * redraws everything. getItemViewType decides ads first, then card type; onCreateViewHolder picks
 * the layout and holder class; onBindViewHolder dispatches by holder class. Recycling and detach
 * callbacks are forwarded so live-stream rows stop location updates and card rows can react to
 * leaving the window.
 */
package com.belravel.nba.mobile.home.recycler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.ShadowCard;
import com.belravel.nba.mobile.home.recycler.mediaviewholders.BaseMediaViewHolder;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows home cards full width: a server card with its title and text (an event card opens its game's stats), an
 * inline-ad slot, or media cells; a Carousel or Grid card gives one cell per media item, in order.
 */
public class CardsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; only their distinctness matters to the adapter.
     */
    private static final int TYPE_CARD = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_NFL_LIVE_STREAM = 2;
    private static final int TYPE_MEDIA = 3;
    private static final int TYPE_MEDIA_CELL = 4;

    private final Context context;
    private final Activity activity;
    private final String analyticsMajor;
    /**
     * One ShadowCard per visible row, rebuilt wholesale by setCards.
     */
    private final List<ShadowCard> cells = new ArrayList<>();
    /**
     * One provider shared by every media and live-stream holder this adapter creates.
     */
    private final CardsMiscDataProvider provider;

    public CardsRecyclerViewAdapter(Context context, Activity activity, String analyticsMajor) {
        this.context = context;
        this.activity = activity;
        this.analyticsMajor = analyticsMajor;
        this.provider = new CardsMiscDataProvider(activity, analyticsMajor);
    }

    /**
     * Replaces all cells and redraws the full list; there is no item-level diff.
     */
    public void setCards(Card[] cards) {
        cells.clear();
        for (Card card : cards) {
            // A Carousel with 3 media items gives cells (card,0), (card,1), (card,2); one with no
            // items still gets 1 cell through Math.max; any other type gets 1.
            int count = card.cardType == Card.CardType.Carousel || card.cardType == Card.CardType.Grid ? Math.max(1, card.mediaItems.size()) : 1;
            for (int i = 0; i < count; i++) cells.add(new ShadowCard(card, i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The ad flag wins over the card type, so an ad card of any type becomes an ad row.
        if (cells.get(position).card.isAd) return TYPE_AD;
        switch (cells.get(position).cardType) {
            case NFLLiveStream: return TYPE_NFL_LIVE_STREAM;
            case Media: return TYPE_MEDIA;
            case Carousel: case Grid: return TYPE_MEDIA_CELL;
            default: return TYPE_CARD;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The live-stream holder needs the provider.
        if (viewType == TYPE_NFL_LIVE_STREAM) {
            return new NFLLiveStreamViewHolder(inflater.inflate(R.layout.card_nfl_live_stream, parent, false), provider);
        }
        // Both single media cards and carousel or grid cells use BaseMediaViewHolder, differing
        // only in layout (card_media_a1 vs card_media_b1).
        if (viewType == TYPE_MEDIA || viewType == TYPE_MEDIA_CELL) {
            BaseMediaViewHolder holder = new BaseMediaViewHolder(inflater.inflate(
                    viewType == TYPE_MEDIA ? R.layout.card_media_a1 : R.layout.card_media_b1, parent, false), provider);
            // The analytics major is fixed at creation; the minor is set per bind.
            holder.getCardView().setMajor(analyticsMajor);
            // No-op playback hooks; a Java lambda for a Kotlin () -> Unit must return
            // Unit.INSTANCE.
            holder.inlineMediaPlaybackPreAction = () -> Unit.INSTANCE;
            holder.inlineMediaPlaybackPauseAction = () -> Unit.INSTANCE;
            return holder;
        }
        // Ad rows and plain cards share CardViewHolder; only the layout differs.
        int layout = viewType == TYPE_AD ? R.layout.media_inline_ad : R.layout.home_card;
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class, not the cell, picks the bind path, so the order of the instanceof
        // checks matters.
        ShadowCard cell = cells.get(position);
        Card card = cell.card;
        if (holder instanceof NFLLiveStreamViewHolder) {
            ((NFLLiveStreamViewHolder) holder).bind();
            return;
        }
        // The analytics minor is set before bind, so bind can read it.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).getCardView().setMinor(card.analyticsId);
            ((BaseViewHolder) holder).bind(cell);
            return;
        }
        // Ad rows get no title, text or click binding.
        if (card.isAd) return;
        ((TextView) holder.itemView.findViewById(R.id.home_card_title)).setText(card.title);
        ((TextView) holder.itemView.findViewById(R.id.home_card_text)).setText(card.text);
        // The listener is reset to null for non-event cards, so a recycled holder does not keep a
        // previous event card's click; the game id is the event node's "Id" child text.
        holder.itemView.setOnClickListener(!card.isEvent ? null : v -> context.startActivity(new Intent(context, GameStatsActivity.class)
                .putExtra(GameStatsActivity.EXTRA_GAME_ID, ((Node) card.event).getTextForChild("Id"))));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Live-stream rows stop their location updates when recycled.
        if (holder instanceof NFLLiveStreamViewHolder) ((NFLLiveStreamViewHolder) holder).removeLocationUpdates();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Only BaseViewHolder rows get the detach hook.
        if (holder instanceof BaseViewHolder) ((BaseViewHolder) holder).onDetachedFromWindow();
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        CardViewHolder(View itemView) {
            super(itemView);
        }
    }
}
