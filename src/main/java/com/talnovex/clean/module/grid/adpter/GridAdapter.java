/*
 * Feeds a sticky-header grid: each GridBean becomes a thumbnail cell and its title becomes the
 * section header. Items with equal titles get the same header id, so consecutive items with the
 * same title group under one header. Cells are recycled through view holders kept in the view tag,
 * and getView rebinds through initView on every call. A select-mode flag set by the caller decides
 * whether checkboxes and selection covers show. The data source string picks the label style for
 * items marked as cloud items.
 */
package com.talnovex.clean.module.grid.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.grid.bean.GridBean;

import java.util.List;

public class GridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private final LayoutInflater inflater;
    private final List<GridBean> beanList;
    private final Context context;
    /**
     * Read on each bind, so changing it affects only cells bound afterwards; cells already on
     * screen keep their old state until they are rebound.
     */
    private boolean selectStatus = false;
    /**
     * Compared with "local" in initView: local items marked as cloud items show an uploaded tag,
     * and any other value shows a download tag.
     */
    private final String dataSource;

    public GridAdapter(Context context, List<GridBean> beanList, String dataSource) {
        this.context = context;
        this.beanList = beanList;
        this.dataSource = dataSource;
        this.inflater = LayoutInflater.from(context);
    }

    public boolean isSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder titleViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_title, parent, false);
            titleViewHolder = new TitleViewHolder();
            titleViewHolder.textView = convertView.findViewById(R.id.title);
            convertView.setTag(titleViewHolder);
        } else {
            titleViewHolder = (TitleViewHolder) convertView.getTag();
        }
        GridBean bean = getItem(position);
        if (bean != null) {
            titleViewHolder.textView.setText(bean.getTitle());
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        GridBean bean = getItem(position);
        if (bean != null) {
            return bean.getTitle().hashCode();
        }
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridBean bean = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_thumbnail, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.iv);
            viewHolder.checkBox = convertView.findViewById(R.id.select_cover);
            viewHolder.cover = convertView.findViewById(R.id.cover);
            viewHolder.cloudTag = convertView.findViewById(R.id.cloud_tag);
            convertView.setTag(viewHolder);
            initView(viewHolder, bean);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            initView(viewHolder, bean);
        }
        return convertView;
    }

    private void initView(ViewHolder viewHolder, GridBean bean) {
        if (bean == null)
            return;
        // The checkbox tag stores the URL last loaded into this cell; when a recycled cell already
        // shows the same URL, the Glide load is skipped instead of being repeated on every scroll.
        Object tag_iv = viewHolder.checkBox.getTag();
        String url = bean.getIcon();
        if (!url.equals(tag_iv)) {
            // The memory cache is skipped but all variants go to the disk cache, so repeated loads
            // come from disk; a placeholder shows while loading and an error image on failure.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ic_img_loading)
                    .error(R.mipmap.ic_load_fail);
            Glide.with(MyApplication.getContext()).load(url).apply(options).into(viewHolder.imageView);
            // Set after the load is started, so the next bind of this cell compares against this
            // URL.
            viewHolder.checkBox.setTag(bean.getIcon());
        }
        // Each branch sets both the checkbox and the cover explicitly, because a recycled cell may
        // still carry the visibility of another item.
        if (selectStatus) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            if (bean.isSelect()) {
                viewHolder.checkBox.setChecked(true);
                viewHolder.cover.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setChecked(false);
                viewHolder.cover.setVisibility(View.GONE);
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.cover.setVisibility(View.GONE);
        }
        // The label is hidden in the else branch for the same recycling reason.
        if (bean.isCloudTag()) {
            if ("local".equals(dataSource)) {
                viewHolder.cloudTag.setBackgroundResource(R.drawable.shape_green_tag);
                viewHolder.cloudTag.setText(context.getString(R.string.uploaded));
            } else {
                viewHolder.cloudTag.setBackgroundResource(R.drawable.shape_gold_tag);
                viewHolder.cloudTag.setText(context.getString(R.string.download));
            }
            viewHolder.cloudTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cloudTag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public GridBean getItem(int position) {
        // Positions at or past the end give null, which the binding methods treat as nothing to
        // draw.
        if (beanList != null && beanList.size() > position) {
            return beanList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the current order and change after a sort
        // or deletion.
        return position;
    }

    /**
     * Caches cell subviews so that findViewById runs only when a cell is first inflated.
     */
    private static class ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
        public View cover;
        public TextView cloudTag;
    }

    private static class TitleViewHolder {
        public TextView textView;
    }
}
