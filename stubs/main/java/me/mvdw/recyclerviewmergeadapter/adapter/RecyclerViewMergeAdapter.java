// Stand-in for me.mvdw.recyclerviewmergeadapter (not served by any registry): one RecyclerView adapter that shows
// its sub-adapters one after the other. View types are kept apart per sub-adapter class.
package me.mvdw.recyclerviewmergeadapter.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerViewMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class PosSubAdapterInfo {
        private final RecyclerView.Adapter adapter;
        public final int posInSubAdapter;

        PosSubAdapterInfo(RecyclerView.Adapter adapter, int posInSubAdapter) {
            this.adapter = adapter;
            this.posInSubAdapter = posInSubAdapter;
        }

        public RecyclerView.Adapter getAdapter() {
            return adapter;
        }
    }

    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    // global view type = index in this list: {sub-adapter class, its view type, an adapter that creates it}
    private final List<Object[]> viewTypes = new ArrayList<>();
    private RecyclerView recyclerView;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public void addAdapter(RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        adapter.registerAdapterDataObserver(observer);
        if (recyclerView != null) adapter.onAttachedToRecyclerView(recyclerView);
    }

    public void removeAdapter(int index) {
        if (index < 0 || index >= adapters.size()) return;
        adapters.remove(index).unregisterAdapterDataObserver(observer);
    }

    public void clearAdapters() {
        while (!adapters.isEmpty()) removeAdapter(0);
    }

    public PosSubAdapterInfo getPosSubAdapterInfoForGlobalPosition(int position) {
        int start = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            int count = adapter.getItemCount();
            if (position >= start && position < start + count) return new PosSubAdapterInfo(adapter, position - start);
            start += count;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) count += adapter.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        PosSubAdapterInfo info = getPosSubAdapterInfoForGlobalPosition(position);
        int local = info.adapter.getItemViewType(info.posInSubAdapter);
        for (int i = 0; i < viewTypes.size(); i++) {
            Object[] entry = viewTypes.get(i);
            if (entry[0] == info.adapter.getClass() && (Integer) entry[1] == local) {
                entry[2] = info.adapter;
                return i;
            }
        }
        viewTypes.add(new Object[]{info.adapter.getClass(), local, info.adapter});
        return viewTypes.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Object[] entry = viewTypes.get(viewType);
        return ((RecyclerView.Adapter) entry[2]).onCreateViewHolder(parent, (Integer) entry[1]);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PosSubAdapterInfo info = getPosSubAdapterInfoForGlobalPosition(position);
        info.adapter.onBindViewHolder(holder, info.posInSubAdapter);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        recyclerView = rv;
        for (RecyclerView.Adapter adapter : adapters) adapter.onAttachedToRecyclerView(rv);
    }
}
