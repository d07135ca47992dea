/*
 * Binds image groups into list rows that show the count, the source name, the formatted size and
 * up to six thumbnails loaded with Glide. Row headers cycle through four background drawables,
 * offset by a random start chosen once per adapter. Clicks are wired through BaseListAdapter,
 * which ImageGroupActivity sets up.
 */
package com.talnovex.clean.module.image.Presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnovex.clean.R;
import com.talnovex.clean.module.image.bean.ImageGroupBean;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ImageGroupAdapter extends BaseListAdapter<ImageGroupBean> {

    private final Context context;
    private int backgroundIndex = 0;
    private final List<Integer> backgroundList = Arrays.asList(R.drawable.ic_background, R.drawable.ic_background2,
            R.drawable.ic_background3, R.drawable.ic_background4);

    public ImageGroupAdapter(Context context) {
        super(context);
        this.context = context;
        // nextInt can be negative, so this lies in -3..3; bindView takes the absolute value of the
        // sum modulo 4. Example: -3 at position 1 gives abs(-2) = 2.
        backgroundIndex = new Random().nextInt() % 4;
    }

    @Override
    public View bindView(int position, View view, ViewGroup parent) {

        // A recycled row is reused; only a new row is inflated, without a parent.
        if (view == null) {
            view = mInflater.inflate(R.layout.image_group_item, null);
        }

        ImageGroupBean bean = getList().get(position);

        TextView textView = ViewHolder.get(view, R.id.num);
        textView.setText(String.valueOf(bean.getNum()));

        textView = ViewHolder.get(view, R.id.source);
        textView.setText(bean.getSource());

        textView = ViewHolder.get(view, R.id.space_size);
        textView.setText(Formatter.formatFileSize(bean.getSize()));

        // Example: a group with 3 paths shows image1 to image3 and hides image4 to image6; paths
        // past the sixth are not shown.
        List<ImageView> imageViews = new ArrayList<>(6);
        imageViews.add(ViewHolder.get(view, R.id.image1));
        imageViews.add(ViewHolder.get(view, R.id.image2));
        imageViews.add(ViewHolder.get(view, R.id.image3));
        imageViews.add(ViewHolder.get(view, R.id.image4));
        imageViews.add(ViewHolder.get(view, R.id.image5));
        imageViews.add(ViewHolder.get(view, R.id.image6));

        List<String> pathList = bean.getPath();
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView view1 = imageViews.get(i);
            if (pathList.size() > i) {
                view1.setVisibility(View.VISIBLE);
                loadingImage(view1, pathList.get(i));
            } else {
                view1.setVisibility(View.GONE);
            }
        }

        View v = ViewHolder.get(view, R.id.head_layout);
        // Consecutive rows step through the four backgrounds in order, so neighbouring rows
        // differ.
        int index = Math.abs((position + backgroundIndex) % 4);
        v.setBackgroundResource(backgroundList.get(index));
        return view;
    }

    private void loadingImage(ImageView imageView, String path) {
        // The path last requested for this view is kept as a tag, so a recycled view that shows
        // the same path is not reloaded, while a different path starts a new request.
        Object obj = imageView.getTag(R.id.tag_image_group);
        if (!path.equals(obj)) {
            // The memory cache is skipped, and the loading icon serves as both the placeholder and
            // the error image.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .skipMemoryCache(true)
                    .placeholder(R.mipmap.ic_img_loading);

            Glide.with(context.getApplicationContext())
                    .load(path)
                    .apply(options.error(R.mipmap.ic_img_loading))
                    .into(imageView);

            imageView.setTag(R.id.tag_image_group, path);
        }
    }
}
