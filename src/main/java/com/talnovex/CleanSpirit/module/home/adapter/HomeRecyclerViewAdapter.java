/*
 * Adapter for the home screen list that turns each BaseItem into one of four row layouts chosen by
 * the item's numeric type, which serves as an index into ItemType. A full bind fills a row from
 * its item and wires click handlers that call the shared OnItemClickListener. A bind with payloads
 * refreshes only the parts named by ItemUI tags, and only for FEATURE and CLEAN rows. The item
 * list is held by reference, so positions always index into the caller's current list, and the
 * listener is read at click time rather than at bind time.
 */
package com.talnovex.CleanSpirit.module.home.adapter;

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
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.home.bean.BaseItem;
import com.talnovex.CleanSpirit.module.home.bean.CleanItem;
import com.talnovex.CleanSpirit.module.home.bean.FeatureItem;
import com.talnovex.CleanSpirit.module.home.bean.ItemType;
import com.talnovex.CleanSpirit.module.home.bean.ItemUI;
import com.talnovex.CleanSpirit.module.home.bean.TitleItem;
import com.talnovex.CleanSpirit.module.home.view.OnItemClickListener;
import com.talnovex.CleanSpirit.utils.DensityUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.List;

/**
 * View holders are plain anonymous subclasses with no cached fields, so every bind looks up child
 * views through the ViewHolder.get helper on the row's itemView.
 */
