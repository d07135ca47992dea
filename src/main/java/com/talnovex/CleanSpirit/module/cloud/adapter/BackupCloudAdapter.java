/*
 * Lists backup groups in one list, each with a name, item count, total size and a coloured header.
 * A group whose name equals the "doc" string resource uses a title-based layout and shows up to
 * three file names. Every other group uses an image layout with six thumbnail slots. The
 * tag_image_group view tag serves two purposes: on a row it records which layout was inflated, and
 * on an ImageView it records the path last loaded into it.
 */
package com.talnovex.CleanSpirit.module.cloud.adapter;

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

    private final Context context;
    /**
     * Header backgrounds are picked in rotation by position, starting from a random offset.
     */
    private final List<Integer> backgroundList = Arrays.asList(R.drawable.ic_background
            , R.drawable.ic_background2, R.drawable.ic_background3, R.drawable.ic_background4);

    public BackupCloudAdapter(Context context) {
        super(context);
        this.context = context;
        // Random.nextInt() can be negative, so this value lies anywhere from -3 to 3. The modulo
        // in bindView is wrapped in Math.abs for that reason.
        backgroundIndex = new Random().nextInt() % 4;
    }

    private int backgroundIndex = 0;

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        BackupInfo backupInfo = getList().get(position);
        if (convertView == null || !Boolean.valueOf(isDoc(backupInfo)).equals(convertView.getTag(R.id.tag_image_group))) {
            // The layout is picked when convertView is new or was inflated for the other kind of
            // group.
            if (!isDoc(backupInfo)) {
                convertView = mInflater.inflate(R.layout.image_group_item, null);
            } else {
                convertView = mInflater.inflate(R.layout.backup_cloud_item, null);
            }
            // Records which layout kind this row holds, so that a recycled row is reused only for
            // the same kind.
            convertView.setTag(R.id.tag_image_group, isDoc(backupInfo));
        }

        TextView source = ViewHolder.get(convertView, R.id.source);
        source.setText(backupInfo.getBackupName());

        TextView number = ViewHolder.get(convertView, R.id.num);
        number.setText(String.valueOf(backupInfo.getNum()));

        TextView size = ViewHolder.get(convertView, R.id.space_size);
        size.setText(Formatter.formatFileSize(backupInfo.getSize()));

        View headLayout = ViewHolder.get(convertView, R.id.head_layout);
        // For example, with backgroundIndex -3 and position 1, (-2) % 4 gives -2, and abs makes it
        // index 2. Neighbouring rows get different backgrounds.
        int pos = Math.abs((backgroundIndex + position) % 4);
        headLayout.setBackgroundResource(backgroundList.get(pos));

        // The document group is rendered with titles, and it returns before the image slots are
        // touched.
        if (isDoc(backupInfo)) {
            initDoc(convertView, backupInfo);
            return convertView;
        }

        List<ImageView> imageList = new ArrayList<>(12);
        ImageView image1 = ViewHolder.get(convertView, R.id.image1);
        imageList.add(image1);
        ImageView image2 = ViewHolder.get(convertView, R.id.image2);
        imageList.add(image2);
        ImageView image3 = ViewHolder.get(convertView, R.id.image3);
        imageList.add(image3);
        ImageView image4 = ViewHolder.get(convertView, R.id.image4);
        imageList.add(image4);
        ImageView image5 = ViewHolder.get(convertView, R.id.image5);
        imageList.add(image5);
        ImageView image6 = ViewHolder.get(convertView, R.id.image6);
        imageList.add(image6);

        // Slots beyond the thumbnail count are hidden; with 2 thumbnails, for example, slots 3 to
        // 6 are GONE. A null or empty list leaves every slot as it was.
        List<String> thumbList = backupInfo.getThumb();
        if (thumbList != null && !thumbList.isEmpty()) {
            for (int j = 0; j < imageList.size(); j++) {
                ImageView imageView = imageList.get(j);
                if (thumbList.size() > j) {
                    imageView.setVisibility(View.VISIBLE);
                    loadingImage(imageView, thumbList.get(j));
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * A group counts as documents only when its name matches the localized "doc" string exactly.
     */
    public boolean isDoc(BackupInfo backupInfo) {
        String name = backupInfo.getBackupName();
        return context.getString(R.string.doc).equals(name);
    }

    private void initDoc(View convertView, BackupInfo backupInfo) {
        List<String> imageList = backupInfo.getThumb();
        List<TextView> textViewList = new ArrayList<>(4);
        TextView text1 = ViewHolder.get(convertView, R.id.title1);
        textViewList.add(text1);
        TextView text2 = ViewHolder.get(convertView, R.id.title2);
        textViewList.add(text2);
        TextView text3 = ViewHolder.get(convertView, R.id.title3);
        textViewList.add(text3);
        TextView text4 = ViewHolder.get(convertView, R.id.title4);
        textViewList.add(text4);
        for (TextView textView : textViewList)
            textView.setVisibility(View.GONE);

        // With three titles or fewer, each one fills a slot in order. With more, the first three
        // are shown and the fourth view is made visible as it is in the layout, with no text set
        // here.
        if (imageList.size() <= 3) {
            for (int j = 0; j < imageList.size(); j++) {
                String text = imageList.get(j);
                textViewList.get(j).setVisibility(View.VISIBLE);
                textViewList.get(j).setText(text);
            }
        } else {
            textViewList.get(3).setVisibility(View.VISIBLE);
            for (int j = 0; j < 3; j++) {
                String text = imageList.get(j);
                textViewList.get(j).setVisibility(View.VISIBLE);
                textViewList.get(j).setText(text);
            }
        }
    }

    private void loadingImage(ImageView imageView, String path) {
        Object tag = imageView.getTag(R.id.tag_image_group);
        // Skips the Glide request when this ImageView already holds the same path, so that
        // rebinding a recycled row does not reload its images.
        if (!path.equals(tag)) {
            Glide.with(context.getApplicationContext()).load(path)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .skipMemoryCache(true)
                            .placeholder(R.mipmap.ic_img_loading)
                            .error(R.mipmap.ic_img_loading))
                    .into(imageView);
            imageView.setTag(R.id.tag_image_group, path);
        }
    }
}
