/*
 * Binds each video group to a list row: its count, source name and formatted total size, up to six
 * thumbnails loaded with Glide, and a header background picked from four drawables. The background
 * rotates with the row position from a random starting offset chosen once per adapter, so
 * neighbouring rows differ and each new adapter starts at a different drawable.
 */
package com.talnovex.CleanSpirit.module.video.Presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.video.bean.VideoGroupBean;
import com.talnovex.CleanSpirit.utils.Formatter;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class VideoGroupAdapter extends BaseListAdapter<VideoGroupBean> {
    private final Context context;
    private final List<Integer> backgroundList = Arrays.asList(
            R.drawable.ic_background,
            R.drawable.ic_background2,
            R.drawable.ic_background3,
            R.drawable.ic_background4
    );
    private int backgroundIndex = 0;

    public VideoGroupAdapter(Context context) {
        super(context);
        this.context = context;
        // nextInt() % 4 lies in -3..3; Math.abs in bindView maps the sum back into 0..3. For
        // example, offset -3 at position 1 gives abs(-2 % 4) = 2.
        backgroundIndex = new Random().nextInt() % 4;
    }

    @Override
    public View bindView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated only when no recycled view is passed in.
        if (view == null) {
            view = mInflater.inflate(R.layout.image_group_item, null);
        }
        final VideoGroupBean ImageGroup = getList().get(position);
        // 展示内容
        TextView numTxt = ViewHolder.get(view, R.id.num);
        numTxt.setText(String.valueOf(ImageGroup.getNum()));

        TextView resourceTxt = ViewHolder.get(view, R.id.source);
        resourceTxt.setText(ImageGroup.getSource());

        TextView sizeTxt = ViewHolder.get(view, R.id.space_size);
        sizeTxt.setText(Formatter.formatFileSize(ImageGroup.getSize()));

        final List<ImageView> imageList = new ArrayList<>(6);
        imageList.add(ViewHolder.get(view, R.id.image1));
        imageList.add(ViewHolder.get(view, R.id.image2));
        imageList.add(ViewHolder.get(view, R.id.image3));
        imageList.add(ViewHolder.get(view, R.id.image4));
        imageList.add(ViewHolder.get(view, R.id.image5));
        imageList.add(ViewHolder.get(view, R.id.image6));

        final List<String> videoPath = ImageGroup.getVideoPath();
        // Slots beyond the number of paths are hidden, so a group with two videos shows only
        // image1 and image2.
        for (int i = 0; i < imageList.size(); i++) {
            final ImageView imageView = imageList.get(i);
            if (videoPath.size() > i) {
                imageView.setVisibility(View.VISIBLE);
                loadingImage(imageView, videoPath.get(i));
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        final View headLayout = ViewHolder.get(view, R.id.head_layout);
        final int index = Math.abs((position + backgroundIndex) % 4);
        headLayout.setBackgroundResource(backgroundList.get(index));
        return view;
    }

    private void loadingImage(final ImageView imageView, final String path) {
        // The tag holds the path last loaded into this ImageView, so a recycled row that already
        // shows this thumbnail skips a new Glide request.
        if (path.equals(imageView.getTag(R.id.tag_image_group))) {
            return;
        }
        // 图片没有加载过,需要获取加载
        Glide.with(context.getApplicationContext()).load(path).apply(
                new RequestOptions().centerCrop().skipMemoryCache(true)
                        .placeholder(R.mipmap.ic_img_loading)
                        .error(R.mipmap.ic_img_loading)
        ).into(imageView);
        // The tag is keyed by tag_image_group so it does not clash with other tags set on the
        // view.
        imageView.setTag(R.id.tag_image_group, path);
    }
}
