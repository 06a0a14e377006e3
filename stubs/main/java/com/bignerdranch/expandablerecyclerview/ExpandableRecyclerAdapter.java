// Stand-in for com.bignerdranch.android:expandablerecyclerview 3.0.0-RC1, whose adapter extends the old support
// library's RecyclerView.Adapter: the same API on AndroidX, with only the members ExpandableMenuAdapter and
// MenuActivity use. A parent row's click expands or collapses its children.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_PARENT = 0;
    public static final int TYPE_CHILD = 1;

    public interface ExpandCollapseListener {
        void onParentExpanded(int parentPosition);

        void onParentCollapsed(int parentPosition);
    }

    private List<P> mParentList;
    private final Set<Integer> mExpandedParents = new HashSet<>();
    private ExpandCollapseListener mExpandCollapseListener;

    public ExpandableRecyclerAdapter(@NonNull List<P> parentList) {
        setParentList(parentList, false);
    }

    public abstract PVH onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(@NonNull PVH parentViewHolder, int parentPosition, @NonNull P parent);

    public abstract void onBindChildViewHolder(@NonNull CVH childViewHolder, int parentPosition, int childPosition, @NonNull C child);

    public void setExpandCollapseListener(ExpandCollapseListener listener) {
        mExpandCollapseListener = listener;
    }

    public List<P> getParentList() {
        return mParentList;
    }

    public void setParentList(@NonNull List<P> parentList, boolean preserveExpansionState) {
        mParentList = parentList;
        if (!preserveExpansionState) {
            mExpandedParents.clear();
            for (int i = 0; i < parentList.size(); i++) {
                if (parentList.get(i).isInitiallyExpanded()) {
                    mExpandedParents.add(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws every row with notifyDataSetChanged, where the library inserts only this parent's
     * child rows with notifyItemRangeInserted.
     */
    public void expandParent(int parentPosition) {
        if (mExpandedParents.add(parentPosition)) {
            notifyDataSetChanged();
            if (mExpandCollapseListener != null) {
                mExpandCollapseListener.onParentExpanded(parentPosition);
            }
        }
    }

    /**
     * Redraws every row as well, where the library removes only this parent's child rows with
     * notifyItemRangeRemoved.
     */
    public void collapseParent(int parentPosition) {
        if (mExpandedParents.remove(parentPosition)) {
            notifyDataSetChanged();
            if (mExpandCollapseListener != null) {
                mExpandCollapseListener.onParentCollapsed(parentPosition);
            }
        }
    }

    /**
     * {parent index, child index or -1 for the parent row} of an adapter position.
     */
    private int[] locate(int flatPosition) {
        int position = 0;
        for (int p = 0; p < mParentList.size(); p++) {
            if (position++ == flatPosition) {
                return new int[]{p, -1};
            }
            if (mExpandedParents.contains(p)) {
                int size = mParentList.get(p).getChildList().size();
                if (flatPosition < position + size) {
                    return new int[]{p, flatPosition - position};
                }
                position += size;
            }
        }
        throw new IndexOutOfBoundsException("position " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = mParentList.size();
        for (int p : mExpandedParents) {
            count += mParentList.get(p).getChildList().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_PARENT : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return viewType == TYPE_PARENT ? onCreateParentViewHolder(viewGroup, viewType) : onCreateChildViewHolder(viewGroup, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int[] location = locate(position);
        final P parent = mParentList.get(location[0]);
        if (location[1] < 0) {
            // Here the adapter sets the row's click at each bind, before onBindParentViewHolder,
            // so a listener the subclass sets there replaces it. In the library the
            // ParentViewHolder toggles on its own click, and shouldItemViewClickToggleExpansion
            // can turn that off.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mExpandedParents.contains(location[0])) {
                        collapseParent(location[0]);
                    } else {
                        expandParent(location[0]);
                    }
                }
            });
            onBindParentViewHolder((PVH) holder, location[0], parent);
        } else {
            onBindChildViewHolder((CVH) holder, location[0], location[1], parent.getChildList().get(location[1]));
        }
    }
}
