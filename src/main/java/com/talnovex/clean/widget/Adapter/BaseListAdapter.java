package com.talnovex.clean.widget.Adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ListView adapters: holds the list, the inflater and the select-mode flag, and wires
 * clicks on child views of each row (registered with setOnInViewClickListener) to a listener that
 * gets the row, the clicked view, the position and the row's item.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Click on a child view of a row: parent is the row view, v the clicked child, position the
     * row and value the item at that row.
     */
    public interface onInternalClickListener {
        void onClickListener(View parent, View v, Integer position, Object value);
    }

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected List<T> mList = new ArrayList<>();
    protected boolean mIsSelectStatus = false;

    private final SparseArray<onInternalClickListener> mInViewClickListeners = new SparseArray<>();

    public BaseListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setList(List<T> list) {
        this.mList = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    public void addAll(List<T> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mList.remove(position);
    }

    public void setSelectStatus(boolean selectStatus) {
        this.mIsSelectStatus = selectStatus;
    }

    public boolean isSelectStatus() {
        return mIsSelectStatus;
    }

    /**
     * Registers a listener for clicks on the child view with the given id in every row; a later
     * call for the same id replaces the earlier listener.
     */
    public void setOnInViewClickListener(int viewId, onInternalClickListener listener) {
        mInViewClickListeners.put(viewId, listener);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row = bindView(position, convertView, parent);
        if (row == null) {
            return null;
        }
        for (int i = 0; i < mInViewClickListeners.size(); i++) {
            final int viewId = mInViewClickListeners.keyAt(i);
            final onInternalClickListener listener = mInViewClickListeners.valueAt(i);
            View child = row.findViewById(viewId);
            if (child == null || listener == null) {
                continue;
            }
            child.setOnClickListener(v -> {
                Object value = position < getCount() ? getItem(position) : null;
                listener.onClickListener(row, v, position, value);
            });
        }
        return row;
    }

    /**
     * Fills (inflating when convertView is null) and returns the row view for the position.
     */
    public abstract View bindView(int position, View convertView, ViewGroup parent);
}
