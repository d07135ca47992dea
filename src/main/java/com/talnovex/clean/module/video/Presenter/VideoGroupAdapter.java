package com.talnovex.clean.module.video.Presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnovex.clean.R;
import com.talnovex.clean.module.video.bean.VideoGroupBean;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Lists video groups as rows showing a count, a source, a total size and up to six thumbnails,
 * with the header background rotating through four drawables.
 */
public class VideoGroupAdapter extends BaseListAdapter<VideoGroupBean> {
    private final List<Integer> backgroundList = Arrays.asList(R.drawable.ic_background, R.drawable.ic_background2, R.drawable.ic_background3, R.drawable.ic_background4);
    private int backgroundIndex = 0;
    private final Context context;

    public VideoGroupAdapter(Context context) {
        super(context);
        this.context = context;
        // A random starting offset for the background rotation. It can be negative, because Java's
        // % keeps the sign of the dividend.
        backgroundIndex = new Random().nextInt() % 4;
    }

    @Override
    public View bindView(int position, View v, ViewGroup parent) {
        if (v == null) {
            // A recycled row is reused as it is, and a new one is inflated only when none is
            // supplied.
            v = mInflater.inflate(R.layout.image_group_item, null);
        }

        VideoGroupBean groupBean = getList().get(position);
        TextView num = ViewHolder.get(v, R.id.num);
        num.setText(String.valueOf(groupBean.getNum()));
        TextView source = ViewHolder.get(v, R.id.source);
        source.setText(groupBean.getSource());
        TextView spaceSize = ViewHolder.get(v, R.id.space_size);
        spaceSize.setText(Formatter.formatFileSize(groupBean.getSize()));

        List<ImageView> imageViewList = new ArrayList<>(6);
        imageViewList.add(ViewHolder.get(v, R.id.image1));
        imageViewList.add(ViewHolder.get(v, R.id.image2));
        imageViewList.add(ViewHolder.get(v, R.id.image3));
        imageViewList.add(ViewHolder.get(v, R.id.image4));
        imageViewList.add(ViewHolder.get(v, R.id.image5));
        imageViewList.add(ViewHolder.get(v, R.id.image6));

        // Fills the six thumbnail slots in order and hides the unused ones. For example, a group
        // with two paths shows image1 and image2 and hides image3 to image6.
        List<String> imagePath = groupBean.getVideoPath();
        for (int i = 0; i < imageViewList.size(); i++) {
            ImageView imageView = imageViewList.get(i);
            if (imagePath.size() > i) {
                imageView.setVisibility(View.VISIBLE);
                loadingImage(imageView, imagePath.get(i));
                continue;
            }
            imageView.setVisibility(View.GONE);
        }

        View headView = ViewHolder.get(v, R.id.head_layout);
        // Math.abs keeps the index between 0 and 3 when the offset is negative. For example, an
        // offset of -3 at position 1 gives (1 - 3) % 4 = -2, which becomes index 2.
        int index = Math.abs((position + backgroundIndex) % 4);
        headView.setBackgroundResource(backgroundList.get(index));

        return v;
    }

    /**
     * The path is stored as a tag on the view, so rebinding a recycled row to the same path skips
     * a new Glide request; a different path loads again and replaces the tag.
     */
    private void loadingImage(ImageView item, String imagePath) {
        if (!imagePath.equals(item.getTag(R.id.tag_image_group))) {
            Glide.with(context.getApplicationContext()).load(imagePath).apply(new RequestOptions().centerCrop().skipMemoryCache(true).placeholder(R.mipmap.ic_img_loading).error(R.mipmap.ic_img_loading)).into(item);
            item.setTag(R.id.tag_image_group, imagePath);
        }
    }

}
