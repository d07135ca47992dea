/*
 * Generic adapter over a caller-supplied list of CompressMedia items, with the selection kept
 * apart as a set of paths. An item is identified by its path, not its position, so selections
 * survive inserts and removals. The Listener hears each selection change made through the check
 * boxes or removeByPath, each flip of whether all items are selected, and preview taps. Each
 * method that changes the list or the selection sends its own RecyclerView notification.
 */
package com.talnovex.clean.module.compress;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.repository.local.compress.CompressMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The grid of the compress screens: each photo or video with a check box. setData adds the rows
 * of a poll that are not listed yet; tapping the picture previews it.
 */
public class ImageSelectAdapter<T extends CompressMedia> extends RecyclerView.Adapter<ImageSelectAdapter.Holder> {

    public interface Listener<T> {
        void onSelectionUpdated();

        void onAllSelectedChanged(boolean allSelected);

        void onPreview(int position, T item, ImageView imageView);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox check;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.thumb_image);
            check = view.findViewById(R.id.thumb_check);
        }
    }

    /**
     * The caller's list itself, edited in place by setData and removeByPath; getList returns this
     * same object.
     */
    private final List<T> list;
    /**
     * Paths rather than positions; removeByPath drops an item's path together with the item.
     */
    private final Set<String> selected = new HashSet<>();
    private Listener<T> listener;

    public ImageSelectAdapter(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public void setData(List<T> items) {
        // Duplicates are skipped by path, both against listed rows and within items itself; e.g. a
        // poll of A, B, B when A is listed adds just B.
        Set<String> listed = new HashSet<>();
        for (T item : list) {
            listed.add(item.getPath());
        }
        int start = list.size();
        for (T item : items) {
            if (listed.add(item.getPath())) {
                list.add(item);
            }
        }
        // New rows are only appended, so one range insert from the old end covers them; if nothing
        // was added the count is 0.
        notifyItemRangeInserted(start, list.size() - start);
    }

    /** Drops the item of this path (e.g. once it is queued for compression). */
    public void removeByPath(String path) {
        for (int i = 0; i < list.size(); i++) {
            // Only the first match is removed; the listener hears of it only if that path was
            // selected.
            if (list.get(i).getPath().equals(path)) {
                list.remove(i);
                notifyItemRemoved(i);
                if (selected.remove(path) && listener != null) {
                    listener.onSelectionUpdated();
                }
                return;
            }
        }
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public long getSelectedSize() {
        long size = 0;
        // Sums the sizes of selected items still in the list; an empty selection gives 0.
        for (T item : getSelectedList()) {
            size += item.getSize();
        }
        return size;
    }

    public List<T> getSelectedList() {
        // Walks the list, so the result follows list order rather than the order of ticking.
        List<T> items = new ArrayList<>();
        for (T item : list) {
            if (selected.contains(item.getPath())) {
                items.add(item);
            }
        }
        return items;
    }

    public void selectAll() {
        // Adds every listed path and redraws all rows, which rebinds the check boxes; no Listener
        // method is called here.
        for (T item : list) {
            selected.add(item.getPath());
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.compress_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = list.get(position);
        Glide.with(holder.image).load(new File(item.getPath())).into(holder.image);
        // The listener is detached before setChecked; otherwise restoring a recycled box's state
        // would fire the previous row's listener and alter the selection.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(selected.contains(item.getPath()));
        holder.check.setOnCheckedChangeListener((button, isChecked) -> {
            // Compared before and after the change so that onAllSelectedChanged fires only on a
            // flip. E.g. with 5 items, ticking the fifth sends true, and then unticking any one
            // sends false.
            boolean wasAll = selected.size() == list.size();
            if (isChecked) {
                selected.add(item.getPath());
            } else {
                selected.remove(item.getPath());
            }
            if (listener != null) {
                listener.onSelectionUpdated();
                boolean all = selected.size() == list.size();
                if (all != wasAll) {
                    listener.onAllSelectedChanged(all);
                }
            }
        });
        holder.image.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, since the bound position can shift after
                // inserts or removals.
                listener.onPreview(holder.getBindingAdapterPosition(), item, holder.image);
            }
        });
    }
}
