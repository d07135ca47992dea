/*
 * Supplies the gallery pager with one page per image path: instantiateItem inflates the page,
 * loads the file through Glide and attaches it to the container, destroyItem detaches it again,
 * and getItemPosition forces every page to be rebuilt after notifyDataSetChanged. Glide is bound
 * to the application context, so a load keeps running even after the activity that shows it goes
 * away.
 */
package com.talnovex.clean.widget.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnovex.clean.R;

import java.util.List;

/**
 * Pager adapter of FullScreenImageActivity: one page (layout fullscreen_image) per local image
 * path of the list it is given; the list is read live, so removing an entry and calling
 * notifyDataSetChanged drops its page.
 */
public class FullScreenImageGalleryAdapter extends PagerAdapter {
    /**
     * This is the caller's list itself, not a copy; its size and order decide the pages.
     */
    private final List<String> mImages;
    private final Context context;

    public FullScreenImageGalleryAdapter(List<String> images, Context context) {
        this.mImages = images;
        this.context = context;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page is inflated without attaching (false) because it is added by hand below;
        // ViewPager expects instantiateItem to add the page itself.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fullscreen_image, container, false);
        ImageView imageView = view.findViewById(R.id.iv);
        // position comes from ViewPager and is always below getCount, so the get stays in range.
        String path = mImages.get(position);
        if (TextUtils.isEmpty(path)) {
            imageView.setImageDrawable(null);
        } else {
            // paths come with or without the file:// prefix
            Glide.with(context.getApplicationContext())
                    .load(path.startsWith("file://") ? path : "file://" + path)
                    .apply(new RequestOptions().fitCenter()
                            .placeholder(R.mipmap.ic_img_loading)
                            .error(R.mipmap.ic_load_fail))
                    .into(imageView);
        }
        view.setTag(path);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mImages != null ? mImages.size() : 0;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the page view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // pages are rebuilt after a delete
        return POSITION_NONE;
    }
}