public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = HomeRecyclerViewAdapter.class.getSimpleName();
    /**
     * Stored without copying, so any change the caller makes to this list is visible here, and
     * item lookups by position depend on it.
     */
    private final List<BaseItem> contents;
    private final Context context;
    /**
     * May be null; every click handler checks it when the click happens, so a listener set after
     * binding still receives clicks.
     */
    private OnItemClickListener onItemClickListener;

    public HomeRecyclerViewAdapter(Context context, List<BaseItem> contents) {
        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getItemViewType(int position) {
        // The int returned here is later used as an ordinal into ItemType.values(), so it must lie
        // between 0 and the number of ItemType constants minus one.
        return contents.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Each case inflates its own layout with attachToRoot false, as RecyclerView requires; an
        // ItemType with no case here gets no layout.
        switch (ItemType.values()[viewType]) {
            case TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_title_item, parent, false);
                break;
            case FEATURE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_feature_item, parent, false);
                break;
            case UPLOAD_TIP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_upload_tip_item, parent, false);
                break;
            case CLEAN:
                MyLog.d(TAG, "onCreateViewHolder CLEAN");
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_clean_item, parent, false);
                break;
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough when no
        // view references are kept.
        RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(view) {
        };
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View convertView = holder.itemView;
        int viewType = getItemViewType(position);
        // The type is derived again from the position instead of the holder, so it reflects the
        // item now at that position.
        ItemType type = ItemType.values()[viewType];
        switch (type) {
            case TITLE:
                initTitle(position, convertView);
                break;
            case FEATURE:
                initFeature(position, convertView);
                break;
            case UPLOAD_TIP:
                initUploadTip(position, convertView);
                break;
            case CLEAN:
                MyLog.d(TAG, "onBindViewHolder1 clean");
                initCleanFeature(position, convertView);
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads, the superclass falls back to the two-argument onBindViewHolder and
        // does a full bind. Any payload triggers a partial update, and types other than FEATURE
        // and CLEAN are left untouched.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            int viewType = getItemViewType(position);
            ItemType type = ItemType.values()[viewType];
            if (type.equals(ItemType.FEATURE)) {
                MyLog.d(TAG, "onBindViewHolder1 2");
                updateFeature(holder, position, payloads);
            } else if (type.equals(ItemType.CLEAN)) {
                updateClean(holder, position, payloads);
            }
        }
    }

    /**
     * Works in two passes. First the item's state sets the title margin and chooses between the
     * button and the progress bar. Then each payload tag rewrites a single field. For example,
     * state 2 with payload [PROGRESS] sets the margin to 18dp, hides the button, resets the bar to
     * 0, then sets it to getProgress(). A state not listed here leaves the layout as it was.
     */
    private void updateClean(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        CleanItem cleanItem = (CleanItem) contents.get(position);
        switch (cleanItem.getState()) {
            // States 1 and 7 show the button with its current text and hide the progress bar.
            case 1:
            case 7:
                ((FrameLayout.LayoutParams) ViewHolder.<TextView>get(holder.itemView, R.id.title1).getLayoutParams()).topMargin = DensityUtils.dp2px(context, 30);
                ViewHolder.get(holder.itemView, R.id.clean_btn).setVisibility(View.VISIBLE);
                ViewHolder.get(holder.itemView, R.id.progress).setVisibility(View.GONE);
                break;
            // States 2, 4 and 5 hide the button and show a progress bar starting at 0. The
            // PROGRESS payload in the loop below runs after this reset, so a value passed in the
            // same call is kept.
            case 2:
            case 4:
            case 5:
                ((FrameLayout.LayoutParams) ViewHolder.<TextView>get(holder.itemView, R.id.title1).getLayoutParams()).topMargin = DensityUtils.dp2px(context, 18);
                ViewHolder.get(holder.itemView, R.id.clean_btn).setVisibility(View.GONE);
                ProgressBar progressBar = ViewHolder.get(holder.itemView, R.id.progress);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                break;
            // States 3 and 6 show the button with its text replaced by getButtonText().
            case 3:
                ((FrameLayout.LayoutParams) ViewHolder.<TextView>get(holder.itemView, R.id.title1).getLayoutParams()).topMargin = DensityUtils.dp2px(context, 30);
                Button openBtn = ViewHolder.get(holder.itemView, R.id.clean_btn);
                openBtn.setText(cleanItem.getButtonText());
                openBtn.setVisibility(View.VISIBLE);
                ViewHolder.get(holder.itemView, R.id.progress).setVisibility(View.GONE);
                break;
            case 6:
                ((FrameLayout.LayoutParams) ViewHolder.<TextView>get(holder.itemView, R.id.title1).getLayoutParams()).topMargin = DensityUtils.dp2px(context, 30);
                Button button = ViewHolder.get(holder.itemView, R.id.clean_btn);
                button.setText(cleanItem.getButtonText());
                button.setVisibility(View.VISIBLE);
                ViewHolder.get(holder.itemView, R.id.clean_btn).setVisibility(View.VISIBLE);
                ViewHolder.get(holder.itemView, R.id.progress).setVisibility(View.GONE);
                break;
            // State 8 hides both the button and the progress bar.
            case 8:
                ((FrameLayout.LayoutParams) ViewHolder.<TextView>get(holder.itemView, R.id.title1).getLayoutParams()).topMargin = DensityUtils.dp2px(context, 30);
                ViewHolder.get(holder.itemView, R.id.clean_btn).setVisibility(View.GONE);
                ViewHolder.get(holder.itemView, R.id.progress).setVisibility(View.GONE);
                break;
        }
        // Payloads from several notify calls may reach here as one list, so every tag is applied
        // in turn; each must be an ItemUI or the cast fails, and a repeated tag just sets the same
        // value again.
        for (Object tag : payloads) {
            ItemUI ui = (ItemUI) tag;
            switch (ui) {
                case TITLE1:
                    TextView tv1 = ViewHolder.get(holder.itemView, R.id.title1);
                    tv1.setText(cleanItem.getTitle());
                    break;
                case PROGRESS:
                    MyLog.d(TAG, "PROGRESS-> " + cleanItem.getProgress());
                    ProgressBar progressBar = ViewHolder.get(holder.itemView, R.id.progress);
                    progressBar.setProgress(cleanItem.getProgress());
                    break;
            }
        }
    }

    /**
     * Any payload bind reveals the feature: the model flag is set before updateCover, so later
     * full binds through initFeature also show the row uncovered.
     */
    private void updateFeature(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        FeatureItem item = (FeatureItem) contents.get(position);
        item.setShow(true);
        View convertView = holder.itemView;
        View rootView = ViewHolder.get(convertView, R.id.root_layout);
        updateCover(convertView, rootView, item);
        for (Object tag : payloads) {
            ItemUI ui = (ItemUI) tag;
            TextView tv;
            ImageView iv;
            switch (ui) {
                case TITLE1:
                    tv = ViewHolder.get(holder.itemView, R.id.title1);
                    // The flags overload of Html.fromHtml exists only from API 24, so older
                    // devices use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tv.setText(Html.fromHtml(item.getTitle1(), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        tv.setText(Html.fromHtml(item.getTitle1()));
                    }
                    break;
                case TITLE2:
                    tv = ViewHolder.get(holder.itemView, R.id.title2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tv.setText(Html.fromHtml(item.getTitle2(), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        tv.setText(Html.fromHtml(item.getTitle2()));
                    }
                    break;
                case ICON:
                    iv = ViewHolder.get(holder.itemView, R.id.icon);
                    // The application context keeps the image load from being tied to one
                    // activity's lifecycle; skipMemoryCache(true) bypasses Glide's memory cache,
                    // and the placeholder and error images cover loading and failure.
                    Glide.with(context.getApplicationContext()).load(item.getIcon()).
                            apply(new RequestOptions().centerCrop().skipMemoryCache(true).
                                    placeholder(R.mipmap.ic_img_loading).
                                    error(R.mipmap.ic_load_fail)).
                            into(iv);

                    break;
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItem) {
        onItemClickListener = onItem;
    }

    /**
     * Fills only the clean row's title and icon and wires its button. Button text, visibility and
     * progress are set only through CLEAN payloads in updateClean. The click reports onClean()
     * without any position.
     */
    private void initCleanFeature(int position, View convertView) {
        CleanItem cleanItem = (CleanItem) contents.get(position);
        Button cleanBtn = ViewHolder.get(convertView, R.id.clean_btn);
        cleanBtn.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClean();
            }
        });
        TextView tv1 = ViewHolder.get(convertView, R.id.title1);
        tv1.setText(cleanItem.getTitle());
        ImageView iv = ViewHolder.get(convertView, R.id.icon);
        Glide.with(context.getApplicationContext()).load(cleanItem.getIcon()).
                apply(new RequestOptions().centerCrop().skipMemoryCache(true).
                        placeholder(R.mipmap.ic_img_loading).
                        error(R.mipmap.ic_load_fail)).
                into(iv);
    }

    /**
     * The lambda captures the position of this bind and passes it to onClick together with the row
     * view.
     */
    private void initFeature(int position, View convertView) {
        View rootView = ViewHolder.get(convertView, R.id.root_layout);
        rootView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(position, convertView);
            }
            MyLog.d(TAG, "rootView on click " + position);
        });
        FeatureItem item = (FeatureItem) contents.get(position);
        TextView tv1 = ViewHolder.get(convertView, R.id.title1);
        TextView tv2 = ViewHolder.get(convertView, R.id.title2);
        // Both titles are treated as HTML, so markup in getTitle1() and getTitle2() is rendered
        // rather than shown as text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv1.setText(Html.fromHtml(item.getTitle1(), Html.FROM_HTML_MODE_LEGACY));
            tv2.setText(Html.fromHtml(item.getTitle2(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv1.setText(Html.fromHtml(item.getTitle1()));
            tv2.setText(Html.fromHtml(item.getTitle2()));
        }

        ImageView iv = ViewHolder.get(convertView, R.id.icon);
        Glide.with(context.getApplicationContext()).load(item.getIcon()).
                apply(new RequestOptions().centerCrop().skipMemoryCache(true).
                        placeholder(R.mipmap.ic_img_loading).
                        error(R.mipmap.ic_load_fail)).
                into(iv);
        // Runs last, so the isShow flag decides the final visibility of the covers, titles and go
        // view, and whether the row is clickable.
        updateCover(convertView, rootView, item);
    }

    /**
     * The upload tip row takes no data from its item; the bind only sets the same root click
     * handler used by feature rows.
     */
    private void initUploadTip(int position, View convertView) {
        View rootView = ViewHolder.get(convertView, R.id.root_layout);
        rootView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(position, convertView);
            }
            MyLog.d(TAG, "rootView on click " + position);
        });
    }

    /**
     * Switches a feature row between two states. Hidden: covers visible, titles and the go view
     * gone, root not clickable. Shown: the reverse. Setting clickable false after
     * setOnClickListener matters, because setting a listener makes the view clickable again.
     */
    private void updateCover(View convertView, View rootView, FeatureItem item) {
        if (item.isShow()) {
            ViewHolder.get(convertView, R.id.icon_cover).setVisibility(View.GONE);
            ViewHolder.get(convertView, R.id.title1_cover).setVisibility(View.GONE);
            ViewHolder.get(convertView, R.id.title2_cover).setVisibility(View.GONE);
            ViewHolder.get(convertView, R.id.go).setVisibility(View.VISIBLE);
            rootView.setClickable(true);
            ViewHolder.get(convertView, R.id.title1).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.title2).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.get(convertView, R.id.icon_cover).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.title1_cover).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.title2_cover).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.go).setVisibility(View.GONE);
            rootView.setClickable(false);
            ViewHolder.get(convertView, R.id.title1).setVisibility(View.GONE);
            ViewHolder.get(convertView, R.id.title2).setVisibility(View.GONE);
        }
    }

    /**
     * The title row only copies its item's text into one TextView and has no click handling.
     */
    private void initTitle(int position, View convertView) {
        TitleItem item = (TitleItem) contents.get(position);
        TextView title = ViewHolder.get(convertView, R.id.title);
        title.setText(item.getTitle());
    }
}
