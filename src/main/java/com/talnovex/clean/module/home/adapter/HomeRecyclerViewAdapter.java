/*
 * Binds the home screen's RecyclerView rows from a shared list of BaseItem models, choosing one of
 * four layouts (title, feature, clean, upload tip) by each item's type ordinal in ItemType. A full
 * bind fills text, icons and click handlers. A partial bind, driven by ItemUI payloads, refreshes
 * only the named widgets of feature and clean rows. Clean rows also get a state-driven layout pass
 * that decides margin, button and progress visibility. Clicks are forwarded to an optional
 * OnItemClickListener set after construction.
 */
package com.talnovex.clean.module.home.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnovex.clean.R;
import com.talnovex.clean.module.home.bean.BaseItem;
import com.talnovex.clean.module.home.bean.CleanItem;
import com.talnovex.clean.module.home.bean.FeatureItem;
import com.talnovex.clean.module.home.bean.ItemType;
import com.talnovex.clean.module.home.bean.ItemUI;
import com.talnovex.clean.module.home.bean.TitleItem;
import com.talnovex.clean.module.home.view.OnItemClickListener;
import com.talnovex.clean.utils.DensityUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.widget.ViewHolder;

import java.util.List;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = HomeRecyclerViewAdapter.class.getSimpleName();
    private final Context context;
    /**
     * Held by reference, not copied: the caller mutates this list and then notifies the adapter,
     * and every bind reads the item at its position from it.
     */
    private final List<BaseItem> contents;
    /**
     * May stay null; every click handler checks for null, so clicks before setOnItemClickListener
     * are silently dropped.
     */
    private OnItemClickListener onItemClickListener;

    public HomeRecyclerViewAdapter(Context context, List<BaseItem> contents) {
        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned value doubles as an index into ItemType.values(), so each item's getType
        // must be a valid ordinal of that enum or the lookups in create and bind throw.
        return contents.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // The view type is turned back into the enum by ordinal; a type with no case here leaves
        // the view null.
        switch (ItemType.values()[viewType]) {
            case TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_title_item, parent, false);
                break;
            case FEATURE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_feature_item, parent, false);
                break;
            case CLEAN:
                MyLog.d(TAG, "onCreateViewHolder CLEAN");
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_clean_item, parent, false);
                break;
            case UPLOAD_TIP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_upload_tip_item, parent, false);
                break;
        }
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; it caches no
        // child views, so binds look children up from itemView through ViewHolder.get each time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View convertView = holder.itemView;
        // The clean case runs the full content bind and then the state-driven layout pass, so a
        // freshly bound clean row already shows the correct button or progress bar.
        ItemType type = ItemType.values()[getItemViewType(position)];
        switch (type) {
            case TITLE:
                initTitle(position, convertView);
                break;
            case FEATURE:
                initFeature(position, convertView);
                break;
            case CLEAN:
                MyLog.d(TAG, "onBindViewHolder1 clean");
                initCleanFeature(position, convertView);
                updateCleanStatus(holder, position);
                break;
            case UPLOAD_TIP:
                initUploadTip(position, convertView);
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; the base implementation forwards to the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only FEATURE and CLEAN rows handle payloads; a payload update aimed at a TITLE or
            // UPLOAD_TIP row changes nothing.
            ItemType type = ItemType.values()[getItemViewType(position)];
            if (type.equals(ItemType.FEATURE)) {
                MyLog.d(TAG, "onBindViewHolder1 2");
                updateFeature(holder, position, payloads);
            } else if (type.equals(ItemType.CLEAN)) {
                updateClean(holder, position, payloads);
            }
        }
    }

    private void updateClean(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The state pass runs first because it can reset the progress bar to 0; for example, in
        // state 2 with progress 40 and a PROGRESS payload, the bar goes to 0 and then to 40,
        // whereas the reverse order would leave it at 0.
        CleanItem item = updateCleanStatus(holder, position);
        for (Object o : payloads) {
            // Each payload must be an ItemUI value, or this cast throws; several payloads merged
            // by RecyclerView are applied in list order.
            switch ((ItemUI) o) {
                case TITLE1:
                    TextView title1 = ViewHolder.get(holder.itemView, R.id.title1);
                    title1.setText(item.getTitle());
                    break;
                case PROGRESS:
                    MyLog.d(TAG, "PROGRESS-> " + item.getProgress());
                    ProgressBar progressBar = ViewHolder.get(holder.itemView, R.id.progress);
                    progressBar.setProgress(item.getProgress());
                    break;
                case BUTTON:
                    // Unlike updateCleanStatus, this lookup tolerates a missing clean_btn view.
                    Button btn = ViewHolder.get(holder.itemView, R.id.clean_btn);
                    if (btn != null) {
                        btn.setText(item.getButtonText());
                    }
                    break;
            }
        }
    }

    /**
     * Sets the button text, then picks the title's top margin and the visibility of the button and
     * progress bar from the item's state; the margin is changed on the existing layout params
     * object in place. A state not listed keeps whatever margin and visibility the recycled view
     * already had.
     */
    private CleanItem updateCleanStatus(@NonNull RecyclerView.ViewHolder holder, int position) {
        CleanItem item = (CleanItem) contents.get(position);
        Button btn = ViewHolder.get(holder.itemView, R.id.clean_btn);
        btn.setText(item.getButtonText());
        switch (item.getState()) {
            // States -1 and 6, like 1, 3 and 7, use a 30 margin, show the button and hide the
            // progress bar.
            case -1:
            case 6:
                FrameLayout.LayoutParams lp0 = (FrameLayout.LayoutParams)
                        ViewHolder.get(holder.itemView, R.id.title1).getLayoutParams();
                lp0.topMargin = DensityUtils.dp2px(context, 30);
                btn.setVisibility(View.VISIBLE);
                ViewHolder.get(holder.itemView, R.id.clean_btn).setVisibility(View.VISIBLE);
                ViewHolder.get(holder.itemView, R.id.progress).setVisibility(View.GONE);
                break;
            // States 0, 2, 4 and 5 use a smaller 18 margin, hide the button and show a progress
            // bar restarted at 0.
            case 0:
            case 2:
            case 4:
            case 5:
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                        ViewHolder.get(holder.itemView, R.id.title1).getLayoutParams();
                lp.topMargin = DensityUtils.dp2px(context, 18);

                ViewHolder.get(holder.itemView, R.id.clean_btn).setVisibility(View.GONE);
                ProgressBar progressBar = ViewHolder.get(holder.itemView, R.id.progress);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 7:
                FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)
                        ViewHolder.get(holder.itemView, R.id.title1).getLayoutParams();
                lp1.topMargin = DensityUtils.dp2px(context, 30);

                ViewHolder.get(holder.itemView, R.id.clean_btn).setVisibility(View.VISIBLE);
                ViewHolder.get(holder.itemView, R.id.progress).setVisibility(View.GONE);
                break;
            case 3:
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams)
                        ViewHolder.get(holder.itemView, R.id.title1).getLayoutParams();
                lp2.topMargin = DensityUtils.dp2px(context, 30);
                btn.setVisibility(View.VISIBLE);
                ViewHolder.get(holder.itemView, R.id.progress).setVisibility(View.GONE);
                break;
            // State 8 uses a 30 margin but hides both the button and the progress bar.
            case 8:
                FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams)
                        ViewHolder.get(holder.itemView, R.id.title1).getLayoutParams();
                lp4.topMargin = DensityUtils.dp2px(context, 30);
                btn.setVisibility(View.GONE);
                ViewHolder.get(holder.itemView, R.id.progress).setVisibility(View.GONE);
                break;
        }
        return item;
    }

    /**
     * Any payload update on a feature row reveals it, because the model's show flag is set to true
     * before the cover views are recomputed.
     */
    private void updateFeature(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        FeatureItem item = (FeatureItem) contents.get(position);
        item.setShow(true);
        View convertView = holder.itemView;
        // The cover is updated on every payload refresh, even when no ICON or TITLE payload is
        // present.
        updateCover(convertView, ViewHolder.get(convertView, R.id.root_layout), item);

        for (Object o : payloads) {
            switch ((ItemUI) o) {
                case ICON:
                    ImageView iconView = ViewHolder.get(holder.itemView, R.id.icon);
                    // The application context ties the load to the app rather than to an Activity;
                    // skipping the memory cache makes each load read the image again, with a
                    // placeholder while loading and an error image on failure.
                    Glide.with(context.getApplicationContext())
                            .load(item.getIcon())
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .skipMemoryCache(true)
                                    .placeholder(R.mipmap.ic_img_loading)
                                    .error(R.mipmap.ic_load_fail))
                            .into(iconView);
                    break;
                case TITLE1:
                    TextView title1 = ViewHolder.get(holder.itemView, R.id.title1);
                    // Html.fromHtml with a mode flag exists only from API 24; older devices use
                    // the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        title1.setText(Html.fromHtml(item.getTitle1(), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        title1.setText(Html.fromHtml(item.getTitle1()));
                    }
                    break;
                case TITLE2:
                    TextView title2 = ViewHolder.get(holder.itemView, R.id.title2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        title2.setText(Html.fromHtml(item.getTitle2(), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        title2.setText(Html.fromHtml(item.getTitle2()));
                    }
                    break;
            }

        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Binds the clean row's title, icon and button; the button reports only onClean(), without the
     * position.
     */
    private void initCleanFeature(int position, View convertView) {
        final CleanItem item = (CleanItem) contents.get(position);
        final Button btn = ViewHolder.get(convertView, R.id.clean_btn);
        btn.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClean();
            }
        });
        TextView title = ViewHolder.get(convertView, R.id.title1);
        title.setText(item.getTitle());
        ImageView iconView = ViewHolder.get(convertView, R.id.icon);
        Glide.with(context.getApplicationContext())
                .load(item.getIcon())
                .apply(new RequestOptions()
                        .centerCrop()
                        .skipMemoryCache(true)
                        .placeholder(R.mipmap.ic_img_loading)
                        .error(R.mipmap.ic_load_fail))
                .into(iconView);
    }

    /**
     * This binds a FEATURE row. Titles are rendered as HTML here, as in the payload path.
     */
    private void initFeature(int position, View convertView) {
        // The listener reports the position captured at bind time together with the row view.
        View rootView = ViewHolder.get(convertView, R.id.root_layout);
        rootView.setOnClickListener((v) -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(position, convertView);
                    }
                    MyLog.d(TAG, "rootView on click " + position);
                }
        );
        FeatureItem item = (FeatureItem) contents.get(position);
        TextView title1 = ViewHolder.get(convertView, R.id.title1);
        TextView title2 = ViewHolder.get(convertView, R.id.title2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            title1.setText(Html.fromHtml(item.getTitle1(), Html.FROM_HTML_MODE_LEGACY));
            title2.setText(Html.fromHtml(item.getTitle2(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            title1.setText(Html.fromHtml(item.getTitle1()));
            title2.setText(Html.fromHtml(item.getTitle2()));
        }
        ImageView iconView = ViewHolder.get(convertView, R.id.icon);
        Glide.with(context.getApplicationContext())
                .load(item.getIcon())
                .apply(new RequestOptions()
                        .centerCrop()
                        .skipMemoryCache(true)
                        .placeholder(R.mipmap.ic_img_loading)
                        .error(R.mipmap.ic_load_fail))
                .into(iconView);
        // Must follow setOnClickListener, which makes the root clickable; for hidden items
        // updateCover then turns clicking back off.
        updateCover(convertView, rootView, item);
    }

    /**
     * Upload-tip rows bind only a click handler on root_layout; their content comes entirely from
     * the layout.
     */
    private void initUploadTip(int position, View convertView) {
        ViewHolder.get(convertView, R.id.root_layout).setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(position, convertView);
            }
            MyLog.d(TAG, "rootView on click " + position);
        });
    }

    /**
     * The show flag toggles between two states: shown items hide the cover placeholders, show the
     * titles and the go view and accept clicks; hidden items show the covers and block clicks.
     */
    private void updateCover(View convertView, View rootview, FeatureItem item) {
        if (item.isShow()) {
            ViewHolder.get(convertView, R.id.icon_cover).setVisibility(View.GONE);
            ViewHolder.get(convertView, R.id.title1_cover).setVisibility(View.GONE);
            ViewHolder.get(convertView, R.id.title2_cover).setVisibility(View.GONE);
            ViewHolder.get(convertView, R.id.go).setVisibility(View.VISIBLE);

            rootview.setClickable(true);
            ViewHolder.get(convertView, R.id.title1).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.title2).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.get(convertView, R.id.icon_cover).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.title1_cover).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.title2_cover).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.go).setVisibility(View.GONE);

            rootview.setClickable(false);
            ViewHolder.get(convertView, R.id.title1).setVisibility(View.GONE);
            ViewHolder.get(convertView, R.id.title2).setVisibility(View.GONE);
        }
    }

    /**
     * Title rows bind only their text; they have no click handling and take no payload updates.
     */
    private void initTitle(int position, View convertView) {
        TitleItem item = (TitleItem) contents.get(position);
        TextView title = ViewHolder.get(convertView, R.id.title);
        title.setText(item.getTitle());
    }
}
