/*
 * Shows a vendor's menu as collapsible sections on the expandablerecyclerview library, where each
 * MenuSection becomes a Section parent whose children are its MenuItems. A shared MenuItemBinder
 * draws the item rows and holds both the row listeners stored by the setters and the cart line
 * items grouped by menu item. Expansion survives reloads because the owner reports each expand and
 * collapse by parent position, and the adapter keeps those section UUIDs in a set.
 * setMenuForVendorResponse then marks each rebuilt Section as initially expanded when its UUID is
 * in the set.
 */
package com.belravel.concessions.ui.menu;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belravel.concessions.R;
import com.belravel.concessions.ads.AdsManager;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.data.model.MenuItem;
import com.belravel.concessions.core.data.model.MenuSection;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.response.MenuForVendorResponse;
import com.belravel.concessions.ui.common.OnItemClickListener;
import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collapsible menu: a section header expands to its items; the expanded sections stay
 * expanded across reloads.
 */
public class ExpandableMenuAdapter extends ExpandableRecyclerAdapter<ExpandableMenuAdapter.Section, MenuItem, ParentViewHolder, ChildViewHolder> {
    /**
     * One binder per adapter. Every listener setter below only stores into it, so listeners must
     * be set before rows are bound and tapped.
     */
    private final MenuItemBinder mBinder = new MenuItemBinder();
    /**
     * Keyed by section UUID rather than position, so a section stays expanded even if a reload
     * moves it.
     */
    private final Set<String> mExpandedHeaderUUIDs = new HashSet<>();
    private final Page mPage;
    private List<AdsManager.InlineAd> mInlineAds = new ArrayList<>();

    public ExpandableMenuAdapter(List<Section> sections, Page page) {
        super(sections);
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
     * Expects a position in the current parent list. The caller has to call this on expand and
     * removeExpandedHeaderUUID on collapse, because nothing in this class tracks expansion by
     * itself.
     */
    public void addExpandedHeaderUUID(int parentPosition) {
        mExpandedHeaderUUIDs.add(getParentList().get(parentPosition).mSection.getUUID());
    }

    public void removeExpandedHeaderUUID(int parentPosition) {
        mExpandedHeaderUUIDs.remove(getParentList().get(parentPosition).mSection.getUUID());
    }

    public void setMenuForVendorResponse(MenuForVendorResponse response, List<Order> orders) {
        // The orders go to the binder first, so rows bound after the new parent list is set see
        // the current cart.
        mBinder.setOrders(orders);
        List<Section> sections = new ArrayList<>();
        if (response.getSections() != null) {
            for (MenuSection section : response.getSections()) {
                sections.add(new Section(section, mExpandedHeaderUUIDs.contains(section.getUUID())));
            }
        }
        // The false flag keeps the library from restoring its own expansion state, so each
        // Section's isInitiallyExpanded, taken from the UUID set, decides instead.
        setParentList(sections, false);
    }

    public void setInlineAds(List<AdsManager.InlineAd> inlineAds, AdsManager.AdPage adPage) {
        mInlineAds = inlineAds;
    }

    public void resetVisibleInlineAds() {
        mInlineAds = new ArrayList<>();
    }

    @NonNull
    @Override
    public ParentViewHolder onCreateParentViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ParentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.concessions_item_menu_section, parent, false));
    }

    @NonNull
    @Override
    public ChildViewHolder onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.concessions_item_menu, parent, false));
    }

    @Override
    public void onBindParentViewHolder(@NonNull ParentViewHolder holder, int parentPosition, @NonNull Section section) {
        ((TextView) holder.itemView).setText(section.mSection.getName());
    }

    @Override
    public void onBindChildViewHolder(@NonNull ChildViewHolder holder, int parentPosition, int childPosition, @NonNull MenuItem item) {
        mBinder.bind(holder.itemView, item);
    }

    /**
     * Wraps a MenuSection as a library parent. mSection is package-visible so the adapter can read
     * its UUID and name.
     */
    static class Section implements Parent<MenuItem> {
        final MenuSection mSection;
        private final boolean mExpanded;

        Section(MenuSection section, boolean expanded) {
            mSection = section;
            mExpanded = expanded;
        }

        @Override
        public List<MenuItem> getChildList() {
            // A section without items gives an empty list instead of null, so an expanded empty
            // section simply shows no children.
            return mSection.getItems() != null ? mSection.getItems() : new ArrayList<MenuItem>();
        }

        @Override
        public boolean isInitiallyExpanded() {
            return mExpanded;
        }
    }
}
