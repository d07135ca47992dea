/*
 * Backs a pinned-header list with two parallel lists, where mChildList.get(i) holds the child rows
 * of mGroupList.get(i). SectionedBaseAdapter asks for section and item counts, and subclasses
 * inflate and fill rows through bindGroupView and bindChildView. After each row is bound, the
 * adapter looks up every view id registered through the setOnIn...Listener methods in that row and
 * attaches a click or long-click callback. Each callback carries the row's section, position and
 * data object. Listeners should be registered before rows are bound, because they are only
 * attached while a row is being bound.
 */
package com.talnovex.CleanSpirit.widget.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.talnovex.CleanSpirit.utils.ScreenUtils;
import com.talnovex.CleanSpirit.widget.PinnedHeaderListView.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * G is the group type and E the child type; list index i in both lists must describe the same
 * section.
 */
public abstract class BaseSectionAdapter<G, E> extends SectionedBaseAdapter {
    protected Context mContext;
    protected List<G> mGroupList;
    protected List<ArrayList<E>> mChildList;
    protected LayoutInflater mInflater;
    /**
     * Sizes in pixels computed once here for subclasses to use when laying out images.
     */
    protected int mImagHigth, mImageWidth;
    /**
     * Only stored here; subclasses read it while binding rows.
     */
    protected boolean mIsSelectStatus = false;
    /**
     * Keyed by the view id to look up inside a header row; created lazily by
     * setOnInGroupViewClickListener.
     */
    public Map<Integer, onInternalGroupClickListener> mGroupCanClickItem;
    public Map<Integer, onInternalChildClickListener> mChildCanClickItem;
    public Map<Integer, onInternalChildLongClickLister> mChildLongCanClickItem;

    public BaseSectionAdapter(Context mContext, List<G> mGroupList, List<ArrayList<E>> mChildList) {
        this.mGroupList = mGroupList;
        this.mChildList = mChildList;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mImagHigth = DensityUtil.dp2px(mContext, 120);
        // A third of ScreenUtils.getScreenWidth is passed through dp2px; a reported width of 1080
        // becomes dp2px(360).
        mImageWidth = DensityUtil.dp2px(mContext, ScreenUtils.getScreenWidth(mContext) / 3.0f);
    }

    public void setSelectStatus(boolean isSelectStatus) {
        mIsSelectStatus = isSelectStatus;
    }

    public List<ArrayList<E>> getChildList() {
        return mChildList;
    }

    public List<G> getGroupList() {
        return mGroupList;
    }

    @Override
    public Object getItem(int section, int position) {
        return mChildList.get(section).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Positions restart in each section, so ids repeat across sections; hasStableIds returns
        // false to match.
        return position;
    }

    @Override
    public int getSectionCount() {
        return mGroupList.size();
    }

    @Override
    public int getCountForSection(int section) {
        // The child list can be shorter than the group list, for example after addSection, which
        // appends no children; such sections report zero rows.
        if (section < mChildList.size()) {
            return mChildList.get(section).size();
        }
        return 0;
    }

    public void addSection(G groupT) {
        // Only the group list grows, so the new section shows as empty until its children exist.
        mGroupList.add(groupT);
        this.notifyDataSetChanged();
    }

    public void removeGroup(int position) {
        // Both lists lose the same index so the remaining groups stay paired with their children.
        mGroupList.remove(position);
        if (position < mChildList.size()) {
            mChildList.remove(position);
        }
        this.notifyDataSetChanged();
    }

    public void addItem(int section, E childT) {
        // Requests with a section index beyond the group count are dropped without notifying.
        if (section > mGroupList.size()) {
            return;
        }
        // The item is appended at the end of that section's list.
        mChildList.get(section).add(childT);
        this.notifyDataSetChanged();
    }

    public void removeItem(int section, int position) {
        if (section > mGroupList.size()) {
            return;
        }
        mChildList.get(section).remove(position);
        this.notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // The subclass binds the row first, so the lookups below search the finished view.
        View itemV = bindChildView(section, position, convertView, parent);
        // Listeners are attached only when the position exists in the child list. A recycled
        // convertView gets its listeners replaced here, so callbacks report the row's current
        // position.
        if (mChildList.size() > section && mChildList.get(section).size() > position) {
            addInternalChlidClickListener(itemV, section, position, mChildList.get(section).get(position));
            addInternalChlidLongClickListener(itemV, section, position, mChildList.get(section).get(position));
        }
        return itemV;
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
        View itemV = bindGroupView(section, convertView, parent);
        if (mGroupList.size() > section) {
            // Passes the group object itself as the callback's data value.
            addInternalGroupClickListener(itemV, section, mGroupList.get(section));
        }
        return itemV;
    }

