/*
 * Binds each image group row: the count, the source name, the formatted total size, up to six
 * thumbnails loaded with Glide, and a header background that cycles through four drawables.
 * Thumbnails are tagged with their path so a recycled row does not reload an image it already
 * shows.
 */
package com.talnovex.CleanSpirit.module.image.Presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.image.bean.ImageGroupBean;
import com.talnovex.CleanSpirit.utils.Formatter;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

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
        Random random = new Random();
        // nextInt() % 4 lies in the range -3 to 3, so bindView takes the absolute value of the
        // index it builds from it.
        backgroundIndex = random.nextInt() % 4;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_group_item, null);
        }

        ImageGroupBean bean = getList().get(position);
        TextView num = ViewHolder.get(convertView, R.id.num);
        num.setText(String.valueOf(bean.getNum()));
        TextView source = ViewHolder.get(convertView, R.id.source);
        source.setText(bean.getSource());
        TextView space = ViewHolder.get(convertView, R.id.space_size);
        space.setText(Formatter.formatFileSize(bean.getSize()));

        final List<ImageView> imageViewList = new ArrayList<>(6);
        imageViewList.add(ViewHolder.get(convertView, R.id.image1));
        imageViewList.add(ViewHolder.get(convertView, R.id.image2));
        imageViewList.add(ViewHolder.get(convertView, R.id.image3));
        imageViewList.add(ViewHolder.get(convertView, R.id.image4));
        imageViewList.add(ViewHolder.get(convertView, R.id.image5));
        imageViewList.add(ViewHolder.get(convertView, R.id.image6));
        List<String> imagePath = bean.getPath();
        for (int i=0; i<imageViewList.size(); i++) {
            ImageView imageView = imageViewList.get(i);
            // Only the first six paths are shown. For example, a group with two paths shows image1
            // and image2 and hides the other four.
            if (imagePath.size() > i) {
                imageView.setVisibility(View.VISIBLE);
                loadingImage(imageView, imagePath.get(i));
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        View headView = ViewHolder.get(convertView, R.id.head_layout);
        // Neighbouring rows get different backgrounds. Example: backgroundIndex -3 at position 1
        // gives -2 % 4 = -2, and abs makes it 2, the third drawable.
        int bgIndex = Math.abs((position + backgroundIndex) % 4);
        headView.setBackgroundResource(backgroundList.get(bgIndex));
        return convertView;
    }

    private void loadingImage(final ImageView imageView, final String path) {
        // The tag holds the path last requested for this view, so a recycled view showing the same
        // path skips a new request. A different path starts a load and updates the tag.
        if (!path.equals(imageView.getTag(R.id.tag_image_group))) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .skipMemoryCache(true)
                    .placeholder(R.mipmap.ic_img_loading).error(R.mipmap.ic_img_loading);
            // Glide is given the application context, and skipMemoryCache keeps these thumbnails
            // out of its memory cache.
            Glide.with(context.getApplicationContext()).load(path).apply(options).into(imageView);
            imageView.setTag(R.id.tag_image_group, path);
        }
    }
}
