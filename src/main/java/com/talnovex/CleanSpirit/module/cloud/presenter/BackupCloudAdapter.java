/*
 * Binds a list of backup summaries into two row layouts: the entry at position 2 uses a layout of
 * up to four text titles, and every other position uses a grid of up to six thumbnails. Each row
 * shows the backup's name, item count and formatted size. Each row's header gets one of four
 * backgrounds, rotated from a random start chosen at construction, so neighbouring rows differ.
 * Thumbnails load through Glide, and each image view remembers the path it last requested, so
 * rebinding with the same path does not start a new load.
 */
package com.talnovex.CleanSpirit.module.cloud.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupInfo;
import com.talnovex.CleanSpirit.utils.Formatter;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class BackupCloudAdapter extends BaseListAdapter<BackupInfo> {
    private Context context;
    /**
     * Holds the four header drawables, picked by (backgroundIndex + position) mod 4 in bindView.
     */
    private List<Integer> backgroundList = Arrays.asList(
            R.drawable.ic_background,
            R.drawable.ic_background2,
            R.drawable.ic_background3,
            R.drawable.ic_background4
    );
    private int backgroundIndex = 0;

    public BackupCloudAdapter(Context context) {
        super(context);
        this.context = context;
        // nextInt can be negative, so this remainder lies in -3..3; bindView takes the absolute
        // value of the summed remainder to get an index in 0..3.
        backgroundIndex = new Random().nextInt() % 4;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // A recycled view is only reused when it came from the layout this position needs,
        // so the id lookups below find their views.
        if (convertView == null
                || (convertView.findViewById(R.id.title1) == null) == (position == 2)) {
            // position 2 is the document backup, shown as a list of titles
            if (position == 2) {
                convertView = mInflater.inflate(R.layout.backup_cloud_item, null);
            } else {
                convertView = mInflater.inflate(R.layout.image_group_item, null);
            }
        }
        BackupInfo backupInfo = getList().get(position);
        TextView textView = ViewHolder.get(convertView, R.id.source);
        textView.setText(backupInfo.getBackupName());
        TextView num = ViewHolder.get(convertView, R.id.num);
        num.setText(String.valueOf(backupInfo.getNum()));
        TextView source_size = ViewHolder.get(convertView, R.id.space_size);
        source_size.setText(Formatter.formatFileSize(backupInfo.getSize()));

        View headView = ViewHolder.get(convertView,R.id.head_layout);
        // For example, backgroundIndex -3 and position 1 give (-2) % 4 = -2, and abs turns that
        // into index 2.
        int index = Math.abs((backgroundIndex + position) % 4);
        headView.setBackgroundResource(backgroundList.get(index));

        if (position == 2) {
            initDoc(convertView, backupInfo);
            return convertView;
        }

        // The six image views are gathered in slot order; when the thumb list is null or empty the
        // loop is skipped and the views keep their current visibility and image.
        List<ImageView> imageViewList = new ArrayList<>(12);
        imageViewList.add((ImageView) ViewHolder.get(convertView, R.id.image1));
        imageViewList.add((ImageView) ViewHolder.get(convertView, R.id.image2));
        imageViewList.add((ImageView) ViewHolder.get(convertView, R.id.image3));
        imageViewList.add((ImageView) ViewHolder.get(convertView, R.id.image4));
        imageViewList.add((ImageView) ViewHolder.get(convertView, R.id.image5));
        imageViewList.add((ImageView) ViewHolder.get(convertView, R.id.image6));
        List<String> imagelist = backupInfo.getThumb();
        if (imagelist != null && !imagelist.isEmpty()) {
            for (int i = 0; i < imageViewList.size(); i++) {
                ImageView imageView = imageViewList.get(i);
                // Only as many slots as there are thumbnails are shown; with 4 thumbnails, slots 5
                // and 6 are hidden.
                if (imagelist.size() > i) {
                    imageView.setVisibility(View.VISIBLE);
                    loadingImage(imageView, imagelist.get(i));
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Fills the document row: all four titles are hidden first so a rebound row does not keep
     * stale names, and then up to three names are written.
     */
    private void initDoc(View convertView, BackupInfo backupInfo) {
        List<String> imagelist = backupInfo.getThumb();
        List<TextView> imageViewList = new ArrayList<>(4);
        imageViewList.add((TextView) ViewHolder.get(convertView, R.id.title1));
        imageViewList.add((TextView) ViewHolder.get(convertView, R.id.title2));
        imageViewList.add((TextView) ViewHolder.get(convertView, R.id.title3));
        imageViewList.add((TextView) ViewHolder.get(convertView, R.id.title4));
        for (TextView t : imageViewList) {
            t.setVisibility(View.GONE);
        }
        if (imagelist.size() <= 3) {
            for (int i = 0; i < imagelist.size(); i++) {
                String name = imagelist.get(i);
                imageViewList.get(i).setVisibility(View.VISIBLE);
                imageViewList.get(i).setText(name);
            }
        } else {
            // With more than three names, only the first three are written and the fourth title is
            // made visible with whatever text the layout gives it; for 5 names, titles 1 to 3 show
            // names 1 to 3.
            imageViewList.get(3).setVisibility(View.VISIBLE);
            for (int i = 0; i < 3; i++) {
                String name = imagelist.get(i);
                imageViewList.get(i).setVisibility(View.VISIBLE);
                imageViewList.get(i).setText(name);
            }
        }

    }

    private void loadingImage(final ImageView imageView, String path) {
        final String pathTag = path;
        // The tag holds the path last requested for this view; a match means the same image is
        // already loading or shown, so no new request is made.
        if (path.equals(imageView.getTag(R.id.tag_image_group))) {
            return;
        }
        Glide.with(context.getApplicationContext())
                .load(path)
                .apply(new RequestOptions().centerCrop().skipMemoryCache(true)
                        .placeholder(R.mipmap.ic_img_loading)
                        .error(R.mipmap.ic_img_loading))
                .into(imageView);
        imageView.setTag(R.id.tag_image_group, pathTag);

    }

}
