/*
 * Binds backup summary rows, each showing a backup's name, item count and formatted size over a
 * coloured header. Rows whose name equals the localized doc string use a text layout that initDoc
 * fills with thumb strings as titles. All other rows use an image layout, where loadingImage
 * fetches up to six thumbnails through Glide. A random offset, chosen once in the constructor,
 * rotates the four header backgrounds so that neighbouring rows differ.
 */
package com.talnovex.clean.module.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnovex.clean.R;
import com.talnovex.clean.module.cloud.bean.BackupInfo;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class BackupCloudAdapter extends BaseListAdapter<BackupInfo> {
    private final List<Integer> backgroundList = Arrays.asList(R.drawable.ic_background,
            R.drawable.ic_background2, R.drawable.ic_background3, R.drawable.ic_background4);
    private int backgroundIndex = 0;
    private final Context context;

    public BackupCloudAdapter(Context context) {
        super(context);
        this.context = context;
        Random random = new Random();
        // nextInt() can be negative, so this offset lies between -3 and 3; bindView applies
        // Math.abs to the remainder to keep indexes in 0..3.
        backgroundIndex = random.nextInt() % backgroundList.size();
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        BackupInfo backupInfo = getList().get(position);

        // The layout is picked when no recycled view is passed in, or when the recycled row was
        // inflated with the other layout.
        if (convertView == null
                || isDoc(backupInfo) != (convertView.findViewById(R.id.title1) != null)) {
            // The swap test relies on title1 existing only in the doc layout; a recycled view of
            // the matching kind skips inflation and is simply rebound below.
            if (!isDoc(backupInfo)) {
                convertView = mInflater.inflate(R.layout.image_group_item, null);
            } else {
                convertView = mInflater.inflate(R.layout.backup_cloud_item, null);
            }

        }
        TextView source = ViewHolder.get(convertView, R.id.source);
        source.setText(backupInfo.getBackupName());

        TextView num = ViewHolder.get(convertView, R.id.num);
        num.setText(String.valueOf(backupInfo.getNum()));

        TextView size = ViewHolder.get(convertView, R.id.space_size);
        size.setText(Formatter.formatFileSize(backupInfo.getSize()));

        View headLayout = ViewHolder.get(convertView, R.id.head_layout);
        // Example: offset -3 at position 1 gives (1-3)%4 = -2, and abs turns it into index 2;
        // offset 2 at position 5 gives 7%4 = 3.
        int index = Math.abs((position + backgroundIndex) % backgroundList.size());
        headLayout.setBackgroundResource(backgroundList.get(index));

        if (isDoc(backupInfo)) {
            initDoc(convertView, backupInfo);
            return convertView;
        }

        List<ImageView> imageViews = new ArrayList<>(12);
        imageViews.add(ViewHolder.get(convertView, R.id.image1));
        imageViews.add(ViewHolder.get(convertView, R.id.image2));
        imageViews.add(ViewHolder.get(convertView, R.id.image3));
        imageViews.add(ViewHolder.get(convertView, R.id.image4));
        imageViews.add(ViewHolder.get(convertView, R.id.image5));
        imageViews.add(ViewHolder.get(convertView, R.id.image6));

        List<String> uuidList = backupInfo.getThumb();
        // Slots past the thumb count are hidden, so three thumbs show image1 to image3 and hide
        // image4 to image6; a null or empty list leaves every slot as it was.
        if (uuidList != null && !uuidList.isEmpty()) {
            for (int i=0; i < imageViews.size(); i++) {
                ImageView imageView = imageViews.get(i);
                if (uuidList.size() > i) {
                    imageView.setVisibility(View.VISIBLE);
                    loadingImage(imageView, uuidList.get(i));
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * The comparison uses the string resource in the current locale, so a backup name counts as a
     * doc only if it equals that localized text.
     */
    public boolean isDoc(BackupInfo backupInfo) {
        return context.getString(R.string.doc).equals(backupInfo.getBackupName());
    }

    /**
     * All four titles are hidden first so a recycled row carries none of the previous backup's
     * text. With more than three thumbs, the first three become titles and the fourth view is made
     * visible without its text being set here.
     */
    private void initDoc(View convertView, BackupInfo backupInfo) {
        List<String> uuidList = backupInfo.getThumb();
        List<TextView> imageViews = new ArrayList<>(4);
        imageViews.add(ViewHolder.get(convertView, R.id.title1));
        imageViews.add(ViewHolder.get(convertView, R.id.title2));
        imageViews.add(ViewHolder.get(convertView, R.id.title3));
        imageViews.add(ViewHolder.get(convertView, R.id.title4));
        for (TextView textView : imageViews) {
            textView.setVisibility(View.GONE);
        }
        if (uuidList.size() > 3) {
            imageViews.get(3).setVisibility(View.VISIBLE);
            for (int i=0; i< 3; i++) {
                String uuid = uuidList.get(i);
                imageViews.get(i).setVisibility(View.VISIBLE);
                imageViews.get(i).setText(uuid);
            }
        } else {
            for (int i=0; i<uuidList.size(); i++) {
                String uuid = uuidList.get(i);
                imageViews.get(i).setVisibility(View.VISIBLE);
                imageViews.get(i).setText(uuid);
            }
        }
    }

    /**
     * The tag remembers the last path requested, so rebinding a row to the same thumbnail starts
     * no new Glide request; the memory cache is skipped.
     */
    private void loadingImage(ImageView imageView, String path) {
        Object old = imageView.getTag(R.id.tag_image_group);
        if (!path.equals(old)) {
            Glide.with(context.getApplicationContext())
                    .load(path)
                    .apply(
                            new RequestOptions()
                                    .centerCrop()
                                    .skipMemoryCache(true)
                                    .placeholder(R.mipmap.ic_img_loading)
                                    .error(R.mipmap.ic_img_loading)
                    )
                    .into(imageView);
            imageView.setTag(R.id.tag_image_group, path);
        }
    }
}
