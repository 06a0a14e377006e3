/*
 * Feeds a RecyclerView with MediaItems, leaving view-type choice and holder creation to the shared
 * MediaItemViewFactory and binding each item into its holder. Item lists pass through an optional
 * static coallator before they are stored in mItems. In triplicate mode the first position is
 * forced to TYPE_FIRST_MEDIA, and every holder's image height is set from a fixed aspect ratio of
 * the screen width. Holders that support sharing get a click listener that starts a system share
 * for their item.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.android.ui.recycler.ShareButtonClick;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.list.MediaRow;
import com.belravel.nba.mobile.social.ShareLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaRecyclerViewAdapter extends RecyclerView.Adapter<Bindable<MediaItem>> {

    /**
     * Read by MediaItemViewFactory and MediaRecyclerViewHolder to pick cropped or uncropped
     * layouts and overlays; being static, it applies to every adapter.
     */
    public static boolean USE_CROPPED_MEDIA_IMAGES;

    public interface MediaListCoallator
    {
        List<MediaItem> coallateList(List<MediaItem> items);
    }

    /**
     * Static, so one coallator set through setMediaListCoallator reshapes the lists of every
     * adapter instance.
     */
    private static MediaListCoallator coallator;

    private boolean isTriplicate = false;

    protected ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    protected MediaItemViewFactory mMediaItemViewFactory = MediaItemViewFactory.getInstance();
    private RecyclerView mRecyclerView;
    private Context mContext = null;
    private String leagueParam = null;

    public MediaRecyclerViewAdapter(String leagueParam) {
        this.leagueParam = leagueParam;
        // Only a non-null league is pushed into the shared factory; the other constructors pass
        // null and leave whatever league an earlier adapter set.
        if(leagueParam != null && mMediaItemViewFactory != null){
            mMediaItemViewFactory.setLeagueParam(leagueParam);
        }
    }

    public MediaRecyclerViewAdapter() {
        this(false);
    }

    public MediaRecyclerViewAdapter(Context ctx) {
        this(ctx, false);
    }

    public MediaRecyclerViewAdapter(boolean isTriplicate) {
        this((String)null);
        this.isTriplicate = isTriplicate;
    }

    public MediaRecyclerViewAdapter(Context ctx, boolean isTriplicate) {
        this((String)null);
        this.isTriplicate = isTriplicate;
        this.mContext = ctx;
    }

    /**
     * Replaces the contents without notifying RecyclerView; callers have to signal the change
     * themselves.
     */
    public void setItems(List<MediaItem> items) {
        mItems.clear();
        if (coallator!=null)
            mItems.addAll(coallator.coallateList(items));
        else
            mItems.addAll(items);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Stored so the factory can hand it to custom view holder creators.
        mRecyclerView = recyclerView;
    }

    public void setItems(MediaItem[] items) {
        setItems(Arrays.asList(items));
    }

    /**
     * Keeps rows that have an item and are neither INLINE_AD nor NO_MEDIA, turns each NO_MEDIA row
     * into an empty MediaItem flagged typeNoMedia, and drops the rest. For example, rows [video,
     * INLINE_AD, NO_MEDIA] give [video item, placeholder].
     */
    public void setItems(MediaRow[] rows) {
        mItems.clear();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        for (MediaRow row : rows) {
            if (row.item != null && row.type != MediaRow.Type.INLINE_AD && row.type != MediaRow.Type.NO_MEDIA) {
                list.add(row.item);
                if(row.type == MediaRow.Type.NO_MEDIA){
                    row.item.typeNoMedia = true;
                }
            } else {
                if(row.type == MediaRow.Type.NO_MEDIA) {
                    MediaItem item = new MediaItem(new Node());
                    item.typeNoMedia = true;
                    list.add(item);
                }
            }
        }
        if (coallator!=null)
            mItems.addAll(coallator.coallateList(list));
        else
            mItems.addAll(list);
    }

    @Override
    public Bindable<MediaItem> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return mMediaItemViewFactory.createViewHolder(viewGroup, viewType, mRecyclerView);
    }

    @Override
    public void onBindViewHolder(final Bindable<MediaItem> holder, int position) {
        final MediaItem item = mItems.get(position);
        holder.bind(item);
        // force the appropriate aspect ratio
        if (isTriplicate) {
            // On phones the ratio is 9/16 = 0.5625, so a 1080-pixel-wide screen gives an image
            // height of (int) 607.5 = 607.
            double aspectRatio = BaseConfig.isTabletApp ? 0.4479166666666667 : 9/16.0;

            // Every holder in triplicate mode must be a MediaRecyclerViewHolder.
            WindowManager wm = (WindowManager) holder.itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = (int) (aspectRatio * width);
            // A holder of any other class here throws ClassCastException.
            MediaRecyclerViewHolder mediaHolder = (MediaRecyclerViewHolder) holder;
            ViewGroup.LayoutParams lp = mediaHolder.imageView.getLayoutParams();
            lp.height = height;
            mediaHolder.imageView.setLayoutParams(lp);
        }
                
        // A new listener is built on every bind and captures the item now at this position;
        // MediaRecyclerViewHolder keeps only the latest one.
        if (holder instanceof ShareButtonClick) {
                ((ShareButtonClick) holder).addOnShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing only happens when the view's context is the activity subclass
                        // that ShareLauncher takes; otherwise the click does nothing.
                        if (v.getContext() != null && v.getContext() instanceof YinzActivity) {
                            ShareLauncher share = new ShareLauncher((YinzActivity) v.getContext(), item.getResourceMajor(), item.getResourceMinor());
                            share.setShareData(item);
                            share.systemShare();
                        }
                    }
                });
            }

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(isTriplicate) {
            // Position 0 overrides whatever type the factory would give the first item.
            if (position == 0) {
                return MediaItemViewFactory.TYPE_FIRST_MEDIA;
            }
            return mMediaItemViewFactory.getItemViewType(mItems.get(position));
        } else {
            return mMediaItemViewFactory.getItemViewType(mItems.get(position));
        }

    }

    public static void setMediaListCoallator(MediaListCoallator c) {
        coallator = c;
    }

    public ArrayList<MediaItem> getItems() {
        return mItems;
    }

    public MediaItemViewFactory getMediaItemViewFactory() {
        return mMediaItemViewFactory;
    }
}