    protected abstract View bindChildView(int section, int position, View convertView, ViewGroup parent);

    protected abstract View bindGroupView(int section, View convertView, ViewGroup parent);

    /**
     * section组内容点击事件
     */
    private void addInternalGroupClickListener(final View itemV, final Integer position, final Object valuesMap) {
        if (mGroupCanClickItem != null) {
            // Ids whose view is missing from this row, or whose listener is null, are skipped.
            for (Integer i : mGroupCanClickItem.keySet()) {
                View view = itemV.findViewById(i);
                final onInternalGroupClickListener inviewListener = mGroupCanClickItem.get(i);
                if ((view != null) && (inviewListener != null)) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // itemV, position and valuesMap are captured when the row is bound,
                            // and the clicked subview arrives as v.
                            inviewListener.onGroupClickListener(itemV, v, position, valuesMap);
                        }
                    });
                }
            }
        }
    }

    private void addInternalChlidClickListener(final View itemV, final Integer groupPosition, final Integer childPosition, final Object valuesMap) {
        if (mChildCanClickItem != null) {
            for (Integer i : mChildCanClickItem.keySet()) {
                View view = itemV.findViewById(i);
                final onInternalChildClickListener inviewListener = mChildCanClickItem.get(i);
                if ((view != null) && (inviewListener != null)) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports the captured section, position and child object, plus the
                            // exact subview clicked.
                            inviewListener.onChildClickListener(itemV, v, groupPosition, childPosition, valuesMap);
                        }
                    });
                }

            }
        }

    }

    private void addInternalChlidLongClickListener(final View itemV, final Integer groupPosition, final Integer childPosition, final Object valuesMap) {
        if (mChildLongCanClickItem != null) {
            for (Integer i : mChildLongCanClickItem.keySet()) {
                View view = itemV.findViewById(i);
                final onInternalChildLongClickLister inviewListener = mChildLongCanClickItem.get(i);
                if ((view != null) && (inviewListener != null)) {
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            inviewListener.onChildLongClickListener(itemV, v, groupPosition, childPosition, valuesMap);
                            // Returning true consumes the long press, so the same touch does not
                            // also fire a click.
                            return true;
                        }
                    });
                }

            }
        }

    }

    /**
     * Group内的组件被点击后触发对应的事件
     * id是对应的view id
     */
    public void setOnInGroupViewClickListener(Integer id, onInternalGroupClickListener mOnInternalClickListener) {
        if (mGroupCanClickItem == null) {
            mGroupCanClickItem = new HashMap<Integer, onInternalGroupClickListener>();
        }
        // Registering the same id again replaces its earlier listener. Rows already on screen pick
        // it up only when they are bound again.
        mGroupCanClickItem.put(id, mOnInternalClickListener);
    }

    /**
     * item里面组件被点击后触发对应的事件
     * id是对应的view id
     */
    public void setOnInChildViewClickListener(Integer id, onInternalChildClickListener mOnInternalClickListener) {
        if (mChildCanClickItem == null) {
            mChildCanClickItem = new HashMap<Integer, onInternalChildClickListener>();
        }
        // Child click listeners are keyed by view id; one listener per id applies to every child
        // row.
        mChildCanClickItem.put(id, mOnInternalClickListener);
    }

    /**
     * item里面组件被长按后触发对应的事件
     * id是对应的view id
     */
    public void setOnInChildViewLongClickListener(Integer id, onInternalChildLongClickLister mOnInternalLongClickListener) {
        if (mChildLongCanClickItem == null) {
            mChildLongCanClickItem = new HashMap<>();
        }
        // Rows rebound after this call get the long-click handler for this id.
        mChildLongCanClickItem.put(id, mOnInternalLongClickListener);
    }

    /**
     * Group中的组件被点击触发的事件
     */
    public interface onInternalGroupClickListener {
        /**
         * valuesMap holds the group object at that section, as passed by getSectionHeaderView.
         */
        void onGroupClickListener(View itemView, View clickViewInSectionItem, Integer section, Object valuesMap);
    }

    /**
     * ChildItem中的组件被点击触发的事件
     */
    public interface onInternalChildClickListener {
        /**
         * valuesMap holds the child object at that section and position.
         */
        void onChildClickListener(View itemView, View clickViewInItem, Integer section, Integer position, Object valuesMap);
    }

    /**
     * ChildItem中的长按事件
     */
    public interface onInternalChildLongClickLister {
        void onChildLongClickListener(View itemView, View longClickViewInItem, Integer section, Integer position, Object valuesMap);
    }
}
