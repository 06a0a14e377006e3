/*
 * Shows a vendor's menu as one flat RecyclerView list. setMenuForVendorResponse flattens the
 * response into mRows, each MenuSection followed directly by its MenuItems. The class of a row
 * decides its view type, header or item. Binding either sets the section name or hands the row to
 * a shared MenuItemBinder, which holds the listeners and the cart line items. Every reload
 * rebuilds the whole list and calls notifyDataSetChanged.
 */
package com.belravel.concessions.ui.menu;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.R;
import com.belravel.concessions.ads.AdsManager;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.data.model.MenuItem;
import com.belravel.concessions.core.data.model.MenuSection;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.response.MenuForVendorResponse;
import com.belravel.concessions.ui.common.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat menu: each section's header followed by its items.
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    private final MenuItemBinder mBinder = new MenuItemBinder();
    /**
     * A mixed list of MenuSection and MenuItem objects. getItemViewType and onBindViewHolder tell
     * them apart with instanceof, so only these two types may be added.
     */
    private final List<Object> mRows = new ArrayList<>();
    private final Page mPage;
    private List<AdsManager.InlineAd> mInlineAds = new ArrayList<>();

    public MenuAdapter(Page page) {
        mPage = page;
    }

    public void setOnOrderUpdateListener(MenuAdapterInterfaces.OnOrderUpdateListener listener) {
        mBinder.mOrderListener = listener;
    }

    public void setOnCustomizationItemUpdateListener(MenuAdapterInterfaces.OnCustomizationItemUpdateListener listener) {
        mBinder.mCustomizationListener = listener;
    }

    public void setOnCustomizationDeleteClickListener(MenuAdapterInterfaces.OnCustomizationDeleteClickListener listener) {
        mBinder.mDeleteListener = listener;
    }

    public void setOnRequiredCustomizationItemUpdateListener(MenuAdapterInterfaces.OnRequiredCustomizationItemUpdateListener listener) {
        mBinder.mRequiredListener = listener;
    }

    public void setOnStringCustomizationItemUpdateListener(MenuAdapterInterfaces.OnStringCustomizationItemUpdateListener listener) {
        mBinder.mStringListener = listener;
    }

    public void setOnMenuItemImageClickListener(OnItemClickListener<MenuItem> listener) {
        mBinder.mImageListener = listener;
    }

    /**
     * Example: section A with items a1 and a2, then section B with no item list, gives rows A, a1,
     * a2, B, so B shows as a header with nothing under it.
     */
    public void setMenuForVendorResponse(MenuForVendorResponse response, List<Order> orders) {
        mBinder.setOrders(orders);
        // Cleared first so no row from the previous response remains; a null section list leaves
        // the menu empty.
        mRows.clear();
        if (response.getSections() != null) {
            for (MenuSection section : response.getSections()) {
                mRows.add(section);
                if (section.getItems() != null) {
                    mRows.addAll(section.getItems());
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setInlineAds(List<AdsManager.InlineAd> inlineAds, AdsManager.AdPage adPage) {
        mInlineAds = inlineAds;
    }

    public void resetVisibleInlineAds() {
        mInlineAds = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row that is not a MenuSection counts as an item and is later cast to MenuItem when
        // bound.
        return mRows.get(position) instanceof MenuSection ? TYPE_SECTION : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract. The view
        // type picks the section header layout or the item layout.
        return new RecyclerView.ViewHolder(inflater.inflate(viewType == TYPE_SECTION
                ? R.layout.concessions_item_menu_section : R.layout.concessions_item_menu, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = mRows.get(position);
        if (row instanceof MenuSection) {
            ((TextView) holder.itemView).setText(((MenuSection) row).getName());
        } else {
            mBinder.bind(holder.itemView, (MenuItem) row);
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }
}
